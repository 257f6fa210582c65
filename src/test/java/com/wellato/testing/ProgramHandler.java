package com.wellato.testing;

import android.os.Handler;

import com.solvavo.android.KonyMain;

/**
 * The program's VM thread handler, once the thread started by the Application has set it: a test
 * that puts its own handler in place first would otherwise be overwritten by it.
 */
public final class ProgramHandler {
    private ProgramHandler() {
    }

    public static Handler await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (KonyMain.getHandler() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return KonyMain.getHandler();
    }
}
