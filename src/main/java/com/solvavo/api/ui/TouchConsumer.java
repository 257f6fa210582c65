/*
 * Touch listener that reports every touch as handled, so the view it is set on consumes all
 * touches. The screen argument is not kept.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

final class TouchConsumer implements View.OnTouchListener {
	TouchConsumer(final FormLayout screen) {
	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent motionEvent) {
		return true;
	}
}
