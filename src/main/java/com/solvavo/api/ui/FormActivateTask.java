/*
 * Shows or hides a form on the current activity. With no activity, the form's id is stored in
 * KonyMain.pendingFormId.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class FormActivateTask implements Runnable {
    private LuaForm form;
    private boolean visible;

    FormActivateTask(LuaForm r, boolean show) {
        this.form = r;
        this.visible = show;
    }

    @Override
    public final void run() {
        KonyMain act = KonyMain.getActContext();
        // With no activity the visibility flag is not kept; only the form id is stored.
        if (act != null) {
            act.showForm(this.form, this.visible);
            return;
        }
        KonyMain.pendingFormId = this.form.formId;
    }
}
