/*
 * Defers hiding the activity's progress indicator until this task is run, using the activity
 * passed at construction.
 */
package com.solvavo.android;

final class CallMainRunnable implements Runnable
{
    private KonyMain activity;
    
    CallMainRunnable(final KonyMain activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.hideProgress();
    }
}
