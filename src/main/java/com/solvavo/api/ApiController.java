package com.solvavo.api;

import com.solvavo.api.location.LocationPermissions;
import com.solvavo.vm.LuaTable;

import app.layout.PermissionChecker;

/**
 * Entry of the location and geofence calls from script: each asks for the location permission
 * group (1001) first and runs in the listener once the answer is in.
 */
public final class ApiController {
	static final int LOCATION_PERMISSION = 1001;

	private long nextWatchId = 1;

	/** args: success callback, error callback, options table. */
	public final void getCurrentPosition(Object[] args) {
		PermissionChecker.requestPermissionGroup(LOCATION_PERMISSION,
				new LocationPermissionListener(this, arg(args, 0), arg(args, 1), table(args, 2)));
	}

	/** args: success callback, error callback, options table; returns the watch id. */
	public final long watchPosition(Object[] args) {
		long watchId = nextWatchId++;
		PermissionChecker.requestPermissionGroup(LOCATION_PERMISSION,
				new WatchPositionPermissionListener(this, arg(args, 0), arg(args, 1), table(args, 2), watchId));
		return watchId;
	}

	public final void clearWatch(long watchId) {
		LocationPermissions.getInstance().getManager().clearWatch(watchId);
	}

	/** args: table of fences, as GeofenceManager.clearAndCreate takes them. */
	public final void clearAndCreateGeofences(Object[] args) {
		PermissionChecker.requestPermissionGroup(LOCATION_PERMISSION, new GeoLocationPermissionListener(this, args));
	}

	private static Object arg(Object[] args, int i) {
		return args != null && args.length > i ? args[i] : null;
	}

	private static LuaTable table(Object[] args, int i) {
		Object o = arg(args, i);
		return o instanceof LuaTable ? (LuaTable) o : null;
	}
}
