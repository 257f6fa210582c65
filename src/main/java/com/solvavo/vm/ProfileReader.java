/*
 * Opens the profiler for the settings file at a path.
 */
package com.solvavo.vm;

final class ProfileReader {
    static Profiler open(final String path) {
        return new Profiler(path);
    }
}
