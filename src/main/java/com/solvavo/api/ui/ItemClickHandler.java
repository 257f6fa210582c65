package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

/**
 * Handles item click events propagated to the
 * strip.
 * Only one instance per view is sufficient
 * to handle all click events.
 */
final class ItemClickHandler implements View.OnClickListener {

	private HScrollStrip strip;

	ItemClickHandler(HScrollStrip strip) {
		this.strip = strip;
	}

	@Override
	public final void onClick(View v) {
		// v is the label's container, and indexOf matches on the label inside it. The result is -1
		// if that label is no longer in items.
		int index = strip.items.indexOf(((ViewGroup)v).getChildAt(0));
		KonyApplication.getLogger().log(0, "KonyHScrollView","Index of Image clicked :"+index);
		// Clicking the item that is already selected keeps its skin but still scrolls, notifies
		// and checks the edges below.
		if (index != strip.selectedIndex ) {
			strip.setItemSelected(strip.selectedIndex, false);
			strip.selectedIndex = index;
			strip.setItemSelected(strip.selectedIndex, true);
		}
		strip.scrollToView(v); //always scroll to the view
		if (strip.clickListener != null) {
			strip.clickListener.onClick(v);
		}
		// The last item is checked before the first, so with a single item only the end edge is
		// reported.
		if (strip.wrapListener != null) {
			if(strip.wrapToEnd && strip.selectedIndex == strip.items.size() - 1) {
				strip.wrapListener.onEdgeReached(false);//from last
			} else if(strip.wrapToStart && strip.selectedIndex == 0) {
				strip.wrapListener.onEdgeReached(true);
			}
		}
		// Keeps arrow stepping in sync with the item the user clicked.
		strip.currentIndex = strip.selectedIndex;
		if (strip.arrowsEnabled && KonyMain.mSDKVersion > 3) {
			strip.updateArrows();
		}
	}

}
