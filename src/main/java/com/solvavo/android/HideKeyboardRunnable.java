/*
 * Hides the soft keyboard for the window that holds the given view, but only when the input method
 * manager reports an active input method.
 */
package com.solvavo.android;

import android.view.View;

final class HideKeyboardRunnable implements Runnable
{
    private KonyMain activity;
    private View view;
    
    HideKeyboardRunnable(final KonyMain activity, final View view) {
        this.activity = activity;
        this.view = view;
    }
    
    @Override
    public final void run() {
        if (this.activity.inputManager.isActive()) {
            this.activity.inputManager.hideSoftInputFromWindow(this.view.getWindowToken(), 0);
        }
    }
}
