/*
 * Builds KonyMain through setup, shows a LuaForm whose listener function counts calls, and posts
 * the first tick. It then advances the main looper 200 ms and waits for the VM thread's queue to
 * drain before checking the root layout and the count. close pauses, stops and destroys the
 * activity and resets LuaForm's static state, so state does not leak into later tests.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.api.ui.LuaForm;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The first tick after the app's script ran: the form the script showed stays on screen in place
 * of the splash, and its postshow function runs once, though its first layout runs it too.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstTickTest {
    private ActivityController<KonyMain> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
        LuaForm.resetState();
    }

    @Test
    public void theTickKeepsTheShownFormAndRunsItsPostShowOnce() throws Exception {
        controller = Robolectric.buildActivity(KonyMain.class).setup();
        KonyMain act = controller.get();
        AtomicInteger postShows = new AtomicInteger();
        LuaTable widget = new LuaTable();
        widget.setTable("id", "frmTick");
        // The function stored under LuaForm.LISTENER_KEY is the postshow hook; postShows counts
        // how often it runs.
        widget.setTable(LuaForm.LISTENER_KEY, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                postShows.incrementAndGet();
                return null;
            }
        });
        LuaForm form = new LuaForm(widget, new LuaTable(), new LuaTable());

        // The form is shown before the tick is posted, so the tick finds a form already on screen.
        form.show();
        KonyMain.postFirstTick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitForVmThread();

        // Exactly one child shows that the splash was replaced rather than left beside the form.
        assertEquals(1, act.getRootLayout().getChildCount());
        assertSame(form.getWidget(), act.getRootLayout().getChildAt(0));
        assertEquals(1, postShows.get());
    }

    /**
     * Polls up to 10 s for KonyMain's handler, then posts a countDown and waits for it. Because
     * the handler runs messages in order, the latch releases only after earlier queued work. If no
     * handler appears in time, handler is null and post throws NullPointerException.
     */
    private static void waitForVmThread() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Handler handler;
        while ((handler = KonyMain.getHandler()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        CountDownLatch done = new CountDownLatch(1);
        handler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
