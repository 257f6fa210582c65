/*
 * Creates checkbox groups, radio groups, list boxes, pickers, sliders and switches through
 * KonyJSVM.createJSObject from property tables, then acts on their Android views as a user would.
 * Each test checks that the widget's data reaches its views, that the user's action updates the
 * selected key(s) or value in the widget's table, and that the script callback receives the widget
 * itself. Callbacks are dispatched to the VM thread, so the Callback helper blocks on a latch
 * until execute has run. A fresh activity and JavaScript VM context are set up before each test
 * and disposed after it.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The choice widgets made through their creation libraries as a script makes them: their data on
 * the view, a selection the user makes on the view in the selected key(s) and reaching onSelection
 * on the VM thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceWidgetsTest {

    private ActivityController<KonyMain> controller;

    @Before
    public void startActivity() {
        controller = Robolectric.buildActivity(KonyMain.class).setup();
        // a script app has its VM, with LibraryRegistry's libraries bound, which runs the
        // callbacks posted to the VM thread
        KonyJavaScriptVM vm = new KonyJavaScriptVM();
        // The context is initialised, with both arguments null, before the VM is installed as the
        // static one.
        vm.initContext(null, null);
        KonyMain.setVm(vm);
    }

    @After
    public void closeActivity() {
        controller.pause().stop().destroy();
        // Clearing the static VM and disposing the context means the next test's startActivity
        // starts with nothing shared from this one.
        KonyMain.setVm(null);
        KonyJSVM.disposeContext(null);
    }

    /** The script's onSelection: the widget it was called with, once the VM thread ran it. */
    private static final class Callback extends Function {
        private final CountDownLatch ran = new CountDownLatch(1);
        /**
         * Volatile because execute runs on the VM thread while calledWith reads the field on the
         * test thread; the countdown after the write also publishes it.
         */
        private volatile Object widget;

        @Override
        public Object[] execute(Object[] args) {
            widget = args[0];
            ran.countDown();
            return null;
        }

        Object calledWith() throws InterruptedException {
            // Waits up to ten seconds for the VM thread to run the callback, and the assertion
            // fails the test if it never ran.
            assertTrue(ran.await(10, TimeUnit.SECONDS));
            return widget;
        }
    }

    private static LuaTable list(Object... values) {
        LuaTable table = new LuaTable();
        for (Object value : values) {
            // Values are appended in order, so list("b", "c").list compares equal only to a
            // selected-keys list in that same order.
            table.add(value);
        }
        return table;
    }

    /** Master data {key, value} pairs from "key=value" strings. */
    private static LuaTable pairs(String... entries) {
        LuaTable table = new LuaTable();
        for (String entry : entries) {
            // Splits on '=', so "b=Banana" gives key b and display text Banana; an entry with no
            // '=' throws on kv[1], and any parts after a second '=' are dropped.
            String[] kv = entry.split("=");
            table.add(list(kv[0], kv[1]));
        }
        return table;
    }

    /**
     * A widget of the script's class, made as createJSObject makes it for a script, from the
     * property table (key, value, key, value...).
     */
    private static LuaWidget create(String className, Callback callback, Object... properties) {
        LuaTable conf = new LuaTable();
        conf.setTable("id", "w");
        // onselection is always set, to null when a test passes no callback, as the slider tests
        // do.
        conf.setTable("onselection", callback);
        // Properties come in key/value order, so an odd count indexes past the end and throws.
        for (int i = 0; i < properties.length; i += 2) {
            conf.setTable(properties[i], properties[i + 1]);
        }
        LuaWidget widget = (LuaWidget) KonyJSVM.createJSObject(className, new Object[] {conf, new LuaTable(), new LuaTable()});
        // getWidget is called here so the widget's view exists before a test reads its children.
        widget.getWidget();
        return widget;
    }

    @Test
    public void checkBoxGroupChecksItsKeysAndReportsTheUsersBox() throws Exception {
        Callback callback = new Callback();
        CheckBoxGroupWidget widget = (CheckBoxGroupWidget) create("kony.ui.CheckBoxGroup", callback,
                "masterdata", pairs("a=Apple", "b=Banana", "c=Cherry"), "selectedkeys", list("b"));
        // Child 2 is the third pair, Cherry, and child 1, Banana, starts checked because its key b
        // is in selectedkeys.
        CheckBox cherry = (CheckBox) widget.group.getChildAt(2);
        assertEquals("Cherry", cherry.getText().toString());
        assertTrue(((CheckBox) widget.group.getChildAt(1)).isChecked());

        cherry.performClick();
        assertSame(widget, callback.calledWith());
        // Clicking Cherry adds c to the b that was already selected, giving {b, c}.
        assertEquals(list("b", "c").list, ((LuaTable) widget.getTable("selectedkeys")).list);
    }

    @Test
    public void radioButtonGroupReportsTheUsersButton() throws Exception {
        Callback callback = new Callback();
        RadioButtonGroupWidget widget = (RadioButtonGroupWidget) create("kony.ui.RadioButtonGroup", callback,
                "masterdata", pairs("a=Apple", "b=Banana"), "selectedkey", "a");
        RadioButton banana = (RadioButton) widget.group.getChildAt(1);
        assertTrue(((RadioButton) widget.group.getChildAt(0)).isChecked());

        banana.performClick();
        assertSame(widget, callback.calledWith());
        assertEquals("b", widget.getTable("selectedkey"));
        // Selecting Banana unchecks Apple, so the group never holds more than one checked button
        // here.
        assertFalse(((RadioButton) widget.group.getChildAt(0)).isChecked());
    }

    @Test
    public void listBoxShowsTheChosenValueAndReportsTheUsersChoice() throws Exception {
        Callback callback = new Callback();
        LuaListBox widget = (LuaListBox) create("kony.ui.ListBox", callback,
                "masterdata", pairs("a=Apple", "b=Banana", "c=Cherry"), "selectedkey", "b");
        assertEquals("Banana", widget.listBox.textView.getText().toString());

        // Position 2, with id 2, is the third pair, so Cherry becomes both the selected key and
        // the shown text.
        widget.listBox.performItemClick(null, 2, 2);
        assertSame(widget, callback.calledWith());
        assertEquals("c", widget.getTable("selectedkey"));
        assertEquals("Cherry", widget.listBox.textView.getText().toString());
    }

    @Test
    public void pickerStandsOnItsKeysAndReportsTheUsersRow() throws Exception {
        Callback callback = new Callback();
        // masterdata here is a list of columns, one key/value table per wheel, and selectedkeys
        // names one key for each column.
        LuaPickerView widget = (LuaPickerView) create("kony.ui.PickerView", callback,
                "masterdata", list(pairs("1=One", "2=Two", "3=Three"), pairs("x=X", "y=Y")),
                "selectedkeys", list("2", "y"));
        // One child view per column, so two children.
        assertEquals(2, widget.picker.getChildCount());
        assertEquals(list("2", "y").list, ((LuaTable) widget.getTable("selectedkeys")).list);

        PickerChildView first = (PickerChildView) widget.picker.getChildAt(0);
        // Calls the first wheel's select listener directly with that wheel's item at index 2, key
        // 3, as if the user had stopped the wheel on Three.
        first.selectListener.onItemSelected(first, ((PickerChildView.WheelAdapter) first.getAdapter()).getItemAt(2));
        assertSame(widget, callback.calledWith());
        // Only the first column's key changes, from 2 to 3, while the second stays y.
        assertEquals(list("3", "y").list, ((LuaTable) widget.getTable("selectedkeys")).list);
    }

    @Test
    public void sliderKeepsItsValueWithinMinAndMaxAndReportsTheUsersMove() throws Exception {
        Callback callback = new Callback();
        // The slider's callback is given as onslide, so no onselection callback is passed.
        LuaWidget widget = create("kony.ui.Slider", null, "min", 10.0, "max", 50.0, "selectedvalue", 80.0,
                "onslide", callback);
        // 80 is above the max of 50, so the stored selected value is clamped down to 50.
        assertEquals(50.0, widget.getTable("selectedvalue"));
        widget.setTable("selectedvalue", -5.0);
        // -5 is below the min of 10, so the stored value is raised to 10.
        assertEquals(10.0, widget.getTable("selectedvalue"));

        KonySlider slider = ((SliderWidget) widget).slider;
        // One DPAD_RIGHT press moves the value from 10 to 11, a single unit, and runs onslide.
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertSame(widget, callback.calledWith());
        assertEquals(11.0, widget.getTable("selectedvalue"));
    }

    @Test
    public void sliderBelowZeroKeepsASelectedValueOfZero() throws Exception {
        // With min at -50, a selected value of 0 is kept as 0 and is not replaced by the min.
        LuaWidget widget = create("kony.ui.Slider", null, "min", -50.0, "max", 50.0, "selectedvalue", 0.0);
        assertEquals(0.0, widget.getTable("selectedvalue"));
    }

    @Test
    public void switchTurnedByTheUserReportsOn() throws Exception {
        Callback callback = new Callback();
        // A selectedindex of 1 leaves the switch unchecked; the click below shows that index 0
        // stands for on.
        SwitchWidget widget = (SwitchWidget) create("kony.ui.Switch", callback, "selectedindex", 1.0);
        assertFalse(widget.view.isChecked());

        widget.view.performClick();
        assertSame(widget, callback.calledWith());
        assertEquals(0.0, widget.getTable("selectedindex"));
    }
}
