package com.solvavo.api;

import com.solvavo.api.location.LocationPermissions;
import com.solvavo.vm.LuaTable;

import app.layout.PermissionBridge;

final class WatchPositionPermissionListener extends PermissionBridge.PermissionRequestBase {
	private Object callbackArg;
	private Object context;
	private LuaTable callbackTable;
	private long watchInterval;
	
	WatchPositionPermissionListener(ApiController ctrl, Object callbackArg,
			Object context, LuaTable callbackTable, long watchInterval) {
		this.callbackArg = callbackArg;
		this.context = context;
		this.callbackTable = callbackTable;
		this.watchInterval = watchInterval;
	}

	// 50002 marks a granted permission, 50004 a denial with "Don't Ask Again"
	@Override
	public final void onPermissionsResult(String[] permissions, int[] dialogResults) {
		int length = dialogResults.length;
		String reason = LocationPermissions.permissionDeniedMessage;
		byte longId = LocationPermissions.permissionDeniedCode;
		if (length > 0) {
			int permissionResult = 50002;
			for (int i = 0; i < length; i++) {
				if (dialogResults[i] != 50002) {
					permissionResult = 50001;
					String permission = permissions[i];
					if (permission.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
						longId = LocationPermissions.backgroundPermissionDeniedCode;
					}
					if (dialogResults[i] == 50004) {
						longId = LocationPermissions.permissionDeniedDontAskAgainCode;
						reason = "WatchPosition : Permission Denied for " + permission + " with Don't Ask Again";
					}
					break;
				}
			}
			if (permissionResult == 50002) {
				LocationPermissions.getInstance().startWatchPosition(callbackArg, context, callbackTable, watchInterval);
			} else {
				LocationPermissions.getInstance();
				LocationPermissions.reportError(context, longId, reason);
			}
		}
	}
}
