/*
 * Maps the script's slider properties onto a KonySlider that getWidget makes on first use.
 * applyRange reads min, max, step and selectedValue from the property table and pushes them to the
 * view. Both getWidget and applyProperty then write the view's stepped value back into
 * selectedValue, so the script reads what the view shows. SlideListener reports user drags through
 * ScriptCallback, which posts onSlide or onSelection to the VM thread with the widget and the
 * value.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.SeekBar;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The script's slider, shown by a KonySlider: min, max, step and selectedValue (kept within min
 * and max as the view keeps it), and the onSlide (while dragging) and onSelection (when let go)
 * callbacks, run on the VM thread with the slider and its value.
 */
public class SliderWidget extends LuaWidget {
    public static final String TYPE = "Slider";

    public static String ATTR_MIN = "min";
    public static String ATTR_MAX = "max";
    public static String ATTR_STEP = "step";
    public static String ATTR_SELECTED_VALUE = "selectedvalue";
    public static String ON_SLIDE = "onslide";
    public static String ON_SELECTION = "onselection";

    static {
        // The camel-case switch leaves min, max and step unchanged, since they have no case to
        // change.
        if (KonyApplication.usesCamelCaseApi()) {
            ATTR_SELECTED_VALUE = "selectedValue";
            ON_SLIDE = "onSlide";
            ON_SELECTION = "onSelection";
        }
    }

    KonySlider slider;

    public SliderWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
        init(widget, layout, platform);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Fractions are truncated by intValue, so 2.7 becomes 2; nil and non-number values give the
     * fallback.
     */
    private int number(String key, int fallback) {
        Object value = super.getTable(key);
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    @Override
    public View getWidget() {
        if (this.slider == null) {
            this.slider = new KonySlider(KonyMain.getActContext());
            this.widgetView = this.slider.getContainerView();
            setWidgetID(this.slider);
            this.slider.setOnSeekBarChangeListener(new SlideListener());
            this.widgetState = KONY_WIDGET_RESTORE;
            applyRange();
            this.slider.attach();
            // Replaces whatever the script stored with the stepped value the view settled on.
            setTableRaw(ATTR_SELECTED_VALUE, Double.valueOf(this.slider.getSteppedValue()));
        }
        return this.widgetView;
    }

    /** min, max and step to the view, and the selected value (the middle when none is set). */
    private void applyRange() {
        int min = number(ATTR_MIN, 0);
        // max is raised to min when lower: min 10 with max 5 gives a view maximum of 0. min 10
        // with max 50 gives 40, so the view counts progress from min.
        int max = Math.max(number(ATTR_MAX, 100), min);
        this.slider.setMinimum(min);
        this.slider.setMaximum(max - min);
        // A step of 0 or less is raised to 1.
        this.slider.setKeyStep(Math.max(number(ATTR_STEP, 1), 1));
        Object selected = super.getTable(ATTR_SELECTED_VALUE);
        if (selected instanceof Number) {
            this.slider.setInitialProgress(((Number) selected).intValue());
        }
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        // Before the view exists, properties only sit in the table, and getWidget's applyRange
        // picks them up later.
        if (this.slider == null || !(key instanceof String)) {
            return;
        }
        // The name is interned so that == can compare it with the static name strings, which are
        // literals and therefore interned.
        String name = ((String) key).intern();
        if (name == ATTR_MIN || name == ATTR_MAX || name == ATTR_STEP || name == ATTR_SELECTED_VALUE) {
            applyRange();
            // The whole range is applied again even when only one of the four values changed.
            this.slider.applyProgress();
            setTableRaw(ATTR_SELECTED_VALUE, Double.valueOf(this.slider.getSteppedValue()));
        } else if (name == ATTR_WIDGET_SET_ENABLED || name == ATTR_WIDGET_ENABLE) {
            // nil counts as enabled; only Boolean.TRUE enables otherwise.
            this.slider.setInteractive(value == LuaNil.nil || Boolean.TRUE.equals(value));
        } else {
            super.applyProperty(key, value);
        }
    }

    @Override
    public void cleanup() {
        if (this.slider != null) {
            this.slider.cleanup();
        }
        this.slider = null;
        this.widgetView = null;
        this.widgetState = KONY_WIDGET_BACKUP;
    }

    /** The user's value goes to selectedValue and to onSlide, and to onSelection when let go. */
    private final class SlideListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Progress set by code, such as applyProgress or setInitialProgress, is not reported
            // to the script.
            if (!fromUser) {
                return;
            }
            Double value = Double.valueOf(SliderWidget.this.slider.getSteppedValue());
            setTableRaw(ATTR_SELECTED_VALUE, value);
            ScriptCallback.post(SliderWidget.this.getTable(ON_SLIDE), SliderWidget.this, value);
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Runs on every release with the current stepped value, whether or not the value moved
            // during the drag.
            Double value = Double.valueOf(SliderWidget.this.slider.getSteppedValue());
            setTableRaw(ATTR_SELECTED_VALUE, value);
            ScriptCallback.post(SliderWidget.this.getTable(ON_SELECTION), SliderWidget.this, value);
        }
    }
}
