/*
 * The profiler the loader starts when its settings file exists; it keeps that file's path.
 */
package com.solvavo.vm;

public final class Profiler {
    final String path;

    Profiler(final String path) {
        this.path = path;
    }
}
