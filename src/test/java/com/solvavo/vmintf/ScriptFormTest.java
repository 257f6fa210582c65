/*
 * Builds a KonyMain activity, then creates a VM of the requested type, sets it on KonyMain with
 * StartupInitializer as its library listener, and starts it through the program's handler. Scripts
 * and script functions reach that handler as message 1, and drain runs what they post. Each test
 * then checks the views found under the activity's root layout or values read back through
 * VmThread.eval. LuaForm's state is reset before each test; the activity and the JS context are
 * torn down after it.
 */
package com.solvavo.vmintf;

import static com.wellato.testing.ProgramHandler.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.wellato.testing.ProgramHandler;
import com.solvavo.android.StartupInitializer;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.KonyLabel;
import com.solvavo.api.ui.StateButton;
import com.solvavo.vm.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A form made by the tests' Lua app (form.lua) and JavaScript app (startup.js) from the program's
 * start: message 0 runs the app, message 1 its showHome; then the button is clicked and the
 * alert answered, each running the script's callback on the looper thread. The Lua app's segment
 * (showList) has its data and skin set on the looper thread (emptyList).
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptFormTest {
    private ActivityController<KonyMain> activity;

    @Before
    public void forgetForms() {
        // Clears LuaForm's state so no forms from an earlier test are carried into this one.
        LuaForm.resetState();
    }

    @After
    public void dispose() {
        activity.pause().stop().destroy();
        KonyJSVM.disposeContext(null);
    }

    @Test
    public void aLuaFormShowsItsWidgetsAndTheButtonRunsTheScriptsCallback() throws Exception {
        NativeVM vm = (NativeVM) start(VmFactory.TYPE_NATIVE);
        // The Lua function comes from the NativeVM itself, while the JS test takes it from
        // KonyJSVM. Both then go through the same checks.
        showAndClick(vm.getFunction("showHome"), "frmLua");
    }

    @Test
    public void aJavaScriptFormShowsItsWidgetsAndTheButtonRunsTheScriptsCallback() throws Exception {
        start(VmFactory.TYPE_JS);
        showAndClick(KonyJSVM.getFunction("showHome"), "frmJs");
    }

    @Test
    public void aFormRunsItsPostShowAtEachShow() throws Exception {
        start(VmFactory.TYPE_JS);
        run("var shows = 0; var frmA = new kony.ui.Form2({id: 'frmA'}, {}, {});"
                + " var frmB = new kony.ui.Form2({id: 'frmB', postshow: function () { shows++; }}, {}, {});");
        // frmB is shown three times, once right after itself, and frmA once, so postshow must run
        // on a repeated show of the form already shown to count 3.
        for (String form : new String[] {"frmB", "frmA", "frmB", "frmB"}) {
            run(form + ".show()");
        }
        drain();
        assertEquals("3", VmThread.eval("String(shows)"));
    }

    @Test
    public void aTextBoxReportsOnlyTheChangesTyped() throws Exception {
        start(VmFactory.TYPE_JS);
        run("var seen = []; var frm = new kony.ui.Form2({id: 'frmText'}, {}, {});"
                + " frm.add(new kony.ui.TextBox2({id: 'txt', ontextchange: function (w) { seen.push(w.text); }}, {}, {}));"
                + " frm.show();");
        // setText counts as one typed change, so seen holds just "ab". Any change the form
        // reported on its own would add an extra entry.
        find(activity.get().getRootLayout(), EditText.class).get(0).setText("ab");
        drain();
        assertEquals("ab", VmThread.eval("seen.join()"));
    }

    @Test
    public void aSegmentsRowMethodOnTheLooperThreadThrowsItsErrorToTheScript() throws Exception {
        start(VmFactory.TYPE_JS);
        // addDataAt at index 1 on a segment with no data fails, and the error must surface inside
        // the script where its try catches it.
        run("var caught; try { new kony.ui.SegmentedUI2({id: 'bare'}, {}, {}).addDataAt({name: 'x'}, 1); }"
                + " catch (e) { caught = 'caught'; }");
        assertEquals("caught", VmThread.eval("String(caught)"));
    }

    /** Runs the source on the program's VM thread as message 1 does a callback, then what it posted. */
    private static void run(String source) throws Exception {
        // Sends what=1 with the eval function as the message object and the source under "key0" in
        // the message's bundle, so eval runs the source.
        Message message = Message.obtain(null, 1, KonyJSVM.getFunction("eval"));
        message.getData().putString("key0", source);
        ProgramHandler.await().sendMessage(message);
        drain();
    }

    private VmBridge start(int type) throws InterruptedException {
        // The activity is built before the VM is set. Message 0 then starts the app on the
        // program's handler, and drain runs what the start posted.
        activity = Robolectric.buildActivity(KonyMain.class).setup();
        VmBridge vm = VmFactory.create(type);
        KonyMain.setVm(vm);
        vm.setLibraryListener(StartupInitializer.getInstance());
        ProgramHandler.await().sendEmptyMessage(0);
        drain();
        return vm;
    }

    private void showAndClick(Function showHome, String formId) throws Exception {
        ProgramHandler.await().sendMessage(Message.obtain(null, 1, showHome));
        drain();
        assertEquals(formId, activity.get().getCurrentFormId());

        List<TextView> labels = find(activity.get().getRootLayout(), KonyLabel.class);
        // Two labels are expected: the greeting and a second one that starts empty.
        assertEquals(2, labels.size());
        TextView label = labels.get(0);
        assertEquals("Hello", label.getText().toString());
        // 0xff0000ff is an ARGB colour int: opaque, with only the blue channel set.
        assertEquals(0xff0000ff, label.getCurrentTextColor());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("", labels.get(1).getText().toString());

        TextView button = find(activity.get().getRootLayout(), StateButton.class).get(0);
        assertEquals("Go", button.getText().toString());
        // performClick answers true only when a click listener is set, so this also checks that
        // the button got one.
        assertTrue(button.performClick());
        drain();
        assertEquals("Clicked btnGo", label.getText().toString());

        // The click callback both changes the label and opens an alert, which the shadow gives
        // back as the latest dialog.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(alert);
        List<String> texts = new ArrayList<>();
        // The prompt is searched for among every TextView of the dialog's window.
        for (TextView text : find(alert.getWindow().getDecorView(), TextView.class)) {
            texts.add(text.getText().toString());
        }
        assertTrue(texts.toString(), texts.contains("Go on?"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        drain();
        assertEquals("Thanks", label.getText().toString());
    }

    @Test
    public void aLuaSegmentsDataAndSkinSetOnTheLooperThreadReachItsShownList() throws Exception {
        NativeVM vm = (NativeVM) start(VmFactory.TYPE_NATIVE);
        ProgramHandler.await().sendMessage(Message.obtain(null, 1, vm.getFunction("showList")));
        drain();
        // Once showList has run, the layout holds two KonyLabels.
        assertEquals(2, find(activity.get().getRootLayout(), KonyLabel.class).size());

        ProgramHandler.await().sendMessage(Message.obtain(null, 1, vm.getFunction("emptyList")));
        drain();
        // emptyList shows no dialog, and after it the layout holds no KonyLabel.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(0, find(activity.get().getRootLayout(), KonyLabel.class).size());
    }

    @SuppressWarnings("unchecked")
    private static <T extends TextView> List<TextView> find(View view, Class<T> type) {
        List<TextView> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
