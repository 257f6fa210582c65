package com.solvavo.android;

/**
 * On the UI thread after the app's script ran: the Activity, if one exists, runs the first tick;
 * otherwise the Activity that starts runs it (KonyMain.showStartupForm).
 */
final class FirstTickTask implements Runnable {
    @Override
    public final void run() {
        KonyMain act = KonyMain.getActContext();
        if (act != null) {
            act.runFirstTick();
        }
    }
}
