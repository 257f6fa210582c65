/*
 * Saves one geofence with id "home" under "geoFenceRequestIds" in PreferenceStore and swaps the
 * GeofenceManager singleton's private client for a dynamic proxy. The proxy records addGeofences
 * requests. Sending ACTION_BOOT_COMPLETED and idling the main looper lets the manifest receiver
 * run. The test then expects the receiver's boot flag to be set and exactly one recorded request
 * carrying the saved id.
 */
package com.solvavo.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import app.layout.PreferenceStore;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyBootCompletedReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.solvavo.vmintf.VmThread;

/** The boot broadcast, through the manifest's receiver, registers the fences the app saved again. */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedTest {
    private final Application app = (Application) KonyApplication.getAppContext();

    @Rule
    public final VmThread vmThread = new VmThread(() -> new Handler(Looper.getMainLooper()));

    @Test
    public void bootCompletedRestoresTheSavedGeofences() throws Exception {
        // Enables the GPS provider on the shadow LocationManager before the broadcast is sent.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Hashtable<String, GeofenceData> saved = new Hashtable<String, GeofenceData>();
        saved.put("home", new GeofenceData("home", 52.5, 13.4, 150f));
        new PreferenceStore(app).save("geoFenceRequestIds", saved);
        // Google Play services' geofencing is not on the JVM: its client records the request
        List<GeofencingRequest> requests = new ArrayList<GeofencingRequest>();
        GeofencingClient client = (GeofencingClient) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GeofencingClient.class}, (proxy, method, args) -> {
                    // Records only addGeofences calls whose second argument is a PendingIntent.
                    // Every call returns a Task that never completes, so no success or failure
                    // listener fires.
                    if (method.getName().equals("addGeofences") && args[1] instanceof PendingIntent) {
                        requests.add((GeofencingRequest) args[0]);
                    }
                    return new TaskCompletionSource<Void>().getTask();
                });
        // Reflection replaces the singleton's private client field, so
        // GeofenceManager.getInstance() uses the recording proxy.
        Field field = GeofenceManager.class.getDeclaredField("client");
        field.setAccessible(true);
        field.set(GeofenceManager.getInstance(), client);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to the receiver and runs what it queues
        // there.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(KonyBootCompletedReceiver.isBootCompleted);
        assertEquals(1, requests.size());
        assertEquals("home", requests.get(0).getGeofences().get(0).getRequestId());
    }
}
