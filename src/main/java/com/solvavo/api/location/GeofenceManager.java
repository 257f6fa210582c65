package com.solvavo.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

import app.layout.LuaValues;
import app.layout.PreferenceStore;

/**
 * Singleton that keeps geofence definitions in the preference store under "geoFenceRequestIds" and
 * registers them with the Play services geofencing client; all results go to the one callback.
 */
public final class GeofenceManager {
  public static String TAG = "KonyGeoFenceManager";
  public Function callback;
  public boolean eventsPending = false;
  public static boolean recreatePending = false;
  protected ArrayList<GeofencingEvent> pendingEvents = null;
  private PendingIntent pendingIntent = null;
  private GeofencingClient client;

  private static GeofenceManager instance;

  private GeofenceManager() {
    pendingEvents = new ArrayList<GeofencingEvent>();
    client = LocationServices.getGeofencingClient(KonyMain.getAppContext());
  }

  /**
   * Lazily creates the instance without locking, so the first call must not race with another
   * thread.
   */
  public static GeofenceManager getInstance() {
    if (instance == null) {
      instance = new GeofenceManager();
    }
    return instance;
  }

  /**
   * Does nothing unless args[0] is a LuaTable. With fences already stored, they are removed first
   * and the new ones are created only after removal succeeds; otherwise creation starts at once.
   */
  public final void clearAndCreate(Object[] args) {
    KonyApplication.getLogger().log(0, TAG, "clearAndCreateGeofences");
    if (args != null && args.length > 0 && args[0] instanceof LuaTable) {
      Hashtable fences = null;
      PreferenceStore store = new PreferenceStore(KonyMain.getAppContext());
      Object obj = store.load("geoFenceRequestIds");
      if (obj instanceof Hashtable) {
        fences = (Hashtable)obj;
      }
      if (fences != null && fences.size() > 0) {
        clearAllGeofences(args);
      } else {
        createGeofences(args);
      }
    }
  }

  /**
   * Fences are only re-registered while the GPS provider is enabled. Without a handler the work is
   * deferred by setting recreatePending, which the caller must check and retry.
   */
  public final void recreateFences() {
    KonyApplication.getLogger().log(0, TAG, "recreateFences");
    if (((LocationManager)KonyMain.getAppContext().getSystemService(Context.LOCATION_SERVICE))
        .isProviderEnabled(LocationManager.GPS_PROVIDER))
    {
      if(KonyMain.getHandler() != null) {
        KonyMain.getHandler().post(new FenceRestorer(this));
        recreatePending = false;
      } else {
        KonyApplication.getLogger().log(0, TAG, "handler is not initialized");
        recreatePending = true;
      }
    }
  }

  /**
   * Builds the list of Geofence objects from the passed in list of Geofence definitions. Before
   * building the Geofence objects, user defined parameters are validated and invalid or duplicate
   * definitions are reported through the callback. Valid definitions are stored and registered.
   *
   * The Google Play services Geofencing API requires a list of Geofence objects to create fences.
   */

