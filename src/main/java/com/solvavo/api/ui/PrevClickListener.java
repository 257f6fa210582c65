/*
 * Steps the strip's currentIndex one item left and smooth-scrolls so that item's left edge is at
 * the scroll origin; at index 0 it does nothing.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

final class PrevClickListener implements View.OnClickListener
{
	private StripScrollView		strip;

	PrevClickListener(StripScrollView strip)
	{
		this.strip = strip;
	}

	@Override
	public final void onClick(View view)
	{
		if (strip.currentIndex > 0)
		{
			strip.currentIndex--;
			View item = strip.itemContainer.getChildAt(strip.currentIndex);
			strip.smoothScrollTo(item.getLeft(), 0);
			if (strip.arrowsEnabled && KonyMain.mSDKVersion > 3)
			{
				strip.updateArrows();
			}
		}
	}
}
