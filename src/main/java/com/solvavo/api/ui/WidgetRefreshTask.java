/*
 * Runnable posted when a view animation ends. It finishes the widget's animation only if the
 * widget is still in the restore state when the task runs.
 */
package com.solvavo.api.ui;

final class WidgetRefreshTask implements Runnable {

	private WidgetAnimationListener animationListener;

	WidgetRefreshTask(WidgetAnimationListener widgetAnimationListener) {
		this.animationListener = widgetAnimationListener;
	}

	@Override
	public final void run() {
		if (this.animationListener.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			this.animationListener.widget.finishAnimation();
		}
	}
}
