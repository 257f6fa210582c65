/*
 * Turns on the form layout's progress indicator when the task runs, unless there is no form layout
 * yet or a loading dialog is active.
 */
package com.solvavo.android;

import com.solvavo.api.ui.LoadingDialog;
import com.solvavo.api.ui.FormLayout;

final class DelayedWidgetRefreshTask implements Runnable {

	private KonyMain mainActivity;
	
	DelayedWidgetRefreshTask(KonyMain mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final void run() {
		FormLayout contentView = mainActivity.getFormLayout();
		if (contentView == null || LoadingDialog.isActive()) {
			; // Do nothing
		} else {
			contentView.setProgressVisible(true);
		}
	}
}
