package com.solvavo.api.ui;

/**
 * Layout request task which is runnable tied with a LuaWidget
 */
final class LayoutRequestTask implements Runnable {

	private LuaWidget widget;

	LayoutRequestTask(LuaWidget lWidget) {
		this.widget = lWidget;
	}

	/**
	 * Skipped unless the widget is restored, since only then does it have a view.
	 */
	@Override
	public final void run() {
		if (widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			widget.getWidget().requestLayout();
		}
	}
}
