/*
 * Connects scripts to a React Native module. setCallback stores a script Function in a static
 * field that all instances share. sendResult converts the first argument to a String id and
 * forwards a result table under that id to KonyReactNativeModule. Both reject bad arguments with
 * LuaError code 101, and execute always returns null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.reactNative.bridge.KonyReactNativeModule;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.layout.LuaValues;

public final class ReactNativeLib extends JSLibrary {
	private String TAG = "JSReactNativeLib";
	/**
	 * Static, so the latest setCallback from any instance replaces the previous one; it stays null
	 * until first set.
	 */
	public static Function callback = null;
	/**
	 * Array positions match the case numbers in execute: 0 is setCallback and 1 is sendResult.
	 */
	private final String[] methodNames = { "setCallback", "sendResult" };

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.reactNative";
	}

	@Override
	public final Object[] execute(final int methodIndex, final Object[] inputParams) {
		switch (methodIndex) {
		case 0:
			KonyApplication.getLogger().log(0, TAG, "setCallback API is called ");
			if (inputParams == null || inputParams.length <= 0 || inputParams[0] == LuaNil.nil || inputParams[0] == null
					|| (!(inputParams[0] instanceof Function))) {
				throw new LuaError(101, "Error", "kony.reactNative.setCallback: invalid no. of arguments passed or "
						+ "\"callback\" argument is null" + " or argument is not a Function type ");
			}
			callback = (Function) inputParams[0];
			break;
		case 1:
			KonyApplication.getLogger().log(0, TAG, "sendResult API is called ");
			if (inputParams == null || inputParams.length < 2 || inputParams[0] == LuaNil.nil
					|| inputParams[0] == null) {
				throw new LuaError(101, "Error",
						"kony.reactNative.sendResult :invalid no. of arguments passed or " + "\"id\" argument is null ");
			}
			// The id is converted before the second argument is checked, and the cast requires the
			// conversion to yield a String.
			String id = (String) LuaValues.convertToType(inputParams[0], 2);
			if (inputParams[1] == LuaNil.nil || inputParams[1] == null || (!(inputParams[1] instanceof LuaTable))) {
				throw new LuaError(101, "Error",
						"resultData argument is null" + " or invalid argument is passed to kony.reactNative.sendResult()");
			}
			KonyReactNativeModule.sendResultToReactNative(id, (LuaTable) inputParams[1]);
			break;
		// Unknown indices are only logged, and no error reaches the script.
		default:
			KonyApplication.getLogger().log(0, TAG, "no method index matching");
		}
		return null;
	}

}
