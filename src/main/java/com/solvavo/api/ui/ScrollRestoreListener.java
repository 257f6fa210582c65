/*
 * Replays the scroll request a ScrollableBox recorded before its first layout, once the root view
 * has been laid out. Afterwards it turns on smooth scrolling, clears the pending request and
 * unregisters itself, so it runs only for the first global layout.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewTreeObserver;

final class ScrollRestoreListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private ScrollableBox box;
	private View view;

	ScrollRestoreListener(ScrollableBox scrollableBox, View rootView) {
		box = scrollableBox;
		view = rootView;
	}

	@Override
	public final void onGlobalLayout() {
		if (box.pendingScrollType == ScrollableBox.PENDING_POSITION) {
			box.requestScrollToPosition(box.pendingScrollValue);
		} else if (box.pendingScrollType == ScrollableBox.PENDING_OFFSET) {
			box.requestScrollToOffset(box.pendingScrollValue);
		} else if (box.pendingScrollType == ScrollableBox.PENDING_VIEW) {
			box.requestScrollToView(box.pendingView);
		}

		box.smoothScroll = true;
		box.pendingScrollType = ScrollableBox.PENDING_NONE;
		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

}
