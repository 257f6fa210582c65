/*
 * Sends the fused client's cached last location to a PositionRequest when the fix is recent
 * enough. For a single-shot request it marks the result as delivered and gives the request 60 more
 * seconds, after which a fresh fix or the timeout ends it without a second report.
 */
package com.solvavo.api.location;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;
import com.solvavo.android.KonyApplication;

final class LastLocationListener implements OnSuccessListener {
  private GooglePlayLocationManager.PositionRequest request;

  LastLocationListener (GooglePlayLocationManager.PositionRequest request) {
    this.request = request;
  }

  @Override
  public final void onSuccess(Object o) {
    Location location = (Location) o;
    KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "onConnected(): last known location = " + location);
    if (location != null) {
      // Example: with maximumAge 30000 and a current time of 100000, a fix taken at 70000 or later
      // passes; with maximumAge 0, only a fix stamped at or after the current time passes.
      if (location.getTime() >= (System.currentTimeMillis()-request.maximumAge)) {
        KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "onConnected(): last known location found within maximumAge limit. Executing success callback with location="+location);
        GooglePlayLocationManager.sendLocation(request.successCallback, location);
        if (request.singleShot == true) {
          // set the lastKnown delivered attribute
          request.lastKnownDelivered = true;
          // Restart timer
          request.timeout = 60000; // 60 secs
          request.restartTimer();
        }
      }
    }
  }
}
