package com.solvavo.js.api;

import app.layout.CanvasWidget;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

/**
 * Makes the script's canvas ("new kony.ui.Canvas(basicConf, layoutConf, pspConf)", its shapes in
 * shapesData) with its methods addShapes, updateShapes, removeShapes (each given a list of shape
 * tables) and clear.
 */
public final class CanvasLib extends JSLibrary {
	private static final String[] methodNames = {"addShapes", "updateShapes", "removeShapes", "clear"};

	@Override
	public final Object createInstance(Object[] args, long handle) {
		return new CanvasWidget(WidgetCreationLib.table(args, 0), WidgetCreationLib.table(args, 1),
				WidgetCreationLib.table(args, 2));
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final Object[] execute(int methodIndex, Object[] args) {
		CanvasWidget canvas = (CanvasWidget) args[0];
		switch (methodIndex) {
			case 0:
				canvas.addShapes(WidgetCreationLib.table(args, 1));
				break;
			case 1:
				canvas.updateShapes(WidgetCreationLib.table(args, 1));
				break;
			case 2:
				canvas.removeShapes(WidgetCreationLib.table(args, 1));
				break;
			case 3:
				canvas.clear();
				break;
			default:
				break;
		}
		return null;
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.Canvas";
	}
}
