/*
 * Sets the form's visibility to the flag given at construction when the task runs.
 */
package com.solvavo.api.ui;

final class FormVisibilityTask implements Runnable {
    private LuaForm form;
    private boolean visible;

    FormVisibilityTask(LuaForm r, boolean show) {
        this.form = r;
        this.visible = show;
    }

    @Override
    public final void run() {
        this.form.setFormVisible(this.visible);
    }
}
