package com.solvavo.js.api;

import com.solvavo.api.ui.RadioButtonGroupWidget;

/**
 * Makes the script's radio button group ("new kony.ui.RadioButtonGroup(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class RadioButtonGroupLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new RadioButtonGroupWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.RadioButtonGroup";
	}
}
