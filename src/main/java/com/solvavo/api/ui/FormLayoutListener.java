/*
 * Reports app load time once per app start and then schedules the form's post-layout work. It runs
 * on the first layout after registration and then removes itself.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.AppStartup;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import org.json.JSONException;
import org.json.JSONObject;

import app.layout.EventListener;

/**
 * One-shot layout listener, added at each show of the form, that reports app load time on the
 * first layout and then runs post-layout work.
 */
final class FormLayoutListener implements View.OnLayoutChangeListener {
    final LuaForm form;

    FormLayoutListener(LuaForm r) {
        this.form = r;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removing first means later layouts of this view do not re-run this code.
        view.removeOnLayoutChangeListener(this);
        if (AppStartup.loadPending) {
            JSONObject data = new JSONObject();
            // The time is in milliseconds since AppStartup.startTime, truncated to an int by
            // intValue.
            Long dur = Long.valueOf(System.currentTimeMillis() - AppStartup.startTime);
            try {
                data.put("loaddur", dur.intValue());
            } catch (JSONException e) {
                // A JSON failure is only logged; the event is still sent, with data that may be
                // empty.
                KonyApplication.getLogger().log(0, "LuaForm", " loaddur json Exception ::" + e.toString());
            }
            if (EventListener.isActive()) {
                EventListener.dispatchWidgetEventWithData(this.form, "AppLoad", KonyMain.getN(), data);
            }
            // Clearing the flag means only the first form to lay out reports the load time.
            AppStartup.loadPending = false;
        }
        // Post-layout work is skipped in the backup state, but the layout is still marked
        // complete.
        if (this.form.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            KonyMain.getMainHandler().post(new FormPostLayoutTask(this));
        }
        this.form.setLayoutComplete(true);
    }
}
