package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BottomSheet;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

/**
 * Makes the script's bottom sheet ("new kony.ui.BottomSheet(config)": contentWidget, peekHeight,
 * skipCollapsed, backgroundTransparency and the callbacks onShow, onExpanded, onCollapsed,
 * onDraggingStarted, onSettled, onSliding, onDismiss) with its methods show, dismiss, setState
 * (3 expanded, 4 collapsed) and destroy; all but show (which hands itself over) run on the main
 * thread.
 */
public final class BottomSheetLib extends JSLibrary {
	private static final String[] methodNames = {"show", "dismiss", "setState", "destroy"};

	@Override
	public final Object createInstance(Object[] args, long handle) {
		LuaTable config = WidgetCreationLib.table(args, 0);
		BottomSheet sheet = new BottomSheet(config);
		// the script object's basicConfig, which a JavaScript app's sheet reads at its first use
		sheet.map.put("basicConfig", config);
		return sheet;
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final Object[] execute(int methodIndex, final Object[] args) {
		final BottomSheet sheet = (BottomSheet) args[0];
		switch (methodIndex) {
			case 0:
				sheet.requestShow();
				break;
			case 1:
				KonyMain.runOnMainThread(sheet::dismiss);
				break;
			case 2:
				KonyMain.runOnMainThread(() -> sheet.setState(args[1]));
				break;
			case 3:
				KonyMain.runOnMainThread(sheet::destroy);
				break;
			default:
				break;
		}
		return null;
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.BottomSheet";
	}
}
