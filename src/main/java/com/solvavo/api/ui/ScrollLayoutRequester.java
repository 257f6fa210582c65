/*
 * Posted by setHeight in header/footer mode; requests layout of the box's scroll container when it
 * exists.
 */
package com.solvavo.api.ui;

final class ScrollLayoutRequester implements Runnable {

	private ScrollableBox box;

	ScrollLayoutRequester(ScrollableBox scrollableBox) {
		box = scrollableBox;
	}

	@Override
	public final void run() {
		if (box.scrollView != null) {
			box.scrollView.requestLayout();
		}
	}

}
