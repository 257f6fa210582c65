package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import runtime.ValueUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What the script's choice widgets (check box group, radio button group, list box, picker, switch)
 * share: their property names and their master data read as {key, value} pairs.
 */
final class ChoiceData {
    /** The choices: a list of {key, value} pairs (for the picker, a list of such lists, one a column). */
    static String MASTER_DATA = "masterdata";
    /** The key of the chosen item (radio button group, list box). */
    static String SELECTED_KEY = "selectedkey";
    /** The keys of the chosen items, a list (check box group; the picker: one a column). */
    static String SELECTED_KEYS = "selectedkeys";
    /** Called with the widget on the VM thread when the user changes the selection. */
    static String ON_SELECTION = "onselection";
    static String ITEM_ORIENTATION = "itemorientation";

    static {
        if (KonyApplication.usesCamelCaseApi()) {
            MASTER_DATA = "masterData";
            SELECTED_KEY = "selectedKey";
            SELECTED_KEYS = "selectedKeys";
            ON_SELECTION = "onSelection";
            ITEM_ORIENTATION = "itemOrientation";
        }
    }

    private ChoiceData() {
    }

    /** The {key, value} pairs of a master data list; entries that are no pair are skipped. */
    static List<String[]> pairs(Object masterData) {
        List<String[]> pairs = new ArrayList<String[]>();
        if (masterData instanceof LuaTable) {
            for (Object entry : ((LuaTable) masterData).list) {
                if (entry instanceof LuaTable && ((LuaTable) entry).list.size() >= 2) {
                    List<?> pair = ((LuaTable) entry).list;
                    pairs.add(new String[] {text(pair.get(0)), text(pair.get(1))});
                }
            }
        }
        return pairs;
    }

    /** The strings of a list of keys (a single key counts as a list of one). */
    static List<String> keys(Object value) {
        List<String> keys = new ArrayList<String>();
        if (value instanceof LuaTable) {
            for (Object key : ((LuaTable) value).list) {
                keys.add(text(key));
            }
        } else if (value != null && value != LuaNil.nil) {
            keys.add(text(value));
        }
        return keys;
    }

    /** A list of keys as the script's table. */
    static LuaTable table(List<String> keys) {
        LuaTable table = new LuaTable();
        for (String key : keys) {
            table.add(key);
        }
        return table;
    }

    /** A key or value as text: whole numbers without a fraction ("1", not "1.0"). */
    static String text(Object value) {
        Object text = ValueUtils.coerce(value, ValueUtils.TYPE_STRING);
        return text != null ? (String) text : String.valueOf(value);
    }
}
