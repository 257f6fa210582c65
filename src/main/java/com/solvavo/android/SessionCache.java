package com.solvavo.android;

import java.util.Hashtable;

/**
 * Values kept for the app's session; an app reset clears them.
 */
public final class SessionCache {
    static final Hashtable<String, Object> values = new Hashtable<String, Object>();

    public static void clear() {
        values.clear();
    }
}
