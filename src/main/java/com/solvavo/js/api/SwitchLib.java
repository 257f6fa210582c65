package com.solvavo.js.api;

import com.solvavo.api.ui.SwitchWidget;

/**
 * Makes the script's switch ("new kony.ui.Switch(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class SwitchLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new SwitchWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.Switch";
	}
}
