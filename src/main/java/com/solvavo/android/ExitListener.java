package com.solvavo.android;

import com.solvavo.api.ui.AlertDialogBuilder;

/**
 * Dialog listener that ends the app whatever answer the user gave.
 */
final class ExitListener implements AlertDialogBuilder.ResultListener
{
    ExitListener(final KonyMain konyMain) {
    }
    
    @Override
    public final void onResult(final boolean result) {
        // Close the activity and terminate the process regardless of the result
        final KonyMain activityContext = KonyMain.getActivityContext();
        if (activityContext != null) {
            activityContext.finish();
        }
        // Exit status 10; this runs even when no activity context is available.
        System.exit(10);
    }
}
