/*
 * Implements the data-editing side of a sectioned list widget for Lua scripts: removing a row,
 * removing a section, replacing a row, replacing a section, resetting section data and removing a
 * range of rows, plus a row-click callback. Every mutator first checks rowData. When it is set,
 * the edit goes to the sectionData table and the insertedRows index list, and buildVisibleSections
 * rebuilds the view only when that list changed. When it is not set, the mutator sets bindMode and
 * works on the sections vector, or, while nothing is shown yet, edits the table stored under
 * keySections and writes it back.
 */
package app.layout;

import runtime.ValueUtils;
import android.view.HapticFeedbackConstants;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.List;
import java.util.Vector;

/**
 * Each public method below branches on rowData, so the rowData fields and the sections vector are
 * two separate stores, and only one of them is used by a given call.
 */
public final class EventNames extends LuaWidget implements RecyclerSegView.ActionListener, DataSource {
    /**
     * Key into the widget's own table that holds the raw segment data; the empty-segment paths
     * read it, edit it and store it back under the same key.
     */
    private static String keySections;
    /**
     * Only used to build the error text when dataTable is missing or empty in updateItems.
     */
    private static String requiredPropertyName;
    /**
     * Holds the selected section and row written by the click callback, and the headersEnabled
     * flag checked in updateSection.
     */
    SectionedList dataModel;
    /**
     * Only a value of 0, together with an empty sections vector, sends a mutator down the path
     * that edits the stored keySections table.
     */
    private int dataMode;
    /**
     * A non-null value selects the first branch in every mutator, where sectionData and
     * insertedRows are edited instead of sections.
     */
    private LuaTable rowData;
    /**
     * Either a list of sections, each holding its rows at element 1, or a flat list of rows,
     * depending on what hasDataFrom reports.
     */
    private LuaTable sectionData;
    private LuaTable rowIndex;
    private LuaTable sectionIndex;
    /**
     * Removal paths set this to 1 and data-setting paths set it to 2 before they touch sections.
     */
    private int bindMode;
    SegmentAdapter adapter;
    /**
     * Section objects whose items vectors hold the rows; its size is the bound for every section
     * index on the non-rowData path.
     */
    private Vector<Section2> sections;
    /**
     * Both numbers are stored as Double, which is why every reader casts to Double and then calls
     * intValue.
     */
    private LuaTable insertedRows; // Table format {sectionIndex, rowIndex}

    /**
     * updateItems throws a LuaError when this is null or its map is empty, once the segment
     * already shows sections.
     */
    private LuaTable dataTable;


    /**
     * Callback run on a row click: it records the selection on the owner's model and then forwards
     * the click to the Lua handler stored under onRowClickKey, if one exists.
     */
    final class RowClickFunction extends Function {

        private EventNames owner;

        RowClickFunction() {
            super();
            owner = EventNames.this;
        }

