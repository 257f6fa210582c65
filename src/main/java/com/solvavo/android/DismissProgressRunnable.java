/*
 * Hides the progress indicator of whichever form the activity has current at run time. When there
 * is no current form, it does nothing.
 */
package com.solvavo.android;

import com.solvavo.api.ui.FormLayout;

final class DismissProgressRunnable implements Runnable
{
    private KonyMain activity;
    
    DismissProgressRunnable(final KonyMain activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        final FormLayout currentForm = this.activity.getCurrentForm();
        if (currentForm != null) {
            currentForm.setProgressVisible(false);
        }
    }
}
