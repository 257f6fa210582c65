/*
 * Receives the outcome of a location permission request and then either fetches the current
 * position or reports an error through the given callbacks. The callbacks and options are kept
 * from construction until the result arrives, then passed on unchanged.
 */
package com.solvavo.api;

import com.solvavo.api.location.LocationPermissions;
import com.solvavo.vm.LuaTable;

import app.layout.PermissionBridge;

/**
 * LocationPermissionListener - This listener gets called once the permission request has completed
 */

final class LocationPermissionListener extends PermissionBridge.PermissionRequestBase {

	private Object successCallback, errorCallback;
	private LuaTable options;

	LocationPermissionListener(ApiController apac, Object successCallback, Object errorCallback, LuaTable options) {
		this.successCallback = successCallback;
		this.errorCallback = errorCallback;
		this.options = options;
	}

	@Override
	public final void onPermissionsResult(String[] permissions, int[] grantResults) {
		int len = grantResults.length;
		// The code and message start as a generic denial and are replaced only for a background or
		// permanent denial.
		byte errCode = LocationPermissions.permissionDeniedCode;
		String errorStr = LocationPermissions.permissionDeniedMessage;
		// An empty result array calls neither callback.
		if (len > 0) {
			int i = 0;
			int permissionVal = 50002;

			// 50002 marks a granted permission; stop at the first one that was not granted
			while (true) {
				if (i >= len) {
					permissionVal = 50002;
					break;
				} else {
					if (grantResults[i] == 50002) {
						i++;
						continue;
					} else {
						permissionVal = 50001;
						String permission = permissions[i];
						// A denied background permission that also returns 50004 ends with the
						// permanent code, since that check runs second.
						if (permission.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
							errCode = LocationPermissions.backgroundPermissionDeniedCode;
							
						}
						// 50004 marks a denial with "Don't Ask Again"
						if (grantResults[i] == 50004) {
						
							errCode = LocationPermissions.permissionDeniedPermanentlyCode;
							errorStr = "Current Position : Permission Denied for "+permission +" with Don't Ask Again";
						}
						// Only the first entry that was not granted decides the error.
						break;
					}
				}
			}

			// The position is fetched only when every entry was granted.
			if (permissionVal == 50002) {
				LocationPermissions.getInstance().fetchCurrentPosition(successCallback,errorCallback, options);

			} else {
				LocationPermissions.getInstance();
				LocationPermissions.notifyError(errorCallback, errCode, errorStr);
			}
		}
	}

}
