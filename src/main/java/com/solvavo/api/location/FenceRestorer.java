/*
 * Registers again every geofence saved under "geoFenceRequestIds", rebuilding each one from its
 * stored GeofenceData and passing them all in one batch to GeofenceManager.addGeofences.
 * GeofenceManager.recreateFences posts it to the main handler when GPS is enabled. The store
 * itself is not changed here, and a missing or empty store adds nothing.
 */
package com.solvavo.api.location;

import com.google.android.gms.location.Geofence;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import app.layout.PreferenceStore;

final class FenceRestorer implements Runnable {
  private GeofenceManager manager;
  FenceRestorer(GeofenceManager manager) {
    this.manager = manager;
  }

  @Override
  public final void run(){
    PreferenceStore store = new PreferenceStore(KonyMain.getAppContext());
    Object obj = store.load("geoFenceRequestIds");
    Hashtable fences = null;
    if (obj instanceof Hashtable) {
      fences = (Hashtable)obj;
      // createGeofences stores only the fences it accepted, so the rebuilt list matches the stored
      // table entry for entry.
      if (fences.size() > 0) {
        Enumeration e = fences.keys();
        String uuid;
        ArrayList<Geofence> requests = new ArrayList<Geofence>();
        while( e.hasMoreElements() ) {
          uuid = (String) e.nextElement();
          // Assumes every stored value is a GeofenceData keyed by its request id.
          GeofenceData entry = (GeofenceData)fences.get(uuid);
          Geofence geofence = GeofenceManager.buildGeofence(entry.getRequestId(), entry.getLatitude(), entry.getLongitude(), entry.getRadius());
          requests.add(geofence);
        }
        if (requests.size() > 0) {
          manager.addGeofences(requests);
        }
      }
    }
  }
}
