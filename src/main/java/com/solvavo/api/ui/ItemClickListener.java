/*
 * Moves the strip's highlighted selection to the clicked item container, scrolls it into view,
 * forwards the click, fires edge notices and aligns the arrow position, reading and writing the
 * strip's package fields directly.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

final class ItemClickListener implements View.OnClickListener
{
	private StripScrollView				strip;

	ItemClickListener(StripScrollView strip)
	{
		this.strip = strip;
	}

	/**
	 * OVERRIDDEN TO SET THE SELECTION OF THE CHILD VIEWS WHEN CLICKED
	 */
	@Override
	public final void onClick(View v)
	{
		ViewGroup parent = (ViewGroup) v;
		// Index of the container's first child in items, or -1 if it is not there.
		int childIndex = strip.items.indexOf(parent.getChildAt(0));
		KonyApplication.getLogger().log(0,"KonyHScrollView2","Index of Image clicked :" + childIndex);
		if (childIndex != strip.selectedIndex)
		{
			strip.setItemSelected(strip.selectedIndex, false);
			strip.selectedIndex = childIndex;
			strip.setItemSelected(strip.selectedIndex, true);			
		}

		strip.scrollToView(v);
		if (strip.userClickListener != null)
		{
			strip.userClickListener.onClick(v);
		}
		if (strip.edgeListener != null)
		{
			// End is tested first: with one item, index 0 is also the last, so only the end edge
			// fires.
			if (strip.edgeEndNotify && (strip.selectedIndex == strip.items.size() - 1))
			{
				strip.edgeListener.onEdgeReached(false);
			}
			else if (strip.edgeStartNotify && (strip.selectedIndex == 0))
			{
				strip.edgeListener.onEdgeReached(true);
			}
		}
		strip.currentIndex = strip.selectedIndex;
		if (strip.arrowsEnabled && KonyMain.mSDKVersion > 3)
		{
			strip.updateArrows();
		}
	}

}
