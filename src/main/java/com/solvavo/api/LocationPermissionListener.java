package com.solvavo.api;

import com.solvavo.api.location.LocationPermissions;
import com.solvavo.vm.LuaTable;

import app.layout.PermissionBridge;

/**
 * LocationPermissionListener - This listener gets called once the permission request has completed
 */

final class LocationPermissionListener extends PermissionBridge.PermissionRequestBase {

	private Object context, target;
	private LuaTable callbackTable;

	LocationPermissionListener(ApiController apac, Object paramObject1, Object paramObject2, LuaTable paramLuaTable) {
		context =paramObject1;
		target = paramObject2;
		callbackTable = paramLuaTable;
	}

	@Override
	public final void onPermissionsResult(String[] permissions, int[] grantResults) {
		int len = grantResults.length;
		byte errCode = LocationPermissions.permissionDeniedCode;
		String errorStr = LocationPermissions.permissionDeniedMessage;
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
						if (permission.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
							errCode = LocationPermissions.backgroundPermissionDeniedCode;
							
						}
						// 50004 marks a denial with "Don't Ask Again"
						if (grantResults[i] == 50004) {
						
							errCode = LocationPermissions.permissionDeniedPermanentlyCode;
							errorStr = "Current Position : Permission Denied for "+permission +" with Don't Ask Again";
						}
						break;
					}
				}
			}

			if (permissionVal == 50002) {
				LocationPermissions.getInstance().fetchCurrentPosition(context,target, callbackTable);

			} else {
				LocationPermissions.getInstance();
				LocationPermissions.notifyError(target, errCode, errorStr);
			}
		}
	}

}
