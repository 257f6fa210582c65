/*
 * Starts a widget animation from the Lua parameters and records the widget's position in the
 * form's animatingIndexes, so the form knows which widgets are animating until
 * AnimationEndListener finishes the animation.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class AnimateWidgetTask implements Runnable {
    final LuaForm form;
    private Object params;
    final LuaWidget widget;

    AnimateWidgetTask(LuaForm owner, LuaWidget target, Object parameters) {
        this.form = owner;
        this.widget = target;
        this.params = parameters;
    }

    @Override
    public final void run() {
        int idx = this.form.indexOf(this.widget);
        // indexOf gives -1 for a widget that is not in the form; that widget still animates but no
        // index is recorded.
        if (idx != -1) {
            this.form.animatingIndexes.add(Integer.valueOf(idx));
        }
        // params must be a LuaTable, or this cast throws.
        this.widget.setAnimationNow((LuaTable) this.params, new AnimationEndListener(this));
    }
}
