/*
 * Runnable that calls onBackPressed on the current activity context when it runs; the constructor
 * does not keep the handler argument.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class BackPressTask implements Runnable {
	BackPressTask(final FormLayout.FlingListener backHandler) {
	}

	@Override
	public final void run() {
		KonyMain.getActContext().onBackPressed();
	}
}
