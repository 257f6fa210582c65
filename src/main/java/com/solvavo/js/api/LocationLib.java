/*
 * kony.location: current position, watches and geofences. Position and fence requests go through
 * ApiController, which asks for the location permission group first.
 */
package com.solvavo.js.api;

import com.solvavo.api.ApiController;
import com.solvavo.api.location.GeofenceManager;
import com.solvavo.libintf.Library;

/**
 * Each call is a fresh switch on the method index; the only state is the ApiController this
 * instance owns.
 */
public final class LocationLib implements Library {
	/**
	 * Position i here is case i of execute, so reordering names changes which call the script
	 * reaches.
	 */
	private static final String[] methodNames = {"getCurrentPosition", "watchPosition", "clearWatch",
			"clearAndCreateGeofences", "clearAllGeofences", "setGeoFenceCallbacks"};
	private final ApiController controller = new ApiController();

	public final Object[] execute(final int idx, final Object[] params) {
		switch (idx) {
			case 0:
				controller.getCurrentPosition(params);
				return null;
			case 1:
				// The watch id goes back as a double, the script's number type; clearWatch reads
				// it back with Number.longValue.
				return new Object[] {(double) controller.watchPosition(params)};
			case 2:
				// params[0] must be a number: a missing or non-numeric id throws here rather than
				// being ignored.
				controller.clearWatch(((Number) params[0]).longValue());
				return null;
			case 3:
				controller.clearAndCreateGeofences(params);
				return null;
			case 4:
				// These two skip ApiController and call the GeofenceManager singleton directly.
				GeofenceManager.getInstance().clearAllGeofences(params);
				return null;
			case 5:
				GeofenceManager.getInstance().setCallbacks(params);
				return null;
			default:
				// An unknown index does nothing and returns no results.
				return null;
		}
	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.location";
	}
}
