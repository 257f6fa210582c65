/*
 * Lets scripts create a ToastWidget from a configuration table and show it. execute expects the
 * widget instance as its first argument.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.ToastWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public final class ToastLib extends JSLibrary {
	
	private static final String[] methodNames = new String[]{"show"};

	public ToastLib() {
	}

	/** The script's "new kony.ui.Toast(config)": text, duration, alignConfig, template... */
	@Override
	public final Object createInstance(Object[] args, long handle) {
		// Only the table at argument position 0 configures the widget.
		return new ToastWidget(WidgetCreationLib.table(args, 0));
	}

	public final String[] getMethods() {		
		return methodNames;
	}

	public final Object[] execute(int methodIndex, Object[] args) {
		// args[0] must be a ToastWidget. show gives nothing back to the script, so null is
		// returned.
		switch(methodIndex) {
		case 0:
			((ToastWidget)args[0]).show();
			return null;
		default:
			break;
		}
		return null;
	}

	public final String getNameSpace() {
		return "kony.ui.Toast";
	}
}
