package com.solvavo.js.api;

import com.solvavo.api.ui.LuaPickerView;

/**
 * Makes the script's picker ("new kony.ui.PickerView(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class PickerViewLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new LuaPickerView(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.PickerView";
	}
}
