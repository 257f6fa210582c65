/*
 * Installed on the looper thread; it converts any uncaught throwable to a LuaError and posts an
 * ErrorReportTask so the error dialog appears on the main thread.
 */
package com.solvavo.android;

import com.solvavo.vm.ErrorMapper;
import com.solvavo.vm.LuaError;

final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
    final StartupInitializer startup;

    UncaughtHandler(StartupInitializer s) {
        startup = s;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable error) {
        LuaError luaError = ErrorMapper.toLuaError(error);
        KonyMain.runOnMainThread(new ErrorReportTask(this, luaError, error));
    }
}
