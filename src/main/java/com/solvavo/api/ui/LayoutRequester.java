/*
 * Posted task that asks the given ScrollableBox to lay itself out again.
 */
package com.solvavo.api.ui;

final class LayoutRequester implements Runnable {

	private ScrollableBox box;

	LayoutRequester(ScrollableBox scrollableBox) {
		box = scrollableBox;
	}

	@Override
	public final void run() {
		box.requestLayout();
	}

}
