/*
 * Binds the accelerometer, vibration, runtime-permission and local-authentication libraries and
 * installs a fresh KonyJavaScriptVM on KonyMain, so callbacks posted through KonyMain's handler
 * reach the script. The VmThread rule supplies run, which evaluates a source; each script keeps
 * its outcome in a global named seen, and the tests compare the text run returns with what that
 * variable should hold. run("") adds no code and only reads the value back after a sensor or
 * fingerprint event. Sensor events, permission grants and fingerprint results come from
 * Robolectric shadows.
 */
package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.LocalAuthenticationLib;
import com.solvavo.js.api.AccelerometerLib;
import com.solvavo.js.api.RuntimePermissionsLib;
import com.solvavo.js.api.VibrationLib;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import app.layout.SensorRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Device libraries whose answers reach the script's callbacks through KonyMain's VM-thread
 * handler; here the main looper plays the VM thread and hands the messages to the JS VM.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallbacksTest {
    /**
     * The context is cast to Application so that shadowOf(app) can grant permissions.
     */
    private final Application app = (Application) KonyApplication.getAppContext();

    @Rule
    public final VmThread vmThread = new VmThread();

    @Before
    public void setUp() throws InterruptedException {
        KonyJSVM.createContext(new Library[] {new AccelerometerLib(), new VibrationLib(), new RuntimePermissionsLib(),
                new LocalAuthenticationLib(app)});
        // The VM that KonyMain's handler dispatches callbacks to.
        KonyMain.setVm(new KonyJavaScriptVM());
    }

    @After
    public void dispose() {
        KonyJSVM.disposeContext(null);
    }

    @Test
    public void accelerometerReadingsReachTheCallbackUntilMonitoringStops() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(sensor);
        run("var seen = []; kony.accelerometer.startMonitoringAcceleration(function (r) { seen.push(r.x + ':' + r.z); },"
                + " null, {onchange: true, threshold: 0.5});");
        // x = 1 and z = 9.5, so the callback records "1:9.5".
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {1f, 2f, 9.5f}).build());
        // The callback ran once for the one reading.
        assertEquals("1:9.5", run(""));
        run("kony.accelerometer.stopMonitoringAcceleration();");
        // Stopping unregisters the listener that SensorRegistry's instance holds.
        assertFalse(shadowSensors.hasListener(SensorRegistry.getInstance(), sensor));
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {3f, 0f, 0f}).build());
        // A reading after the stop no longer reaches the script, so seen is unchanged.
        assertEquals("1:9.5", run(""));
    }

    @Test
    public void monitoringStartedTwiceEndsWithOneStop() throws Exception {
        ShadowSensorManager shadowSensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(sensor);
        run("var seen = []; kony.accelerometer.startMonitoringAcceleration(function (r) { seen.push('a'); }, null, {onchange: true});"
                + " kony.accelerometer.startMonitoringAcceleration(function (r) { seen.push('b'); }, null, {onchange: true});");
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {1f, 0f, 0f}).build());
        // Only 'b' is recorded: the second start replaced the first callback instead of adding a
        // second listener.
        assertEquals("b", run(""));
        run("kony.accelerometer.stopMonitoringAcceleration();");
        // A single stop is enough to remove the listener.
        assertFalse(shadowSensors.hasListener(SensorRegistry.getInstance(), sensor));
    }

    @Test
    public void aFailedStartWithoutASensorDoesNotKeepLaterReadingsAway() throws Exception {
        try {
            run("var seen; kony.accelerometer.retrieveCurrentAcceleration(function (r) {});");
            fail("started without a sensor");
        } catch (LuaError e) {
            // With no accelerometer registered yet, the call fails with error code 100.
            assertEquals(100, e.getErrorCode());
        }
        ShadowSensorManager shadowSensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(sensor);
        run("kony.accelerometer.retrieveCurrentAcceleration(function (r) { seen = r.y; });");
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0f, -4f, 0f}).build());
        // y = -4 reaches the callback and reads back as "-4".
        assertEquals("-4", run(""));
        // one reading only: the sensor is stopped again
        assertFalse(shadowSensors.hasListener(SensorRegistry.getInstance(), sensor));
    }

    @Test
    public void aVibrationPatternReachesTheVibrator() throws Exception {
        run("var seen; kony.phone.startVibration([{delay: 0, duration: 120}, {delay: 40.7, duration: 300, amplitude: 999}], false);");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Delays and durations are interleaved; 40.7 becomes 40 and the amplitude does not enter
        // the pattern.
        assertArrayEquals(new long[] {0, 120, 40, 300}, shadowOf(vibrator).getPattern());
        // A repeat index of -1 means the pattern plays once, as the false argument asks.
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void aPermissionRequestAnsweredDeniedReachesTheCallback() throws Exception {
        // no activity to ask from: the request is answered denied
        assertEquals("50001", run("var seen; kony.application.requestPermission(1003, function (r) { seen = r.status; });"));
        // a code that is no permission group
        assertEquals("50000", run("kony.application.requestPermission(77, function (r) { seen = r.status; });"));
    }

    @Test
    public void checkPermissionFollowsTheGrant() throws Exception {
        // Permission group 1003 follows the camera permission: 50001 before the grant and 50002
        // after it.
        assertEquals("50001", run("var seen = kony.application.checkPermission(1003).status;"));
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        assertEquals("50002", run("seen = kony.application.checkPermission(1003).status;"));
    }

    @Test
    public void fingerprintStatusAndASuccessfulAuthentication() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        // Without fingerprint hardware the status is 5006, even with the permission granted.
        assertEquals("5006", run("var seen = kony.localAuthentication.getStatusForAuthenticationMode(0);"));
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // Hardware, one enrolled fingerprint and a secure keyguard together make the status 5000.
        shadowOf((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        assertEquals("5000", run("seen = kony.localAuthentication.getStatusForAuthenticationMode(0);"
                + " kony.localAuthentication.authenticate(0, function (status, message) { seen = status + ' ' + message; }, {});"));
        // The shadow reports a successful scan, which reaches the callback as status 5000 with "No
        // Error".
        fingerprints.authenticationSucceeds();
        assertEquals("5000 No Error", run(""));
    }
}
