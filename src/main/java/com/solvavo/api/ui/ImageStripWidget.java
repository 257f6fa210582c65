/*
 * Supplies the host for the shared image-items code: a StripScrollView, made on the first
 * getWidget call. The selected position is read back from the view's own selectedIndex.
 */
package com.solvavo.api.ui;

import android.content.Context;

import com.solvavo.vm.LuaTable;

/** The script's horizontal image strip ("HorizontalImageStrip"): its images in a StripScrollView. */
public final class ImageStripWidget extends ImageItemsWidget {

	public ImageStripWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
		super(widget, layout, platform);
	}

	@Override
	ItemHost createHost(Context context) {
		return new StripScrollView(context);
	}

	@Override
	int selectedPosition() {
		return ((StripScrollView) host).selectedIndex;
	}

	@Override
	public String getType() {
		return "HorizontalImageStrip";
	}
}
