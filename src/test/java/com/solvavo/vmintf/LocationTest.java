/*
 * Drives kony.location scripts against Robolectric's shadows of the location manager and of
 * activity permissions. Each test grants or withholds location permissions, runs a script that
 * writes its results to seen, answers the permission request the script made through
 * PermissionChecker, then feeds in GPS fixes and reads seen back with run(""). setUp gives
 * KonyMain a JS VM, builds the activity that permission requests go through, and creates a context
 * holding only LocationLib; tearDown undoes both. Fixes are only simulated after the request has
 * been answered.
 */
package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.run;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.LocationLib;
import com.solvavo.libintf.Library;
import com.solvavo.api.location.GeofenceManager;
import com.solvavo.api.location.LocationPermissions;
import com.wellato.testing.ShadowJobIntentService;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.layout.PermissionChecker;

/**
 * kony.location from a script: the permission group is asked from the activity and answered here;
 * a granted request delivers the position the test sets, a denied one the error code. Geofence
 * transitions come from the LocationServices stand-in, which watches the same platform fixes; the
 * job service they go through runs at once (ShadowJobIntentService).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class)
public class LocationTest {
    /**
     * Its shadow grants permissions, and it supplies the location manager.
     */
    private final Application app = (Application) KonyApplication.getAppContext();
    /**
     * The activity whose shadow answer reads the script's last permission request from.
     */
    private ActivityController<KonyMain> controller;

    @Rule
    public final VmThread vmThread = new VmThread();

    @Before
    public void setUp() throws InterruptedException {
        KonyMain.setVm(new KonyJavaScriptVM());
        controller = Robolectric.buildActivity(KonyMain.class).setup();
        KonyJSVM.createContext(new Library[] {new LocationLib()});
    }

    @After
    public void tearDown() {
        KonyJSVM.disposeContext(null);
        controller.pause().stop().destroy();
    }

    /** Answers the permission request the script made, every permission with the given result. */
    private void answer(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // One result per requested permission; the tests pass 0,
        // PackageManager.PERMISSION_GRANTED, or -1, PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        // The app's permission callback is called directly with the request's own code and
        // permissions, and idling delivers whatever that callback posts.
        PermissionChecker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant() {
        // Granting all three up front lets the app's permission checks pass; answer still has to
        // reply to the request the script makes.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** A GPS fix from the platform's location manager (shadowed). */
    private void fix(double latitude, double longitude) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        android.location.LocationManager manager = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation delivers the fix to the manager's listeners, and idling runs what they
        // post to the main looper.
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCurrentPositionReachesTheSuccessCallback() throws Exception {
        grant();
        run("var seen; kony.location.getCurrentPosition(function (p) { seen = p.coords.latitude + ',' + p.coords.longitude; },"
                + " function (e) { seen = 'error ' + e.code; }, {});");
        answer(0);
        fix(48.5, 9.25);
        // The doubles print in JS form, so 48.5 and 9.25 come back unchanged.
        assertEquals("48.5,9.25", run(""));
    }

    @Test
    public void aWatchGetsUpdatesUntilItIsCleared() throws Exception {
        grant();
        run("var seen = ''; var id = kony.location.watchPosition(function (p) { seen += p.coords.latitude + ';'; },"
                + " function (e) { seen += 'error ' + e.code; }, {minimumTime: 0});");
        answer(0);
        fix(1, 2);
        fix(3, 4);
        run("kony.location.clearWatch(id);");
        fix(5, 6);
        // Fixes after clearWatch are not delivered: (1,2) and (3,4) add 1; and 3;, while (5,6)
        // adds nothing.
        assertEquals("1;3;", run(""));
    }

    @Test
    public void aWatchWithoutErrorCallbackStopsWhenSettingsNeedResolution() throws Exception {
        grant();
        // A static field makes the settings check report RESOLUTION_REQUIRED; the finally block
        // puts it back to 0 for later tests.
        LocationServices.settingsStatusCode = LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
        try {
            run("var seen = ''; kony.location.watchPosition(function (p) { seen += p.coords.latitude + ';'; });");
            answer(0);
            fix(1, 2);
            // With no error callback, the watch delivers nothing, and seen stays empty.
            assertEquals("", run(""));
        } finally {
            LocationServices.settingsStatusCode = 0;
        }
    }

    @Test
    public void aGeofenceTransitionReachesTheScriptCallback() throws Exception {
        // the manager is a singleton holding the geofencing client of the app it was made in
        Field instance = GeofenceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        grant();
        // The callback first gets a success report (code 103) for creating the geofences, then
        // ENTER and EXIT events named by geofenceID.
        run("var seen = ''; kony.location.setGeoFenceCallbacks(function (r) { seen += r.state + ' ' + (r.geofenceID || r.successInfo.successCode) + ';'; });"
                + " kony.location.clearAndCreateGeofences([{geofenceID: 'home', lat: 52.5, lon: 13.4, radius: '150'}]);");
        answer(0);
        // 0.0005 degrees of latitude, about 55 m, is inside the 150 m radius; 0.01 degrees, about
        // 1.1 km, is outside it.
        fix(52.5005, 13.4);
        fix(52.51, 13.4);
        assertEquals("SUCCESS 103;ENTER home;EXIT home;", run(""));
    }

    @Test
    public void aDeniedPermissionReachesTheErrorCallback() throws Exception {
        run("var seen; kony.location.getCurrentPosition(function (p) { seen = 'position'; },"
                + " function (e) { seen = e.code; }, {});");
        // Nothing is granted beforehand, and every permission is denied.
        answer(-1);
        // Robolectric offers no rationale: the denial counts as "Don't Ask Again"
        assertEquals(String.valueOf(LocationPermissions.permissionDeniedPermanentlyCode), run(""));
    }
}
