package com.solvavo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * BUILD=protected loads the app's native libraries on the loader thread first; without them (as
 * here) the load fails there, the security checks and the launch never follow, and the start
 * stays pending as on a device lacking the libraries.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectedBuildTest {
    private final Properties saved = StartupInitializer.appProperties;

    @After
    public void restore() {
        StartupInitializer.appProperties = saved;
        KonyApplication.isRootDetectionPending = false;
    }

    @Test
    public void aProtectedBuildWithoutItsNativeLibrariesDoesNotLaunch() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("BUILD", "protected");
        StartupInitializer.appProperties = properties;
        KonyApplication.isRootDetectionPending = true;
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        Thread loader = new Thread(new NativeLoaderTask(StartupInitializer.getInstance()));
        loader.setUncaughtExceptionHandler((thread, error) -> failure.set(error));
        loader.start();
        loader.join(10000);

        assertTrue(failure.get() instanceof UnsatisfiedLinkError);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(KonyApplication.isRootDetectionPending);
    }
}
