package com.solvavo.api.ui;

import android.content.DialogInterface;

/**
 * Registered only from API 21, so the cancel callback is not fired twice.
 */
final class CalendarCancelListener implements DialogInterface.OnCancelListener {
    private CalendarView owner;

    CalendarCancelListener(CalendarView owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Notify the cancel callback when the date dialog is cancelled
        if (null != owner.cancelCallback) {
            owner.cancelCallback.onCancel();
        }
    }
}
