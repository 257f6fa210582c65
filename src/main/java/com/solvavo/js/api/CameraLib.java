package com.solvavo.js.api;

import com.solvavo.api.ui.CameraWidget;

/**
 * Makes the script's camera ("new kony.ui.Camera(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class CameraLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new CameraWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.Camera";
	}
}
