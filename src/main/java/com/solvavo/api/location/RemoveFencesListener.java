/*
 * Handles the end of the removal of all stored geofences that clearAllGeofences starts. On success
 * it empties the same Hashtable that was loaded, saves it and, when arguments were given, calls
 * createGeofences, so the new set is registered only after the old one is gone. On failure it
 * reports an ERROR with code 102 and leaves the store unchanged.
 */
package com.solvavo.api.location;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;

import java.util.Hashtable;

import app.layout.PreferenceStore;

final class RemoveFencesListener implements OnCompleteListener {
  private PreferenceStore store;
  private Hashtable fences;
  private GeofenceManager manager;
  private Object[] callbackArgs;

  RemoveFencesListener(GeofenceManager obj, Hashtable hash, PreferenceStore prefStore, Object[] cbArgs) {
    manager = obj;
    fences = hash;
    store = prefStore;
    callbackArgs = cbArgs;
  }

  @Override
  public final void onComplete(@NonNull Task task) {
    if (task.isSuccessful()) {
      // Remove fences saved in preference store
      fences.clear();
      store.save("geoFenceRequestIds", fences);
      if (callbackArgs != null) {
        manager.createGeofences(callbackArgs);
      }
    } else {
      KonyApplication.getLogger().log(0, GeofenceManager.TAG, "Error while removing geofence");
      // Get the status code for the error and send failure callback to the app.
      String errorMessage = "unknown_geofence_error";

      if (task.getException() instanceof ApiException) {
        ApiException apiException = (ApiException) task.getException();
        errorMessage = GeofenceStatusCodes.getStatusCodeString(apiException.getStatusCode());
      }
      errorMessage = "Error while removing geofence " + errorMessage;
      manager.sendCallback("", 0, 0, "ERROR", "102", errorMessage);
    }
  }
}
