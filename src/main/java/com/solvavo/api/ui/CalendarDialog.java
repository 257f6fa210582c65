/*
 * A DatePickerDialog whose onStop is overridden with an empty body, so the base dialog's stop
 * handling never runs when it stops.
 */
package com.solvavo.api.ui;

import android.app.DatePickerDialog;
import android.content.Context;

final class CalendarDialog extends DatePickerDialog {

    CalendarDialog(CalendarView owner, Context context, OnDateSetListener callBack, int year, int monthOfYear,
            int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected final void onStop() {
        // Do nothing
    }
}
