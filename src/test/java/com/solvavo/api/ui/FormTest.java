/*
 * Shows LuaForm instances in a Robolectric-built KonyMain activity and checks where the form's
 * layout ends up and what title and form id the activity reports. It also checks how a form shown
 * before any activity exists is picked up once one starts. Further tests cover the back key
 * reaching the form's back function on the VM thread, a form surviving activity recreation, an
 * animation's callback table after the animation ends, and menu entries' show-as flags.
 * forgetForms clears LuaForm's static state and the static pending form id before each test, and
 * closeActivity tears down whatever start built.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import app.layout.ScrollableWidget;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A script's form (LuaForm) shown in the real Activity. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

    private ActivityController<KonyMain> controller;

    @Before
    public void forgetForms() {
        LuaForm.resetState();
        KonyMain.pendingFormId = null;
    }

    @After
    public void closeActivity() {
        // Tests that never call start leave controller null, as the menu entry test does.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private KonyMain start() {
        controller = Robolectric.buildActivity(KonyMain.class).setup();
        return controller.get();
    }

    private static LuaForm form(String id, String title) {
        LuaTable widget = new LuaTable();
        widget.setTable("id", id);
        widget.setTable("title", title);
        return new LuaForm(widget, new LuaTable(), new LuaTable());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aShownFormIsTheContentUnderTheRootLayoutWithItsTitle() {
        KonyMain act = start();
        LuaForm form = form("frmHome", "Home");
        form.show();
        // The main looper is idled after show so any work posted there has run before the checks.
        idle();
        FormLayout layout = (FormLayout) form.getWidget();
        assertSame(layout, act.getCurrentForm());
        // The form layout sits inside the activity's root layout, and the root layout is in turn
        // the first child of android.R.id.content.
        assertSame(act.getRootLayout(), layout.getParent());
        ViewGroup content = act.findViewById(android.R.id.content);
        assertSame(act.getRootLayout(), content.getChildAt(0));
        assertEquals("Home", layout.getTitle());
        assertEquals("Home", act.getTitle().toString());
        assertEquals("frmHome", act.getCurrentFormId());
        assertSame(form, LuaForm.getInstance());
    }

    @Test
    public void aFormShownBeforeTheActivityAppearsOnceItStarts() {
        // An activity is built and destroyed first, so the activation below runs with no activity
        // showing.
        Robolectric.buildActivity(KonyMain.class).setup().pause().stop().destroy();
        LuaForm form = form("frmEarly", "Early");
        // Activating the form with no activity showing only records its id as pending.
        new FormActivateTask(form, true).run();
        assertEquals("frmEarly", KonyMain.pendingFormId);

        KonyMain act = start();
        assertSame(form.getWidget(), act.getCurrentForm());
        assertEquals(View.VISIBLE, form.getWidget().getVisibility());
        // Starting the activity shows the pending form, makes it visible and clears the pending
        // id.
        assertEquals(null, KonyMain.pendingFormId);
    }

    @Test
    public void theBackKeyRunsTheFormsBackFunction() throws Exception {
        KonyMain act = start();
        LuaForm form = form("frmBack", "Back");
        CountDownLatch ran = new CountDownLatch(1);
        // A one-element array lets the anonymous function hand its argument back to the test.
        Object[] argument = new Object[1];
        form.setTable(LuaForm.BACK_KEY, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                argument[0] = args[0];
                ran.countDown();
                return null;
            }
        });
        form.show();
        idle();
        // Waits until the VM thread's handler exists before the key is sent, since the back
        // function is run on that thread.
        waitForVmThread();
        // onKeyDown returns true, meaning the activity consumed the back key instead of leaving it
        // to the default handling.
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        assertSame(form, argument[0]);
    }

    @Test
    public void rotatingTheActivityKeepsTheCurrentForm() {
        start();
        LuaForm form = form("frmTurn", "Turn");
        form.show();
        idle();
        // recreate destroys the activity and builds a new one; the new instance must show the same
        // form widget, reattached under its own root layout.
        KonyMain turned = controller.recreate().get();
        assertNotNull(turned.getCurrentForm());
        assertSame(form.getWidget(), turned.getCurrentForm());
        assertSame(turned.getRootLayout(), form.getWidget().getParent());
    }

    @Test
    public void aTwoPartAnimationPutsTheEndCallbackBackBesideTheStartCallback() {
        start();
        LuaTable props = new LuaTable();
        props.setTable("id", "box");
        ScrollableWidget box = new ScrollableWidget(props, null, null);
        View view = box.getWidget();
        LuaTable callbacks = new LuaTable();
        callbacks.setTable(LuaWidget.ATTR_WIDGET_ANIM_STARTED, "onStart");
        callbacks.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, "onEnd");
        LuaTable params = new LuaTable();
        params.setTable("animid", 11.0);
        params.setTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION, 0.4);
        params.setTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS, callbacks);
        // The task works on the callbacks table inside params, and after the animation ends both
        // the start and end names must be present in it again.
        new AnimationDurationTask(form("frmAnim", "Anim"), params, box, new LuaTable(), -1).run();

        // two frames as the display draws them: the first starts the animation, the second is past its end
        Animation animation = view.getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        animation.getTransformation(now, new Transformation());
        // The first call starts the animation at now, and one second later is past the 0.4-second
        // duration, so the second call ends it and triggers its end handling.
        animation.getTransformation(now + 1000, new Transformation());

        LuaTable after = (LuaTable) params.getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
        assertEquals("onStart", after.getTable(LuaWidget.ATTR_WIDGET_ANIM_STARTED));
        assertEquals("onEnd", after.getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
    }

    @Test
    public void menuEntriesShownAsActionsKeepTheirShowAsFlag() throws Exception {
        ContextMenuEntry always = new ContextMenuEntry("mnuSave", "Save", ContextMenuEntry.SHOW_ALWAYS, "onSave");
        LuaTable item = new LuaTable();
        item.setTable("id", "mnuFind");
        item.setTable("text", "Find");
        item.setTable("onclick", "onFind");
        // One entry is built from plain arguments and one from a property table, so both
        // constructors are covered.
        ContextMenuEntry ifRoom = new ContextMenuEntry(item, ContextMenuEntry.SHOW_IF_ROOM);
        // SHOW_ALWAYS and SHOW_IF_ROOM map to the matching MenuItem.SHOW_AS_ACTION constants.
        assertEquals(MenuItem.SHOW_AS_ACTION_ALWAYS, always.getAndroidShowAs());
        assertEquals(MenuItem.SHOW_AS_ACTION_IF_ROOM, ifRoom.getAndroidShowAs());
    }

    private static void waitForVmThread() throws InterruptedException {
        // Polls every 20 ms for up to ten seconds until KonyMain.getHandler returns a handler, and
        // fails if none appears.
        long end = System.currentTimeMillis() + 10000;
        Handler handler;
        while ((handler = KonyMain.getHandler()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(handler);
    }
}
