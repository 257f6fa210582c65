/*
 * Switches the calendar between its focused and normal themes on each focus change and logs each
 * call.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyApplication;

final class FocusListener implements View.OnFocusChangeListener {

    private CalendarView owner;

    FocusListener(CalendarView owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        KonyApplication.getLogger().log(0, "KonyCalendar", "OnFOcusChange called for calendar");

        owner.setFocusedState(hasFocus);
    }
}
