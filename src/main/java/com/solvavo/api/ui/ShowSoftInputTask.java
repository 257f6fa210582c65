/*
 * Forces the soft keyboard up for an EditFieldWidget's editText when run; if showSoftInput returns
 * false it falls back to toggleSoftInput with the same forced flag.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyMain;

final class ShowSoftInputTask implements Runnable {
	private EditFieldWidget owner;

	ShowSoftInputTask(EditFieldWidget parentObject) {
		owner = parentObject;
	}

	// display keyboard
	@Override
	public final void run() {
		InputMethodManager imgr = (InputMethodManager)KonyMain.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (!imgr.showSoftInput(owner.editText, InputMethodManager.SHOW_FORCED)) {
			imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}
}
