package com.solvavo.api.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The script's switch ("Switch"), shown by a FlexWrapView: on or off in selectedIndex (0 on,
 * 1 off), the texts it shows for on and off (textOn, textOff); a switch the user turns runs
 * onSelection with the switch on the VM thread.
 */
public class SwitchWidget extends ChoiceWidget implements CompoundButton.OnCheckedChangeListener {
    public static final String TYPE = "Switch";

    public static String ATTR_TEXT_ON = "texton";
    public static String ATTR_TEXT_OFF = "textoff";

    static {
        if (KonyApplication.usesCamelCaseApi()) {
            ATTR_TEXT_ON = "textOn";
            ATTR_TEXT_OFF = "textOff";
        }
    }

    FlexWrapView view;
    /** Set while the widget itself turns the switch, so no selection is reported. */
    private boolean settingState;

    public SwitchWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(TYPE, widget, layout, platform);
    }

    @Override
    public View getWidget() {
        if (this.view == null) {
            this.view = new FlexWrapView(viewContext());
            this.widgetView = this.view.getContainer();
            setWidgetID(this.view);
            this.view.setOnCheckedChangeListener(this);
            this.widgetState = KONY_WIDGET_RESTORE;
            applyStoredProperties(ATTR_TEXT_ON, ATTR_TEXT_OFF, ATTR_WIDGET_SKIN, SelectionKeys.SELECTED_INDEX,
                    ATTR_WIDGET_SET_ENABLED, ATTR_WIDGET_ISVISIBLE);
            this.view.addToContainer();
        }
        return this.widgetView;
    }

    @Override
    boolean applyChoice(String name, Object value) {
        if (name == SelectionKeys.SELECTED_INDEX) {
            this.settingState = true;
            this.view.setChecked(!(value instanceof Number) || ((Number) value).intValue() == 0);
            this.settingState = false;
            setTableRaw(SelectionKeys.SELECTED_INDEX, Double.valueOf(this.view.isChecked() ? 0 : 1));
        } else if (name == ATTR_TEXT_ON) {
            this.view.setOnText(value == LuaNil.nil ? null : value.toString());
        } else if (name == ATTR_TEXT_OFF) {
            this.view.setOffText(value == LuaNil.nil ? null : value.toString());
        } else {
            return false;
        }
        return true;
    }

    @Override
    void applyItemSkin() {
        this.view.setStyle(this.widgetSkin);
    }

    @Override
    boolean enableItems(boolean enabled) {
        this.view.setEnabled(enabled);
        return true;
    }

    /** The user turned the switch. */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean on) {
        if (this.settingState) {
            return;
        }
        reportSelection(SelectionKeys.SELECTED_INDEX, Double.valueOf(on ? 0 : 1));
    }

    @Override
    public void cleanup() {
        if (this.view != null) {
            this.view.cleanup();
        }
        this.view = null;
        super.cleanup();
    }
}
