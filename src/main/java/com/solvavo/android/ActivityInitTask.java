/*
 * Runnable that calls initActivity on the given KonyMain activity when run.
 */
package com.solvavo.android;

final class ActivityInitTask implements Runnable {

	private KonyMain mainActivity;
	
	ActivityInitTask(KonyMain mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final void run() {
		mainActivity.initActivity();
	}
}
