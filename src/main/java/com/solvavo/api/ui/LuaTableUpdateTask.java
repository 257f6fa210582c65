/*
 * Builds a fresh row from a Lua table and puts it into the bridge's target at a given index.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class LuaTableUpdateTask implements Runnable {
    private LuaFormBridge form;
    private int rowIndex;
    private LuaTable table;

    LuaTableUpdateTask(LuaFormBridge r, LuaTable rowTable, int idx) {
        this.form = r;
        this.table = rowTable;
        this.rowIndex = idx;
    }

    @Override
    public final void run() {
        // Row is an inner class, so the new row is bound to this target and built from the
        // bridge's config.
        RowContainer.Row row = this.form.target.new Row(this.form.config);
        this.form.fillRow(this.table, row);
        this.form.target.setRow(this.rowIndex, row);
    }
}
