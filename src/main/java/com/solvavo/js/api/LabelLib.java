package com.solvavo.js.api;

import com.solvavo.api.ui.LabelWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

/**
 * Makes the script's label ("new kony.ui.Label(basicConf, layoutConf, pspConf)") and offers its methods; args[0]
 * of a method is the widget.
 */
public final class LabelLib extends JSLibrary {
	private static final String[] methodNames = {"setVisibility", "setEnabled", "setFocus"};

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final Object[] execute(int methodIndex, Object[] args) {
		LabelWidget widget = (LabelWidget) args[0];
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
			default:
				break;
		}
		return null;
	}

	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new LabelWidget(table(args, 0), table(args, 1), table(args, 2));
	}

	private static LuaTable table(Object[] args, int i) {
		return args != null && args.length > i && args[i] instanceof LuaTable ? (LuaTable) args[i] : new LuaTable();
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.Label";
	}
}
