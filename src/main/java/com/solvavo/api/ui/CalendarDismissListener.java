/*
 * When the date dialog closes for any reason, this returns the calendar to its normal theme and
 * clears its dialog reference so the next openPicker builds a new one. Below API 21 it also
 * reports a cancel when no date was set.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.os.Build;

final class CalendarDismissListener implements DialogInterface.OnDismissListener {
    private CalendarView owner;

    CalendarDismissListener(CalendarView owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        owner.focusListener.onFocusChange(owner, false);
        owner.dialog = null;

        // Cancel listener is fired from API 21 onwards
        if (Build.VERSION.SDK_INT < 21) {
            if (!owner.dateSet && null != owner.cancelCallback) {
                owner.cancelCallback.onCancel();
            }
        }
    }
}
