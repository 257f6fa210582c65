package com.solvavo.android;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Receives the date chosen in a picker dialog, records it on the activity and passes it on to any
 * listener the activity holds.
 */
final class DateSetListener implements DatePickerDialog.OnDateSetListener
{
    private KonyMain activity;
    
    DateSetListener(final KonyMain activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onDateSet(final DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
        // Store the picked date on the activity, then forward to its own listener if one is set
        KonyMain.setPickedYear(this.activity, year);
        // Month arrives zero-based from DatePicker, so it is stored as given.
        KonyMain.setPickedMonth(this.activity, month);
        KonyMain.setPickedDay(this.activity, dayOfMonth);
        if (KonyMain.getDateSetListener(this.activity) != null) {
            KonyMain.getDateSetListener(this.activity).onDateSet(datePicker, year, month, dayOfMonth);
        }
    }
}
