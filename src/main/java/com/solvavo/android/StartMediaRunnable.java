/*
 * Starts the activity's media player when run. If no player has been set, the task does nothing
 * instead of throwing.
 */
package com.solvavo.android;

final class StartMediaRunnable implements Runnable
{
    private KonyMain activity;
    
    StartMediaRunnable(final KonyMain activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (this.activity.mediaPlayer != null) {
            this.activity.mediaPlayer.start();
        }
    }
}
