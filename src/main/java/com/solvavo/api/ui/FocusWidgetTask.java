/*
 * Moves focus to a widget only while an activity context exists; otherwise nothing happens.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class FocusWidgetTask implements Runnable {
    private LuaWidget widget;

    FocusWidgetTask(LuaForm form, LuaWidget target) {
        this.widget = target;
    }

    @Override
    public final void run() {
        if (KonyMain.getActContext() != null) {
            this.widget.setFocus();
        }
    }
}
