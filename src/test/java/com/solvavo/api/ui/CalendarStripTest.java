/*
 * Drives the calendar widget, the horizontal image strip and the cover flow inside a
 * Robolectric-built KonyMain activity, and checks what user actions leave in each widget's
 * properties and callbacks. Each test gets a fresh activity and a NativeVM from start(), and
 * stop() tears the activity down. The calendar's callbacks set entries in the shared flags array.
 * Because those callbacks run on the VM thread, the calendar tests call idleWithVmThread before
 * asserting. The cover flow reports its selection through an item source that writes into the
 * state map.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.NativeVM;
import com.wellato.testing.ProgramHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The calendar, the image strip and the cover flow, in the real Activity. */
@RunWith(RobolectricTestRunner.class)
public class CalendarStripTest {
    /**
     * Built in start() and taken through pause, stop and destroy in stop(), so no activity
     * outlives its test.
     */
    private ActivityController<KonyMain> controller;
    private KonyMain activity;
    /**
     * Receives the key/value pairs the cover flow reports through its item source; read after a
     * selection is made.
     */
    private final Map<String, Object> state = new HashMap<String, Object>();
    /**
     * Index 0 is set by the calendar's onSelection function and index 1 by its onCancel function,
     * so a test can tell which of the two ran.
     */
    private final boolean[] flags = new boolean[2];

    @Before
    public void start() {
        controller = Robolectric.buildActivity(KonyMain.class).setup();
        activity = controller.get();
        // Installs a NativeVM as the static VM for the widgets built in this test.
        KonyMain.setVm(new NativeVM());
    }

    /** The calendar's callbacks run on the VM thread (message 1): lets it finish them. */
    private static void idleWithVmThread() throws InterruptedException {
        // Runs the pending main-looper work first, so anything the dialog posted there has been
        // handed on before the VM thread is checked.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind the work already posted to the VM thread, so the latch
        // opens only after that work has run; the ten-second limit fails the test instead of
        // letting it hang.
        ProgramHandler.await().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private LuaCalendar calendar() {
        // Builds a calendar whose selection and cancel functions only flip the flags, then makes
        // its view the activity's content so that clicks and dialogs work on it.
        LuaTable widget = new LuaTable();
        widget.setTable("id", "calendar");
        widget.setTable(LuaCalendar.ATTR_ON_SELECTION, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                flags[0] = true;
                return new Object[0];
            }
        });
        widget.setTable(LuaCalendar.ATTR_ON_CANCEL, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                flags[1] = true;
                return new Object[0];
            }
        });
        LuaCalendar calendar = new LuaCalendar(widget, new LuaTable(), new LuaTable());
        activity.setContentView(calendar.getWidget());
        return calendar;
    }

    /**
     * Opens the date picker by clicking the first child of the calendar's view and returns the
     * dialog Robolectric recorded last, so it must run after calendar() has set the content view.
     */
    private static DatePickerDialog openPicker(LuaCalendar calendar) {
        ((ViewGroup) calendar.getWidget()).getChildAt(0).performClick();
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aDatePickedInTheDialogReachesTheCallbackAndTheDateProperties() throws InterruptedException {
        LuaCalendar calendar = calendar();
        DatePickerDialog dialog = openPicker(calendar);
        // DatePickerDialog months are zero-based, so (2024, 1, 29) is 29 February 2024, which the
        // assertions below read back as month 2.
        dialog.updateDate(2024, 1, 29);
        // Pressing the positive button is the accepting path, which must run onSelection and not
        // onCancel.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleWithVmThread();

        assertTrue(flags[0]);
        assertFalse(flags[1]);
        assertEquals(Double.valueOf(29), calendar.getTable(CalendarStateKeys.DAY));
        // the month is kept from 0 and reported from 1
        assertEquals(Double.valueOf(2), calendar.getTable(CalendarStateKeys.MONTH));
        // The date string is day/month/year with zero padding: 29, 02, 2024.
        assertEquals("29/02/2024", calendar.getTable(CalendarStateKeys.DATE));
        LuaTable components = (LuaTable) calendar.getTable(CalendarStateKeys.DATE_TABLE);
        // Position 2 of the date table's list holds the year, as a Double.
        assertEquals(Double.valueOf(2024), components.list.get(2));
    }

    @Test
    public void aCancelledPickerKeepsNoDateRunsOnCancelAndOpensAnew() throws InterruptedException {
        LuaCalendar calendar = calendar();
        DatePickerDialog first = openPicker(calendar);
        // Cancelling the dialog, rather than pressing a button, is the path expected to run
        // onCancel.
        first.cancel();
        idleWithVmThread();

        assertTrue(flags[1]);
        assertFalse(flags[0]);
        // After a cancel no day is stored, so the DAY key reads as LuaNil.nil instead of a number.
        assertEquals(LuaNil.nil, calendar.getTable(CalendarStateKeys.DAY));
        // A second click opens a new dialog object instead of reusing the cancelled one.
        assertNotSame(first, openPicker(calendar));
    }

    @Test
    public void aTapOnTheLastImageOfTheStripSelectsItAndReportsTheEnd() {
        // Items and listeners are all set before initItemViews builds the item views, which is the
        // order this test relies on.
        HScrollStrip strip = new HScrollStrip(activity);
        for (String item : new String[] {"a.png", "b.png", "c.png"}) {
            strip.addItem(item, item);
        }
        final int[] edge = {0};
        // The edge listener receives true for the start and false for the end, so edge[0] becomes
        // 1 or 2, and it stays 0 if the listener never fires.
        strip.setEdgeListener(start -> edge[0] = start ? 1 : 2);
        strip.setEdgeEndNotify(true); // the end of the strip is reported
        final View[] clicked = new View[1];
        strip.addClickHandler(v -> clicked[0] = v);
        strip.initItemViews();
        activity.setContentView(strip.getItemHostView());

        // The third child of itemRow is the last of the three items, at index 2.
        View last = strip.itemRow.getChildAt(2);
        last.performClick();

        assertEquals(2, strip.selectedIndex);
        assertSame(last, clicked[0]);
        // A value of 2 means the listener fired with start set to false, that is, the end was
        // reported.
        assertEquals(2, edge[0]);
    }

    @Test
    public void aCoverFlowScrolledToAnItemReportsItsIndex() {
        CoverFlowView cover = new CoverFlowView(activity);
        for (String item : new String[] {"a.png", "b.png", "c.png"}) {
            cover.addItem(item, item);
        }
        cover.refresh(); // the gallery sees edited items only once told, as the host does
        cover.setItemSource((key, value) -> state.put(key, value));
        cover.initItemViews();
        activity.setContentView(cover.getItemHostView());
        // Idling lets the gallery lay out its item views before a position is selected.
        shadowOf(Looper.getMainLooper()).idle();

        cover.setSelectedPosition(2);
        // The selection is handed on through the main looper, so the looper is idled again before
        // the position and the reported index are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, cover.getSelectedItemPosition());
        // The index is reported into state as a Double, 2.0, not as an int.
        assertEquals(Double.valueOf(2), state.get(SelectionKeys.SELECTED_INDEX));
    }
}
