/*
 * Starts the app as a launch would: builds KonyMain, creates a JS VM through VmFactory, installs
 * it with StartupInitializer as its library listener and sends message 0 to the VM thread's
 * handler. All script runs go through onVmThread, which posts the source to the real VM thread and
 * waits on a latch. It idles the main looper before and after the post, so clicks hand their
 * callbacks to the VM thread first and UI work queued by the script runs before any assertion.
 * show makes a widget's view the activity's content so that clicks and layout act on it.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TabHost;

import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;
import com.solvavo.api.ui.FlexContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ViewStyle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The calendar, image strip and gallery, tab pane, line and cover flow made by a JavaScript app
 * (the libraries of LibraryRegistry, bound by message 0), their callbacks run by the script.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarStripScriptTest {

    private ActivityController<KonyMain> activity;

    @Before
    public void startApp() throws Exception {
        activity = Robolectric.buildActivity(KonyMain.class).setup();
        KonyJavaScriptVM vm = (KonyJavaScriptVM) VmFactory.create(VmFactory.TYPE_JS);
        KonyMain.setVm(vm);
        vm.setLibraryListener(StartupInitializer.getInstance());
        handler().sendEmptyMessage(0);
        // A null source posts an empty task, so this returns only once message 0 and the work
        // queued before it are done.
        onVmThread(null);
    }

    @After
    public void dispose() {
        activity.pause().stop().destroy();
        // The activity is destroyed first, and then the VM context is disposed.
        KonyJSVM.disposeContext(null);
    }

    /** The handler of the running VM thread (one an earlier test ended may still be kept). */
    private static Handler handler() throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds; after that it returns whatever handler it has,
        // even a null or dead one, and the post in onVmThread then fails.
        long end = System.currentTimeMillis() + 10000;
        Handler handler;
        // The thread must be alive because getHandler can still return the handler of a VM thread
        // that an earlier test ended.
        while (((handler = KonyMain.getHandler()) == null || !handler.getLooper().getThread().isAlive())
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return handler;
    }

    /** Evaluates the source on the VM thread once the messages before it (callbacks) are done. */
    private static Object onVmThread(final String source) throws Exception {
        // Running pending main-thread messages first lets a click's callback reach the VM thread
        // ahead of this source.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda hand its result back to this thread.
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        handler().post(() -> {
            try {
                result[0] = source == null ? null : KonyJSVM.getFunction("eval").execute(new Object[] {source})[0];
            } catch (Exception e) {
                result[0] = e;
            }
            done.countDown();
        });
        // If the VM thread does not run the task within 10 seconds, the test fails here instead of
        // hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs UI updates that the script posted back to the main thread before the caller asserts
        // on views.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private View show(String name) throws Exception {
        View view = ((LuaWidget) onVmThread(name)).getWidget();
        // Attaching the view to the activity lets it be laid out, shown and clicked.
        activity.get().setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void aDatePickedOnTheCalendarReachesTheCallbackAndTheDate() throws Exception {
        onVmThread("var picked = 'none'; var cal = new kony.ui.Calendar({id: 'cal',"
                + " onSelection: function (w) { picked = [w.day, w.month, w.year].join('/'); }}, {}, {}); 0");
        ((ViewGroup) show("cal")).getChildAt(0).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 1 is February; the callback's "29/2/2024" shows the
        // widget reports the month as 2.
        dialog.updateDate(2024, 1, 29);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("29/2/2024", onVmThread("picked"));
    }

    @Test
    public void anImageTappedInTheStripOrGalleryIsSelected() throws Exception {
        onVmThread("var chosen = []; function pick(w) { chosen.push(w.id + ' ' + w.selectedIndex); }"
                + " var strip = new kony.ui.HorizontalImageStrip({id: 'strip', onSelection: pick,"
                + " data: [[{img: 'a.png'}, {img: 'b.png'}, {img: 'c.png'}], 'img']}, {}, {});"
                + " var gallery = new kony.ui.ImageGallery({id: 'gallery', onSelection: pick,"
                + " data: ['a.png', 'b.png']}, {}, {}); 0");
        for (String name : new String[] {"strip", "gallery"}) {
            // The layout goes widget view, then its first child, then that child's first child,
            // which holds the items; clicking item 1 should select index 1.
            ViewGroup items = (ViewGroup) ((ViewGroup) ((ViewGroup) show(name)).getChildAt(0)).getChildAt(0);
            items.getChildAt(1).performClick();
        }

        // join() with no separator uses commas, so each widget reported index 1 once.
        assertEquals("strip 1,gallery 1", onVmThread("chosen.join()"));
    }

    @Test
    public void aTabPaneOnAShownFormSwitchesTabsRunsOnTabClickAndShowsItsLine() throws Exception {
        onVmThread("var active = []; var tabs = new kony.ui.TabPane({id: 'tabs',"
                + " onTabClick: function (w) { active.push(w.activeTabs); }}, {}, {});"
                + " tabs.addTab('one', 'One', null, new kony.ui.Line({id: 'l1'}, {}, {}));"
                + " var line = new kony.ui.Line({id: 'l2', thickness: 3}, {}, {});"
                + " tabs.addTab('two', 'Two', null, line);"
                + " var scroll = new kony.ui.FlexScrollContainer({id: 'scroll'}, {}, {});"
                + " scroll.add(tabs, new kony.ui.Line({id: 'l3'}, {}, {}));"
                + " var frm = new kony.ui.Form2({id: 'frmTabs'}, {}, {}); frm.add(scroll); frm.show(); 0");
        FlexContainer pane = (FlexContainer) ((LuaWidget) onVmThread("tabs")).getWidget();
        TabHost host = (TabHost) pane.getChildAt(0);
        // Clicks the second tab, 'two', whose content is the Line kept in the script as line.
        host.getTabWidget().getChildTabViewAt(1).performClick();

        // activeTabs reports the clicked tab's index, 1.
        assertEquals("1", onVmThread("active.join()"));
        View line = ((ViewGroup) ((LuaWidget) onVmThread("line")).getWidget()).getChildAt(0);
        // A thickness of 3 is converted with ViewStyle.toPixels, the same conversion used here.
        assertEquals(ViewStyle.toPixels(3), line.getLayoutParams().height);
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // the switched-to tab's line is really on screen.
        assertTrue(line.isShown());
    }

    @Test
    public void aCoverFlowScrolledToAnImageRunsOnSelectionOnce() throws Exception {
        onVmThread("var seen = []; var flow = new kony.ui.CoverFlow({id: 'flow', data: ['a.png', 'b.png', 'c.png'],"
                + " selectedIndex: 1, onSelection: function (w) { seen.push(w.selectedIndex); }}, {}, {}); 0");
        Gallery gallery = (Gallery) ((ViewGroup) show("flow")).getChildAt(0);
        // The initial selectedIndex of 1 is applied without firing onSelection, since seen holds
        // only the later 2.
        assertEquals(1, gallery.getSelectedItemPosition());

        gallery.setSelection(2); // where a fling ends
        // Selecting position 2 fires onSelection exactly once, with the new index.
        assertEquals("2", onVmThread("seen.join()"));
    }
}
