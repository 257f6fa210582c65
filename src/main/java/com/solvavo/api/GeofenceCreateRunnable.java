/*
 * Runnable that hands the fence arguments held by a GeoLocationPermissionListener (the script's
 * args from ApiController.clearAndCreateGeofences) to GeofenceManager.clearAndCreate.
 */
package com.solvavo.api;

import com.solvavo.api.location.GeofenceManager;

final class GeofenceCreateRunnable implements Runnable {
    private GeoLocationPermissionListener listener;

    GeofenceCreateRunnable(GeoLocationPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        GeofenceManager.getInstance().clearAndCreate(listener.args);
    }
}
