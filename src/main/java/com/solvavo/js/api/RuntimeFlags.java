/*
 * Switches of the script runtime. useRequestManager sends the map service's requests through
 * HttpRequestManager instead of a thread of their own.
 */
package com.solvavo.js.api;

public final class RuntimeFlags {
    public static boolean useRequestManager = false;

    private RuntimeFlags() {
    }
}
