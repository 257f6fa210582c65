package com.solvavo.js.api;

import com.solvavo.api.ui.CoverFlowWidget;

/**
 * Makes the script's cover flow ("new kony.ui.CoverFlow(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class CoverFlowLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new CoverFlowWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.CoverFlow";
	}
}