  public final void createGeofences(Object[] args) {
    KonyApplication.getLogger().log(0, TAG, "createGeofences");
    PreferenceStore store = new PreferenceStore(KonyMain.getAppContext());
    Object obj = store.load("geoFenceRequestIds");
    // Starts from the stored table so duplicates are detected against fences registered earlier,
    // not just within this call.
    Hashtable fences = (obj instanceof Hashtable) ? (Hashtable)obj : new Hashtable();

    // Assumes args[0] is a LuaTable; callers other than clearAndCreate must check this themselves.
    LuaTable fenceArray = (LuaTable)args[0];
    ArrayList<Geofence> requests = new ArrayList<Geofence>();
    Iterator iterator = fenceArray.list.iterator();
    while(iterator.hasNext()) {
      Object luaTablesObj = iterator.next();
      if (luaTablesObj instanceof LuaTable) {
        LuaTable fenceTable = (LuaTable)luaTablesObj;
        // The id and radius are converted with type 2 and cast to String, lat and lon with type 1
        // and cast to Double; a null result means the field is missing or unconvertible.
        Object converted = LuaValues.convert(fenceTable.getTable("geofenceID"), 2);
        if (converted == null) {
          sendCallback(null, 0, 0, "ERROR", "101", "Invalid Parameter geofenceID");
          continue;
        }
        String fenceId = (String)converted;
        converted = LuaValues.convert(fenceTable.getTable("lat"), 1);
        if (converted == null) {
          sendCallback(fenceId, 0, 0, "ERROR", "101", "Invalid Parameter latitude");
          continue;
        }
        Double lat = (Double)converted;
        converted = LuaValues.convert(fenceTable.getTable("lon"), 1);
        if (converted == null) {
          sendCallback(fenceId, 0, 0, "ERROR", "101", "Invalid Parameter longitude");
          continue;
        }
        Double lon = (Double)converted;
        converted = LuaValues.convert(fenceTable.getTable("radius"), 2);
        if (converted == null) {
          sendCallback(fenceId, 0, 0, "ERROR", "101", "Invalid Parameter radius");
          continue;
        }

        String radiusText = (String)converted;
        // Radius arrives as a string, e.g. "150" becomes 150.0f; an unparsable value is reported
        // as an invalid radius with code 101.
        Float rad = 0f;

        try {
          rad = Float.parseFloat(radiusText);
        } catch (Exception e) {
          sendCallback(fenceId, lat, lon, "ERROR", "101", "Invalid Parameter radius");
          continue;
        }

        // Disregard if there's already a geofence defined with same Id
        if (fences.containsKey(fenceId)) {
          sendCallback(fenceId, lat, lon, "ERROR", "100", "Duplicate Geofence");
          continue;
        }
        try {
          Geofence geofence = buildGeofence(fenceId, lat, lon, rad);
          requests.add(geofence);
          // The entry is stored only after buildGeofence succeeds, so the store never holds a
          // fence the builder rejected.
          GeofenceData entry = new GeofenceData(fenceId, lat, lon, rad);
          fences.put(fenceId, entry);
        } catch (Exception e) {
          sendCallback(fenceId, lat, lon, "ERROR", "101", "Invalid Parameter "+e.getMessage());
        }
      }
    }
    // The store is saved before registration completes; if addGeofences cannot start the
    // request, the requested fences are removed from the store again.
    store.save("geoFenceRequestIds", fences);
    if (requests.size() > 0 && !addGeofences(requests)) {
      for (Geofence geofence : requests) {
        fences.remove(geofence.getRequestId());
      }
      store.save("geoFenceRequestIds", fences);
    }
  }
  
  /**
   * Fences never expire and report both entry and exit; the same builder is used when restoring
   * from the store.
   */
  public static Geofence buildGeofence(String id, Double lat, Double lon, Float radius) {
    return  new Geofence.Builder()
                    .setRequestId(id)
                    .setCircularRegion(
                            lat,
                            lon,
                            radius
                    )
                    .setExpirationDuration(
                            Geofence.NEVER_EXPIRE
                    // always monitor Geofence Exits and Entrances
                    ).setTransitionTypes(
                            Geofence.GEOFENCE_TRANSITION_ENTER |
                            Geofence.GEOFENCE_TRANSITION_EXIT
                    ).build();
  }
  /**
   * Adds geofences, which sets alerts to be notified when the device enters or exits one of the
   * specified geofences.
   *
   * @param requests A list of geofence objects to add.
   * @return false when the request could not be started; the failure is then reported.
   */

