/*
 * Scrolls the layout's scroll view back to its top-left origin when run, without checking the
 * activity context.
 */
package com.solvavo.api.ui;

final class ScrollToTopTask implements Runnable {
	private ScrollableLinearLayout layout;

	ScrollToTopTask(final ScrollableLinearLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void run() {
		this.layout.scrollView.scrollTo(0, 0);
	}
}
