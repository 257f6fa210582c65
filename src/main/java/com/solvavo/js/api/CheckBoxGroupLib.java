package com.solvavo.js.api;

import com.solvavo.api.ui.CheckBoxGroupWidget;

/**
 * Makes the script's check box group ("new kony.ui.CheckBoxGroup(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class CheckBoxGroupLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new CheckBoxGroupWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.CheckBoxGroup";
	}
}
