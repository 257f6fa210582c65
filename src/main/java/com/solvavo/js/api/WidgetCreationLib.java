package com.solvavo.js.api;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

/**
 * What the script's widget classes (label, button, text box, text area, check box and radio
 * button group, list box, picker, slider, switch) share: the widget methods they offer, args[0] of
 * a method being the widget, and the three property tables of their constructors.
 */
abstract class WidgetCreationLib extends JSLibrary {
	private static final String[] methodNames = {"setVisibility", "setEnabled", "setFocus", "animate"};

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		LuaWidget widget = (LuaWidget) args[0];
		switch (methodIndex) {
			case 0:
				widget.setVisibility(args.length > 1 && Boolean.TRUE.equals(args[1]));
				break;
			case 1:
				widget.setEnabled(args.length > 1 && Boolean.TRUE.equals(args[1]));
				break;
			case 2:
				widget.setFocus();
				break;
			case 3:
				animate(args);
				break;
			default:
				break;
		}
		return null;
	}

	/** animate(definition, config, callbacks) of the widget args[0]. */
	static Object[] animate(Object[] args) {
		((LuaWidget) args[0]).setAnimation(arg(args, 1), arg(args, 2), arg(args, 3));
		return null;
	}

	static Object arg(Object[] args, int i) {
		return args.length > i ? args[i] : null;
	}

	static LuaTable table(Object[] args, int i) {
		return args != null && args.length > i && args[i] instanceof LuaTable ? (LuaTable) args[i] : new LuaTable();
	}
}
