/*
 * Keeps one lazily created instance, which in turn lazily creates a single
 * GooglePlayLocationManager and forwards position and watch requests to it. Both creations are
 * synchronized, so concurrent first calls share one object. The static error helpers pass straight
 * to LocationManagerBase.sendError, which ignores a null callback.
 */
package com.solvavo.api.location;

import com.solvavo.vm.LuaTable;

/**
 * Error codes for denied location permissions, and the requests run once the permissions were
 * granted: they go to the location manager, denials to the script's error callback.
 */
public final class LocationPermissions {
  public static final byte permissionDeniedCode = 1;
  public static final String permissionDeniedMessage = "Permission Denied";
  public static final byte backgroundPermissionDeniedCode = 4;
  public static final byte permissionDeniedDontAskAgainCode = 5;
  /**
   * This has the same value as the don't-ask-again code, 5, so a callback cannot tell the two
   * cases apart by code.
   */
  public static final byte permissionDeniedPermanentlyCode = permissionDeniedDontAskAgainCode;

  private static LocationPermissions instance;
  private LocationManagerBase manager;

  private LocationPermissions() {
  }

  public static synchronized LocationPermissions getInstance() {
    if (instance == null) {
      instance = new LocationPermissions();
    }
    return instance;
  }

  /**
   * The manager is built on first use rather than in the constructor, so calling getInstance alone
   * never constructs one.
   */
  public final synchronized LocationManagerBase getManager() {
    if (manager == null) {
      manager = new GooglePlayLocationManager();
    }
    return manager;
  }

  public final void fetchCurrentPosition(Object success, Object error, LuaTable options) {
    getManager().getCurrentPosition(success, error, options);
  }

  public final void startWatchPosition(Object success, Object error, LuaTable options, long watchId) {
    getManager().watchPosition(success, error, options, watchId);
  }

  public static void notifyError(Object errorCallback, int code, String message) {
    LocationManagerBase.sendError(errorCallback, code, message);
  }

  public static void reportError(Object errorCallback, int code, String message) {
    LocationManagerBase.sendError(errorCallback, code, message);
  }
}
