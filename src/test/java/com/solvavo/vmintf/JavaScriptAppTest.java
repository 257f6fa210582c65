package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The JavaScript app of the test assets (src/test/resources/app/startup.js) started as
 * StartupInitializer starts a DevLang=js app: VmFactory's KonyJavaScriptVM with the initializer
 * as its library listener, then message 0 of the looper thread.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptAppTest {

    private ActivityController<KonyMain> activity;

    @After
    public void dispose() {
        activity.pause().stop().destroy();
        KonyJSVM.disposeContext(null);
    }

    @Test
    public void messageZeroRunsTheStartScriptWhichALibraryCallsBack() throws Exception {
        activity = Robolectric.buildActivity(KonyMain.class).setup();
        KonyJavaScriptVM vm = (KonyJavaScriptVM) VmFactory.create(VmFactory.TYPE_JS);
        KonyMain.setVm(vm);
        vm.setLibraryListener(StartupInitializer.getInstance());
        handler().sendEmptyMessage(0);
        CountDownLatch done = new CountDownLatch(1);
        handler().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("payment possible: false", KonyJSVM.getFunction("eval").execute(new Object[] {"answer"})[0]);
    }

    private static Handler handler() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (KonyMain.getHandler() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return KonyMain.getHandler();
    }
}
