/*
 * Posted task that invalidates a ScrollableBox and scrolls its container to the requested
 * position, doing nothing when the container reference is null.
 */
package com.solvavo.api.ui;

final class ScrollToPositionRunnable implements Runnable {
	private ScrollableBox box;
	private ScrollContainer scrollView;
	private int position;

	ScrollToPositionRunnable(ScrollableBox scrollBox,
			ScrollContainer scrollView, int position) {
		box = scrollBox;
		this.scrollView = scrollView;
		this.position = position;
	}

	@Override
	public void run() {
		if (scrollView != null) {
			box.invalidate();
			box.scrollToPosition(scrollView, position);
		}
	}
}
