/*
 * Calls the form's dispatchValue with a stored value, index and parameters, deferred until run.
 * The argument order differs from the constructor's.
 */
package com.solvavo.api.ui;

final class ObjectDispatchTask implements Runnable {
    private Object arg1;
    private int index;
    private LuaForm form;
    private Object params;

    ObjectDispatchTask(LuaForm owner, Object value, int idx, Object parameters) {
        this.form = owner;
        this.arg1 = value;
        this.index = idx;
        this.params = parameters;
    }

    @Override
    public final void run() {
        this.form.dispatchValue(this.arg1, this.index, this.params);
    }
}
