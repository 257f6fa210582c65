/*
 * Runnable that hands a table to the owner's setSectionData, turning the Lua nil marker into null
 * and passing null as the second argument. Any other non-table value fails the LuaTable cast.
 */
package app.layout;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class SetTableTask implements Runnable {
    private DataSource owner;
    private Object table;

    SetTableTask(DataSource o, Object table) {
        this.owner = o;
        this.table = table;
    }

    @Override
    public final void run() {
        LuaTable luaTable = null;
        DataSource eventNames = this.owner;
        if (this.table != LuaNil.nil) {
            luaTable = (LuaTable) this.table;
        }
        eventNames.setSectionData(luaTable, null);
    }
}
