package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The script's radio button group, shown by a RadioGroupWidget: one button for each {key, value}
 * of its master data, the checked one's key in selectedKey, buttons one under another or side by
 * side (itemOrientation); a button the user checks runs onSelection with the group on the VM thread.
 */
public class RadioButtonGroupWidget extends ChoiceWidget implements RadioGroup.OnCheckedChangeListener {
    public static final String TYPE = "RadioButtonGroup";

    RadioGroupWidget group;
    /** Set while the widget itself checks a button, so no selection is reported. */
    private boolean settingKey;

    public RadioButtonGroupWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(TYPE, widget, layout, platform);
    }

    @Override
    public View getWidget() {
        if (this.group == null) {
            this.group = new RadioGroupWidget(viewContext());
            this.widgetView = this.group.getContainer();
            setWidgetID(this.group);
            this.group.setUncheckedStyle(this.widgetSkin);
            this.group.setOnCheckedChangeListener(this);
            this.widgetState = KONY_WIDGET_RESTORE;
            applyProperty(ChoiceData.ITEM_ORIENTATION, super.getTable(ChoiceData.ITEM_ORIENTATION));
            applyStoredProperties(ChoiceData.MASTER_DATA, ATTR_WIDGET_SET_ENABLED, ATTR_WIDGET_ISVISIBLE);
            this.group.attachToContainer();
        }
        return this.widgetView;
    }

    @Override
    boolean applyChoice(String name, Object value) {
        if (name == ChoiceData.MASTER_DATA) {
            this.settingKey = true;
            this.group.clearItems();
            for (String[] pair : ChoiceData.pairs(value)) {
                this.group.addItem(this.group.new RadioItem(pair[0], pair[1]));
            }
            this.settingKey = false;
            applyProperty(ChoiceData.SELECTED_KEY, super.getTable(ChoiceData.SELECTED_KEY));
        } else if (name == ChoiceData.SELECTED_KEY) {
            this.settingKey = true;
            this.group.checkByKey(value == LuaNil.nil ? null : ChoiceData.text(value));
            this.settingKey = false;
            RadioGroupWidget.RadioItem checked = this.group.getCheckedItem();
            setTableRaw(ChoiceData.SELECTED_KEY, checked != null ? checked.key : LuaNil.nil);
        } else if (name == ChoiceData.ITEM_ORIENTATION) {
            this.group.setOrientation("horizontal".equals(value) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        } else {
            return false;
        }
        return true;
    }

    @Override
    void applyItemSkin() {
        this.group.setUncheckedStyle(this.widgetSkin);
        this.group.refreshStyles(false);
    }

    @Override
    boolean enableItems(boolean enabled) {
        this.group.setItemsEnabled(enabled);
        return true;
    }

    /** The user checked a button. */
    @Override
    public void onCheckedChanged(RadioGroup view, int checkedId) {
        RadioGroupWidget.RadioItem checked = this.group != null ? this.group.getCheckedItem() : null;
        if (this.settingKey || checked == null) {
            return;
        }
        reportSelection(ChoiceData.SELECTED_KEY, checked.key);
    }

    @Override
    public void cleanup() {
        if (this.group != null) {
            this.group.cleanup();
        }
        this.group = null;
        super.cleanup();
    }
}
