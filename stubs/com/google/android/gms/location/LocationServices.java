/*
 * Stands in for LocationServices of Google Play services' location client
 * (com.google.android.gms:play-services-location), whose clients need the Play services app and
 * deliver nothing on the JVM. The members the tree calls: the fused provider hands on to the
 * platform's LocationManager (GPS provider); the settings check succeeds, or fails with the status
 * a test sets in settingsStatusCode; geofencing keeps the fences it is given and watches the
 * platform's GPS fixes: entering or leaving a fence sends its PendingIntent with the extras
 * GeofencingEvent.fromIntent reads (transition, parcelled fence list, triggering location).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationServices {
    /**
     * Maps each LocationCallback to the platform listener that wraps it, so removeLocationUpdates
     * can find that listener. All fused clients share this map, and each access locks it.
     */
    private static final Map<Object, LocationListener> listeners = new HashMap<>();

    /** For tests: the status code the settings check fails with (as an ApiException); 0 lets it succeed. */
    public static int settingsStatusCode;

    /**
     * Returns a dynamic proxy that dispatches on the method name alone, so every overload of a
     * name takes the same branch. hashCode, equals and toString go to objectMethod, and any other
     * unlisted method throws UnsupportedOperationException.
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(LocationServices.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLastLocation":
                            // This is the last GPS fix the platform knows, which may be null
                            // before any fix.
                            return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                        case "requestLocationUpdates": {
                            // Arguments are read by position: the request, the callback, then an
                            // optional third argument. That third argument is used only when it is
                            // a Looper; anything else, such as an Executor, falls back to the main
                            // looper.
                            LocationRequest request = (LocationRequest) args[0];
                            final LocationCallback callback = (LocationCallback) args[1];
                            // Each platform fix reaches the callback as a LocationResult holding
                            // that one location.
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
                                // args[0] is the callback. An unknown callback removes nothing,
                                // but the task still succeeds.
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

    /**
     * checkLocationSettings reads settingsStatusCode on every call, so a test can change it
     * between calls. A non-zero code gives a failed task whose ApiException carries that status; 0
     * gives success with a response built from null.
     */
    public static SettingsClient getSettingsClient(Context context) {
        return (SettingsClient) Proxy.newProxyInstance(LocationServices.class.getClassLoader(),
                new Class<?>[] {SettingsClient.class}, (proxy, method, args) -> !"checkLocationSettings".equals(method.getName())
                        ? objectMethod(proxy, method.getName(), args) : settingsStatusCode != 0
                        ? Tasks.forException(new ApiException(new Status(settingsStatusCode)))
                        : Tasks.forResult(new LocationSettingsResponse(null)));
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        // The application context is kept for PendingIntent.send. Each client has its own fences
        // and listener.
        final Context app = context.getApplicationContext();
        final LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Fences are keyed by request id in insertion order. Adding an id again replaces its
        // fence, and the new fence starts with inside as null.
        final Map<String, Fence> fences = new LinkedHashMap<>();
        final LocationListener listener = (Location location) -> {
            // The loop works on a copy, so fences removed while intents are sent cannot throw
            // ConcurrentModificationException here.
            for (Fence fence : new ArrayList<>(fences.values())) {
                fence.update(app, location);
            }
        };
        return (GeofencingClient) Proxy.newProxyInstance(LocationServices.class.getClassLoader(),
                new Class<?>[] {GeofencingClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "addGeofences": {
                            GeofencingRequest request = (GeofencingRequest) args[0];
                            // The client registers its single GPS listener only when the first
                            // fence arrives, with a zero interval and distance, so every fix is
                            // checked.
                            if (fences.isEmpty()) {
                                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener,
                                        Looper.getMainLooper());
                            }
                            for (Geofence geofence : request.getGeofences()) {
                                fences.put(geofence.getRequestId(),
                                        new Fence(geofence, (PendingIntent) args[1], request.getInitialTrigger()));
                            }
                            return Tasks.forResult(null);
                        }
                        case "removeGeofences":
                            // args[0] is either a list of request ids or a PendingIntent. With a
                            // PendingIntent, every fence that was added with an equal intent is
                            // dropped.
                            fences.values().removeIf(fence -> args[0] instanceof List
                                    ? ((List<?>) args[0]).contains(fence.geofence.getRequestId()) : fence.intent.equals(args[0]));
                            // After the last fence is gone, GPS updates stop; adding a fence later
                            // registers the listener again.
                            if (fences.isEmpty()) {
                                manager.removeUpdates(listener);
                            }
                            return Tasks.forResult(null);
                        default:
                            return objectMethod(proxy, method.getName(), args);
                    }
                });
    }

    /** One kept fence; inside is null until the first fix. */
    private static final class Fence {
        final Geofence geofence;
        final PendingIntent intent;
        final int initialTrigger;
        Boolean inside;

        Fence(Geofence geofence, PendingIntent intent, int initialTrigger) {
            this.geofence = geofence;
            this.intent = intent;
            this.initialTrigger = initialTrigger;
        }

        void update(Context context, Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(geofence.getLatitude(), geofence.getLongitude(), location.getLatitude(),
                    location.getLongitude(), distance);
            // Inside means within the radius in metres, inclusive: radius 100 and distance 100.0
            // count as inside.
            boolean now = distance[0] <= geofence.getRadius();
            int transition = 0;
            // On the first fix only, an inside position sends ENTER if the initial trigger
            // includes ENTER. An outside first fix sends nothing, whatever the trigger.
            if (inside == null) {
                transition = now && (initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                        ? Geofence.GEOFENCE_TRANSITION_ENTER : 0;
            } else if (now != inside) {
                // On later fixes a transition is sent only when the inside state flips: outside to
                // inside gives ENTER, inside to outside gives EXIT.
                transition = now ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            }
            // The state is stored before the filter below, so a transition the fence does not ask
            // for still updates it.
            inside = now;
            // This returns when there is no transition, or when the fence's transition types
            // exclude the one found.
            if ((transition & geofence.getTransitionTypes()) == 0) {
                return;
            }
            // The fence is written to a Parcel, and its marshalled bytes form the one-entry list
            // under the geofence_list extra.
            Parcel parcel = Parcel.obtain();
            ((Parcelable) geofence).writeToParcel(parcel, 0);
            ArrayList<byte[]> list = new ArrayList<>();
            list.add(parcel.marshall());
            parcel.recycle();
            Intent fillIn = new Intent()
                    .putExtra("com.google.android.location.intent.extra.transition", transition)
                    .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                    .putExtra("com.google.android.location.intent.extra.triggering_location", location);
            try {
                // The fill-in intent's extras are merged into the app's PendingIntent when it is
                // sent.
                intent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                // the app cancelled its intent: there is no one to tell
            }
        }
    }

    /**
     * Equality is by identity, so two proxies are never equal, even for the same context.
     */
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
