/*
 * Runnable that passes its two stored arguments to the custom widget's applyProperty when it runs,
 * so that call can be posted to run later.
 */
package com.solvavo.api.ui;

final class WidgetMethodCall implements Runnable {
	private KonyCustomWidget widget;
	private Object arg1;
	private Object arg2;

	WidgetMethodCall(final KonyCustomWidget widget, final Object arg1, final Object arg2) {
		this.widget = widget;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public final void run() {
		this.widget.applyProperty(this.arg1, this.arg2);
	}
}
