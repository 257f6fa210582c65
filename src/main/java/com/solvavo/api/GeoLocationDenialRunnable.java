package com.solvavo.api;

import com.solvavo.api.location.GeofenceManager;

final class GeoLocationDenialRunnable implements Runnable {
    private GeoLocationPermissionListener permissionResult;

    GeoLocationDenialRunnable(GeoLocationPermissionListener permissionResult) {
        this.permissionResult = permissionResult;
    }

    @Override
    public final void run() {
        GeofenceManager.getInstance().clearAndCreate(permissionResult.args);
    }
}
