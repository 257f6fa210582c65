/*
 * Drives the toast, bottom sheet, canvas and widget animation from scripts, and checks them in a
 * real KonyMain activity under Robolectric. start resets form state, builds the activity, swaps
 * the program's VM for a JavaScript one and creates a context with all registry libraries on the
 * VM thread. stop destroys the activity, disposes the context and puts the program's VM back. run,
 * eval and the Lua loader all go through onVmThread, which runs a step on the program handler,
 * waits for it, then idles the main looper so UI work posted by the step is done before the test
 * asserts.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.layout.ScrollableWidget;

import com.solvavo.android.KonyMain;
import com.solvavo.android.LibraryRegistry;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.vm.BytecodeLoader;
import com.solvavo.vm.LuaTable;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.wellato.testing.LuaChunk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import com.wellato.testing.ProgramHandler;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The toast, bottom sheet, canvas and a widget's animation made and driven by a JavaScript script
 * (a bottom sheet also by a Lua script) through the registry's libraries, on the program's VM
 * thread, in the real Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayWidgetsTest {
    private ActivityController<KonyMain> controller;
    private VmBridge programVm;

    @Before
    public void start() throws Exception {
        // Clears form state and any pending form left by an earlier test, so the activity starts
        // without one.
        LuaForm.resetState();
        KonyMain.pendingFormId = null;
        controller = Robolectric.buildActivity(KonyMain.class).setup();
        // Kept so that stop can put back the VM the activity was set up with.
        programVm = KonyMain.getVM();
        KonyMain.setVm(VmFactory.create(VmFactory.TYPE_JS));
        // The context is made on the VM thread, where every later script also runs.
        onVmThread(() -> KonyJSVM.createContext(LibraryRegistry.getLibraries()));
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        KonyJSVM.disposeContext(null);
        KonyMain.setVm(programVm);
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Runs the step on the VM thread after what is queued there, then lets the main thread run. */
    private static void onVmThread(Step step) throws Exception {
        Handler handler = ProgramHandler.await();
        // One-element arrays let the lambda hand its failure back to the test thread.
        Exception[] failure = new Exception[1];
        CountDownLatch done = new CountDownLatch(1);
        handler.post(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            }
            done.countDown();
        });
        // Fails the test if the step has not finished within 10 seconds, so a stalled VM thread
        // cannot hang it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (failure[0] != null) {
            // A step's exception is rethrown on the test thread, so the test fails with it.
            throw failure[0];
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void run(String script) throws Exception {
        onVmThread(() -> KonyJSVM.runScript(KonyJSVM.compileScript(script, "test.js")));
    }

    private static Object eval(String expression) throws Exception {
        Object[] result = new Object[1];
        // Calls the script's global eval with the expression and keeps its first result.
        onVmThread(() -> result[0] = KonyJSVM.getFunction("eval").execute(new Object[] {expression})[0]);
        return result[0];
    }

    private static void layOut(View view, int width, int height) {
        // Exact measure specs and a layout at 0, 0 give the view a fixed size without a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void aToastIsShownWithItsText() throws Exception {
        run("new kony.ui.Toast({text: 'Saved', duration: 1}).show();");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBottomSheetOpensCollapsesAndIsDismissedWithItsCallbacks() throws Exception {
        LuaTable form = new LuaTable();
        form.setTable("id", "frmSheet");
        // A shown form is the host the bottom sheet opens over.
        new LuaForm(form, new LuaTable(), new LuaTable()).show();
        shadowOf(Looper.getMainLooper()).idle();
        run("var events = [];"
                + "function note(name) { return function () { events.push(name); }; }"
                + "var sheet = new kony.ui.BottomSheet({contentWidget: new kony.ui.Label({id: 'lblSheet', text: 'Sheet'}, {}, {}),"
                + " onShow: note('show'), onExpanded: note('expanded'), onCollapsed: note('collapsed'), onDismiss: note('dismiss')});"
                + "sheet.show();");
        // One second of idle before each step lets the previous state change settle and its
        // callback run; in the expected order, state 3 gives expanded and state 4 collapsed.
        for (String step : new String[] {"sheet.setState(3);", "sheet.setState(4);", "sheet.dismiss();"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            run(step);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("show,expanded,collapsed,dismiss", eval("events.join()"));
    }

    @Test
    public void aBottomSheetsCallbackSetToNullOrDroppedByDestroyNoLongerRuns() throws Exception {
        LuaTable form = new LuaTable();
        form.setTable("id", "frmSheet");
        new LuaForm(form, new LuaTable(), new LuaTable()).show();
        shadowOf(Looper.getMainLooper()).idle();
        run("var events = [];"
                + "function note(name) { return function () { events.push(name); }; }"
                + "var sheet = new kony.ui.BottomSheet({contentWidget: new kony.ui.Label({id: 'lblSheet', text: 'Sheet'}, {}, {}),"
                + " onShow: note('show')});"
                + "sheet.onDismiss = note('dismiss');"
                + "sheet.show();");
        // onShow is set to null while the sheet is hidden; destroy drops the onDismiss set outside the config
        for (String step : new String[] {"sheet.dismiss();", "sheet.onShow = null; sheet.show();", "sheet.dismiss();",
                "sheet.destroy();", "sheet.show();", "sheet.dismiss();"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            run(step);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first round gives show and dismiss, and the second only dismiss, since onShow is
        // null. After destroy, show fires again while the final dismiss adds nothing.
        assertEquals("show,dismiss,dismiss,show", eval("events.join()"));
    }

    @Test
    public void aLuaBottomSheetShowsWithThePeekHeightSetBeforeItsFirstShow() throws Exception {
        LuaTable form = new LuaTable();
        form.setTable("id", "frmSheet");
        new LuaForm(form, new LuaTable(), new LuaTable()).show();
        shadowOf(Looper.getMainLooper()).idle();
        String script = "local sheet = window.BottomSheet({contentWidget = window.Label({id = 'lblSheet', text = 'Sheet'}, {}, {})})\n"
                + "sheet.peekHeight = 300\n"
                + "kony.ui.BottomSheet.show(sheet)\n";
        // The Lua source is compiled to a bytecode chunk and loaded with the registry's libraries,
        // and then its main runs on the VM thread.
        BytecodeLoader loader = new BytecodeLoader(new DataInputStream(new ByteArrayInputStream(LuaChunk.compile(script))),
                LibraryRegistry.getLibraries(), null, false);
        loader.load();
        onVmThread(() -> loader.runMain(null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The peek height set before the first show is the one the dialog's behavior ends with.
        assertEquals(300, ((BottomSheetDialog) ShadowDialog.getLatestDialog()).getBehavior().getPeekHeight());
    }

    @Test
    public void aLineAddedToTheCanvasIsDrawn() throws Exception {
        run("var canvas = new kony.ui.Canvas({id: 'cnv'}, {}, {});");
        View view = ((LuaWidget) eval("canvas")).getWidget();
        // The 200 by 100 layout gives the percent points a size: 100% by 50% ends at 200, 50.
        layOut(view, 200, 100);
        run("canvas.addShapes([{shapeid: 'l1', shapeType: 0, points: [['0px', '0px'], ['100%', '50%']],"
                + " strokeColor: '#ff0000', thickness: '4px'}]);");
        // The bitmap matches the view's size, so drawing covers the whole canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertEquals(1, shadowOf(canvas).getPathPaintHistoryCount());
        // The stroke color #ff0000 becomes opaque red, 0xFFFF0000, on the paint of the single path
        // drawn.
        assertEquals(0xFFFF0000, shadowOf(canvas).getDrawnPathPaint(0).getColor());
    }

    @Test
    public void anAnimatedWidgetEndsAtItsLastStepAfterItsStartAndEndCallbacks() throws Exception {
        run("var box = new kony.ui.Label({id: 'box', left: '0dp', top: '0dp', width: '50dp', height: '50dp'}, {}, {});");
        LuaTable props = new LuaTable();
        props.setTable("id", "flex");
        props.setTable("width", "100%");
        props.setTable("height", "100%");
        ScrollableWidget parent = new ScrollableWidget(props, null, null);
        LuaWidget box = (LuaWidget) eval("box");
        parent.addWidgets(new Object[] {parent, box});
        // The parent is laid out at 400 by 800, so the box has a position before the animation
        // starts.
        layOut(parent.getWidget(), 400, 800);

        run(String.format("var events = [];"
                + "box.animate({0: {left: '0dp', top: '0dp', width: '50dp', opacity: 0},"
                + " 50: {left: '20dp', top: '30dp', width: '60dp', opacity: 0.5},"
                + " 100: {left: '40dp', top: '60dp', width: '70dp', opacity: 1}},"
                + " {%s: 1, %s: 2}, {%s: function () { events.push('start'); }, %s: function () { events.push('end ' + box.left); }});",
                LuaWidget.ATTR_WIDGET_ANIMATION_DURATION, LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE,
                LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START, LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END));
        // 1500 ms of idle lets the animation run past its end, and the second layout applies the
        // final step's values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        layOut(parent.getWidget(), 400, 800);

        View view = box.getWidget();
        assertEquals(ViewStyle.dpToPx(40), view.getLeft());
        assertEquals(ViewStyle.dpToPx(60), view.getTop());
        assertEquals(ViewStyle.dpToPx(70), view.getWidth());
        assertEquals(1.0f, view.getAlpha(), 0.001f);
        // The end callback reads box.left as 40dp, the value of the 100 step, so the widget's
        // property already follows the last frame when that callback runs.
        assertEquals("start,end 40dp", eval("events.join()"));
    }
}
