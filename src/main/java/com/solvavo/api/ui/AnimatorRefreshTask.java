/*
 * Runnable posted when an animator ends. It finishes the widget's animation only if the widget is
 * still in the restore state when the task runs.
 */
package com.solvavo.api.ui;

final class AnimatorRefreshTask implements Runnable {

	private WidgetAnimatorListener animatorListener;

	AnimatorRefreshTask(WidgetAnimatorListener animatorListener) {
		this.animatorListener = animatorListener;
	}

	@Override
	public final void run() {
		if (this.animatorListener.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			this.animatorListener.widget.finishAnimation();
		}
	}
}
