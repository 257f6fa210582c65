/*
 * Prepares a widget at its index on the form and then starts its animation. SDK versions below 11
 * start at once; others wait for the next pre-draw pass through AnimationPreDrawListener.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

final class AnimationSetupTask implements Runnable {
    final LuaForm owner;
    final Object params;
    final LuaWidget widget;
    private int index;

    AnimationSetupTask(LuaForm form, LuaWidget target, int idx, Object parameters) {
        this.owner = form;
        this.widget = target;
        this.index = idx;
        this.params = parameters;
    }

    @Override
    public final void run() {
        // Nothing runs while the form is in the backup state, not even prepareAnimation.
        if (this.owner.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        // prepareAnimation runs before the animation starts on both paths.
        this.owner.prepareAnimation(this.widget, this.index);
        if (KonyMain.mSDKVersion < 11) {
            this.widget.setAnimationNow((LuaTable) this.params, null);
        } else {
            this.owner.rootView.getViewTreeObserver().addOnPreDrawListener(new AnimationPreDrawListener(this));
        }
    }
}
