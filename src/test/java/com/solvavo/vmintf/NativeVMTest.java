package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Lua app of the test assets (src/test/resources/app) started as StartupInitializer starts a
 * DevLang=lua app: VmFactory's NativeVM with the initializer as its library listener, then message
 * 0 of the looper thread.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeVMTest {
    private ActivityController<KonyMain> activity;

    @After
    public void destroyActivity() {
        activity.pause().stop().destroy();
    }

    private NativeVM startLuaApp() throws InterruptedException {
        activity = Robolectric.buildActivity(KonyMain.class).setup();
        NativeVM vm = (NativeVM) VmFactory.create(VmFactory.TYPE_NATIVE);
        KonyMain.setVm(vm);
        vm.setLibraryListener(StartupInitializer.getInstance());
        handler().sendEmptyMessage(0);
        drainVmThread();
        return vm;
    }

    private static Handler handler() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (KonyMain.getHandler() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return KonyMain.getHandler();
    }

    private static void drainVmThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        handler().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Message message(int what, Object function, Object arg) {
        Message msg = Message.obtain(null, what, function);
        msg.getData().putSerializable("key0", (java.io.Serializable) arg);
        return msg;
    }

    @Test
    public void messageZeroRunsTheAppsChunkAndMessageOneCallsItsFunction() throws Exception {
        NativeVM vm = startLuaApp();
        assertTrue(vm.isReady());
        assertEquals("nothing yet", vm.getFunction("kept").execute(new Object[0])[0]);

        handler().sendMessage(message(1, vm.getFunction("keep"), "from the app"));
        drainVmThread();
        assertEquals("from the app", vm.getFunction("kept").execute(new Object[0])[0]);
    }

    @Test
    public void aScriptErrorReachesTheInitializerWhichShowsItsCode() throws Exception {
        NativeVM vm = startLuaApp();
        handler().sendMessage(message(7, vm.getFunction("fail"), null));
        drainVmThread();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Error code 1000", shadowOf(dialog).getTitle().toString());
    }
}
