/*
 * Runs after an animation started by AnimationDurationTask ends: it applies the stored value to
 * the widget, puts back the user's ended callback that the task had held aside, and sets the delay
 * to zero.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

import runtime.AnimationListener;

final class AnimationCallback implements AnimationListener {
    private LuaTable callbacks;
    final AnimationDurationTask task;

    AnimationCallback(AnimationDurationTask durationTask, LuaTable endCallbacks) {
        this.task = durationTask;
        this.callbacks = endCallbacks;
    }

    @Override
    public final void onAnimationEnd() {
        // The new value is applied only after the animation ends, at the task's index.
        this.task.form.applyAnimated(this.task.widget, this.task.value, this.task.index);
        if (this.callbacks != null) {
            Object userCallbacks = ((LuaTable) this.task.params).getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
            // The ended callback goes back into the user's callbacks table if one exists;
            // otherwise the held table becomes the callbacks entry.
            if (userCallbacks instanceof LuaTable) {
                ((LuaTable) userCallbacks).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, this.callbacks.getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
            } else {
                ((LuaTable) this.task.params).setTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS, this.callbacks);
            }
            ((LuaTable) this.task.params).setTable(LuaWidget.ATTR_WIDGET_ANIM_DELAY, 0.0d);
        }
        // In the restore state, more work waits for the root view's next pre-draw pass.
        if (this.task.form.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.task.form.rootView.getViewTreeObserver().addOnPreDrawListener(new AnimationRestoreListener(this));
        }
    }
}
