/*
 * When run, hides the progress indicator on the activity's current form. If no form is current, it
 * does nothing rather than failing.
 */
package com.solvavo.android;

import com.solvavo.api.ui.FormLayout;

final class DismissProgressAltRunnable implements Runnable
{
    private KonyMain activity;
    
    DismissProgressAltRunnable(final KonyMain activity) {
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
