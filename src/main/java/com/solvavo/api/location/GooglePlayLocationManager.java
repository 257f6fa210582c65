/*
 * Serves position requests with Google Play fused location. getCurrentPosition keeps one
 * single-shot PositionRequest in the static singleRequest, and watchPosition keeps repeating ones
 * in watchRequests under an id the caller chooses. Each PositionRequest registers with the fused
 * client, and its listeners deliver fixes, check settings and drive a timeout timer whose expiry
 * reaches run(). stopUpdates and resume unregister and register requests without discarding them,
 * and they skip background requests unless forced. The listeners share these statics and clear
 * singleRequest or a watch entry when a request ends.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public final class GooglePlayLocationManager extends LocationManagerBase {

  static String TAG = "KonyGooglePlayLocationManager";

  /**
   * The single pending single-shot request; getCurrentPosition unregisters the old one before
   * replacing it, and the request's handlers set this to null when it succeeds, times out or
   * fails.
   */
  static PositionRequest singleRequest = null;
  /**
   * Created by the first watchPosition and keyed by the caller's watch id; entries are removed
   * only by clearWatch or by a settings failure in SettingsCheckListener.
   */
  static Hashtable<Long, PositionRequest> watchRequests = null;

  /**
   * Resume position requests that do not require background access
   */

  @Override
  public final void resume(){
    // Mirrors stopUpdates(false): only requests without requireBackground were unregistered there,
    // so only those are registered again.
    if(singleRequest != null && singleRequest.requireBackground==false){
      singleRequest.register();
    }          
    
    if(watchRequests != null && watchRequests.size() > 0){
      for(PositionRequest request: watchRequests.values() ){
        if(request.requireBackground==false){
          request.register();
        }
      }
    }

  }

  /**
   * Stop position request and watch(es)
   * @param forceStop Stop even if a background access position listener has been registered
   */
  @Override
  public final void stopUpdates(boolean forceStop){
    // Requests keep their place in singleRequest and watchRequests so that resume can restart
    // them; with forceStop false, a request made with requireBackgroundAccess true keeps running.
    if(singleRequest != null 
        && (singleRequest.requireBackground==false || forceStop==true)){
      singleRequest.unregister();
    }          

    if(watchRequests != null && watchRequests.size() > 0){
      for(PositionRequest request: watchRequests.values() ){
        if(request.requireBackground==false || forceStop==true){
          request.unregister();
        }
      }
    }
  }

  /**
   * Determine if watch is known
   *
   * @param watchId ID of watch
   * @return <code>true</code> if this watch ID is known, <code>false</code> otherwise
   */
  @Override
  public final boolean hasWatch(long watchId){
    if(watchRequests == null) return false;
    
    return watchRequests.containsKey(watchId);
  }

  /**
   * Check availability of Google Play Services
   *
   * @return <code>true</code> if Google Play Services are available, <code>false</code> otherwise
   */
  public static boolean isPlayServicesAvailable(){
    // Both availability classes are reached by reflection, so a missing class or method is caught
    // and logged; the static GooglePlayServicesUtil method is tried first, then
    // GoogleApiAvailability.getInstance().
    Integer status = null;
    try{
      Class svcUtilCls = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
      Method method = svcUtilCls.getMethod("isGooglePlayServicesAvailable", Context.class);
      status = (Integer) method.invoke(svcUtilCls, KonyMain.getAppContext());
    }
    catch(InvocationTargetException e){
      KonyApplication.getLogger().log(0, TAG, "isGooglePlayServicesAvailable(): "+e.getTargetException().getMessage());
    }
    catch(Exception e){
      KonyApplication.getLogger().log(0, TAG, "GooglePlayServicesUtil Class Not Available. Checking for GoogleApiAvailability");
    }

    if(status == null){
      try{

        Class svcUtilCls = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
        Method method = svcUtilCls.getMethod("getInstance");
        Object instance = method.invoke(svcUtilCls);
        Method getStatusMethod = svcUtilCls.getMethod("isGooglePlayServicesAvailable", Context.class);
        status = (Integer)getStatusMethod.invoke(instance,KonyMain.getAppContext());
      }
      catch(Exception e){
        KonyApplication.getLogger().log(0, TAG, "GoogleApiAvailability Class Not Available");
      }
    }
    if(status != null){

      KonyApplication.getLogger().log(0, TAG, "isGooglePlayServicesAvailable(): (0 for SUCCESS) status = "+status);
      // 0 is the success result; any other code, or no result from either class, counts as
      // unavailable.
      return status.intValue() == 0;
    }else{
      return false;
    }
  }


  // SINGLESHOT position request

  @Override
  public final void getCurrentPosition(Object success, Object error, LuaTable options){

    KonyApplication.getLogger().log(0, TAG, "getCurrentPosition(): options=" + options);
    
    if(singleRequest != null){
      singleRequest.unregister();
    }

    // create request/timer and register with locationClient
    singleRequest = new PositionRequest(success, error, options, true);
    // The timeout timer does not start here; SettingsCheckListener starts it once the settings
    // check succeeds.
    singleRequest.register();
  }

  // WATCH position request

  @Override
  public final long watchPosition(Object success, Object error, LuaTable options, long watchId){

    KonyApplication.getLogger().log(0, TAG, "watchPosition(): options=" + options);
    
    // create request/timer and register with locationClient
    PositionRequest request = new PositionRequest(success, error, options, false);
    if(watchRequests == null){
      watchRequests = new Hashtable<Long, PositionRequest>();
    }
    // The id comes from the caller and is returned unchanged; a repeated id replaces the stored
    // entry.
    watchRequests.put(watchId, request);
    request.watchId = watchId;
    
    request.register();
    return watchId;
  }

  @Override
  public final void clearWatch(long watchId) {
    if (watchRequests == null || watchRequests.isEmpty()) {
      return;
    }
   // remove returns null for an unknown or already cleared id, and the call then does nothing.
   PositionRequest r =  watchRequests.remove(watchId);
   if(r!=null){
     r.unregister();
   }
  }
  // Keeps track of a single position request or watch

  public final class PositionRequest implements Runnable{
    Object successCallback = null;
    Object errorCallback = null;
    boolean singleShot = true;
    long watchId = 0;
    /**
     * Both come from options in milliseconds; a timeout of 0 or less means no timer is ever set.
     */
    long timeout = 0; // in msecs
    long maximumAge = 0; // in msecs
    private boolean highAccuracy = false;
    boolean requireBackground = false;
    /**
     * LastLocationListener sets this, for single-shot requests only, after it sends a cached fix;
     * later success, timeout and settings-error reports are then held back.
     */
    boolean lastKnownDelivered = false;
    boolean cancelled = false;

    /**
     * -1 marks the option as absent, and register then falls back to DEFAULT_MIN_TIME,
     * DEFAULT_MIN_DISTANCE or the interval.
     */
    private long minTime = -1;
    private long minDistance = -1;
    private long fastestInterval = -1;

    private FusedLocationProviderClient fusedClient;
    private LocationCallback locationCallback;

    /**
     * Options are read only when they have the expected type, so a missing key or a string value
     * keeps the default; numbers arrive as Double and are truncated, so a timeout of 2500.9
     * becomes 2500 ms.
     */
    public PositionRequest(Object success, Object error, LuaTable options, boolean singleshot){
      this.locationCallback = new FusedLocationCallback(this);
      successCallback = success;
      errorCallback = error;
      singleShot = singleshot;
      if(options != null){
        Object obj = options.getTable("enableHighAccuracy");
        if(obj instanceof Boolean) highAccuracy = (Boolean)obj;

        obj = options.getTable("timeout");
        if(obj instanceof Double) timeout = ((Double)obj).longValue();

        obj = options.getTable("maximumAge");
        if(obj instanceof Double) maximumAge = ((Double)obj).longValue();

        obj = options.getTable("minimumTime");
        if(obj instanceof Double) minTime = ((Double)obj).longValue();

        obj = options.getTable("minimumDistance");
        if(obj instanceof Double) minDistance = ((Double)obj).longValue();

        obj = options.getTable("fastestInterval");
        if(obj instanceof Double) fastestInterval = ((Double)obj).longValue();

        obj = options.getTable("requireBackgroundAccess");
        if(obj instanceof Boolean) requireBackground = (Boolean)obj;
      }

      // fused location client used for the updates
      fusedClient = LocationServices.getFusedLocationProviderClient(KonyMain.getAppContext());
    }

    public final void register(){

      KonyApplication.getLogger().log(0, TAG, "register()");

      // Reset first so that a request registered again by resume accepts callbacks.
      cancelled = false;

      // check location settings before requesting updates
      try {
        // The settings check always asks for high accuracy, whatever enableHighAccuracy says; its
        // result arrives later in SettingsCheckListener, and the steps below go ahead without
        // waiting for it.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(KonyMain.getAppContext());
        settingsClient.checkLocationSettings(locationSettingsRequest).addOnCompleteListener(new SettingsCheckListener(this));

        if (!cancelled) {
          KonyApplication.getLogger().log(0, TAG, "onConnected(): Checking for last known location...");
          // Check last known location and deliver immediately if it meets the maximumAge criterion
          fusedClient.getLastLocation()
                  .addOnSuccessListener(new LastLocationListener(this));

          // request periodic updates if required
          LocationRequest request = LocationRequest.create();
          if (highAccuracy)
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
          else
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

          if (singleShot) {
            // A single-shot request asks for one update and sets an interval only when minimumTime
            // was given.
            request.setNumUpdates(1); // single shot
            if (minTime > -1)
              request.setInterval(minTime); // override minTime
          } else {
            // Example: with no options the interval is DEFAULT_MIN_TIME and the fastest interval
            // equals it; minimumTime 5000 with fastestInterval 1000 gives interval 5000 and
            // fastest 1000.
            long interval = (minTime > -1) ? minTime : DEFAULT_MIN_TIME;
            long distance = (minDistance > -1) ? minDistance : DEFAULT_MIN_DISTANCE;
            long fastest = (fastestInterval > -1) ? fastestInterval : interval;
            request.setInterval(interval);
            request.setFastestInterval(fastest);
            request.setSmallestDisplacement(distance);
          }
          fusedClient.requestLocationUpdates(request, locationCallback, null);
        }
        else {
          KonyApplication.getLogger().log(0, TAG, "onConnected(): locServClient is null");
        }
      } catch (Exception e) {
        KonyApplication.getLogger().log(0, TAG, e.getMessage());
        // A setup failure is reported as unavailable; a single-shot request is also torn down,
        // while a watch stays in watchRequests.
        if(errorCallback != null){
          sendError(errorCallback, UNAVAILABLE_CODE, UNAVAILABLE_MESSAGE);
        }
        if(singleShot){
          unregister();
          singleRequest = null;
        }
      }

    }

    public final void unregister(){

      KonyApplication.getLogger().log(0, TAG, "unregister()");

      // A failure to remove updates is only logged, so the timer is still cancelled and the
      // request is still marked cancelled.
      try {
        fusedClient.removeLocationUpdates(locationCallback);
      } catch (Exception e) {
        KonyApplication.getLogger().log(0, TAG, e.getMessage());
      }
      cancelTimer();
      cancelled = true;
    }

    final void startTimer(){

      KonyApplication.getLogger().log(0, TAG, "startTimer()");

      if(timeout > 0l){
        // The request itself is the timer's Runnable, so expiry arrives in run().
        KonyMain.setTimer(this,timeout);
      }
    }

    final void restartTimer(){

      KonyApplication.getLogger().log(0, TAG, "restartTimer()");

      if(timeout > 0l){
        cancelTimer();
        startTimer();
      }
    }

    private void cancelTimer(){

      KonyApplication.getLogger().log(0, TAG, "cancelTimer()");

      if(timeout > 0l){
        KonyMain.setTimer(this,null);
      }
    }

    // Timer handler (request timed out)
    @Override
    public final void run(){

      // Timeout handler; a request that has already been unregistered ignores a late timer.
      if(cancelled)
        return;

      // when called on the main thread, hand over to the handler's thread
      if(Thread.currentThread() == Looper.getMainLooper().getThread()){
        KonyMain.getHandler().post(this);
        return;
      }

      KonyApplication.getLogger().log(0, TAG, "run(TIMEOUT)");

      if(!cancelled && errorCallback != null){
    	  // Example: after a cached fix has been sent, timeout is 60000; if no fresh fix arrives
    	  // in those 60 s, a single-shot request ends here with no error.
    	  if(!lastKnownDelivered){
    	    sendError(errorCallback, TIMEOUT_CODE, TIMEOUT_MESSAGE);
    	  }
        if(singleShot){
          unregister();
          singleRequest = null;
        }else{
          // A watch that gets no fixes reports a TIMEOUT once per timeout period; each fix in
          // FusedLocationCallback pushes the timer back.
          restartTimer();
        }
      }
    }
  }

}
