/*
 * When run, reads a property through the widget's onPropertyGet and stores the result in the
 * widget's propertyValue field for the caller to read afterwards.
 */
package com.solvavo.api.ui;

final class PropertyGetTask implements Runnable {
	private Object key;
	private KonyCustomWidget widget;

	PropertyGetTask(final KonyCustomWidget widget, final Object key) {
		this.widget = widget;
		this.key = key;
	}

	@Override
	public final void run() {
		this.widget.propertyValue = this.widget.onPropertyGet(this.widget.customWidget, this.key);
	}
}
