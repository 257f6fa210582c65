package com.solvavo.js.api;

import com.solvavo.api.ui.LuaListBox;

/**
 * Makes the script's list box ("new kony.ui.ListBox(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class ListBoxLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new LuaListBox(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.ListBox";
	}
}
