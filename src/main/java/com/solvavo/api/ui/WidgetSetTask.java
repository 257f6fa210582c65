/*
 * Calls the form's setWidgetValue with a stored widget, value, index and parameters, deferred
 * until a thread runs the task.
 */
package com.solvavo.api.ui;

final class WidgetSetTask implements Runnable {
    private int index;
    private Object params;
    private LuaWidget widget;
    private LuaForm form;
    private Object value;

    WidgetSetTask(LuaForm owner, LuaWidget target, Object newValue, int idx, Object parameters) {
        this.form = owner;
        this.widget = target;
        this.value = newValue;
        this.index = idx;
        this.params = parameters;
    }

    @Override
    public final void run() {
        // The arguments are passed in constructor order except that the form is the receiver.
        this.form.setWidgetValue(this.widget, this.value, this.index, this.params);
    }
}
