/*
 * Idle handler that passes the wrapped SegmentItem's measured height, minus vertical padding, to
 * each AnimatedLayout child and to the first child of each LinearLayout child when that child's
 * type name matches a known widget. It returns false in every case, so the queue removes it after
 * one run.
 */
package com.solvavo.api.ui;

import android.os.MessageQueue;
import android.view.View;
import android.widget.LinearLayout;
import app.layout.AnimatedLayout;

final class LayoutSizeIdleHandler implements MessageQueue.IdleHandler {

	private SegmentItem view;

	LayoutSizeIdleHandler(SegmentItem view) {
		this.view = view;
	}

	@Override
	public final boolean queueIdle() {
		int layoutHeight = view.getMeasuredHeight();
		// Without a positive height nothing is passed on, and returning false still drops the
		// handler.
		if (layoutHeight <= 0) {
			return false;
		}
		// Height available to the children inside the padding
		layoutHeight -= view.getPaddingTop() + view.getPaddingBottom();

		for (int index = 0; index < view.getChildCount(); ++index) {
			View childVw = view.getChildAt(index);
			if (childVw instanceof AnimatedLayout) {
				((AnimatedLayout) childVw).setParentHeight(layoutHeight);
			}
			if (childVw instanceof LinearLayout) {
				View grandChild = ((LinearLayout) childVw).getChildAt(0);
				if (grandChild instanceof TypedView) {
					String widgetType = ((TypedView) grandChild)
							.getViewTypeName().intern();
					// The type name was interned, so == matches these string literals by identity.
					if (widgetType == "KonyImage") {
						((ItemLabel) grandChild).setAvailableHeight(layoutHeight);
					} else if (widgetType == "KonyButton") {
						((StateButton) grandChild).setAvailableHeight(layoutHeight);
					} else if (widgetType == "KonyLabel") {
						((KonyLabel) grandChild).setAvailableHeight(layoutHeight);
					} else if (widgetType == "KonyRichText") {
						((KonyRichText) grandChild).setAvailableHeight(layoutHeight);
					} else if (widgetType == "KonyComboBox") {
						((KonyComboBox) grandChild).setAvailableHeight(layoutHeight);
					}
				}
			}
		}
		return false;
	}
}
