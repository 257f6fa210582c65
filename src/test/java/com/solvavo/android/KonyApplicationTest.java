/*
 * Checks KonyApplication as Robolectric starts it from the manifest: its static accessors, how its
 * logger routes messages by build type, the app properties, the separate looper thread,
 * runOnMainThread and the console redirect. resetBuildType clears the build type after each test
 * so the next test starts from none. Tests that depend on the logger's own thread poll ShadowLog
 * for up to 10 s through logged.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KonyApplicationTest {
    @After
    public void resetBuildType() {
        KonyApplication.setBuildType(null);
    }

    @Test
    public void manifestApplicationStartsAndIsTheLogger() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KonyApplication);
        assertSame(RuntimeEnvironment.getApplication(), KonyApplication.getLogger());
        assertSame(RuntimeEnvironment.getApplication().getApplicationContext(), KonyApplication.getAppContext());
        // The start marks the app load as pending once onCreate has run.
        assertTrue(AppStartup.loadPending);
    }

    @Test
    public void beforeTheBuildTypeMessagesGoToLogcatAtTheLevelsPriority() {
        // the start (StartupInitializer.init in onCreate) may already have set it
        KonyApplication.setBuildType(null);
        // Level 2 is expected as Log.ERROR and level 3 as Log.WARN. The null message arrives as
        // the text "null".
        KonyApplication.getLogger().log(2, "ShellLogTest", "failed");
        KonyApplication.getLogger().log(3, "ShellLogTest", null);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShellLogTest");
        assertEquals(2, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("failed", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals("null", logs.get(1).msg);
    }

    @Test
    public void onlyADebugBuildWritesThroughTheLogger() throws InterruptedException {
        // The release message is dropped; only after switching to debug is a message written.
        KonyApplication.setBuildType("release");
        KonyApplication.getLogger().log(2, "ShellLogTest", "hidden");
        KonyApplication.setBuildType("debug");
        KonyApplication.getLogger().log(2, "ShellLogTest", "shown");

        // the logger writes from its own thread
        long end = System.currentTimeMillis() + 10000;
        while (!logged("shown") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(logged("shown"));
        // Checked once "shown" has arrived; the earlier release-build message must still be
        // absent.
        assertFalse(logged("hidden"));
    }

    @Test
    public void onCreateReadsTheAppPropertiesAndStartsTheLooperThread() throws InterruptedException {
        // src/main/assets/application.properties: BUILD=debug
        assertEquals("debug", KonyApplication.getAppProperties().getProperty("BUILD"));
        long end = System.currentTimeMillis() + 10000;
        while (KonyMain.getHandler() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The handler's looper is not the main looper, so the VM work runs on its own thread.
        assertNotSame(Looper.getMainLooper(), KonyMain.getHandler().getLooper());
    }

    @Test
    public void runOnMainThreadFromTheMainThreadRunsAtOnce() {
        boolean[] ran = {false};
        // The test itself runs on the main thread, so the runnable executes synchronously and
        // ran[0] is already true on return.
        KonyMain.runOnMainThread(() -> ran[0] = true);
        assertTrue(ran[0]);
    }

    @Test
    public void consoleOutputAfterStartUpReachesTheLogger() throws InterruptedException {
        // the start (ConsoleRedirect) put a LogPrintStream in place of System.out
        KonyApplication.setBuildType("debug");
        // Output printed to System.out is expected in the log prefixed with "[Console]".
        System.out.println("ShellLogTest printed");
        long end = System.currentTimeMillis() + 10000;
        while (!logged("[Console] ShellLogTest printed") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(logged("[Console] ShellLogTest printed"));
    }

    /**
     * Scans every captured log item on each call. It matches only messages whose text holds both
     * "ShellLogTest" and the given text; null messages are skipped.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains("ShellLogTest") && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
