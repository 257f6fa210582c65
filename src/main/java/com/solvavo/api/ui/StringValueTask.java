/*
 * Sets a string value on the bridge's target at a stored index and key, taken from a Lua call's
 * arguments.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;

final class StringValueTask implements Runnable {
    private Object[] args;
    private LuaFormBridge form;
    private String key;
    private int valueIndex;

    StringValueTask(LuaFormBridge bridge, Object[] values, int index, String name) {
        this.form = bridge;
        this.args = values;
        this.valueIndex = index;
        this.key = name;
    }

    @Override
    public final void run() {
        // args[3] holds the value; nil becomes an empty string and anything else becomes its
        // toString text.
        if (this.args[3] != LuaNil.nil) {
            this.form.target.setStringValue(this.valueIndex, this.key, this.args[3].toString());
        } else {
            this.form.target.setStringValue(this.valueIndex, this.key, "");
        }
    }
}
