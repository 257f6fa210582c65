package com.solvavo.api.ui;

import android.content.DialogInterface;

/**
 * Registered only from API 21, so the cancel callback is not fired twice.
 */
final class CancelListener2 implements DialogInterface.OnCancelListener {
    private CalendarView owner;

    CancelListener2(CalendarView owner) {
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
