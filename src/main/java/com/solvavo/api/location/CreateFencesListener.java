/*
 * Reports the result of a geofence registration task through the GeofenceManager callback: a
 * failure becomes an ERROR with code 102 and a status-code string, and a success becomes SUCCESS
 * with code 103.
 */
package com.solvavo.api.location;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class CreateFencesListener implements OnCompleteListener<Void> {
  private GeofenceManager manager;
  CreateFencesListener(GeofenceManager manager) {
    this.manager = manager;
  }

  @Override
  public final void onComplete(@NonNull Task<Void> task) {
    if (!task.isSuccessful()) {
      // Get the status code for the error and report it.
      String error = "unknown_geofence_error";

      // Only an ApiException carries a status code; any other exception keeps the generic
      // "unknown_geofence_error" text.
      if (task.getException() instanceof ApiException) {
        ApiException apiException = (ApiException) task.getException();
        error = GeofenceStatusCodes.getStatusCodeString(apiException.getStatusCode());
      }
      manager.sendCallback("", 0, 0, "ERROR", "102", error);
      return;
    }
    // create fences success
    this.manager.sendCallback(null, 0, 0, "SUCCESS", "103", "createGeofences() is successful");
  }
}
