/*
 * Stand-in for the native engine's "waiting for debugger" alert. No debugger can attach here
 * (see JSDebugAgent), so no alert is shown and nobody waits: the callback is never called.
 */
package com.solvavo.js.debug;

import android.util.Log;

import com.solvavo.vmintf.DebuggerCallback;

public final class DebuggerWaitControl {
    private DebuggerWaitControl() {
    }

    public static void showDebuggerWaitingAlert(DebuggerCallback callback) {
        Log.i("DebuggerWaitControl", "no JavaScript debugger in this build; not waiting for one");
    }
}
