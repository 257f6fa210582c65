/*
 * Runnable that loadConfiguration starts on its own thread to call StartupInitializer.runPreInit
 * alongside property loading.
 */
package com.solvavo.android;

final class HeadlessInitTask implements Runnable {

    private StartupInitializer startup;

    HeadlessInitTask(StartupInitializer s) {
        startup = s;
    }

    @Override
    public final void run() {
        StartupInitializer.runPreInit();
    }
}
