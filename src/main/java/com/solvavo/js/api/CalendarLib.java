package com.solvavo.js.api;

import com.solvavo.api.ui.LuaCalendar;

/**
 * Makes the script's calendar ("new kony.ui.Calendar(basicConf, layoutConf, pspConf)") (its methods: WidgetCreationLib).
 */
public final class CalendarLib extends WidgetCreationLib {
	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new LuaCalendar(table(args, 0), table(args, 1), table(args, 2));
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.Calendar";
	}
}
