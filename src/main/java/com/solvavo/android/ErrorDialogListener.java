/*
 * Handles the answer to the startup error dialog: on confirm, it passes the stored throwable to
 * the looper thread's original uncaught-exception handler.
 */
package com.solvavo.android;

import com.solvavo.api.ui.AlertDialogBuilder;

final class ErrorDialogListener implements AlertDialogBuilder.ResultListener {

    private Throwable throwable;


    ErrorDialogListener(StartupInitializer startup, Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public final void onResult(boolean confirm) {
        //Pass the error to the default uncaught exception handler
        if (confirm) {
            // This uses the handler captured in LooperThread's constructor, not UncaughtHandler,
            // so the error does not come back into another dialog.
            StartupInitializer.looperThread.defaultUncaughtHandler.uncaughtException(StartupInitializer.looperThread, this.throwable);
        }
    }
}
