/*
 * Steps the strip's currentIndex one item right and smooth-scrolls to that item's left edge; at
 * the last item it does nothing.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

final class StripNextClickListener implements View.OnClickListener
{
	private StripScrollView		strip;

	StripNextClickListener(StripScrollView strip)
	{
		this.strip = strip;
	}

	@Override
	public final void onClick(View view)
	{
		if (strip.currentIndex < strip.items.size() - 1)
		{
			strip.currentIndex++;
			// The bound comes from items and the child from itemContainer, so the two must hold
			// the same items in the same order.
			View item = strip.itemContainer.getChildAt(strip.currentIndex);
			strip.smoothScrollTo(item.getLeft(), 0);
			if (strip.arrowsEnabled && KonyMain.mSDKVersion > 3)
			{
				strip.updateArrows();
			}
		}
	}
}
