/*
 * Starts a deferred widget animation on the first pre-draw pass after AnimationSetupTask registers
 * this listener.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

final class AnimationPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private AnimationSetupTask task;

    AnimationPreDrawListener(AnimationSetupTask setupTask) {
        this.task = setupTask;
    }

    @Override
    public final boolean onPreDraw() {
        // In the backup state the listener stays registered and keeps cancelling draw passes,
        // since false cancels the current pass.
        if (this.task.owner.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return false;
        }
        this.task.widget.setAnimationNow((LuaTable) this.task.params, null);
        // Removing itself makes the animation start once; the pass that triggered it is still
        // cancelled.
        this.task.owner.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
    }
}
