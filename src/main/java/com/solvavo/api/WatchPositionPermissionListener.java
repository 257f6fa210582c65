/*
 * Handles a location permission request for a position watch. If all results are granted, it
 * starts the watch through LocationPermissions with the stored callbacks, options and watchId.
 * Otherwise it reports an error to the error callback.
 */
package com.solvavo.api;

import com.solvavo.api.location.LocationPermissions;
import com.solvavo.vm.LuaTable;

import app.layout.PermissionBridge;

final class WatchPositionPermissionListener extends PermissionBridge.PermissionRequestBase {
	private Object successCallback;
	private Object errorCallback;
	private LuaTable options;
	private long watchId;
	
	WatchPositionPermissionListener(ApiController ctrl, Object successCallback,
			Object errorCallback, LuaTable options, long watchId) {
		this.successCallback = successCallback;
		this.errorCallback = errorCallback;
		this.options = options;
		this.watchId = watchId;
	}

	// 50002 marks a granted permission, 50004 a denial with "Don't Ask Again"
	@Override
	public final void onPermissionsResult(String[] permissions, int[] dialogResults) {
		int length = dialogResults.length;
		String reason = LocationPermissions.permissionDeniedMessage;
		// These defaults cover an ordinary denial; the loop may replace the code for background
		// location or Don't Ask Again, and only Don't Ask Again changes the message.
		byte errorCode = LocationPermissions.permissionDeniedCode;
		// With an empty result array nothing happens: the watch is not started and no error is
		// reported.
		if (length > 0) {
			int permissionResult = 50002;
			for (int i = 0; i < length; i++) {
				if (dialogResults[i] != 50002) {
					// 50001 only marks the result as not granted for the comparison below.
					permissionResult = 50001;
					String permission = permissions[i];
					if (permission.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
						errorCode = LocationPermissions.backgroundPermissionDeniedCode;
					}
					// Checked after the background test, so Don't Ask Again sets the code when
					// both apply.
					if (dialogResults[i] == 50004) {
						errorCode = LocationPermissions.permissionDeniedDontAskAgainCode;
						reason = "WatchPosition : Permission Denied for " + permission + " with Don't Ask Again";
					}
					break;
				}
			}
			if (permissionResult == 50002) {
				LocationPermissions.getInstance().startWatchPosition(successCallback, errorCallback, options, watchId);
			} else {
				LocationPermissions.getInstance();
				LocationPermissions.reportError(errorCallback, errorCode, reason);
			}
		}
	}
}
