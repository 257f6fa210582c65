/*
 * Runs on the main thread after UncaughtHandler posts it, and reports the mapped error's code with
 * the original throwable through StartupInitializer.onFailure.
 */
package com.solvavo.android;

import com.solvavo.vm.LuaError;

final class ErrorReportTask implements Runnable {
    private UncaughtHandler reporter;
    private Throwable throwable;

    private LuaError error;

    ErrorReportTask(UncaughtHandler reporter, LuaError error, Throwable throwable) {
        this.reporter = reporter;
        this.error = error;
        this.throwable = throwable;
    }

    @Override
    public final void run() {
        int errorCode = error.getErrorCode();
        reporter.startup.onFailure(errorCode, this.throwable);
    }
}
