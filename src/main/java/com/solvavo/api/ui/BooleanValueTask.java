/*
 * Sets the enabled state of the bridge's target from a Lua call's arguments.
 */
package com.solvavo.api.ui;

final class BooleanValueTask implements Runnable {
    private Object[] args;
    private LuaFormBridge form;

    BooleanValueTask(LuaFormBridge bridge, Object[] values) {
        this.form = bridge;
        this.args = values;
    }

    @Override
    public final void run() {
        // args[1] must be a Boolean; a null or other type makes this line throw.
        this.form.target.setEnabled(((Boolean) this.args[1]).booleanValue());
    }
}
