/*
 * Acts on the location-settings check started by PositionRequest.register. When the settings are
 * satisfied, it starts the request's timeout timer. When they need resolution, it reports
 * unavailable unless a cached fix was already sent, unregisters the request and drops it from
 * singleRequest or watchRequests. Other status codes are only logged.
 */
package com.solvavo.api.location;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;

final class SettingsCheckListener implements OnCompleteListener<LocationSettingsResponse> {
  private GooglePlayLocationManager.PositionRequest request;
  SettingsCheckListener(GooglePlayLocationManager.PositionRequest request) {
    this.request = request;
  }
  @Override

  public final void onComplete(@NonNull Task<LocationSettingsResponse> task) {
    try {
      // getResult rethrows the task's failure as an ApiException when it is one; the response it
      // returns on success is not used.
      task.getResult(ApiException.class);
      KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "Status code :"+ 0);
      // Set Timer ~ async
      request.startTimer();
    } catch (ApiException exception) {
      KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "Status code :"+exception.getStatusCode());
      switch (exception.getStatusCode()) {
        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
          // Location settings are not satisfied. No resolution dialog is shown;
          // the request is reported as unavailable and stopped.
          if(request.errorCallback != null){
            if (request.lastKnownDelivered == false)
              GooglePlayLocationManager.sendError(request.errorCallback, LocationManagerBase.UNAVAILABLE_CODE, LocationManagerBase.UNAVAILABLE_MESSAGE);
          }
          request.unregister();
          if (request.singleShot == true) {
            GooglePlayLocationManager.singleRequest = null;
          }
          else {
            // The watch leaves the map here, so a later clearWatch for this id finds nothing.
            GooglePlayLocationManager.watchRequests.remove(request.watchId);
          }
          break;
      }
    }
  }
}
