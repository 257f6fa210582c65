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

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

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

/** The calendar, the image strip and the cover flow, in the real Activity. */
@RunWith(RobolectricTestRunner.class)
public class CalendarStripTest {
    private ActivityController<KonyMain> controller;
    private KonyMain activity;
    private final Map<String, Object> state = new HashMap<String, Object>();
    private final boolean[] flags = new boolean[2];

    @Before
    public void start() {
        controller = Robolectric.buildActivity(KonyMain.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private CalendarView calendar() {
        CalendarView calendar = new CalendarView(activity);
        ViewStyle skin = new ViewStyle(new LuaTable());
        calendar.addItem(skin);
        calendar.removeItem(skin);
        calendar.setDataSource((key, value) -> state.put(key, value));
        calendar.setAdapter(selected -> flags[0] = selected);
        calendar.setStyle(() -> flags[1] = true);
        calendar.applyChanges();
        activity.setContentView(calendar.getView());
        return calendar;
    }

    @Test
    public void aDatePickedInTheDialogReachesTheCallbackAndTheDateProperties() {
        CalendarView calendar = calendar();
        calendar.openPicker();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2024, 1, 29);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(flags[0]);
        assertFalse(flags[1]);
        assertEquals(Double.valueOf(29), state.get(CalendarStateKeys.DAY));
        // the month is kept from 0 and reported from 1
        assertEquals(Double.valueOf(2), state.get(CalendarStateKeys.MONTH));
        assertEquals("29/02/2024", state.get(CalendarStateKeys.DATE));
        assertEquals("29/02/2024", calendar.getFormattedValue());
    }

    @Test
    public void aCancelledPickerKeepsNoDateTellsTheCancelCallbackAndOpensAnew() {
        CalendarView calendar = calendar();
        calendar.openPicker();
        DatePickerDialog first = (DatePickerDialog) ShadowDialog.getLatestDialog();
        first.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(flags[1]);
        assertFalse(flags[0]);
        assertEquals(-1, calendar.getDay());
        calendar.openPicker();
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aTapOnTheLastImageOfTheStripSelectsItAndReportsTheEnd() {
        HScrollStrip strip = new HScrollStrip(activity);
        for (String item : new String[] {"a.png", "b.png", "c.png"}) {
            strip.setKeyValue(item, item);
        }
        final int[] edge = {0};
        strip.setModel(start -> edge[0] = start ? 1 : 2);
        strip.setItalic(true); // the end of the strip is reported
        final View[] clicked = new View[1];
        strip.addClickHandler(v -> clicked[0] = v);
        strip.initItemViews();
        activity.setContentView(strip.getItemHostView());

        View last = strip.itemRow.getChildAt(2);
        last.performClick();

        assertEquals(2, strip.selectedIndex);
        assertSame(last, clicked[0]);
        assertEquals(2, edge[0]);
    }

    @Test
    public void aCoverFlowScrolledToAnItemReportsItsIndex() {
        CoverFlowView cover = new CoverFlowView(activity);
        for (String item : new String[] {"a.png", "b.png", "c.png"}) {
            cover.setKeyValue(item, item);
        }
        cover.setItemSource((key, value) -> state.put(key, value));
        cover.initItemViews();
        activity.setContentView(cover.getItemHostView());
        shadowOf(Looper.getMainLooper()).idle();

        cover.setSelectedPosition(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, cover.getSelectedItemPosition());
        assertEquals(Double.valueOf(2), state.get(StateKeys2.SELECTED_INDEX));
    }
}
