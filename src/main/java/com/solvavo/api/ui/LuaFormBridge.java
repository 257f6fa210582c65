package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;

/**
 * A widget showing rows of string values (a RowContainer): the row tasks (LuaTableUpdateTask,
 * StringValueTask, BooleanValueTask) change its view on the UI thread, and DragEventListener hands
 * it the touches of the view.
 */
public class LuaFormBridge extends LuaWidget {
    public static String ATTR_CONFIG = "config";

    RowContainer target;
    /** The row layout: the list of keys a row shows, in order. */
    LuaTable config;

    public LuaFormBridge(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
        init(widget, layout, platform);
        Object config = super.getTable(ATTR_CONFIG);
        this.config = config instanceof LuaTable ? (LuaTable) config : new LuaTable();
    }

    @Override
    public String getType() {
        return "LuaFormBridge";
    }

    @Override
    public View getWidget() {
        if (this.target == null) {
            this.target = new RowContainer(KonyApplication.getAppContext());
            this.widgetView = this.target;
            setWidgetID(this.target);
            this.widgetState = KONY_WIDGET_RESTORE;
        }
        return this.target;
    }

    /** Puts every string value of the table into the row. */
    final void fillRow(LuaTable table, RowContainer.Row row) {
        Enumeration keys = table.map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            row.setValue(key.toString(), String.valueOf(table.map.get(key)));
        }
    }
}
