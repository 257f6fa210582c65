package com.wellato.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyMain;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The program's VM thread handler, once the thread started by the Application has set it: a test
 * that puts its own handler in place first would otherwise be overwritten by it.
 */
public final class ProgramHandler {
    private ProgramHandler() {
    }

    public static Handler await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (KonyMain.getHandler() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return KonyMain.getHandler();
    }

    /**
     * Lets the program's VM thread run what is queued, the main thread meanwhile running what it
     * posts (the VM thread may wait for that), then the main thread what is left.
     */
    public static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        await().post(done::countDown);
        long end = System.currentTimeMillis() + 10000;
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
