package com.solvavo.js.api;

import com.solvavo.api.ui.ImageGalleryWidget;

/**
 * Makes the script's image gallery ("new kony.ui.ImageGallery(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class ImageGalleryLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new ImageGalleryWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.ImageGallery";
	}
}
