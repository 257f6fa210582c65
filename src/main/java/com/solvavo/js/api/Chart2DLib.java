package com.solvavo.js.api;

import com.solvavo.api.ui.Chart2DWidget;

/**
 * Makes the script's chart ("new kony.ui.Chart2D(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class Chart2DLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new Chart2DWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.Chart2D";
	}
}
