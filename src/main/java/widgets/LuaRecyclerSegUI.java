/*
 * Drives a sectioned, Lua-scriptable list on a RecyclerView, storing rows in ItemSection vectors and
 * using the SectionedList data model to translate between flat adapter positions and section/row
 * pairs. The absolute-index APIs convert a flat index through dataModel.toSectionPosition and then
 * call section-level helpers such as insertItems, updateItems and removeRow. animateRows resolves
 * Lua index tables to live view holders or child widgets and passes them to RowAnimator. The data
 * model's selectedSection, selectedRow and selectedItem are kept in step when rows or sections are
 * inserted or removed. When the segment holds no rows and no sections, section edits change the
 * stored data table directly. Focus clearing and adapter notifications happen only while anr
 * equals the restore constant.
 */
package widgets;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Vector;

public final class LuaRecyclerSegUI extends LuaWidget implements RecyclerSegView.Listener, SegmentApi {
    /**
     * Key cleared to null by clearAllData whenever existing sections are discarded.
     */
    private static String FIELD_PREV_SCROLL_POSITION = "prevScrollPosition";
    /**
     * Lua table keys: K_SECTIONS and FIELD_ROWS name the index list in animateRows arguments, and
     * K_SEC_INDEX and K_ROW_INDEX name the fields of each section/row index table.
     */
    private static String K_SECTIONS;
    private static String FIELD_ROWS;
    private static String FIELD_WIDGET_IDS;
    private static String FIELD_WIDGET_ID;
    private static String FIELD_DATA;
    private static String K_SEC_INDEX;
    private static String K_ROW_INDEX;
    private static String FIELD_SELECTED_INDICES;
    private static String FIELD_WIDGET_DATA_MAP;

    static {
        K_SECTIONS = "context";
        FIELD_ROWS = "rows";
        FIELD_WIDGET_IDS = "widgets";
        FIELD_WIDGET_ID = "widgetID";
        FIELD_DATA = "data";
        K_SEC_INDEX = "sectionIndex";
        K_ROW_INDEX = "rowIndex";
        FIELD_SELECTED_INDICES = "selectedrowindices";
        FIELD_WIDGET_DATA_MAP = "widgetdatamap";
        // Camel-case property names replace the lower-case ones in this mode.
        if (KonyMain.usesCamelCaseApi()) {
            FIELD_SELECTED_INDICES = "selectedRowIndices";
            FIELD_WIDGET_DATA_MAP = "widgetDataMap";
        }
    }
    RecyclerSegView recyclerView;
    SectionedList dataModel;
    /**
     * Items placed before the data rows; clearAllData uses their count as the first adapter
     * position of the data range.
     */
    Vector<ListItem> leadingItems;
    private Vector<ListItem> trailingItems;
    /**
     * Together with an empty sections vector, a zero value marks the segment as empty, which
     * switches the section APIs to editing the stored data table.
     */
    private int dataCount;
    /**
     * Selects which table of a ListItem and its holder receives row data in setRowData: 0 for
     * dataTable, 1 for headerTable, 2 for extraTable.
     */
    private int dataMode;
    /**
     * Widgets attached to this segment. Per-row and per-header templates are removed from this
     * list when their row or section is removed, but the shared templates are not.
     */
    private ArrayList<LuaWidget> childWidgets;
    SegmentAdapter adapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * When set, adapter position 0 is a header view that getFirstVisibleRow skips.
     */
    boolean hasHeaderView;
    /**
     * When set, the last adapter position is a footer view that getLastVisibleRow skips.
     */
    boolean hasFooterView;
    private LinkedHashSet<String> rowKeys;
    private Vector<ItemSection> sections;
    /**
     * Shared template objects; removal code compares item templates against them by identity so
     * the shared ones are never detached.
     */
    private com.solvavo.api.ui.kh sectionHeaderTemplate;
    private com.solvavo.api.ui.kh rowTemplate;
    /**
     * animateRows only animates when this is non-null after updateRowAnimator(null, null) has run.
     */
    private RowAnimator rowAnimator;
    /**
     * Must be non-null with a non-empty map before rows or sections can be added; otherwise a
     * LuaError with code 9999 is thrown.
     */
    private LuaTable widgetDataMap;


