/*
 * Declares the requests a location manager must serve and turns positions and errors into
 * LuaTables for the script's callbacks. sendLocation builds {coords, timestamp} and sendError
 * builds {code, message}; both go through post, which sends the callback and table to the main
 * handler as a message of type 7. A null callback is dropped silently, and so is a null location.
 */
package com.solvavo.api.location;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * Base of the location managers: the requests the script API makes, and the delivery of a
 * position or an error to the script's callback through the handler (message type 7).
 */
public abstract class LocationManagerBase {

  /**
   * These codes reach the script as doubles in the error table; 2 and 3 sit beside
   * LocationPermissions' 1, 4 and 5.
   */
  public static final int UNAVAILABLE_CODE = 2;
  public static final String UNAVAILABLE_MESSAGE = "Position unavailable";
  public static final int TIMEOUT_CODE = 3;
  public static final String TIMEOUT_MESSAGE = "Timeout";

  /** Defaults of a watch without minimumTime / minimumDistance (msecs, metres). */
  public static final long DEFAULT_MIN_TIME = 10000;
  public static final long DEFAULT_MIN_DISTANCE = 0;

  public abstract void resume();

  public abstract void stopUpdates(boolean forceStop);

  public abstract boolean hasWatch(long watchId);

  public abstract void getCurrentPosition(Object success, Object error, LuaTable options);

  public abstract long watchPosition(Object success, Object error, LuaTable options, long watchId);

  public abstract void clearWatch(long watchId);

  public static void sendLocation(Object callback, Location location) {
    if (callback == null || location == null) {
      return;
    }
    LuaTable coords = new LuaTable();
    coords.setTable("latitude", location.getLatitude());
    coords.setTable("longitude", location.getLongitude());
    coords.setTable("altitude", location.getAltitude());
    // The float fields are widened to double, so every coordinate is stored as the same number
    // type as latitude.
    coords.setTable("accuracy", (double) location.getAccuracy());
    coords.setTable("heading", (double) location.getBearing());
    coords.setTable("speed", (double) location.getSpeed());
    LuaTable position = new LuaTable();
    position.setTable("coords", coords);
    // The millisecond time is stored as a double; such values lie far below 2^53, so no precision
    // is lost.
    position.setTable("timestamp", (double) location.getTime());
    post(callback, position);
  }

  public static void sendError(Object callback, int code, String message) {
    if (callback == null) {
      return;
    }
    LuaTable error = new LuaTable();
    error.setTable("code", (double) code);
    error.setTable("message", message);
    post(callback, error);
  }

  private static void post(Object callback, LuaTable arg) {
    Message msg = Message.obtain();
    msg.what = 7;
    msg.obj = callback;
    Bundle bundle = new Bundle();
    // The table goes in as a Serializable under key0, so LuaTable has to stay serializable for
    // this call to compile.
    bundle.putSerializable("key0", arg);
    msg.setData(bundle);
    KonyMain.getHandler().sendMessage(msg);
  }
}
