package com.solvavo.js.api;

import com.solvavo.api.ui.ButtonWidget;

/**
 * Makes the script's button ("new kony.ui.Button(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class ButtonLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new ButtonWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.Button";
	}
}
