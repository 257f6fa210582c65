/*
 * Runnable that shows the given bottom sheet dialog when it runs.
 */
package com.solvavo.api.ui;

final class ShowDialogTask implements Runnable {
	private BottomSheet dialog;

	ShowDialogTask(final BottomSheet dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		this.dialog.show();
	}
}
