/*
 * Stand-in for the debug agent of the native JavaScript engine (a remote debugger on a port,
 * 9222 for automation runs). That debugger can't be had with the engine used here (Rhino), so
 * this agent starts nothing: start, stop and disconnectDebugger only log.
 */
package com.solvavo.js.debug;

import android.content.Context;
import android.util.Log;

public final class JSDebugAgent {
    private static final String TAG = "JSDebugAgent";
    private final int port;

    public JSDebugAgent(int port) {
        this.port = port;
    }

    public JSDebugAgent(Context scriptContext) {
        this(0);
    }

    public void start() {
        Log.i(TAG, "no JavaScript debugger in this build; port " + port + " stays closed");
    }

    public void stop() {
        Log.i(TAG, "stop: no debugger runs");
    }

    public void disconnectDebugger() {
        Log.i(TAG, "disconnectDebugger: no debugger is connected");
    }
}
