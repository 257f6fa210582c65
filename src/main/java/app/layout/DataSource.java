package app.layout;

import com.solvavo.vm.LuaTable;

/**
 * Data operations on the list: add, insert, update and remove items and sections, and read them
 * back as Lua tables.
 */
public interface DataSource {
    int removeRowsInRange(Object[] objArr);

    void bindKeys(Object obj, Object obj2);

    void clearAll();

    void removeAt(int index, int section, Object obj);

    void insertItems(LuaTable luaTable, int index, int section, Object obj);

    void insertSection(LuaTable luaTable, int index, Object obj);

    void removeAt(int index);

    void removeAll(Object obj);

    void addDataAt(LuaTable luaTable, int index);

    void setDataAt(LuaTable luaTable, int index);

    void setAnimations(Object[] args);

    void animateRows(Object[] objArr);

    void removeSectionAt(int index, Object obj);

    void updateItems(LuaTable luaTable, int index, int section, Object obj);

    void updateSection(LuaTable luaTable, int i, Object obj);

    void addAll(LuaTable data, Object properties);

    /**
     * Replaces section data; SetTableTask passes null for a Lua nil table and null as data.
     */
    void setSectionData(LuaTable headerIndex, Object data);

    LuaTable getAllItems();

    LuaTable getLastVisibleRow();

    LuaTable getFirstVisibleRow();

    /**
     * The second argument is marked optional by its name.
     */
    LuaTable getItems(int i, int optional);

    LuaTable mergeItems(LuaTable eventNames, LuaTable payload);
}
