/*
 * Scrolls the layout's scroll view to the stored x and y offsets when run, and does nothing when
 * no activity context is current. ScrollableLinearLayout posts it to the scroll view's queue
 * instead of scrolling at once.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class ScrollToPositionTask implements Runnable {
	private int scrollX;
	private int scrollY;
	private ScrollableLinearLayout layout;

	ScrollToPositionTask(final ScrollableLinearLayout layout, final int scrollX, final int scrollY) {
		this.layout = layout;
		this.scrollX = scrollX;
		this.scrollY = scrollY;
	}

	@Override
	public final void run() {
		if (KonyMain.getActContext() != null) {
			this.layout.scrollView.scrollTo(this.scrollX, this.scrollY);
		}
	}
}
