/*
 * Sends touch events to the widget's drag handling and decides whether the touch is consumed.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class DragTouchListener implements View.OnTouchListener {

	private LuaWidget widget;

	DragTouchListener(LuaWidget lWidget) {
		this.widget = lWidget;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Overlay image widgets never see cancel events and never consume, so the view underneath
		// still gets every touch.
		if (widget.isImageViewOverlayWidget) {
			if (event.getAction() != MotionEvent.ACTION_CANCEL) {
				widget.handleDragEvent(event);
			}
			return false;
		}

		widget.handleDragEvent(event);
		// Consuming only on views that are neither clickable nor an EditText leaves click and
		// text-entry handling intact.
		if (!v.isClickable() && !(v instanceof EditText)) {
			return true;
		}
		return false;
	}
}
