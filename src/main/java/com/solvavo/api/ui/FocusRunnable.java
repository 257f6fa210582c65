/*
 * Decides, once run, whether to raise the soft keyboard for the handler's owning field. An
 * inactive input method first clears the field's focus. Single-line fields always ask for the
 * keyboard, and if showSoftInput reports failure it toggles the keyboard only while the field
 * still has focus.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyMain;

final class FocusRunnable implements Runnable {
	private int distance;
	private EditFieldWidget.FocusHandler handler;

	FocusRunnable(EditFieldWidget.FocusHandler parentHandler, int scrollDistance) {
		handler = parentHandler;
		distance = scrollDistance;
	}

	@Override
	public final void run() {
		InputMethodManager imgr = (InputMethodManager)KonyMain.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (!imgr.isActive())
			handler.owner.editText.clearFocus();
		// Multi-line fields qualify only after a short scroll: with a threshold of 20, a distance
		// of -30 has absolute value 30, which is not below 20, so no keyboard is requested.
		boolean needInput =  !handler.owner.multiLine || Math.abs(distance) < handler.owner.scrollThreshold;
		if (needInput) {
			if (!imgr.showSoftInput(handler.owner.editText, InputMethodManager.SHOW_FORCED)) {
				// only toggle while the field still has focus
				if (handler.owner.editText != null && handler.owner.editText.hasFocus())
					imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}

		}
	}
}
