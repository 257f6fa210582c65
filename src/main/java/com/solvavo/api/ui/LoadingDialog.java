package com.solvavo.api.ui;

import android.app.ProgressDialog;

import com.solvavo.android.KonyMain;

/**
 * The blocking loading dialog (a spinner with a message) shown over the screen while a view
 * loads. isActive() tells whether one is on screen (the form then shows no progress of its own);
 * reset() takes it away when the app is reset.
 */
public final class LoadingDialog {
	private static LoadingDialog shown;
	private final ProgressDialog dialog;

	private LoadingDialog(ProgressDialog dialog) {
		this.dialog = dialog;
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
	}

	/** A new loading dialog on the activity. */
	public static LoadingDialog create() {
		return new LoadingDialog(new ProgressDialog(KonyMain.getActContext()));
	}

	public final void setMessage(String message) {
		dialog.setMessage(message);
	}

	public final void show() {
		dialog.show();
		shown = this;
	}

	public final void dismiss() {
		if (shown == this) {
			shown = null;
		}
		dialog.dismiss();
	}

	public static boolean isActive() {
		return shown != null && shown.dialog.isShowing();
	}

	public static void reset() {
		if (shown != null) {
			shown.dismiss();
		}
	}
}
