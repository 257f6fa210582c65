/*
 * Finishes the current activity if one exists, then ends the process with status 0.
 */
package com.solvavo.android;

final class ExitTask implements Runnable {
    ExitTask(StartupHandler h){}

    @Override
    public final void run(){
        KonyMain act = KonyMain.getActivityContext();
        if (act != null) act.finish();
        System.exit(0);
    }
}
