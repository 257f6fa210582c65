/*
 * Stands in for LocationServices of Google Play services' location client
 * (com.google.android.gms:play-services-location), whose clients need the Play services app and
 * deliver nothing on the JVM. The members the tree calls: the fused provider hands on to the
 * platform's LocationManager (GPS provider); the settings check succeeds; geofencing answers that
 * no geofence service is available.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    private static final Map<Object, LocationListener> listeners = new HashMap<>();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(LocationServices.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLastLocation":
                            return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                        case "requestLocationUpdates": {
                            LocationRequest request = (LocationRequest) args[0];
                            final LocationCallback callback = (LocationCallback) args[1];
                            LocationListener listener = (Location location) ->
                                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                            synchronized (listeners) {
                                listeners.put(callback, listener);
                            }
                            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getIntervalMillis(),
                                    request.getMinUpdateDistanceMeters(), listener,
                                    args[2] instanceof Looper ? (Looper) args[2] : Looper.getMainLooper());
                            return Tasks.forResult(null);
                        }
                        case "removeLocationUpdates": {
                            LocationListener listener;
                            synchronized (listeners) {
                                listener = listeners.remove(args[0]);
                            }
                            if (listener != null) {
                                manager.removeUpdates(listener);
                            }
                            return Tasks.forResult(null);
                        }
                        default:
                            return objectMethod(proxy, method.getName(), args);
                    }
                });
    }

    public static SettingsClient getSettingsClient(Context context) {
        return (SettingsClient) Proxy.newProxyInstance(LocationServices.class.getClassLoader(),
                new Class<?>[] {SettingsClient.class}, (proxy, method, args) -> "checkLocationSettings".equals(method.getName())
                        ? Tasks.forResult(new LocationSettingsResponse(null)) : objectMethod(proxy, method.getName(), args));
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return (GeofencingClient) Proxy.newProxyInstance(LocationServices.class.getClassLoader(),
                new Class<?>[] {GeofencingClient.class}, (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? objectMethod(proxy, method.getName(), args)
                        : Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE))));
    }

    private static Object objectMethod(Object proxy, String name, Object[] args) {
        switch (name) {
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "LocationServices stand-in";
            default:
                throw new UnsupportedOperationException(name);
        }
    }
}
