package com.solvavo.android;

/**
 * When the app started (set by KonyApplication.onCreate) and whether the first form has yet to
 * report its "AppLoad" time; the first form laid out reads both and clears loadPending.
 */
public final class AppStartup {
    public static long startTime;
    public static boolean loadPending;

    private AppStartup() {
    }
}
