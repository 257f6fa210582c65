/*
 * Sends a drag event to each of the widget's gesture detectors in list order. An up or cancel
 * event instead sets gesture state 3 on the gesture info and hands it to the gesture handler.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;

import app.layout.TouchInterceptor;

final class TouchDispatcher implements TouchInterceptor {

	private LuaWidget widget;

	TouchDispatcher(LuaWidget lWidget) {
		this.widget = lWidget;
	}

	@Override
	public final void onDragEvent(MotionEvent ev) {
		// The size is read once. With an empty list the loop never runs, so an up event reports no
		// end state.
		int gdtSize = widget.gestureList.size();
		for (int i = 0; i < gdtSize; i++) {
			if (ev.getAction() != MotionEvent.ACTION_UP && ev.getAction() != MotionEvent.ACTION_CANCEL) {
				// On a down event, a previous widget that is already recorded is resolved again.
				// This happens inside the loop, once per detector.
				if (ev.getAction() == MotionEvent.ACTION_DOWN && LuaWidget.prevWidget != null) {
					LuaWidget.prevWidget = widget.resolvePrevWidget(LuaWidget.prevWidget);
				}
				widget.gestureList.elementAt(i).onTouchEvent(ev);

			} else {
				// Up and cancel are not passed to detectors; gesture state 3 is reported once.
				if (widget.gestureInfo != null) {
					widget.gestureInfo.setTable("gestureState", 3);
					if (widget.gestureHandler != null) {
						widget.gestureHandler.onGesture(widget, widget.gestureInfo);
					}
				}
				break;
			}
		}
	}
}
