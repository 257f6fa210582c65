/*
 * Forwards setSelection and getSelection from scripts to a shared library obtained from
 * GlobalLibImpl. Each call is translated to that library's own index by method name.
 */
package com.solvavo.js.api;

import com.solvavo.api.GlobalLibImpl;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.layout.LuaValues;

public final class TextBox2Lib extends JSLibrary {
	private static Library library;
	private static HashMap<String, Integer> methodIndexes;
	private static String[] methodNames;

	static {
		methodNames = new String[] { "setSelection", "getSelection" };
	}

	public TextBox2Lib() {
		// The library and the index map are static, so the first instance fills them and later
		// constructors return early.
		if (library != null)
			return;

		library = GlobalLibImpl.getTextBox2Library();
		methodIndexes = LuaValues.buildMethodMap(library);
	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final Object[] execute(int idx, Object[] args) {
		Object[] ret = null;
		switch (idx) {
		case 0:
			// Translating by name keeps this class independent of the target library's ordering.
			// The name must be a key in the map built in the constructor.
			Integer methodIndex = methodIndexes.get("setSelection");
			ret = library.execute(methodIndex.intValue(), args);
			break;
		case 1:
			methodIndex = methodIndexes.get("getSelection");
			ret = library.execute(methodIndex.intValue(), args);
			break;
		}
		// Any index other than 0 or 1 returns null without calling the library.
		return ret;
	}

	public final String getNameSpace() {
		return "kony.ui.textbox2";
	}

}
