package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The script's check box group, shown by a CheckGroup: one check box for each {key, value} of its
 * master data, the checked ones' keys in selectedKeys, items one under another or side by side
 * (itemOrientation); a box the user checks or unchecks runs onSelection with the group on the VM
 * thread.
 */
public class CheckBoxGroupWidget extends ChoiceWidget implements CheckGroup.ChangeListener {
    public static final String TYPE = "CheckBoxGroup";

    CheckGroup group;

    public CheckBoxGroupWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(TYPE, widget, layout, platform);
    }

    @Override
    public View getWidget() {
        if (this.group == null) {
            this.group = new CheckGroup(viewContext());
            this.widgetView = this.group.getWrapperView();
            setWidgetID(this.group);
            this.group.setListener(this);
            this.group.setNormalStyle(this.widgetSkin);
            this.widgetState = KONY_WIDGET_RESTORE;
            applyProperty(ChoiceData.ITEM_ORIENTATION, super.getTable(ChoiceData.ITEM_ORIENTATION));
            applyStoredProperties(ChoiceData.MASTER_DATA, ATTR_WIDGET_SET_ENABLED, ATTR_WIDGET_ISVISIBLE);
            this.group.attachToWrapper();
        }
        return this.widgetView;
    }

    @Override
    boolean applyChoice(String name, Object value) {
        if (name == ChoiceData.MASTER_DATA) {
            this.group.clearItems();
            for (String[] pair : ChoiceData.pairs(value)) {
                this.group.addItem(this.group.new CheckItem(pair[0], pair[1]));
            }
            applyProperty(ChoiceData.SELECTED_KEYS, super.getTable(ChoiceData.SELECTED_KEYS));
        } else if (name == ChoiceData.SELECTED_KEYS) {
            this.group.uncheckAll();
            for (String selected : ChoiceData.keys(value)) {
                this.group.selectByKey(selected);
            }
            setTableRaw(ChoiceData.SELECTED_KEYS, checkedKeys());
        } else if (name == ChoiceData.ITEM_ORIENTATION) {
            this.group.applyOrientation("horizontal".equals(value) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        } else {
            return false;
        }
        return true;
    }

    @Override
    void applyItemSkin() {
        this.group.setNormalStyle(this.widgetSkin);
        this.group.refreshItemStyles(false);
    }

    @Override
    boolean enableItems(boolean enabled) {
        this.group.setItemsEnabled(enabled);
        return true;
    }

    /** The keys of the checked boxes, nil when none is checked. */
    private Object checkedKeys() {
        List<String> keys = new ArrayList<String>();
        for (Object item : this.group.getCheckedItems()) {
            keys.add(((CheckGroup.CheckItem) item).key);
        }
        return keys.isEmpty() ? LuaNil.nil : ChoiceData.table(keys);
    }

    /** The user checked or unchecked a box. */
    @Override
    public void onChanged() {
        reportSelection(ChoiceData.SELECTED_KEYS, checkedKeys());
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
