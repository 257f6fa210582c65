/*
 * Defers a layout pass: running it calls requestLayout on the wrapped SegmentItem.
 */
package com.solvavo.api.ui;

final class LayoutRequestRunnable implements Runnable {

	private SegmentItem view;

	LayoutRequestRunnable(SegmentItem view) {
		this.view = view;
	}

	@Override
	public final void run() {
        this.view.requestLayout();
    }

}
