package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

/**
 * Handles clicks on the right arrow of the
 * strip by scrolling forward one item.
 */
final class NextClickHandler implements View.OnClickListener {

	private HScrollStrip strip;

	NextClickHandler(HScrollStrip strip) {
		this.strip = strip;
	}

	@Override
	public final void onClick(View v) { 
		// Stops at the last item. The arrow moves currentIndex forward by one without changing the
		// selection, and the strip scrolls so that item's left edge is at the view's left edge.
		if(strip.currentIndex < strip.items.size() - 1) {
			strip.currentIndex++;
 	        View item = strip.itemRow.getChildAt(strip.currentIndex);
 	        strip.smoothScrollTo(item.getLeft(), 0);
 	        if (strip.arrowsEnabled && KonyMain.mSDKVersion > 3) {
				strip.updateArrows();
			}
		} 
	}

}
