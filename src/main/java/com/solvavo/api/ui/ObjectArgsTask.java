/*
 * Calls the form's applyValue with a stored index and two values, deferred until a thread runs it.
 */
package com.solvavo.api.ui;

final class ObjectArgsTask implements Runnable {
    private Object arg1;
    private Object arg2;
    private int index;
    private LuaForm form;

    ObjectArgsTask(LuaForm owner, int idx, Object first, Object second) {
        this.form = owner;
        this.index = idx;
        this.arg1 = first;
        this.arg2 = second;
    }

    @Override
    public final void run() {
        this.form.applyValue(this.index, this.arg1, this.arg2);
    }
}
