package app.layout;

import com.solvavo.vm.LuaTable;

/**
 * Data operations on the list: add, insert, update and remove items and sections, and read them
 * back as Lua tables.
 */
public interface DataSource {
    int appendItems(Object[] objArr);

    void bindKeys(Object obj, Object obj2);

    void clearAll();

    void insertItem(int index, int section, Object obj);

    void insertItems(LuaTable luaTable, int index, int section, Object obj);

    void insertSection(LuaTable luaTable, int index, Object obj);

    void removeAt(int index);

    void removeItem(Object obj);

    void removeRows(LuaTable luaTable, int index);

    void removeSection(LuaTable luaTable, int index);

    void replaceAll(Object[] objArr);

    void setAll(Object[] objArr);

    void setItem(int index, Object obj);

    void updateItems(LuaTable luaTable, int index, int section, Object obj);

    void updateSection(LuaTable luaTable, int i, Object obj);

    void addSection(LuaTable headerTable, Object dataTable);

    /**
     * Replaces section data; SetTableTask passes null for a Lua nil table and null as data.
     */
    void setSectionData(LuaTable headerIndex, Object data);

    LuaTable getAllItems();

    LuaTable getFooters();

    LuaTable getHeaders();

    /**
     * The second argument is marked optional by its name.
     */
    LuaTable getItems(int i, int optional);

    LuaTable mergeItems(LuaTable eventNames, LuaTable payload);
}
