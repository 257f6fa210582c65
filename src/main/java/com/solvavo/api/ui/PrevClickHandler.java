package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

/**
 * Handles clicks on the left arrow of the
 * strip by scrolling back one item.
 */
final class PrevClickHandler implements View.OnClickListener {

	private HScrollStrip strip;

	PrevClickHandler(HScrollStrip strip) {
		this.strip = strip;
	}

	@Override
	public final void onClick(View v) { 
		// Stops at the first item. The arrow scrolls so the previous item's left edge lines up
		// with the view's left edge, without changing the selection.
		if(strip.currentIndex > 0) {
			strip.currentIndex--;
			View item = strip.itemRow.getChildAt(strip.currentIndex);
			strip.smoothScrollTo(item.getLeft(), 0);
			if (strip.arrowsEnabled && KonyMain.mSDKVersion > 3) {
				strip.updateArrows();
			}
		} 
	}

}
