/*
 * Drives a JavaScript app through KonyMain under Robolectric and checks the globals its start
 * script leaves, reading them with VmThread.eval. startApp builds the activity, gives KonyMain a
 * JS VM whose library listener is the StartupInitializer singleton, then sends message 0 to the
 * ProgramHandler thread and drains that thread. The error test loads a failing script on that
 * thread before any activity exists, then builds the activity and looks for the error dialog.
 * dispose tears down the activity and the shared KonyJSVM context after each test.
 */
package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.eval;
import static com.wellato.testing.ProgramHandler.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.wellato.testing.ProgramHandler;
import com.solvavo.android.StartupInitializer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The JavaScript app of the test assets (src/test/resources/app/startup.js) started as
 * StartupInitializer starts a DevLang=js app: VmFactory's KonyJavaScriptVM with the initializer
 * as its library listener, then message 0 of the looper thread.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptAppTest {

    /**
     * Each test assigns this, and dispose uses it without a null check.
     */
    private ActivityController<KonyMain> activity;

    @After
    public void dispose() {
        activity.pause().stop().destroy();
        // Runs after the activity is gone, so the next test creates its JS context anew.
        KonyJSVM.disposeContext(null);
    }

    @Test
    public void messageZeroRunsTheStartScriptWhichALibraryCallsBack() throws Exception {
        startApp();
        assertEquals("payment possible: false", eval("answer"));
    }

    @Test
    public void anEndedAppWhoseActivityIsMadeAgainStartsAgainWithAFreshVm() throws Exception {
        startApp();
        // These globals are what a reused VM would still hold; the later asserts expect leftover
        // to be undefined and answer to be set again by the start script.
        eval("leftover = 1; answer = 'changed'");
        activity.pause().stop().destroy();
        // what StartupHandler's message 99990 sets when the app ends
        KonyMain.appFinishState = 1;
        activity = Robolectric.buildActivity(KonyMain.class).setup();
        drain();
        drain();
        // appFinishState back at 0 shows that the restart path ran; typeof leftover being
        // undefined shows the new VM does not keep the ended one's globals.
        assertEquals(0, KonyMain.appFinishState);
        assertEquals("undefined", eval("typeof leftover"));
        assertEquals("payment possible: false", eval("answer"));
    }

    @Test
    public void aScriptErrorDuringTheStartShowsTheErrorDialogWithItsCode() throws Exception {
        KonyJavaScriptVM vm = (KonyJavaScriptVM) VmFactory.create(VmFactory.TYPE_JS);
        vm.setLibraryListener(StartupInitializer.getInstance());
        // The context is prepared with null arguments while no activity exists yet.
        vm.initContext(null, null);
        // the start's own loader and listener (loadStartScript), on a start script that fails, on
        // the VM thread as message 0 runs it: before the activity exists
        CountDownLatch done = new CountDownLatch(1);
        // The latch makes the test wait, for up to ten seconds, until broken.js has been loaded on
        // the program thread.
        ProgramHandler.await().post(() -> {
            KonyJavaScriptVM.loadScriptFile("broken.js", new CompileResultLogger(vm));
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The activity is only made after the failure, so the dialog comes from an error recorded
        // before the activity existed; idling the main looper lets the dialog show.
        activity = Robolectric.buildActivity(KonyMain.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error code 1", shadowOf(dialog).getTitle().toString());
    }

    private void startApp() throws Exception {
        activity = Robolectric.buildActivity(KonyMain.class).setup();
        // Unlike the error test, the activity exists before the VM is set; message 0 then runs the
        // start script on the program thread, and drain waits for it.
        KonyJavaScriptVM vm = (KonyJavaScriptVM) VmFactory.create(VmFactory.TYPE_JS);
        KonyMain.setVm(vm);
        vm.setLibraryListener(StartupInitializer.getInstance());
        ProgramHandler.await().sendEmptyMessage(0);
        drain();
    }
}
