/*
 * Calls the form's refreshForm when posted to a thread.
 */
package com.solvavo.api.ui;

final class FormRefreshTask implements Runnable {
    private LuaForm form;

    FormRefreshTask(LuaForm r) {
        this.form = r;
    }

    @Override
    public final void run() {
        this.form.refreshForm();
    }
}
