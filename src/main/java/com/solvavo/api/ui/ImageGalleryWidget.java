package com.solvavo.api.ui;

import android.content.Context;

import com.solvavo.vm.LuaTable;

/**
 * The script's image gallery ("ImageGallery"): its images in an HScrollStrip, whose items are
 * shown without a text.
 */
public final class ImageGalleryWidget extends ImageItemsWidget {

	public ImageGalleryWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
		super(widget, layout, platform);
	}

	@Override
	ItemHost createHost(Context context) {
		return new HScrollStrip(context);
	}

	@Override
	void addImage(String image) {
		HScrollStrip strip = (HScrollStrip) host;
		strip.addItem(null, image);
		strip.items.lastElement().setImageSource(image);
	}

	@Override
	int selectedPosition() {
		return ((HScrollStrip) host).selectedIndex;
	}

	@Override
	public String getType() {
		return "ImageGallery";
	}
}
