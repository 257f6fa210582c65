package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The script's picker ("PickerView"), shown by a PickerView: one wheel for each column of its
 * master data (a list of columns, each a list of {key, value}), sharing the width evenly; the key
 * each wheel stands on is in selectedKeys (one a column), and a row the user picks runs
 * onSelection with the picker on the VM thread.
 */
public class LuaPickerView extends ChoiceWidget implements PickerView.SelectionListener {
    public static final String TYPE = "PickerView";

    PickerView picker;

    public LuaPickerView(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(TYPE, widget, layout, platform);
    }

    @Override
    public View getWidget() {
        if (this.picker == null) {
            this.picker = new PickerView(viewContext());
            this.picker.setItemStyle(this.widgetSkin);
            this.widgetView = this.picker.getContentView();
            setWidgetID(this.picker);
            this.widgetState = KONY_WIDGET_RESTORE;
            applyStoredProperties(ChoiceData.MASTER_DATA, ATTR_WIDGET_ISVISIBLE);
            this.picker.layoutWheel();
        }
        return this.widgetView;
    }

    /** The columns of the master data, each as its {key, value} pairs. */
    private List<List<String[]>> columns() {
        List<List<String[]>> columns = new ArrayList<List<String[]>>();
        Object data = super.getTable(ChoiceData.MASTER_DATA);
        if (data instanceof LuaTable) {
            for (Object column : ((LuaTable) data).list) {
                columns.add(ChoiceData.pairs(column));
            }
        }
        return columns;
    }

    @Override
    boolean applyChoice(String name, Object value) {
        if (name == ChoiceData.MASTER_DATA) {
            this.picker.clearChildren();
            List<List<String[]>> columns = columns();
            int width = columns.isEmpty() ? 100 : 100 / columns.size();
            for (int i = 0; i < columns.size(); i++) {
                List<PickerView.PickerItem> items = new ArrayList<PickerView.PickerItem>();
                for (String[] pair : columns.get(i)) {
                    items.add(new PickerView.PickerItem(pair[0], pair[1], width, null));
                }
                this.picker.setItems(i, items, width);
            }
            this.picker.setSelectionListener(this);
            this.picker.refreshStyles();
            applyProperty(ChoiceData.SELECTED_KEYS, super.getTable(ChoiceData.SELECTED_KEYS));
        } else if (name == ChoiceData.SELECTED_KEYS) {
            List<String> keys = ChoiceData.keys(value);
            List<List<String[]>> columns = columns();
            for (int i = 0; i < keys.size() && i < columns.size(); i++) {
                for (int row = 0; row < columns.get(i).size(); row++) {
                    if (columns.get(i).get(row)[0].equals(keys.get(i))) {
                        this.picker.setSelectedRow(i, row);
                    }
                }
            }
            setTableRaw(ChoiceData.SELECTED_KEYS, ChoiceData.table(selectedKeys(columns)));
        } else {
            return false;
        }
        return true;
    }

    @Override
    void applyItemSkin() {
        this.picker.setItemStyle(this.widgetSkin);
        this.picker.refreshStyles();
    }

    /** The key each wheel stands on. */
    private List<String> selectedKeys(List<List<String[]>> columns) {
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < columns.size() && i < this.picker.getChildCount(); i++) {
            int row = ((PickerChildView) this.picker.getChildAt(i)).getSelectedIndex();
            List<String[]> column = columns.get(i);
            keys.add(row >= 0 && row < column.size() ? column.get(row)[0] : "");
        }
        return keys;
    }

    /** The user picked the item of a wheel (index: the wheel's column). */
    @Override
    public void onSelect(int index, PickerView.PickerItem item) {
        List<String> keys = selectedKeys(columns());
        if (index < keys.size()) {
            keys.set(index, item.key);
        }
        reportSelection(ChoiceData.SELECTED_KEYS, ChoiceData.table(keys));
    }

    @Override
    public void cleanup() {
        if (this.picker != null) {
            this.picker.cleanup();
        }
        this.picker = null;
        super.cleanup();
    }
}