  public final boolean addGeofences(ArrayList<Geofence> requests) {
    try {
      GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
      // INITIAL_TRIGGER_ENTER makes a device already inside a new fence get an enter event right
      // away.
      builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
      builder.addGeofences(requests);
      GeofencingRequest geofencingRequest = builder.build();
      // The PendingIntent is built once and reused, so every add goes to the same broadcast
      // receiver.
      if (pendingIntent == null) {
        Intent intent = new Intent(KonyMain.getAppContext(), KonyGeofenceBroadcastReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
      }
      client.addGeofences(geofencingRequest, pendingIntent)
        .addOnCompleteListener(new CreateFencesListener(this));
      return true;
    } catch (SecurityException securityException) {
      // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
      reportAddFailure(requests, securityException);
    } catch (Exception e) {
      reportAddFailure(requests, e);
    }
    return false;
  }

  private void reportAddFailure(ArrayList<Geofence> requests, Exception e) {
    KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
    for (Geofence geofence : requests) {
      sendCallback(geofence.getRequestId(), 0, 0, "ERROR", "102", e.getMessage());
    }
  }

  /**
   * Removes all stored geofences.
   * When removal succeeds and args are given, the geofences are created again from args.
   */

  public final void clearAllGeofences(Object args[]) {
    KonyApplication.getLogger().log(0, TAG, "clearAllGeofences");
    PreferenceStore store = new PreferenceStore(KonyMain.getAppContext());
    Object obj = store.load("geoFenceRequestIds");
    // Returns silently when nothing is stored, so args are then never used to create fences;
    // clearAndCreate avoids this by creating directly in that case.
    if (!(obj instanceof Hashtable) || ((Hashtable)obj).size() <= 0) {
      return;
    }
    Hashtable fences = (Hashtable)obj;
    ArrayList<String> requestIds = Collections.list(fences.keys());

    try {
      client.removeGeofences(requestIds).addOnCompleteListener(new RemoveFencesListener(this, fences, store, args));
    } catch (Exception e) {
      KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
    }
  }

  /**
   * Sets callback used to report when events are triggered.
   *
   * @param args args[0] is the callback used to report success/failure result when geofence definition are added and when events on geofences occur
   */
  public final void setCallbacks(Object[] args) {
    KonyApplication.getLogger().log(0, TAG, "setGeoFenceCallbacks");
    if (args != null) {
      if (args.length > 0) {
        if (args[0] != null && args[0] instanceof Function) {
          this.callback = (Function) args[0];
        }
        // Events that arrived before any callback was set are replayed here once, then dropped.
        if (eventsPending == true) {
          synchronized (pendingEvents) {
            for(GeofencingEvent event : pendingEvents) {
              for(Geofence geofence : event.getTriggeringGeofences()) {
                sendCallback(geofence.getRequestId(), event.getTriggeringLocation().getLatitude(), event.getTriggeringLocation().getLongitude(), KonyGeoTransitionsJobIntentService.transitionName(event.getGeofenceTransition()), null, null);
              }
            }
            pendingEvents.clear();
          }
          eventsPending = false;
        }
      }
    }
  }

  /**
   * Sends a result to the registered geofence callback.
   *
   * @param id geofence Id if callback for geofence definition result else null
   * @param latitude Latitude of current geofence if callback for geofence definition result else
   *                 current device position when transition occured
   * @param longitude Longitute of current geofence if callback for geofence definition result else
   *                 current device position when transition occured
   * @param state if geofence definition result then ERROR/SUCCESS else geofence transition type
   * @param code Code to be sent
   * @param message Success/Failure error message
   */

  public final void sendCallback(String id, double latitude, double longitude, String state, String code, String message) {

    // Without a callback the result is discarded, not queued.
    if (callback != null) {
      Message msg = Message.obtain();
      // Message type 7 carries the callback and a LuaTable under "key0" to the handler thread.
      msg.what = 7;
      msg.obj = callback;
      Bundle bundle = new Bundle();
      LuaTable retTbl = new LuaTable();
      retTbl.setTable("geofenceID",id);
      retTbl.setTable("state",state);
      retTbl.setTable("lat", latitude);
      retTbl.setTable("lon", longitude);

      LuaTable subTbl = new LuaTable();
      // state must be non-null; other states such as transition types get neither errorInfo nor
      // successInfo.
      if (state.equals("ERROR")) {
        subTbl.setTable("errorCode", code);
        subTbl.setTable("errorMessage", message);

        retTbl.setTable("errorInfo", subTbl);
      } else if (state.equals("SUCCESS")) {
        subTbl.setTable("successCode", code);
        subTbl.setTable("successMessage", message);

        retTbl.setTable("successInfo", subTbl);
      }
      bundle.putSerializable("key0", retTbl);
      msg.setData(bundle);
      KonyMain.getHandler().sendMessage(msg);
    }
  }
}
