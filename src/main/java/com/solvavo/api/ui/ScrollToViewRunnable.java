/*
 * Posted task that invalidates a ScrollableBox and scrolls its container to the target view's
 * top-left corner; skipped when the container reference is null.
 */
package com.solvavo.api.ui;

import android.view.View;

final class ScrollToViewRunnable implements Runnable {

	private ScrollableBox box;
	private ScrollContainer scrollView;
	private View targetView;

	ScrollToViewRunnable(ScrollableBox scrollBox,
			ScrollContainer scrollView, View view) {
		box = scrollBox;
		this.scrollView = scrollView;
		targetView = view;
	}

	@Override
	public final void run() {
		if (scrollView != null) {
			box.invalidate();
			box.scrollToView(scrollView, targetView);
		}
	}

}
