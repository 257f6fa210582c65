/*
 * Takes fused location updates for one PositionRequest and passes the newest fix to its success
 * callback. A single-shot request is then unregistered and cleared from singleRequest, while a
 * watch restarts its timeout so that each fix resets it.
 */
package com.solvavo.api.location;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.solvavo.android.KonyApplication;

final class FusedLocationCallback extends LocationCallback {
  private GooglePlayLocationManager.PositionRequest request;

  FusedLocationCallback(GooglePlayLocationManager.PositionRequest request) {
    this.request = request;
  }

  @Override
  public final void onLocationResult(LocationResult locationResult) {
    Location location = locationResult.getLastLocation();
    KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "onLocationChanged() location=" + location);
    // Updates that arrive after unregister has set cancelled are dropped.
    if (request.cancelled) return;
    if (request.successCallback != null) {
      // If LastLocationListener already sent a cached fix, this fresh fix is not sent, but the
      // request still ends as usual.
      if (request.lastKnownDelivered == false)
        GooglePlayLocationManager.sendLocation(request.successCallback, location);
      // If singleshot request, stop updates and clear reference when done
      if (request.singleShot == true) {
        request.unregister();
        GooglePlayLocationManager.singleRequest = null;
      }
      else {
        // Restart timer
        request.restartTimer();
      }
    }
  }
}
