package com.solvavo.api.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * The view of a LuaFormBridge: rows of string values, one text line per row, its values in the
 * order of the row's config (a list of keys).
 */
public class RowContainer extends LinearLayout {
    private final ArrayList<Row> rows = new ArrayList<Row>();

    public RowContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** One row: its values by key, shown in one text view. */
    public final class Row {
        final LuaTable config;
        final LuaTable values = new LuaTable();
        final TextView view;

        public Row(LuaTable config) {
            this.config = config;
            this.view = new TextView(getContext());
        }

        final void setValue(String key, String value) {
            this.values.setTable(key, value);
            StringBuilder text = new StringBuilder();
            if (this.config != null) {
                for (Object column : this.config.list) {
                    Object cell = this.values.getTable(column);
                    if (cell != LuaNil.nil) {
                        text.append(text.length() > 0 ? " " : "").append(cell);
                    }
                }
            }
            this.view.setText(text.toString());
        }
    }

    /** Puts the row at index, in place of the row there or after the last one. */
    public final void setRow(int index, Row row) {
        if (index >= 0 && index < this.rows.size()) {
            removeView(this.rows.get(index).view);
            this.rows.set(index, row);
            addView(row.view, index);
        } else {
            this.rows.add(row);
            addView(row.view);
        }
    }

    public final void setStringValue(int index, String key, String value) {
        if (index >= 0 && index < this.rows.size()) {
            this.rows.get(index).setValue(key, value);
        }
    }
}
