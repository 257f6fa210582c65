package com.solvavo.api.ui;

import android.view.View;

/**
 * The Prev and Next buttons of a SegmentUI: a click tells the segment's selection callback which
 * one was pressed (true for Prev).
 */
final class NavigationClickListener implements View.OnClickListener {
	private SegmentUI owner;

	NavigationClickListener(SegmentUI owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		if (owner.actionListener != null) {
			owner.actionListener.onToggled(view == owner.prevButton);
		}
	}
}
