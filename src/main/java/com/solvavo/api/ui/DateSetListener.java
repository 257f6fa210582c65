/*
 * Takes the picked date from the dialog, marks dateSet so the dismiss listener does not report a
 * cancel, and stores and publishes only valid dates.
 */
package com.solvavo.api.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    private CalendarView owner;

    DateSetListener(CalendarView owner) {
        this.owner = owner;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        owner.dateSet = true;

        // Impossible dates are dropped here, before updateState's non-lenient formatting can
        // throw.
        if (CalendarView.isValidDate(dayOfMonth, monthOfYear, year)) {
            owner.year = year;
            owner.month = monthOfYear;
            owner.day = dayOfMonth;

            owner.updateState();

            if (null != owner.selectionCallback) {
                owner.selectionCallback.onToggle(true);
            }
        }

        // Cleared in every case, so the next click builds a fresh dialog.
        owner.dialog = null;
    }
}
