package com.solvavo.js.api;

import com.solvavo.api.ui.ImageStripWidget;

/**
 * Makes the script's horizontal image strip ("new kony.ui.HorizontalImageStrip(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class ImageStripLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new ImageStripWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.HorizontalImageStrip";
	}
}
