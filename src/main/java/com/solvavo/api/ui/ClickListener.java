package com.solvavo.api.ui;

import android.view.View;

final class ClickListener implements android.view.View.OnClickListener {

    private CalendarView owner;

    ClickListener(CalendarView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Every click asks to show the picker; openPicker ignores it while a dialog exists.
        owner.openPicker();
    }
}
