/*
 * Runs a widget animation at half its given duration, with the user's ended callback held aside.
 * The callback is moved out of params into a separate table, so it does not fire when this run
 * ends. AnimationCallback then applies the new value and puts the callback back.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.layout.LuaValues;

final class AnimationDurationTask implements Runnable {
    final Object params;
    final LuaForm form;
    final LuaWidget widget;
    final int index;
    final Object value;

    AnimationDurationTask(LuaForm owner, Object parameters, LuaWidget target, Object newValue, int idx) {
        this.form = owner;
        this.params = parameters;
        this.widget = target;
        this.value = newValue;
        this.index = idx;
    }

    @Override
    public final void run() {
        // When a duration is given it must be a Double, or the cast below throws; for example
        // 800.0 becomes 400.0.
        Object oval = LuaValues.getValue(((LuaTable) this.params).getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION), 1);
        if (oval != null && oval != LuaNil.nil) {
            ((LuaTable) this.params).setTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION, ((Double) oval).doubleValue()  / 2.0d);
        }
        LuaTable appParams = new LuaTable();
        Object callbacks = ((LuaTable) this.params).getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
        // The ended entry is copied into appParams and then set to nil in params. This order keeps
        // the callback reachable for AnimationCallback while this animation runs without it.
        if (!(callbacks == null || callbacks == LuaNil.nil)) {
            appParams.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, ((LuaTable) callbacks).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
            ((LuaTable) callbacks).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
        }
        this.widget.setAnimationNow((LuaTable) this.params, new AnimationCallback(this, appParams));
    }
}
