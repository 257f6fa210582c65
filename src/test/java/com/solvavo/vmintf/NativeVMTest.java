/*
 * Starts the Lua app from the test assets on a NativeVM and talks to it through messages to the
 * program's looper thread. startLuaApp sets up the activity, creates and installs the VM with
 * StartupInitializer as its library listener, sends message 0 and drains the handler. Tests then
 * fetch the app's Lua functions by name and either call them directly or send them in messages.
 * The activity is destroyed after each test.
 */
package com.solvavo.vmintf;

import static com.wellato.testing.ProgramHandler.drain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.wellato.testing.ProgramHandler;
import com.solvavo.android.StartupInitializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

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
        // Every test calls startLuaApp first, so activity is set by the time this runs.
        activity.pause().stop().destroy();
    }

    private NativeVM startLuaApp() throws InterruptedException {
        activity = Robolectric.buildActivity(KonyMain.class).setup();
        // The VM and its listener must be in place before message 0 is sent, since that message
        // runs the app's chunk.
        NativeVM vm = (NativeVM) VmFactory.create(VmFactory.TYPE_NATIVE);
        KonyMain.setVm(vm);
        vm.setLibraryListener(StartupInitializer.getInstance());
        ProgramHandler.await().sendEmptyMessage(0);
        // Lets the looper thread finish message 0 before the test looks up the app's functions.
        drain();
        return vm;
    }

    private static Message message(int what, Object function, Object arg) {
        // The function travels as the message's obj and the argument under key0 in its data
        // bundle.
        Message msg = Message.obtain(null, what, function);
        msg.getData().putSerializable("key0", (java.io.Serializable) arg);
        return msg;
    }

    @Test
    public void messageZeroRunsTheAppsChunkAndMessageOneCallsItsFunction() throws Exception {
        NativeVM vm = startLuaApp();
        assertTrue(vm.isReady());
        // Before any message has passed an argument to keep, kept returns its initial text.
        assertEquals("nothing yet", vm.getFunction("kept").execute(new Object[0])[0]);

        ProgramHandler.await().sendMessage(message(1, vm.getFunction("keep"), "from the app"));
        drain();
        // Message 1 called keep with the key0 argument, so kept now returns it.
        assertEquals("from the app", vm.getFunction("kept").execute(new Object[0])[0]);
    }

    @Test
    public void libraryNamespacesAreNestedTablesAsLuaReadsDottedNames() throws Exception {
        Object[] answers = startLuaApp().getFunction("dotted").execute(new Object[0]);
        assertArrayEquals(new Object[] {true, true, true}, answers);
    }

    @Test
    public void aScriptErrorReachesTheInitializerWhichShowsItsCode() throws Exception {
        NativeVM vm = startLuaApp();
        ProgramHandler.await().sendMessage(message(7, vm.getFunction("fail"), null));
        drain();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // A failing function sent with what 7 ends in an alert dialog titled with error code 1000.
        assertEquals("Error code 1000", shadowOf(dialog).getTitle().toString());
    }
}
