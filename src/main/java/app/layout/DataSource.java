/*
 * Contract for changing and reading the data of a sectioned list whose row data arrive as
 * LuaTables. Rows and sections are addressed by int indices, and most edits take an opaque
 * animation argument. SetTableTask drives setSectionData and passes null for a nil table.
 */
package app.layout;

import com.solvavo.vm.LuaTable;

public interface DataSource {
    int removeRowsInRange(Object[] args);

    void bindKeys(Object widgetId, Object rowInfo);

    void clearAll();

    /**
     * Removes one row addressed by row and section. The one-argument overload below addresses a
     * row by a single index instead.
     */
    void removeAt(int row, int section, Object animation);

    void insertItems(LuaTable data, int row, int section, Object animation);

    void insertSection(LuaTable data, int section, Object animation);

    void removeAt(int index);

    void removeAll(Object animation);

    void addDataAt(LuaTable data, int index);

    void setDataAt(LuaTable data, int index);

    void setAnimations(Object[] args);

    void animateRows(Object[] args);

    void removeSectionAt(int section, Object animation);

    void updateItems(LuaTable data, int row, int section, Object animation);

    void updateSection(LuaTable data, int section, Object animation);

    void addAll(LuaTable data, Object properties);

    void setSectionData(LuaTable headerIndex, Object data);

    LuaTable getAllItems();

    LuaTable getLastVisibleRow();

    LuaTable getFirstVisibleRow();

    LuaTable getItems(int i, int optional);

    LuaTable mergeItems(LuaTable eventNames, LuaTable payload);
}