    /**
     * Returns the bound view holder for a section/row pair, or null when the pair has no flat
     * index or the item has no view. A holder whose adapter position no longer equals the flat
     * index belongs to a recycled view now showing another item, so it is rejected rather than
     * returned.
     */
    private RecyclerBaseAdapter.ItemHolder findHolder(int i, int i2) {
        RecyclerBaseAdapter.ItemHolder holder = null;
        int flatIndex = this.dataModel.getFlatIndex(i, i2);
        if (flatIndex < 0) {
            return null;
        }
        ListItem item = this.dataModel.getItem(flatIndex);
        if (item != null && item.itemView != null) {
            holder = (RecyclerBaseAdapter.ItemHolder) item.itemView.getTag();
            if (holder.getAdapterPosition() != flatIndex) {
                return null;
            }
        }
        return holder;
    }


    /**
     * Gathers whole-row holders for every index table in the list, skipping entries that are not
     * tables and entries with no section index. A missing row index is passed as -1, the same row
     * value that removeSectionAt gives getFlatIndex for a section's own position. Duplicates are
     * skipped, and only rows whose widget is a FlexWidget with a bound view are kept.
     */
    private void collectHolders(LuaTable luaTable, Vector<Object> vector) {
        int size = luaTable.list.size();
        for (int i = 0; i < size; i++) {
            Object next = luaTable.list.get(i);
            if (next instanceof LuaTable) {
                LuaTable luaTable2 = (LuaTable) next;
                Object sectionValue = ValueUtils.valueOfType(luaTable2.getTable(K_SEC_INDEX), 1);
                // valueOfType returns null when the value does not match, so a missing or
                // non-numeric index becomes -1.
                int intValue = sectionValue != null ? ((Double) sectionValue).intValue() : -1;
                Object rowValue = ValueUtils.valueOfType(luaTable2.getTable(K_ROW_INDEX), 1);
                int intValue2 = rowValue != null ? ((Double) rowValue).intValue() : -1;
                if (intValue != -1) {
                    RecyclerBaseAdapter.ItemHolder findHolder = findHolder(intValue, intValue2);
                    if (findHolder != null && !vector.contains(findHolder)) {
                        if (findHolder.rowWidget instanceof FlexWidget && findHolder.itemView != null) {
                            vector.add(findHolder);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gathers individual widgets for rows addressed by both a section and a row index. For each id
     * in luaTable2, an id equal to the row widget's own id, ignoring case, adds the row widget
     * itself; any other id is looked up as a child and kept only when the row has a view and the
     * child or its parent is flex. Unlike collectHolders, this method does not skip duplicates.
     */
    private void collectWidgets(LuaTable luaTable, LuaTable luaTable2, Vector<Object> vector) {
        int size = luaTable.list.size();
        for (int i = 0; i < size; i++) {
            Object next = luaTable.list.get(i);
            if (next instanceof LuaTable) {
                LuaTable luaTable3 = (LuaTable) next;
                Object sectionValue = ValueUtils.valueOfType(luaTable3.getTable(K_SEC_INDEX), 1);
                int intValue = sectionValue != null ? ((Double) sectionValue).intValue() : -1;
                Object rowValue = ValueUtils.valueOfType(luaTable3.getTable(K_ROW_INDEX), 1);
                int intValue2 = rowValue != null ? ((Double) rowValue).intValue() : -1;
                if (intValue != -1 && intValue2 != -1) {
                    RecyclerBaseAdapter.ItemHolder findHolder = findHolder(intValue, intValue2);
                    if (findHolder != null) {
                        int size2 = luaTable2.list.size();
                        for (int i2 = 0; i2 < size2; i2++) {
                            Object widgetId = ValueUtils.valueOfType(luaTable2.list.get(i2), 2);
                            if (widgetId != null) {
                                String obj = findHolder.rowWidget.getTable("id").toString();
                                String str = (String) widgetId;
                                if (obj.equalsIgnoreCase(str)) {
                                    vector.add(findHolder.rowWidget);
                                } else {
                                    LuaWidget childWidget = findHolder.rowWidget.getChildWidget(str);
                                    if (childWidget != null && findHolder.itemView != null && (childWidget.isParentTypeFlex() || (childWidget instanceof FlexWidget))) {
                                        vector.add(childWidget);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * objArr[1] must be the argument table. Its rows entry names the targets, with sections used
     * as a fallback. An empty target list returns without doing anything; otherwise targets are
     * reduced to holders or widgets and animated with the whole argument table.
     */
    @Override
    public final void animateRows(Object[] objArr) {
        if (objArr[1] == null || !(objArr[1] instanceof LuaTable)) {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }
        LuaTable luaTable = (LuaTable) objArr[1];
        Object tableValue = luaTable.getTable(FIELD_ROWS);
        // Reached with rows absent; sections is then read instead, and the call fails if that is
        // also absent or not a table.
        if (tableValue == LuaNil.nil && ((tableValue = luaTable.getTable(K_SECTIONS)) == LuaNil.nil || !(tableValue instanceof LuaTable))) {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        } else if (!(tableValue instanceof LuaTable)) {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        } else {
            LuaTable luaTable2 = (LuaTable) tableValue;
            if (luaTable2.list.size() > 0) {
                Vector<Object> vector = new Vector<>();
                Object tableValue2 = luaTable.getTable(FIELD_WIDGET_IDS);
                if (tableValue2 != LuaNil.nil) {
                    if (!(tableValue2 instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                    }
                    LuaTable luaTable3 = (LuaTable) tableValue2;
                    // A non-empty widgetIds list animates only the named widgets; an empty list
                    // falls back to animating whole rows.
                    if (luaTable3.list.size() > 0) {
                        collectWidgets(luaTable2, luaTable3, vector);
                    } else {
                        collectHolders(luaTable2, vector);
                    }
                } else {
                    Object tableValue3 = luaTable.getTable(FIELD_WIDGET_ID);
                    if (tableValue3 != LuaNil.nil) {
                        Object widgetId = ValueUtils.valueOfType(tableValue3, 2);
                        if (widgetId == null) {
                            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                        }
                        // A single widgetId string is wrapped in a one-element table so it follows
                        // the same path as a widgetIds list.
                        LuaTable luaTable4 = new LuaTable();
                        luaTable4.add((String) widgetId);
                        collectWidgets(luaTable2, luaTable4, vector);
                    } else {
                        collectHolders(luaTable2, vector);
                    }
                }
                // The row animator is refreshed and animation started only when at least one
                // target resolved to a live holder or widget.
                if (vector.size() > 0) {
                    updateRowAnimator(null, null);
                    if (this.rowAnimator != null) {
                        RowAnimator.animate(vector, luaTable);
                    }
                }
            }
        }
    }

    @Override
    public final void addDataAt(LuaTable luaTable, int i) {
        // Inserts rows at an absolute flat index. Any entry in the table's array part is treated
        // as section data and rejected.
        KonyApplication.C().b(0, "LuaRecyclerSegUI", "Enter addAt()");
        if (luaTable.list.size() > 0) {
            throw new LuaError("While calling addDataAt() on segmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "', the data parameter should contain only rows & no section information", 9999);
        }
        if (this.widgetDataMap == null || this.widgetDataMap.map.size() == 0) {
            throw new LuaError(FIELD_WIDGET_DATA_MAP + " is not set for the Segment widget " + toString(), 9999);
        }
        // A negative converted index is reported and the call ends without inserting.
        int index = ValueUtils.toIndex(i, 0);
        if (index < 0) {
            KonyApplication.C().b(2, "LuaRecyclerSegUI", "Invalid index to add data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        collectTemplateIds();
        // With no rows and no sections an absolute index cannot be mapped, so the branch below the
        // if only reports it and returns.
        if (this.dataCount != 0 || this.sections.size() != 0) {
            // Rows exist but no section holds them, so a single section is created with headers
            // disabled, letting flat indices map straight onto its rows.
            if (this.sections.size() == 0) {
                ItemSection section2 = new ItemSection();
                section2.items = new Vector<>();
                this.sections.add(section2);
                this.dataModel.headersEnabled = false;
            }
            int[] indices = this.dataModel.toSectionPosition(index);
            int section;
            int row;
            if (indices != null) {
                section = indices[0];
                row = indices[1];
            } else {
                // An index that cannot be mapped appends at the end of the last section; for
                // example, if the last section is 2 and holds 3 rows, the data goes to section 2,
                // row 3.
                section = this.sections.size() - 1;
                row = this.sections.get(section).items.size();
            }
            insertItems(luaTable, row, section, null);
            return;
        }
        KonyApplication.C().b(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using addDataAt(data, rowIndex, sectionIndex)");
    }

    /**
     * Replaces row data at an absolute flat index. Unlike addDataAt there is no append fallback:
     * an index that cannot be mapped is reported and ignored.
     */
    @Override
    public final void setDataAt(LuaTable luaTable, int i) {
        KonyApplication.C().b(0, "LuaRecyclerSegUI", "Enter setDataAt()");
        if (this.dataCount != 0 || this.sections.size() != 0) {
            int index = ValueUtils.toIndex(i, 0);
            if (index < 0) {
                KonyApplication.C().b(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            collectTemplateIds();
            int[] sectionPosition = this.dataModel.toSectionPosition(index);
            if (sectionPosition != null) {
                updateItems(luaTable, sectionPosition[1], sectionPosition[0], null);
                return;
            }
            KonyApplication.C().b(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        KonyApplication.C().b(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using setDataAt(data, rowIndex, sectionIndex)");
    }

    /**
     * Removes the row at an absolute flat index by converting it to a section/row pair and calling
     * removeRow. Empty segments and indices that cannot be mapped only produce a message.
     */
    @Override
    public final void removeAt(int i) {
        KonyApplication.C().b(0, "LuaRecyclerSegUI", "Enter removeAt()");
        if (this.dataCount != 0 || this.sections.size() != 0) {
            int index = ValueUtils.toIndex(i, 0);
            if (index < 0) {
                KonyApplication.C().b(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            int[] sectionPosition = this.dataModel.toSectionPosition(index);
            if (sectionPosition != null) {
                removeRow(sectionPosition[1], sectionPosition[0], null);
            } else {
                KonyApplication.C().b(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            }
        } else {
            KonyApplication.C().b(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using removeAt(rowIndex, sectionIndex)");
        }
    }

    /**
     * Stores Lua data on a row item and, when its view is bound, on the view's holder too. Only
     * FlexWidget templates with non-null data are handled. After storing, the row animator is
     * refreshed for the holder, or with nulls when no view is bound.
     */
    private void setRowData(ListItem listItem, LuaTable luaTable) {
        if (!(listItem.widgetTemplate instanceof FlexWidget) || luaTable == null) {
            return;
        }
        RecyclerBaseAdapter.ItemHolder holder = listItem.itemView != null ? (RecyclerBaseAdapter.ItemHolder) listItem.itemView.getTag() : null;
        // The data mode decides which of the item's tables receives the data
        if (this.dataMode == 0) {
            listItem.dataKind = 0;
            listItem.dataTable = luaTable;
            if (holder != null) {
                holder.dataTable = listItem.dataTable;
            }
        } else if (this.dataMode == 1) {
            listItem.dataKind = 1;
            listItem.headerTable = luaTable;
            if (holder != null) {
                holder.headerTable = listItem.headerTable;
                // In header mode the holder's section/row index table is built once from its
                // current adapter position and then reused.
                if (holder.indexTable == null) {
                    LuaTable luaTable2 = new LuaTable();
                    int adapterPosition = holder.getAdapterPosition();
                    int[] indices = this.dataModel.toSectionIndices(adapterPosition);
                    if (indices != null && indices.length > 0) {
                        luaTable2.setTable(K_SEC_INDEX, new Double(indices[0]));
                        luaTable2.setTable(K_ROW_INDEX, new Double(indices[1]));
                        holder.indexTable = luaTable2;
                    }
                }
            }
        } else if (this.dataMode == 2) {
            listItem.dataKind = 2;
            listItem.extraTable = luaTable;
            if (holder != null) {
                holder.extraTable = listItem.extraTable;
            }
        }
        if (luaTable != null && listItem != null) {
            if (holder == null) {
                updateRowAnimator(null, null);
            } else {
                updateRowAnimator(holder, listItem);
            }
        }
    }

    /**
     * Acts only while anr equals the restore constant. Any focused descendant of the list loses
     * focus while descendant focusability is switched to one value, then focusability is set to
     * another value once the activity's ai() has run.
     */
    private void clearFocusIfRestoring() {
        if (anr == KONY_WIDGET_RESTORE) {
            View findFocus = this.recyclerView.findFocus();
            if (findFocus != null) {
                this.recyclerView.setDescendantFocusability(393216);
                findFocus.clearFocus();
                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().ai();
                }
                this.recyclerView.setDescendantFocusability(262144);
            }
        }
    }

    /**
     * Clears every section, handing obj (null or a LuaTable) to setSectionData for each one. A
     * non-table argument throws before anything changes.
     */
    private void clearAllData(Object obj) {
        LuaTable luaTable;
        if (obj != null) {
            if (obj instanceof LuaTable) {
                luaTable = (LuaTable) obj;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        } else {
            luaTable = null;
        }
        clearFocusIfRestoring();
        this.rowKeys.clear();
        int updateItemCount;
        // With no sections there are no adapter rows to report, so only the stored data table is
        // cleared and the removal count stays 0.
        if (this.sections == null || this.sections.isEmpty()) {
            super.setTable(FIELD_DATA, LuaNil.nil);
            updateItemCount = 0;
        } else {
            // The item count is read before sections are cleared, so it still covers the rows
            // about to be removed.
            updateItemCount = this.dataModel.updateItemCount();
            int sectionCount = this.sections.size();
            for (int i = 0; i < sectionCount; i++) {
                setSectionData(this.sections.get(i), luaTable);
            }
            this.sections.clear();
            // Selection is reset because none of the previously selected sections or rows remain.
            this.dataModel.selectedItem = null;
            this.dataModel.selectedSection = -1;
            this.dataModel.selectedRow = -1;
            super.setTable(FIELD_SELECTED_INDICES, LuaNil.nil);
            super.setTable(FIELD_PREV_SCROLL_POSITION, null);
        }
        this.dataModel.headersEnabled = false;
        int size = this.leadingItems != null ? this.leadingItems.size() : 0;
        int size2 = (this.trailingItems != null ? this.trailingItems.size() : 0) + size;
        // Only the data rows between the leading and trailing items are removed
        if (anr == KONY_WIDGET_RESTORE && updateItemCount - size2 > 0) {
            // For example, with 2 leading items, 1 trailing item and a count of 13, rows 2 through
            // 11 are reported removed: notifyRowsRemoved(2, 10).
            this.adapter.notifyRowsRemoved(size, updateItemCount - size2);
        }
    }

    /**
     * Removes row i from section i2 and returns its former flat index, or -1 when the row does not
     * exist. The flat index is computed before removal, while it still refers to this row. When z
     * is true, the selection is adjusted for the removal.
     */
    private int removeRowAt(int i, int i2, LuaTable luaTable, boolean z) {
        int i3;
        Vector<ItemWrapper> vector = this.sections.get(i2).items;
        if (i >= vector.size()) {
            KonyApplication.C().b(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + i + " in  section " + i2 + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return -1;
        }
        ListItem listItem = vector.get(i).item;
        // A per-row template that differs from the shared rowTemplate belongs to this row alone,
        // so it is detached and dropped from childWidgets.
        if (!(listItem.widgetTemplate == null || listItem.widgetTemplate == this.rowTemplate)) {
            ValueUtils.detachWidget(this, listItem.widgetTemplate);
            if (this.childWidgets != null) {
                this.childWidgets.remove(listItem.widgetTemplate);
            }
        }
        setRowData(vector.get(i).item, luaTable);
        int flatIndex = this.dataModel.getFlatIndex(i2, i);
        if (anr == KONY_WIDGET_RESTORE) {
            int findFirstVisibleItemPosition = ((LinearLayoutManager) this.mLayoutManager).findFirstVisibleItemPosition();
            int findLastVisibleItemPosition = ((LinearLayoutManager) this.mLayoutManager).findLastVisibleItemPosition();
            // Focus is cleared only for rows currently on screen, since only those have views that
            // may hold focus.
            if (flatIndex >= findFirstVisibleItemPosition && flatIndex <= findLastVisibleItemPosition) {
                ViewGroup view;
                if (listItem.itemView instanceof FlexContainer) {
                    view = (FlexContainer) listItem.itemView;
                } else {
                    view = (com.solvavo.api.ui.am) listItem.itemView;
                }
                View findFocus = view.findFocus();
                if (findFocus instanceof com.solvavo.api.ui.aa
                        && ((com.solvavo.api.ui.aa) findFocus).fZ().intern() == "KonyTextView2.KonyEditText") {
                    // The focus-change listener is detached while focus is cleared and then
                    // restored, so clearing focus on a removed row does not trigger it.
                    com.solvavo.api.ui.hi.c focusHandler = (com.solvavo.api.ui.hi.c) findFocus;
                    View.OnFocusChangeListener onFocusChangeListener = focusHandler.getOnFocusChangeListener();
                    view.setDescendantFocusability(393216);
                    focusHandler.setOnFocusChangeListener(null);
                    focusHandler.clearFocus();
                    focusHandler.setOnFocusChangeListener(onFocusChangeListener);
                    view.setDescendantFocusability(262144);
                } else if (findFocus != null) {
                    view.setDescendantFocusability(393216);
                    findFocus.clearFocus();
                    view.setDescendantFocusability(262144);
                }
            }
        }
        Object remove = vector.remove(i);
        if (remove != null) {
            if (this.dataModel.selectedItem == remove) {
                this.dataModel.selectedItem = null;
            }
            i3 = flatIndex;
        } else {
            i3 = -1;
        }
        // Selection after the removed row shifts up: with selectedRow 5, removing row 2 makes it
        // 4, while removing row 5 clears both the selected row and the selected section.
        if (z && i3 != -1 && this.dataModel.selectedSection == i2) {
            if (this.dataModel.selectedRow == i) {
                this.dataModel.selectedRow = -1;
                this.dataModel.selectedSection = -1;
            } else if (this.dataModel.selectedRow > i) {
                this.dataModel.selectedRow--;
            }
        }
        return i3;
    }

    /**
     * Inserts the sections in luaTable.list before section index i; a negative index only produces
     * a message. When z is true, a selected section at or after i is shifted by the number of
     * sections inserted.
     */
    private void addSectionsAt(LuaTable luaTable, int i, Object obj, boolean z) {
        LuaTable luaTable2 = null;
        if (i < 0) {
            KonyApplication.C().b(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + i + " to add section at");
            return;
        }
        if (this.widgetDataMap == null || this.widgetDataMap.map.size() == 0) {
            throw new LuaError(FIELD_WIDGET_DATA_MAP + " is not set for the Segment widget " + toString(), 9999);
        } else if (this.dataCount == 0 && this.sections.size() == 0) {
            KonyApplication.C().b(2, "LuaRecyclerSegUI", "Segment is empty");
            Object tableInternal = super.getTable(FIELD_DATA);
            if (tableInternal != LuaNil.nil) {
                luaTable2 = (LuaTable) tableInternal;
            } else {
                luaTable2 = new LuaTable();
            }
            Vector vector = luaTable2.list;
            Vector vector2 = luaTable.list;
            if (vector2.size() != 0) {
                // A stored list that is not empty can be extended only when both it and the new
                // list pass hasDataFrom(..., 0); otherwise the mix is rejected.
                if (vector.size() != 0 && (!hasDataFrom(vector, 0) || !hasDataFrom(vector2, 0))) {
                    throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections", 9999);
                } else if (vector.size() <= i) {
                    vector.addAll(vector2);
                } else {
                    vector.addAll(i, vector2);
                }
                super.setTable(FIELD_DATA, luaTable2);
            }
        } else if (this.dataModel.headersEnabled || this.sections.size() <= 0) {
            LuaTable luaTable3 = null;
            if (obj != null) {
                if (obj instanceof LuaTable) {
                    luaTable3 = (LuaTable) obj;
                } else {
                    throw new LuaError("Invalid type of arguments to Segment addSectionAt() method", 11001);
                }
            }
            collectTemplateIds();
            this.dataModel.headersEnabled = true;
            // childWidgets sizes before and after populateSections bound the widgets it appended;
            // for example, growth from 4 to 6 attaches entries 4 and 5 only.
            int size = this.childWidgets != null ? this.childWidgets.size() : 0;
            populateSections(luaTable.list, i, luaTable3);
            int size2 = this.childWidgets != null ? this.childWidgets.size() : 0;
            if (size != size2 && this.childWidgets != null && !this.childWidgets.isEmpty()) {
                ValueUtils.attachWidgets(this, new ArrayList<LuaWidget>(this.childWidgets.subList(size, this.childWidgets.size())));
            }
            if (z && this.dataModel.selectedSection >= i) {
                // For example, with section 3 selected, inserting 2 sections at index 1 moves the
                // selection to section 5.
                this.dataModel.selectedSection = this.dataModel.selectedSection + luaTable.list.size();
            }
        } else {
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections", 9999);
        }
    }

    /**
     * Removes section i. When z is true, the selection is adjusted before anything else, including
     * in the empty-segment path. An index out of range is ignored without a message.
     */
    private void removeSectionAt(int i, Object obj, boolean z) {
        if (z) {
            if (this.dataModel.selectedSection == i) {
                this.dataModel.selectedSection = -1;
                this.dataModel.selectedRow = -1;
            } else if (this.dataModel.selectedSection > i) {
                this.dataModel.selectedSection--;
            }
        }
        if (this.dataCount != 0 || this.sections.size() != 0) {
            LuaTable luaTable = null;
            if (i >= 0) {
                Vector<ItemSection> vector = this.sections;
                if (i < vector.size()) {
                    if (obj != null) {
                        if (obj instanceof LuaTable) {
                            luaTable = (LuaTable) obj;
                        } else {
                            throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                        }
                    }
                    clearFocusIfRestoring();
                    // A row of -1 gives the flat position of the section itself, taken before
                    // removal; that position and the section's rows are the range reported as
                    // removed.
                    int flatIndex = this.dataModel.getFlatIndex(i, -1);
                    ItemSection section2 = this.sections.get(i);
                    setSectionData(section2, luaTable);
                    com.solvavo.api.ui.kh headerTemplate = section2.header.widgetTemplate;
                    ArrayList<LuaWidget> arrayList = null;
                    // The shared header template is never detached; only a header template owned
                    // by this section is.
                    if (headerTemplate == null || headerTemplate == this.sectionHeaderTemplate) {
                        headerTemplate = null;
                    }
                    if (headerTemplate != null) {
                        arrayList = new ArrayList<>();
                        arrayList.add(headerTemplate);
                        if (this.childWidgets != null) {
                            this.childWidgets.remove(headerTemplate);
                        }
                    }
                    if (arrayList != null) {
                        ValueUtils.detachWidgets(this, arrayList);
                    }
                    // In defaultMode 1 a selected item inside the removed section would be left
                    // dangling, so it is cleared.
                    if (this.dataModel.defaultMode == 1 && SectionedList.indexOfInSection(section2.items, this.dataModel.selectedItem) != -1) {
                        this.dataModel.selectedItem = null;
                    }
                    this.sections.remove(i);
                    if (anr == KONY_WIDGET_RESTORE) {
                        // The count is the section's rows plus one for the section's own position.
                        this.adapter.notifyRowsRemoved(flatIndex, section2.items.size() + 1);
                    }
                    return;
                }
            }
        } else {
            KonyApplication.C().b(2, "LuaRecyclerSegUI", "Segment is empty");
            // With an empty segment the section entry is removed from the stored data table, only
            // when it passes hasDataFrom and i is within its size.
            Object tableInternal = super.getTable(FIELD_DATA);
            if (tableInternal != LuaNil.nil) {
                LuaTable luaTable2 = (LuaTable) tableInternal;
                Vector vector2 = luaTable2.list;
                if (hasDataFrom(vector2, 0) && luaTable2.size() > i) {
                    vector2.remove(i);
                    super.setTable(FIELD_DATA, luaTable2);
                }
            }
        }
    }

    /**
     * Returns the section index, plus the row index unless it is -1, for the first visible adapter
     * position. Returns null when anr equals the backup constant, when no layout manager is set,
     * or when nothing is visible.
     */
    @Override
    public final LuaTable getFirstVisibleRow() {
        int[] iArr;
        if (anr == KONY_WIDGET_BACKUP) {
            return null;
        }
        LuaTable luaTable = null;
        if (this.mLayoutManager != null) {
            int findFirstVisibleItemPosition = ((LinearLayoutManager) this.mLayoutManager).findFirstVisibleItemPosition();
            // Position 0 holds the header view when hasHeaderView is set, so the next position is
            // reported instead.
            if (this.hasHeaderView && findFirstVisibleItemPosition == 0) {
                findFirstVisibleItemPosition++;
            }
            if (findFirstVisibleItemPosition != -1) {
                iArr = this.dataModel.toSectionIndices(findFirstVisibleItemPosition);
            } else {
                iArr = null;
            }
            if (iArr != null) {
                luaTable = new LuaTable(2, 0);
                luaTable.setTable(K_SEC_INDEX, ValueUtils.toLuaNumber(iArr[0]));
                if (iArr[1] != -1) {
                    luaTable.setTable(K_ROW_INDEX, ValueUtils.toLuaNumber(iArr[1]));
                }
            }
        }
        return luaTable;
    }

    /**
     * Mirrors getFirstVisibleRow for the last visible position, stepping back one when that
     * position is the footer view.
     */
    @Override
    public final LuaTable getLastVisibleRow() {
        int[] iArr;
        if (anr == KONY_WIDGET_BACKUP) {
            return null;
        }
        LuaTable luaTable = null;
        if (this.mLayoutManager != null) {
            int findLastVisibleItemPosition = ((LinearLayoutManager) this.mLayoutManager).findLastVisibleItemPosition();
            if (this.hasFooterView && findLastVisibleItemPosition == ((LinearLayoutManager) this.mLayoutManager).getItemCount() - 1) {
                findLastVisibleItemPosition--;
            }
            if (findLastVisibleItemPosition != -1) {
                iArr = this.dataModel.toSectionIndices(findLastVisibleItemPosition);
            } else {
                iArr = null;
            }
            if (iArr != null) {
                luaTable = new LuaTable(2, 0);
                luaTable.setTable(K_SEC_INDEX, ValueUtils.toLuaNumber(iArr[0]));
                if (iArr[1] != -1) {
                    luaTable.setTable(K_ROW_INDEX, ValueUtils.toLuaNumber(iArr[1]));
                }
            }
        }
        return luaTable;
    }
}
