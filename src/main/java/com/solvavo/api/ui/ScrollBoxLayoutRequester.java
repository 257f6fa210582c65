/*
 * Posted task that requests a new layout of the box's scroll container, if one exists yet.
 */
package com.solvavo.api.ui;

final class ScrollBoxLayoutRequester implements Runnable {

	private ScrollableBox box;

	ScrollBoxLayoutRequester(ScrollableBox scrollableBox) {
		box = scrollableBox;
	}

	@Override
	public final void run() {
		if (box.scrollView != null) {
			box.scrollView.requestLayout();
		}
	}

}
