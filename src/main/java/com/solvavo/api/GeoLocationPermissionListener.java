/*
 * Handles a geolocation permission request: when every dialog result is granted it posts a
 * GeofenceCreateRunnable to the main handler, otherwise it reports an error through
 * GeofenceManager's callback.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.location.GeofenceManager;

import app.layout.PermissionBridge;

final class GeoLocationPermissionListener extends PermissionBridge.PermissionRequestBase
{
	final Object[] args;

	GeoLocationPermissionListener(ApiController ctrl, Object[] args)
	{
		this.args = args;
	}

	// 50002 marks a granted permission, 50004 a denial with "Don't Ask Again"
	@Override
    public final void onPermissionsResult(String[] permissions, int[] dialogResults)
    {
		int permissionResult = 50002;
		String permission = "";
		int length = dialogResults.length;
		// Stops at the first result that is not granted, so only that permission is named in the
		// error.
		for (int i = 0; i < length; i++)
		{
			if (dialogResults[i] != 50002)
			{
				permissionResult = dialogResults[i];
				permission = permissions[i];
				break;
			}
		}
		// An empty result array leaves 50002 in place and so creates the geofence.
		if (permissionResult == 50002)
		{
			KonyMain.getHandler().post(new GeofenceCreateRunnable(this));
		}
		else
		{
			// 2300 is used for an ordinary denial; a Don't Ask Again denial reuses 50004 as the
			// error code.
			int errorCode = 2300;
			if (permissionResult == 50004)
			{
				permission +=  " with Don't Ask Again";
				errorCode = 50004;
			}
			GeofenceManager.getInstance().sendCallback(null, 0.0, 0.0, "ERROR", ""+errorCode, "GeoLocation : Permission Denied for " + permission);
		}
    }
}
