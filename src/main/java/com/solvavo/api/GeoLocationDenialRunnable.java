package com.solvavo.api;

import com.solvavo.api.location.GeofenceManager;

final class GeoLocationDenialRunnable implements Runnable {
    private GeoLocationPermissionListener listener;

    GeoLocationDenialRunnable(GeoLocationPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        GeofenceManager.getInstance().clearAndCreate(listener.args);
    }
}
