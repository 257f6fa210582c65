package com.solvavo.js.api;

import com.solvavo.api.ui.LineWidget;

/**
 * Makes the script's line ("new kony.ui.Line(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class LineLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new LineWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.Line";
	}
}
