/*
 * kony.application.checkPermission, requestPermission and requestPermissionSet, through
 * PermissionBridge; answers reach the script's callback as a table with the status.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;

import app.layout.PermissionBridge;

public final class RuntimePermissionsLib implements Library {
	/**
	 * The entry log reads its name from this array, so an idx outside 0..2 throws
	 * ArrayIndexOutOfBoundsException before the switch is reached.
	 */
	private static final String[] methodNames = {"checkPermission", "requestPermission", "requestPermissionSet"};

	public final Object[] execute(final int idx, final Object[] params) {
		KonyApplication.getLogger().log(1, "RuntimePermissionsLib", " ENTRY kony.application." + methodNames[idx]);
		switch (idx) {
			case 0:
				// Only checkPermission returns a result at once; the two requests return nothing
				// here and answer later through the script's callback.
				return PermissionBridge.checkPermission(params);
			case 1:
				PermissionBridge.requestPermission(params);
				break;
			case 2:
				PermissionBridge.requestPermissionSet(params);
				break;
		}
		return null;
	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.application";
	}
}
