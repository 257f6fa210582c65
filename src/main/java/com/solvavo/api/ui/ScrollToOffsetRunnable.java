/*
 * Posted when smooth scrolling is on; invalidates the box, then scrolls the given container toward
 * its far edge as offset selects.
 */
package com.solvavo.api.ui;

final class ScrollToOffsetRunnable implements Runnable {

	private ScrollableBox box;
	private ScrollContainer scrollView;
	private int offset;

	ScrollToOffsetRunnable(ScrollableBox scrollBox,
			ScrollContainer scrollView, int offset) {
		box = scrollBox;
		this.scrollView = scrollView;
		this.offset = offset;
	}

	@Override
	public final void run() {
		box.invalidate();
		box.scrollToOffset(scrollView, offset);
	}
}
