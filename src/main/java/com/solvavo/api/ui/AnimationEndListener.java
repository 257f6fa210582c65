/*
 * Finishes a form animation started by AnimateWidgetTask once the widget reports its end, unless
 * the form is in the backup state.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

import runtime.AnimationListener;

final class AnimationEndListener implements AnimationListener {
    final AnimateWidgetTask task;

    AnimationEndListener(AnimateWidgetTask widgetTask) {
        this.task = widgetTask;
    }

    @Override
    public final void onAnimationEnd() {
        if (this.task.form.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        // SDK versions above 11 finish in place. Version 11 and lower post the finish to the root
        // view as a PostFormEndTask.
        if (KonyMain.mSDKVersion > 11) {
            this.task.form.finishAnimation(this.task.widget);
        } else {
            this.task.form.rootView.post(new PostFormEndTask(this));
        }
    }
}