        @Override
        public final Object[] execute(final Object[] array) throws Exception {
            // Elements 1 and 2 must be Integers holding the section and row; any other type ends
            // in a ClassCastException before anything is changed.
            final int intValue = (Integer) array[1];
            final int intValue2 = (Integer) array[2];

            ((Boolean) array[3]).booleanValue();

            // The selection is stored before the handler lookup, so it is recorded even when no
            // Lua handler is set.
            owner.dataModel.selectedSection = intValue;
            owner.dataModel.selectedRow = intValue2;
            final Object table = EventNames.super.getTable(EventNames.onRowClickKey);

            // With no handler (nil) the click ends here: no haptic feedback, no event report, no
            // call.
            if (table != LuaNil.nil) {
                if (owner.enableHapticFeedback) {
                    if (((EventNames) owner).widgetView != null) {
                        ((EventNames) owner).widgetView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    }
                }
                // The indices are converted in place, so the handler receives the same array with
                // elements 1 and 2 replaced by their Lua-index form.
                array[1] = ValueUtils.toLuaIndex(intValue);
                array[2] = ValueUtils.toLuaIndex(intValue2);
                owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) table).execute(array);
            }
            // The result is always null, whatever the handler returns.
            return null;
        }
    }

    /**
     * Despite its name, removes the row at index n of section n2, either from the bound data or
     * from the displayed sections.
     */
    @Override
    public final void insertItem(final int n, final int n2, final Object o) {
        // Bound-data path: the row is removed from sectionData and removeRow updates the rest;
        // section and row must both exist or the call only logs.
        if (rowData != null) {
            // A negative result from toIndex is the only thing treated as invalid here; the upper
            // bound is checked later against the actual lists.
            final int s = ValueUtils.toIndex(n, 0);
            if (s < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + s + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            final int s2 = ValueUtils.toIndex(n2, 0);
            if (s2 < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(s2).append(" to remove row at: ").append(s).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            // Sectioned data: entry s2 is a section whose element 1 holds its rows. Flat data:
            // only section 0 is valid, and the row index points straight into sectionData.
            if (this.hasDataFrom(this.sectionData.list, 0)) {
                if (this.sectionData.list.size() <= s2) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(s2).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }
                final Vector list = ((LuaTable) ((LuaTable) this.sectionData.list.get(s2)).list.get(1)).list;
                if (list.size() <= s) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid index to remove row at: ").append(s).append(" in  section ").append(s2).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }
                // The row leaves the data list first and removeRow runs afterwards with the
                // section index first, then the row index.
                list.remove(s);
                this.removeRow(s2, s);
            } else if (s2 == 0) {
                if (this.sectionData.list.size() <= s) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid index to remove row at: ").append(s).append(" in  section ").append(s2).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }
                this.sectionData.list.remove(s);
                this.removeSection(s);
            } else {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(s2).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
            }
        } else {
            // Display path: rows are removed from sections, or from the stored table while the
            // segment is still empty.
            this.bindMode = 1;
            final int s3 = ValueUtils.toIndex(n, 0);
            if (s3 < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder("Invalid index to remove row at: ").append(s3).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            final int s4 = ValueUtils.toIndex(n2, 0);
            if (s4 < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(s4).append(" to remove row at: ").append(s3).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            // The loop never repeats: break emptySegment jumps past the block to the display-side
            // removal, and the plain break further down jumps to the invalid-section log after the
            // loop.
            while (true) {
                emptySegment:
                {
                    // The stored-table path runs only when dataMode is 0 and no section is shown
                    // yet.
                    if (this.dataMode != 0) {
                        break emptySegment;
                    }
                    if (this.sections.size() != 0) {
                        break emptySegment;
                    }
                    // Nothing is shown yet, so the stored data table is edited directly
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
                    // With no stored data the call ends silently.
                    final Object table = super.getTable(keySections);
                    if (table == LuaNil.nil) {
                        return;
                    }
                    final LuaTable list2 = (LuaTable) table;
                    final Vector list3 = list2.list;
                    if (this.hasDataFrom(list3, 0)) {
                        if (list3.size() <= s4) {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(s4).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                            return;
                        }
                        final Vector list4 = ((LuaTable) ((LuaTable) list3.get(s4)).list.get(1)).list;
                        if (list4.size() <= s3) {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid index to remove row at: ").append(s3).append(" in  section ").append(s4).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                            return;
                        }
                        list4.remove(s3);
                        // The edited table is stored back under keySections so the removal is kept
                        // for the next time data is bound.
                        super.setTable(keySections, list2);
                        return;
                    } else {
                        if (s4 != 0) {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(s4).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                            return;
                        }
                        if (list3.size() <= s3) {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid index to remove row at: ").append(s3).append(" in  section ").append(s4).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                            return;
                        }
                        list3.remove(s3);
                        super.setTable(keySections, list2);
                        return;
                    }
                }
                // The optional extra argument must be a LuaTable or null; anything else throws
                // error 11001.
                LuaTable addAllItem = null;
                if (o != null) {
                    if (!(o instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }
                    addAllItem = (LuaTable)o;
                }
                // A section index at or past the shown sections breaks out of the loop to the
                // invalid-section log.
                if (s4 >= this.sections.size()) {
                    break;
                }
                // removeRowAt returns a position, negative when nothing was removed; the adapter
                // is notified of a single removal only for a non-negative position and when widgetState
                // equals KONY_WIDGET_RESTORE.
                final int removeRowAt = this.removeRowAt(s3, s4, addAllItem, true);
                if (widgetState == KONY_WIDGET_RESTORE && removeRowAt >= 0) {
                    this.adapter.notifyRowsRemoved(removeRowAt, 1);
                    return;
                }
                return;
            }
            // Reached only through the break taken for an out-of-range section index.
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder("Invalid section index ").append(s4).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
        }
    }

    /**
     * Replaces all section data. On the bound-data path the old items are cleared first, then the
     * new data is set, then rowIndex and sectionIndex are merged back in; the clear has to come
     * first so nothing old remains.
     */
    @Override
    public final void setSectionData(LuaTable luaTable, Object o) {
        if (this.rowData != null) {
            this.clearAll();
            this.setSegmentData(luaTable, o);
            this.mergeItems(this.rowIndex, this.sectionIndex);
        } else {
            this.bindMode = 2;
            this.setSegmentData(luaTable, o);
        }
    }

    /**
     * Removes section n. On the bound-data path this happens only when the data is sectioned and n
     * is in range; otherwise the call does nothing.
     */
    @Override
    public final void setItem(final int n, final Object o) {
        if (this.rowData != null) {
            if (this.sectionData.size() > n && this.hasDataFrom(this.sectionData.list, 0)) {
                this.sectionData.list.remove(n);

                final Vector vector = new Vector<>();
                final int size = this.insertedRows.list.size();
                // The string form is kept so any change to insertedRows can be detected after both
                // passes.
                final String string = this.insertedRows.toString();

                // Collects every entry that points into the removed section; they are dropped
                // together after the loop so the indices stay valid during it.
                for (int i = 0; i < size; ++i) {
                    final LuaTable luaTable = (LuaTable) this.insertedRows.list.elementAt(i);
                    if (((Double) luaTable.list.elementAt(0)).intValue() == n) {
                        vector.add(luaTable);
                    }
                }

                if (vector.size() > 0) {
                    this.insertedRows.list.removeAll(vector);
                }

                // Entries of later sections move up by one section
                for (int size2 = this.insertedRows.list.size(), j = 0; j < size2; ++j) {
                    final LuaTable luaTable2 = (LuaTable) this.insertedRows.list.elementAt(j);
                    final int intValue = ((Double) luaTable2.list.elementAt(0)).intValue();
                    // Example with n = 1: an entry {3, 0} becomes {2, 0}, {1, 4} was already
                    // dropped, and {0, 2} stays.
                    if (intValue > n) {
                        luaTable2.list.set(0, (double) (intValue - 1));
                    }
                }

                // The view is rebuilt only when an entry was dropped or shifted.
                if (!string.equals(this.insertedRows.toString())) {
                    this.buildVisibleSections();
                }
            }
        } else {
            this.bindMode = 1;
            // Display path: the section is removed from sections through removeSectionAt with o as
            // the extra argument.
            this.removeSectionAt(n, o, true);
        }
    }

    /**
     * Replaces the row at index n of section n2 with luaTable, either in the bound data or in the
     * displayed sections.
     */
    @Override
    public final void updateItems(LuaTable luaTable, int n, int n2, Object o) {
        if (this.rowData != null) {
            final int s = ValueUtils.toIndex(n, 0);
            if (s < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to set data at: ").append(s).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            // Template ids are collected after the row index check and before the section index
            // check.
            this.collectTemplateIds();
            final int s2 = ValueUtils.toIndex(n2, 0);
            if (s2 < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index to set data at: ").append(s2).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }

            final Vector list = this.sectionData.list;
            if (this.hasDataFrom(list, 0)) {
                if (list.size() <= s2) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(s2).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }

                final Vector list2 = ((LuaTable) ((LuaTable) list.get(s2)).list.get(1)).list;
                if (list2.size() <= s) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to set data at ").append(s).append(" in section ").append(s2).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }
                // In sectioned data the row is replaced in place and toggleSelection receives the
                // section first, then the row.
                list2.set(s, luaTable);
                this.toggleSelection(luaTable, s2, s);
            } else if (s2 == 0) {
                if (list.size() <= s) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to set data at ").append(s).append(" in section ").append(s2).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }
                // In flat data only section 0 is valid; the row replaces entry s of sectionData
                // and selectSingle handles the selection.
                list.set(s, luaTable);
                this.selectSingle(luaTable, s2, s);
            } else {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(s2).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
            }
        } else {
            // Display path: the row is set through setRowData, or in the stored table while
            // nothing is shown.
            this.bindMode = 2;
            final int s3 = ValueUtils.toIndex(n, 0);
            if (s3 < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to set data at: ").append(s3).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            this.collectTemplateIds();
            final int s4 = ValueUtils.toIndex(n2, 0);
            if (s4 < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index to set data at: ").append(s4).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            while (true) {
                emptySegment: {
                    if (this.dataMode != 0) {
                        break emptySegment;
                    }
                    if (this.sections.size() != 0) {
                        break emptySegment;
                    }
                    // Nothing is shown yet, so the stored data table is edited directly
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
                    final Object table = super.getTable(keySections);
                    if (table == LuaNil.nil) {
                        return;
                    }
                    final LuaTable list3 = (LuaTable) table;
                    final Vector list4 = list3.list;
                    if (this.hasDataFrom(list4, 0)) {
                        if (list4.size() <= s4) {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(s4).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                            return;
                        }
                        final Vector list5 = ((LuaTable) ((LuaTable) list4.get(s4)).list.get(1)).list;
                        if (list5.size() <= s3) {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to set data at ").append(s3).append(" in section ").append(s4).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                            return;
                        }
                        list5.set(s3, luaTable);
                        super.setTable(keySections, list3);
                        return;
                    } else {
                        if (s4 == 0) {
                            if (list4.size() <= s3) {
                                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to set data at ").append(s3).append(" in section ").append(s4).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                                return;
                            }
                            list4.set(s3, luaTable);
                            super.setTable(keySections, list3);
                            return;
                        }
                        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(s4).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                        return;
                    }
                }
                // Once sections are shown, a missing or empty dataTable is an error (9999) and not
                // a logged no-op.
                if (this.dataTable == null || this.dataTable.map.size() == 0) {
                    throw new LuaError(EventNames.requiredPropertyName + " is not set for the Segment widget " + this.toString(), 9999);
                }
                LuaTable addAllItem = null;
                if (o != null) {
                    if (!(o instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }
                    addAllItem = (LuaTable) o;
                }

                // A section index past the shown sections breaks out to the invalid-section log.
                if (s4 >= this.sections.size()) {
                    break;
                }
                // setRowData gets the row index before the section index.
                this.setRowData(luaTable, s3, s4, addAllItem);
                return;
            }
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(s4).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
        }
    }

    /**
     * Replaces section luaTable2 with luaTable. The new section must be a two-element table whose
     * element 1 is a non-empty LuaTable, or error 11001 is thrown.
     */
    @Override
    public final void updateSection(LuaTable luaTable, int luaTable2, Object o) {
        if (this.rowData != null) {
            final Vector list = this.sectionData.list;
            final Vector list2 = luaTable.list;

            if (luaTable.size() != 2) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }

            final Object value = list2.get(1);
            if (!(value instanceof LuaTable) || ((LuaTable) value).list.size() <= 0) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }

            // Flat data or an out-of-range index leaves everything unchanged without any log.
            if (this.hasDataFrom(list, 0) && list.size() > (int) luaTable2) {
                list.set((int) luaTable2, list2);

                LuaTable collectedSectionRows = new LuaTable();
                // Fills collectedSectionRows with the entries of rowIndex that belong to the new
                // section, for the given index.
                this.collectSectionRows(this.rowIndex.list, list2, collectedSectionRows, (int) luaTable2);

                // Checks whether insertedRows has an entry for this section by searching its
                // string form for the index followed by ", ".
                if (this.insertedRows.toString().contains(luaTable2 + ", ")) {
                    // When the new section brings no rows, all entries of that section are
                    // dropped; the view is rebuilt in either case.
                    if (collectedSectionRows.size() == 0) {
                        final int size = this.insertedRows.list.size();
                        final Vector vector = new Vector<>();

                        for (int i = 0; i < size; ++i) {
                            final LuaTable luaTable3 = (LuaTable) this.insertedRows.list.elementAt(i);
                            if (((Double) luaTable3.list.elementAt(0)).intValue() == (int) luaTable2) {
                                vector.add(luaTable3);
                            }
                        }
                        this.insertedRows.list.removeAll(vector);
                    }
                    this.buildVisibleSections();

                } else if (collectedSectionRows.size() > 0) {

                    // Finds where this section's first entry sits, so the new entries can go in at
                    // the same place.
                    final int size2 = this.insertedRows.list.size();
                    int n = -1;
                    final Vector vector2 = new Vector<>();

                    for (int j = 0; j < size2; ++j) {
                        final LuaTable luaTable4 = (LuaTable) this.insertedRows.list.elementAt(j);
                        if (((Double) luaTable4.list.elementAt(0)).intValue() == (int) luaTable2) {
                            if (n == -1) {
                                n = j;
                            }
                            vector2.add(luaTable4);
                        }
                    }

                    // Replace the section's entries in place with the newly collected ones
                    if (n != -1) {
                        this.insertedRows.list.removeAll(vector2);
                        // Example for section 1: [{0,1},{1,0},{1,2},{2,0}] gives n = 1, leaves
                        // [{0,1},{2,0}] after the removal, and the collected entries are inserted
                        // at position 1.
                        this.insertedRows.list.addAll(n, collectedSectionRows.list);
                    }
                    this.buildVisibleSections();
                }
            }
        } else {
            // Display path: the section is replaced by removing and re-adding it, or in the stored
            // table while nothing is shown.
            this.bindMode = 2;
            while (true) {
                emptySegment:
                {
                    if (this.dataMode != 0) {
                        break emptySegment;
                    }
                    if (this.sections.size() != 0) {
                        break emptySegment;
                    }
                    // Nothing is shown yet, so the stored data table is edited directly
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
                    final Object table = super.getTable(keySections);
                    if (table == LuaNil.nil) {
                        return;
                    }
                    final LuaTable list3 = (LuaTable) table;
                    final Vector list4 = list3.list;
                    final Vector list5 = luaTable.list;
                    if (luaTable.size() != 2) {
                        throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                    }
                    final Object value3 = list5.get(1);
                    if (!(value3 instanceof LuaTable) || ((LuaTable) value3).list.size() <= 0) {
                        throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                    }
                    // In the stored table the section is replaced only when the data is sectioned
                    // and the index is in range; any other case returns silently.
                    if (this.hasDataFrom(list4, 0) && list4.size() > luaTable2) {
                        list4.set(luaTable2, list5);
                        super.setTable(keySections, list3);
                        return;
                    }
                    return;
                }
                // A negative or out-of-range index breaks out to the log after the loop.
                if (luaTable2 < 0 || luaTable2 >= this.sections.size()) {
                    break;
                }
                // Shown data without headers has no sections to replace, so this throws error
                // 9999.
                if (!this.dataModel.headersEnabled && this.sections.size() > 0) {
                    throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections", 9999);
                }
                LuaTable addAllItem = null;
                if (o != null) {
                    if (!(o instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                    }
                    addAllItem = (LuaTable) o;
                }
                this.collectTemplateIds();
                // The same argument checks as on the other paths are made again, because the
                // stored-table block, which has them, was skipped.
                if (luaTable.size() != 2) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                final Object value2 = luaTable.list.get(1);
                if (!(value2 instanceof LuaTable) || ((LuaTable) value2).list.size() <= 0) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                // The section is replaced by removing it and adding the new one at the same index
                final LuaTable segData = new LuaTable(1, 0);
                segData.list.add(luaTable);
                // bindMode is set to 2 again after the removal, so the add runs with 2 whatever
                // removeSectionAt left behind.
                this.removeSectionAt((int) luaTable2, null, false);
                this.bindMode = 2;
                this.addSectionAt2(segData, (int) luaTable2, addAllItem, false);
                return;
            }
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + luaTable2 + " to set section at");
        }
    }

    /**
     * Removes rows from a start index to an end index (inclusive) in one section. Arguments sit at
     * array[1] (start), array[2] (end), array[3] (section) and, with five elements, array[4] (a
     * LuaTable). The result is the number of rows removed, or 0 when nothing is removed.
     */
    @Override
    public final int removeRowsInRange(final Object[] array) {
        final int length = array.length;
        int n;
        // A missing start means 0; a start that is present but not numeric ends the call with 0.
        if (array[1] == null || array[1] == LuaNil.nil) {
            n = 0;
        } else {
            final Object h = ValueUtils.toNumber(array[1], 1);
            if (h == null) {
                return 0;
            }
            n = ((Double)h).intValue();
        }
        int n2;
        LuaTable luaTable;
        int n3;
        if (length < 3) {
            luaTable = null;
            n2 = 0;
            n3 = 0;
        } else {
            Object h2;
            if (array[2] == null || array[2] == LuaNil.nil) {
                h2 = null;
            } else {
                h2 = ValueUtils.toNumber(array[2], 1);
            }
            int intValue;
            // A missing or non-numeric end becomes -1, which is replaced later by the section's
            // row count.
            if (h2 == null) {
                intValue = -1;
            } else {
                intValue = ((Double)h2).intValue();
            }

            if (length < 4) {
                luaTable = null;
                n3 = 0;
                n2 = intValue;
            } else {
                Object h3;
                if (array[3] == null || array[3] == LuaNil.nil) {
                    h3 = null;
                } else {
                    h3 = ValueUtils.toNumber(array[3], 1);
                }
                // A missing or non-numeric section index becomes 0.
                if (h3 == null) {
                    n3 = 0;
                } else {
                    n3 = ((Double)h3).intValue();
                }

                // With exactly five arguments the last one must be a LuaTable, or error 11001 is
                // thrown.
                if (length == 5) {
                    if (array[4] == null || !(array[4] instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                    }
                    luaTable = (LuaTable) array[4];
                    n2 = intValue;
                } else {
                    n2 = intValue;
                    luaTable = null;
                }
            }
        }

        if (this.rowData != null) {
            int n4 = n3;
            // A section index outside sectionData falls back to section 0 instead of failing.
            if (n3 > this.sectionData.list.size() - 1 || n3 < 0) {
                n4 = 0;
            }
            final Vector list = ((LuaTable)this.sectionData.list.elementAt(n4)).list;
            final int size = list.size();
            final int n5 = -1;

            // With no end given, or a negative end, the range runs to the end of the section.
            if (length < 3 || n2 < 0) {
                n2 = size;
            }

            int removedCount;
            // Nothing is removed unless start is within the rows and not past end.
            if (n >= 0 && n < size && n <= n2) {
                int n6;
                // Example with 10 rows: start 2, end 4 gives n6 = 4 and n7 = 5, so rows 2 to 4 go.
                // An end of 9 (the last row) or anything above 10 gives n6 = 10, and n7 is capped
                // at 10.
                if (n2 <= size && n2 != size - 1) {
                    n6 = n2;
                } else {
                    n6 = size;
                }
                int n7 = list.size();
                // n7 is the exclusive bound: one past the inclusive end, but never past the list's
                // size.
                if (n6 + 1 <= n7) {
                    n7 = n6 + 1;
                }
                final List subList = list.subList(n, n7);
                if (subList != null) {
                    list.removeAll(subList);
                    removedCount = subList.size();
                } else {
                    removedCount = 0;
                }

                // fixing inserted rows
                final int size2 = this.insertedRows.list.size();
                int first_row = n5;
                final Vector vector = new Vector<>();

                // Collects the entries of this section whose row falls in [n, n7). first_row keeps
                // the row of the first such entry, or stays -1 when there is none.
                for (int i = 0; i < size2; ++i) {
                    final LuaTable luaTable2 = (LuaTable) this.insertedRows.list.elementAt(i);
                    final int intValue2 = ((Double) luaTable2.list.elementAt(0)).intValue();
                    final int intValue3 = ((Double) luaTable2.list.elementAt(1)).intValue();

                    if (intValue2 == n4 && intValue3 >= n && intValue3 < n7) {
                        if (first_row == n5) {
                            first_row = intValue3;
                        }
                        vector.add(luaTable2);
                    }
                }

                if (vector.size() > 0) {
                    this.insertedRows.list.removeAll(vector);
                }

                for (int size3 = this.insertedRows.list.size(), k = 0; k < size3; ++k) {
                    final LuaTable luaTable3 = (LuaTable)this.insertedRows.list.elementAt(k);
                    final int intValue4 = ((Double)luaTable3.list.elementAt(0)).intValue();
                    final int intValue5 = ((Double)luaTable3.list.elementAt(1)).intValue();

                    // Entries of the same section at or before first_row get their row index
                    // raised by the size of the range, n7 - n.
                    if (intValue4 == n4 && first_row >= intValue5) {
                        luaTable3.list.set(1, (double) (intValue5 + (n7 - n)));
                    }
                }
                // The view is rebuilt only when some entry in the range was dropped.
                if (vector.size() > 0) {
                    this.buildVisibleSections();
                }
            } else {
                removedCount = 0;
            }
            return removedCount;
        } else {
            // With no shown sections nothing can be removed.
            if (this.sections == null) {
                return 0;
            }
            int n8 = n3;
            // As on the bound-data path, an out-of-range section index falls back to section 0.
            if (n3 > this.sections.size() - 1 || n3 < 0) {
                n8 = 0;
            }
            final Vector<RowItem> items = this.sections.elementAt(n8).items;
            final int size4 = items.size();
            if (length < 3 || n2 < 0) {
                n2 = size4;
            }
            // The same range rule as above: the start must be in range and not past the end, and a
            // last-row or oversized end becomes the row count.
            if (n >= 0 && n < size4 && n <= n2) {
                int n9;
                if (n2 <= size4 && n2 != size4 - 1) {
                    n9 = n2;
                } else {
                    n9 = size4;
                }
                this.bindMode = 1;
                // removeRows gets the items, start, computed end, section and optional table, and
                // its result is returned as the removed count.
                return this.removeRows(items, n, n9, n8, luaTable);
            }
            return 0;
        }
    }
}
