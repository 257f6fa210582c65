/*
 * kony.accelerometer: one reading, readings at a frequency or on every change, and the shake
 * event, all through AccelerometerManager. Callbacks are script functions.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.layout.AccelerometerManager;

public final class AccelerometerLib implements Library {
	/**
	 * execute's index is the position in this array, so 0 is retrieveCurrentAcceleration and 4 is
	 * unregisterAccelerationEvents; the names also fill the log and error messages.
	 */
	private static final String[] methodNames = {"retrieveCurrentAcceleration", "startMonitoringAcceleration",
			"stopMonitoringAcceleration", "registerAccelerationEvents", "unregisterAccelerationEvents"};

	/**
	 * Folds a missing position and LuaNil.nil into null, so checks test one value: with params {f,
	 * nil}, both arg(params, 1) and arg(params, 5) are null.
	 */
	private static Object arg(Object[] params, int i) {
		return params != null && params.length > i && params[i] != LuaNil.nil ? params[i] : null;
	}

	public final Object[] execute(final int idx, final Object[] params) {
		// A LuaError thrown below skips the EXIT log line.
		KonyApplication.getLogger().log(1, "JSAccelerometerLib", " ENTRY kony.accelerometer." + methodNames[idx]);
		switch (idx) {
			case 0:
				// The first argument is required (error 100); the second is optional and is passed
				// as null when absent.
				if (arg(params, 0) == null) {
					throw new LuaError(100, "Error", "Invalid number of arguments for kony.accelerometer.retrieveCurrentAcceleration()");
				}
				AccelerometerManager.getInstance().startRetrieve(arg(params, 0), arg(params, 1));
				break;
			case 1:
				if (arg(params, 0) == null) {
					throw new LuaError(100, "Error", "Invalid number of arguments for kony.accelerometer.startMonitoringAcceleration()");
				}
				// The third argument may be left out, but if given it must be a table, else error
				// 101 is raised before observing starts.
				if (arg(params, 2) != null && !(arg(params, 2) instanceof LuaTable)) {
					throw new LuaError(101, "Error", "Invalid type of arguments for kony.accelerometer.startMonitoringAcceleration()");
				}
				AccelerometerManager.getInstance().startObserving(arg(params, 0), arg(params, 1), arg(params, 2));
				break;
			case 2:
				AccelerometerManager.getInstance().stopObserving();
				break;
			case 3:
			case 4:
				// Register and unregister share one check, a table as first argument; params[0]
				// itself is passed on.
				if (!(arg(params, 0) instanceof LuaTable)) {
					throw new LuaError(101, "Error", "Invalid type of arguments for kony.accelerometer." + methodNames[idx] + "()");
				}
				if (idx == 3) {
					AccelerometerManager.getInstance().startMonitor(params[0]);
				} else {
					AccelerometerManager.getInstance().stopMonitor(params[0]);
				}
				break;
		}
		KonyApplication.getLogger().log(1, "JSAccelerometerLib", " EXIT kony.accelerometer." + methodNames[idx]);
		// No method returns a value to the script.
		return null;
	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.accelerometer";
	}
}
