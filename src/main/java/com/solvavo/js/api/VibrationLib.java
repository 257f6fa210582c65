/*
 * kony.phone.startVibration(steps[, repeat]): plays the steps ({delay, duration, amplitude})
 * through VibrationHelper.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import app.layout.VibrationHelper;

public final class VibrationLib implements Library {
	private static final String[] methodNames = {"startVibration"};

	public final Object[] execute(final int idx, final Object[] params) {
		KonyApplication.getLogger().log(1, "JSVibrationLib", " ENTRY kony.phone.startVibration");
		// Only the first argument is checked, as a table; the repeat argument and the step
		// contents are left to VibrationHelper, which gets the whole params array.
		if (params == null || params.length < 1) {
			// Code 100 marks a missing argument and 101 a wrong type; both reach the script as a
			// LuaError.
			throw new LuaError(100, "Error", "Invalid number of arguments for kony.phone.startVibration()");
		}
		if (!(params[0] instanceof LuaTable)) {
			throw new LuaError(101, "Error", "Invalid type of arguments for kony.phone.startVibration()");
		}
		VibrationHelper.vibratePattern(params);
		// The exit log is written only when vibratePattern returns without throwing.
		KonyApplication.getLogger().log(1, "JSVibrationLib", " EXIT kony.phone.startVibration");
		return null;
	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.phone";
	}
}
