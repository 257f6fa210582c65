package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

import app.layout.SkinResolver;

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
public class CheckBoxGroupWidget extends LuaWidget implements CheckGroup.ChangeListener {
    public static final String TYPE = "CheckBoxGroup";

    CheckGroup group;

    public CheckBoxGroupWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
        init(widget, layout, platform);
    }

    @Override
    public String getType() {
        return TYPE;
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
    protected void applyProperty(Object key, Object value) {
        if (this.group == null || !(key instanceof String)) {
            return;
        }
        String name = ((String) key).intern();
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
        } else if (name == ATTR_WIDGET_SKIN) {
            this.widgetSkin = SkinResolver.resolve(value);
            this.group.setNormalStyle(this.widgetSkin);
            this.group.refreshItemStyles(false);
        } else if (name == ATTR_WIDGET_SET_ENABLED || name == ATTR_WIDGET_ENABLE) {
            this.group.setItemsEnabled(value == LuaNil.nil || Boolean.TRUE.equals(value));
        } else {
            super.applyProperty(key, value);
        }
    }

    /** The items, not only their container, follow the enabled state. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyProperty(ATTR_WIDGET_SET_ENABLED, enabled);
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
        setTableRaw(ChoiceData.SELECTED_KEYS, checkedKeys());
        ScriptCallback.post(getTable(ChoiceData.ON_SELECTION), this);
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
