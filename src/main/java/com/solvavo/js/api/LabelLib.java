package com.solvavo.js.api;

import com.solvavo.api.ui.LabelWidget;

/**
 * Makes the script's label ("new kony.ui.Label(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class LabelLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new LabelWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.Label";
	}
}
