/*
 * Installs the activity's root layout as its content view, filling the window in both directions
 * (FILL_PARENT is the older name for MATCH_PARENT).
 */
package com.solvavo.android;

import android.view.ViewGroup;

final class ContentViewSetTask implements Runnable {

	private KonyMain mainActivity;
	
	ContentViewSetTask(KonyMain mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final void run() {
		mainActivity.setContentView(mainActivity.getRootLayout(),
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
	}
}
