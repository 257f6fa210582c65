/*
 * Scrolls the layout's scroll view to a y offset equal to the layout's measured height. It does
 * nothing when no activity context is current.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class ScrollToBottomTask implements Runnable {
	private ScrollableLinearLayout layout;

	ScrollToBottomTask(final ScrollableLinearLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void run() {
		if (KonyMain.getActContext() != null) {
			this.layout.scrollView.scrollTo(0, this.layout.getMeasuredHeight());
		}
	}
}
