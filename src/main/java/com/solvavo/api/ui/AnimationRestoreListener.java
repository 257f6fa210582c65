package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

/**
 * One-shot pre-draw hook of a form: once the changed widget is laid out, the second half of its
 * animation plays (with the end callback put back) and the hook removes itself.
 */
final class AnimationRestoreListener implements ViewTreeObserver.OnPreDrawListener {
    private final AnimationCallback callback;

    AnimationRestoreListener(AnimationCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onPreDraw() {
        this.callback.task.form.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        this.callback.task.widget.setAnimationNow((LuaTable) this.callback.task.params, null);
        return true;
    }
}
