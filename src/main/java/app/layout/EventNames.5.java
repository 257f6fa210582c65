/*
 * Keeps a sectioned list widget on a RecyclerView. Lua tables that describe rows or sections
 * become ListItem records, wrapped in ItemWrapper and stored in a Vector of Section2 entries. The
 * SectionedList data model maps section and row pairs to flat adapter positions and tracks the
 * selection. The public entry points take one of two paths. When rowData is set, they edit
 * sectionData and rebuild visible sections through collection helpers; otherwise they edit
 * sections directly and send range notifications to the adapter, but only while the widget state
 * equals KONY_WIDGET_RESTORE. Before any rows have been built (dataMode 0 and no sections),
 * incoming data is stored in the widget table under keySections instead of being rendered.
 */
package app.layout;
import runtime.ValueUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public final class EventNames extends LuaWidget implements RecyclerSegView.ActionListener, DataSource {
    /**
     * Widget table key under which data is stored while the segment has not yet built any
     * sections; reset to nil once setSegmentData builds rows.
     */
    private static String keySections;
    /**
     * Only used to name the missing property in the LuaError thrown when dataTable is unset or
     * empty.
     */
    private static String requiredPropertyName;
    /**
     * Shared with the adapter: holds the selected section and row (-1 when none), headersEnabled,
     * flat index mapping and the item cache keyed by view type.
     */
    SectionedList dataModel;
    SegmentAdapter adapter;
    /**
     * Cast to LinearLayoutManager in addRows and insertItems and to SegmentLayoutManager in
     * replaceRow, so whatever is assigned here must satisfy both casts.
     */
    RecyclerView.LayoutManager mLayoutManager;
    DividerDecoration divider;
    /**
     * Filled by setHeaderRows and only appended to in this class, so repeated calls accumulate
     * header items.
     */
    Vector<ListItem> headerRows;
    private Vector<ListItem> footerRows;
    private LuaTable dataTable;
    private LuaTable rowData;
    private LuaTable sectionData;
    private LuaTable rowIndex;
    /**
     * Set to 0 by addSection, insertItems and insertSection, to 1 by removeItem and to 2 by
     * setSegmentData and replaceRow, always before rows are built.
     */
    private int bindMode;
    private ArrayList<LuaWidget> childWidgets;
    /**
     * Together with an empty sections vector, a value of 0 means nothing is built yet and incoming
     * data is stored under keySections.
     */
    private int dataMode;
    private boolean hasRowAnimation;
    private com.solvavo.api.ui.ContainerWidget currentWidget;
    private com.solvavo.api.ui.ContainerWidget fallbackTemplate;
    private Vector<Section2> sections;
    /**
     * Distinct template keys in first-seen order; a key's position is its view type, and keys are
     * only appended, so earlier view types stay stable.
     */
    private ArrayList<Object> rowKeys;
    /**
     * Its toString form is compared before and after collection to detect whether new entries were
     * produced.
     */
    private LuaTable insertedRows;
    /**
     * Cast to String for every row label in buildRowInfo; footerText below is likewise cast for
     * the sub-label.
     */
    private Object headerText;
    private Object footerText;

    /**
     * Builds one ListItem from the row table and places it in the given section. The template
     * comes from resolveRowTemplate, and its view type from registerRowKey. bindData is applied
     * through setRowData before the item is wrapped and inserted.
     */
    private void insertRow(LuaTable r, int index, int sectionIndex, LuaTable bindData, boolean isInsert) {
        ListItem row;
        com.solvavo.api.ui.ContainerWidget template2;
        LuaTable accessibilityProps;
        Hashtable hashtable = r.map;
        Vector rows = this.sections.get(sectionIndex).items;
        template2 = resolveRowTemplate(hashtable);
        // The fallback template is not registered again here; any other resolved template is
        // passed to ValueUtils.registerTemplate before use.
        if (template2 != this.fallbackTemplate) {
            ValueUtils.registerTemplate(this, template2);
        }
        accessibilityProps = getAccessibilityConfig(hashtable, template2);
        row = new ListItem();
        row.viewType = registerRowKey(template2, row);
        row.widgetTemplate = template2;
        row.data = r;
        row.props = accessibilityProps;
        row.style = buildRowInfo(r);
        setRowData(row, bindData);
        ItemWrapper itemWrapper = new ItemWrapper(row);
        // An index past the end appends instead of throwing. Example: section of 3 rows, index 5
        // places the row at position 3.
        if (index < rows.size()) {
            rows.add(index, itemWrapper);
        } else {
            rows.add(itemWrapper);
        }
        // Keep the selection pointing at the same row after an insert before it
        if (isInsert && this.dataModel.selectedSection == sectionIndex && this.dataModel.selectedRow >= index) {
            // Example: selected row 4 with an insert at 2 becomes 5, and an insert at 5 leaves it
            // at 4. replaceRow passes isInsert false, so its remove and re-insert leave the
            // selection alone here.
            this.dataModel.selectedRow += 1;
        }
    }

    /**
     * Appends one header item per template in the vector; null or empty input returns without
     * effect. Each item's view type comes from registerRowKey, so a header that uses the same
     * template as a row shares its view type.
     */
    public final void setHeaderRows(Vector<com.solvavo.api.ui.ContainerWidget> headerRows) {
        if (headerRows == null) {
            return;
        }
        int size = headerRows.size();
        if (size <= 0) {
            return;
        }
        int i;
        if (this.headerRows == null) {
            this.headerRows = new Vector(size);
        }
        for (i = 0; i < size; i++) {
            ListItem row = new ListItem();
            // Header items are created with selected set, whereas footer items in setFooterRows
            // get expanded set instead.
            row.selected = true;
            com.solvavo.api.ui.ContainerWidget entry = headerRows.get(i);
            row.viewType = registerRowKey(entry, row);
            row.widgetTemplate = entry;
            this.headerRows.add(row);
        }
        // Without a data model yet, the items are kept only in this field until it is pushed
        // later.
        if (this.dataModel != null) {
            this.dataModel.setHeaderItems(this.headerRows);
        }
        // The list is refreshed only while the widget state equals KONY_WIDGET_RESTORE.
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshList();
        }
    }

    /**
     * Mirror of setHeaderRows for footer items: appends across calls, pushes the items to the data
     * model when present and refreshes only in the KONY_WIDGET_RESTORE state.
     */
    public final void setFooterRows(Vector<com.solvavo.api.ui.ContainerWidget> footerRows) {
        if (footerRows == null) {
            return;
        }
        int size = footerRows.size();
        if (size <= 0) {
            return;
        }
        int i;
        if (this.footerRows == null) {
            this.footerRows = new Vector(size);
        }
        for (i = 0; i < size; i++) {
            ListItem row = new ListItem();
            row.expanded = true;
            com.solvavo.api.ui.ContainerWidget entry = footerRows.get(i);
            row.viewType = registerRowKey(entry, row);
            row.widgetTemplate = entry;
            this.footerRows.add(row);
        }
        if (this.dataModel != null) {
            this.dataModel.setFooterItems(this.footerRows);
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshList();
        }
    }

    // Returns the view type index for the key, registering the key when it is new
    private int registerRowKey(Object key, ListItem item) {
        // indexOf compares with equals, and a null key is accepted, because appendRowsToSection
        // can pass a null template. Example: templates A, B, A yield view types 0, 1, 0.
        int index = this.rowKeys.indexOf(key);
        if (index == -1) {
            this.rowKeys.add(key);
            index = this.rowKeys.size() - 1;
            // Only the first item seen for a view type goes into itemCache; later items with the
            // same key leave the cached entry unchanged.
            if (this.dataModel != null) {
                this.dataModel.itemCache.put(index, item);
            }
        }
        return index;
    }

    private void addRows(Vector r, LuaTable bindData) {
        // With headers enabled, all rows go through populateSections with -1; the flat branch
        // below adds everything to the last section.
        if (this.dataModel.headersEnabled) {
            populateSections(r, -1, bindData);
        } else {
            int sectionIndex = this.sections.size();
            Section2 section = null;
            int rowCount = 0;
            // The notification position starts after any header items, which sit before the rows
            // in the flat list.
            if (this.headerRows != null) {
                rowCount = this.headerRows.size();
            }
            if (sectionIndex == 0) {
                // An empty segment gets its first section here; this branch never creates more
                // than one.
                section = new Section2();
                this.sections.add(section);
            } else {
                section = this.sections.get(sectionIndex - 1);
                // Adds the flat index of the current last row. Example: 2 header rows and a flat
                // index of 4 give rowCount 6, so the range is notified from position 7.
                rowCount = rowCount + this.dataModel.getFlatIndex(sectionIndex - 1, section.items.size() - 1);
            }
            int addedCount = appendRowsToSection(r, section, bindData);
            if (widgetState == KONY_WIDGET_RESTORE) {
                if (this.hasRowAnimation) {
                    detachScrollListener();
                }
                LinearLayoutManager lm = (LinearLayoutManager) this.mLayoutManager;
                // When the first item is fully visible, the list is scrolled back to position 0
                // with an offset equal to the divider height before the insert is announced.
                if (lm.findFirstCompletelyVisibleItemPosition() == 0) {
                    lm.scrollToPositionWithOffset(0, this.divider.getDividerHeight());
                }
                try {
                    // An IllegalStateException from the adapter is logged and not rethrown; the
                    // rows stay added to the section either way.
                    this.adapter.notifyItemRangeInserted(rowCount + 1, addedCount);
                } catch (IllegalStateException e) {
                    KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
                }
            }
        }
        // Child widgets are attached after both the sectioned and the flat path.
        if (this.childWidgets != null && !this.childWidgets.isEmpty()) {
            ValueUtils.attachChildWidgets(this, this.childWidgets);
        }
    }

    // Appends the non-empty rows to the section and returns how many were added
    private int appendRowsToSection(Vector r, Section2 section, LuaTable bindData) {
        int size = r.size();
        Vector rows = section.items;
        // A Section2 created in addRows has no items vector yet, so it is created here, sized to
        // the incoming batch.
        if (rows == null) {
            rows = new Vector(size);
            section.items = rows;
        }
        int result = 0;
        for (int i = 0; i < size; i++) {
            LuaTable r1 = (LuaTable) r.elementAt(i);
            // Rows whose map is empty are skipped and not counted. Example: 4 tables with one
            // empty give a return value of 3.
            if (r1.map.size() != 0) {
                ListItem row = new ListItem();
                Hashtable hashtable = r1.map;
                com.solvavo.api.ui.ContainerWidget template = resolveRowTemplate(hashtable);
                LuaTable accessibilityProps = null;
                // Unlike insertRow, a null template is allowed here; the row then has no
                // accessibility config and registers null as its view type key.
                if (template != null) {
                    accessibilityProps = getAccessibilityConfig(hashtable, template);
                }
                row.viewType = registerRowKey(template, row);
                row.widgetTemplate = template;
                row.data = r1;
                row.props = accessibilityProps;
                row.style = buildRowInfo(r1);
                setRowData(row, bindData);
                ItemWrapper itemWrapper = new ItemWrapper(row);
                rows.add(itemWrapper);
                result++;
            }
        }
        return result;
    }

    /**
     * The row map's own accessibility config wins over the template's; values that are not
     * LuaTables are ignored at both levels, and null is returned when neither has a table.
     */
    private static LuaTable getAccessibilityConfig(Hashtable data, com.solvavo.api.ui.ContainerWidget template) {
        if (template == null) {
            return null;
        }
        Object propsObj = data.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (propsObj != null && (propsObj instanceof LuaTable)) {
            return (LuaTable) propsObj;
        }
        propsObj = template.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (propsObj != LuaNil.nil && (propsObj instanceof LuaTable)) {
            return (LuaTable) propsObj;
        }
        return null;
    }

    /**
     * The row map's "template" entry is used when present, otherwise fallbackTemplate. Returns
     * null when there is no template or its skin entry is nil. A non-widget value under "template"
     * fails the cast.
     */
    private com.solvavo.api.ui.ViewStyle getTemplateSkin(LuaTable rd) {
        com.solvavo.api.ui.ContainerWidget widget = null;
        Object templateObj = rd.map.get("template");
        if (templateObj != null) {
            widget = (com.solvavo.api.ui.ContainerWidget) templateObj;
        } else {
            widget = this.fallbackTemplate;
        }
        if (widget == null) {
            return null;
        }
        Object skinObj = widget.getTable(ATTR_WIDGET_SKIN);
        if (skinObj != LuaNil.nil) {
            return SkinResolver.resolve(skinObj);
        }
        return null;
    }

    /**
     * Same lookup as getTemplateSkin, but with no "template" entry in the row it falls back to
     * currentWidget instead of fallbackTemplate.
     */
    protected final com.solvavo.api.ui.ViewStyle getSkin2(LuaTable rd) {
        com.solvavo.api.ui.ContainerWidget widget = null;
        Object templateObj = rd.map.get("template");
        if (templateObj != null) {
            widget = (com.solvavo.api.ui.ContainerWidget) templateObj;
        } else {
            widget = this.currentWidget;
        }
        if (widget == null) {
            return null;
        }
        Object skinObj = widget.getTable(ATTR_WIDGET_SKIN);
        if (skinObj != LuaNil.nil) {
            return SkinResolver.resolve(skinObj);
        }
        return null;
    }

    /**
     * Builds the ItemStyle for a row from "metainfo", or from "metaInfo" when the lower-case key
     * is nil. With neither, the row is enabled and takes its template's skin. Labels always come
     * from headerText and footerText. Any other type of metainfo value throws LuaError 9999.
     */
    private ItemStyle buildRowInfo(LuaTable r) {
        com.solvavo.api.ui.ViewStyle drawingStyle;
        String label;
        ItemStyle info;
        Object luaValue = r.getTable("metainfo");
        if (luaValue == LuaNil.nil) {
            luaValue = r.getTable("metaInfo");
        }
        if (luaValue == LuaNil.nil) {
            drawingStyle = getTemplateSkin(r);
            label = null;
            info = new ItemStyle();
            info.enabled = true;
            info.background = drawingStyle;
            if (this.headerText != null) {
                label = (String) this.headerText;
            } else {
                label = null;
            }
            info.label = label;
            if (this.footerText != null) {
                label = (String) this.footerText;
            } else {
                label = null;
            }
            info.subLabel = label;
            return info;
        } else if (luaValue instanceof LuaTable) {
            LuaTable metaInfo = (LuaTable) luaValue;
            // A table with an empty hash part is taken to hold its data in the array part, so the
            // element at Lua index 1 (key 1.0) is used; a non-table there fails the cast.
            if (metaInfo.hashSize() == 0) {
                metaInfo = (LuaTable) metaInfo.getTable(Double.valueOf(1.0d));
            }
            boolean behavior = true;
            luaValue = metaInfo.getTable("clickable");
            if (luaValue != LuaNil.nil) {
                if (luaValue instanceof String) {
                    // A string enables the row only when it equals "true" ignoring case. Example:
                    // "TRUE" enables and "yes" disables; any value that is neither string nor
                    // Boolean fails the cast.
                    behavior = ((String) luaValue).equalsIgnoreCase("true");
                } else {
                    behavior = ((Boolean) luaValue).booleanValue();
                }
            }
            luaValue = metaInfo.getTable("skin");
            if (luaValue != LuaNil.nil) {
                // An explicit skin in metainfo overrides the template's skin; otherwise
                // getTemplateSkin supplies it, possibly null.
                drawingStyle = SkinResolver.resolve(luaValue);
            } else {
                drawingStyle = getTemplateSkin(r);
            }
            info = new ItemStyle();
            info.enabled = behavior;
            info.background = drawingStyle;
            if (this.headerText != null) {
                label = (String) this.headerText;
            } else {
                label = null;
            }
            info.label = label;
            if (this.footerText != null) {
                label = (String) this.footerText;
            } else {
                label = null;
            }
            info.subLabel = label;
            return info;
        } else {
            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
        }
    }

    /**
     * Replaces a row by removing it and inserting the new table at the same index, and announces
     * this as a removal plus an insertion rather than a change. Every IllegalStateException in the
     * sequence is caught and logged.
     */
    private void replaceRow(LuaTable r, int rowIndex, int sectionIndex, LuaTable bindData) {
        try {
            // Only the upper bound is checked here; an index at or past the row count logs a
            // warning and changes nothing.
            if (rowIndex >= this.sections.get(sectionIndex).items.size()) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            int position = removeRow(rowIndex, sectionIndex, null, false);
            if (widgetState == KONY_WIDGET_RESTORE) {
                this.adapter.notifyItemRangeRemoved(position, 1);
            }
            // bindMode 2 is set before insertRow so that the new row is built in that mode.
            this.bindMode = 2;
            insertRow(r, rowIndex, sectionIndex, bindData, false);
            if (widgetState == KONY_WIDGET_RESTORE) {
                if (this.dataModel.relayoutOnChange && this.mLayoutManager != null) {
                    ((SegmentLayoutManager) this.mLayoutManager).refreshLayout();
                }
                // The flat index is taken after the insertion, so it points at the new row; -1
                // skips the notification.
                int flatIndex = this.dataModel.getFlatIndex(sectionIndex, rowIndex);
                if (flatIndex != -1) {
                    this.adapter.notifyItemInserted(flatIndex);
                }
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
        }
    }

    // Removes the rows from..to (inclusive) of the section and returns how many were removed
    private int removeRows(Vector<ItemWrapper> rows, int from, int to, int sectionIndex, LuaTable bindData) {
        int size = rows.size();
        // to is inclusive and is clamped to the row count. Example: 5 rows, from 3 and to 9 give
        // end 5, removing rows 3 and 4 for a count of 2.
        int end = to + 1;
        if (end > size) {
            end = size;
        }
        // subList is a view backed by rows, so clearing it below removes those entries from the
        // section itself.
        List<ItemWrapper> removed = rows.subList(from, end);
        int count = removed.size();
        for (int i = 0; i < count; i++) {
            // bindData is applied to each removed item while it is still in the section.
            setRowData(removed.get(i).item, bindData);
        }
        if (this.dataModel.selectedSection == sectionIndex) {
            // A selection inside the range is cleared to -1; one after it shifts down by count.
            // Example: selected row 6 with rows 2..3 removed becomes 4.
            if (this.dataModel.selectedRow >= from && this.dataModel.selectedRow < end) {
                this.dataModel.selectedSection = -1;
                this.dataModel.selectedRow = -1;
            } else if (this.dataModel.selectedRow >= end) {
                this.dataModel.selectedRow = this.dataModel.selectedRow - count;
            }
            // The lookup runs on rows before the clear below, so the removed items are still
            // present in it.
            if (this.dataModel.selectionMode == 1 && SectionedList.indexOf(rows, this.dataModel.selectedRowItem) != -1) {
                this.dataModel.selectedRowItem = null;
            }
        }
        // The flat position is taken before the clear, while row from still exists in the section.
        int flatIndex = this.dataModel.getFlatIndex(sectionIndex, from);
        removed.clear();
        if (widgetState == KONY_WIDGET_RESTORE) {
            try {
                // A negative flat position falls back to a full data set change instead of a range
                // notification.
                if (flatIndex >= 0) {
                    this.adapter.notifyRowsRemoved(flatIndex, count);
                } else {
                    this.adapter.notifyDataSetChanged();
                }
            } catch (IllegalStateException e) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
        return count;
    }

    /**
     * Applies bindData to the section header, when there is one, and then to every row;
     * section.items must be non-null.
     */
    private void applyToSection(Section2 section, LuaTable bindData) {
        ListItem header = section.header;
        if (header != null) {
            setRowData(header, bindData);
        }
        Vector<ItemWrapper> rows = section.items;
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            setRowData(rows.get(i).item, bindData);
        }
    }

    private void setSegmentData(LuaTable r, Object loadData) {
        this.bindMode = 2;
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Setting data at SetData()");
        // Without a data table the call fails with LuaError 9999. When nothing is built yet, r is
        // only stored under keySections for later.
        if (this.dataTable == null || this.dataTable.map.size() == 0) {
            throw new LuaError(requiredPropertyName + " is not set for the Segment widget " + toString(), 9999);
        } else if (this.dataMode == 0 && this.sections.size() == 0) {
            super.setTable(keySections, r);
        } else {
            // setAllData(null) runs before the new data is read. An empty list then returns early,
            // leaving keySections untouched.
            setAllData(null);
            if (r != null) {
                Vector v = r.list;
                if (v.size() <= 0) {
                    return;
                }
                // headersEnabled is recomputed from the first entry of the new data, so one call
                // can switch between sectioned and flat form.
                this.dataModel.headersEnabled = hasDataFrom(v, 0);
                collectTemplateIds();
                LuaTable lParams = null;
                if (loadData != null) {
                    if (loadData instanceof LuaTable) {
                        lParams = (LuaTable) loadData;
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }
                }
                addRows(v, lParams);
            }
            // The stored data is reset to nil once rows are built, so it is not applied again.
            super.setTable(keySections, LuaNil.nil);
        }
    }

    @Override
    public final void addSection(LuaTable r, Object searchData) {
        if (this.rowData != null) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter addAllAndSearch()");
            Vector v = r.list;
            if (v.size() != 0) {
                collectTemplateIds();
                if (hasDataFrom(this.sectionData.list, 0) != hasDataFrom(v, 0)) {
                    throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
                }
                int size;
                if (hasDataFrom(this.sectionData.list, 0)) {
                    Vector data = this.sectionData.list;
                    size = this.sectionData.list.size();
                    if (data.size() <= size) {
                        size = data.size();
                        data.addAll(v);
                    } else {
                        data.addAll(size, v);
                    }
                    // Comparing the string forms before and after shows whether collection added
                    // entries; buildVisibleSections runs only then.
                    String oldEntries = this.insertedRows.toString();
                    collectSectionRows(this.rowIndex.list, v, this.insertedRows, size);
                    if (!oldEntries.equals(this.insertedRows.toString())) {
                        buildVisibleSections();
                        return;
                    }
                    return;
                }
                this.sectionData.list.addAll(v);
                String oldEntries = this.insertedRows.toString();
                // Flat data is matched as one block, with 0.0 passed for both numeric arguments.
                collectMatchingRows(this.rowIndex.list, v, 0.0d, 0.0d, this.insertedRows);
                if (!oldEntries.equals(this.insertedRows.toString())) {
                    buildVisibleSections();
                }
            }
        } else {
            this.bindMode = 0;
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter addAll()");
            LuaTable lParams;
            if (this.dataTable == null || this.dataTable.map.size() == 0) {
                throw new LuaError(requiredPropertyName + " is not set for the Segment widget " + toString(), 9999);
            } else if (this.dataMode != 0 || this.sections.size() != 0) {
                Vector v = r.list;
                if (v.size() > 0) {
                    collectTemplateIds();
                    boolean sectionsPresent = hasDataFrom(v, 0);
                    lParams = null;
                    if (searchData != null) {
                        if (searchData instanceof LuaTable) {
                            lParams = (LuaTable) searchData;
                        } else {
                            throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                        }
                    }
                    // The call goes ahead directly when the new data has the same form as the
                    // current one: both sectioned or both flat.
                    if ((this.dataModel.headersEnabled && sectionsPresent) || (!this.dataModel.headersEnabled && !sectionsPresent)) {
                        addRows(v, lParams);
                    } else if (this.sections.size() == 0) {
                        this.dataModel.headersEnabled = sectionsPresent;
                        addRows(v, lParams);
                    } else {
                        throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
                    }
                }
            } else {
                LuaTable lt = null;
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
                Object luaValue = super.getTable(keySections);
                if (luaValue != LuaNil.nil) {
                    lt = (LuaTable) luaValue;
                } else {
                    lt = new LuaTable();
                }
                Vector v2 = lt.list;
                Vector v = r.list;
                if (v.size() == 0) {
                    return;
                }
                // An empty stored list accepts either form; otherwise the new entries must match
                // the form of the stored ones.
                if (v2.size() == 0 || hasDataFrom(v2, 0) == hasDataFrom(v, 0)) {
                    v2.addAll(v);
                    super.setTable(keySections, lt);
                    return;
                }
                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
            }
        }
    }

    @Override
    public final void insertItems(LuaTable r, int rowIndex, int sectionNumber, Object loadData) {
        LuaTable rowData;
        Object luaValue;
        if (this.rowData != null) {
            rowIndex = ValueUtils.toIndex(rowIndex, 0);
            if (rowIndex < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            int sectionNumber2 = ValueUtils.toIndex(sectionNumber, 0);
            if (sectionNumber2 < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + sectionNumber2 + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            collectTemplateIds();
            if (hasDataFrom(this.sectionData.list, 0)) {
                if (this.sectionData.list.size() <= sectionNumber2) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionNumber2 + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                rowData = (LuaTable) this.sectionData.list.get(sectionNumber2);
                // Each section table keeps its rows as the list element at Java index 1, so that
                // inner list receives the row.
                Vector rowsData = ((LuaTable) rowData.list.get(1)).list;
                if (rowsData.size() <= rowIndex) {
                    // An index past the end appends and is reset to the real position. Example: 3
                    // rows and index 10 give index 3, which insertRowInSection then receives.
                    rowIndex = rowsData.size();
                    rowsData.add(r);
                } else {
                    rowsData.add(rowIndex, r);
                }
                insertRowInSection(rowsData, r, sectionNumber2, rowIndex);
                return;
            }
            // Flat data has only section 0; any other section index is logged as invalid.
            if (sectionNumber2 == 0) {
                if (this.sectionData.list.size() <= rowIndex) {
                    rowIndex = this.sectionData.list.size();
                    this.sectionData.list.add(r);
                } else {
                    this.sectionData.list.add(rowIndex, r);
                }
                insertRowAtIndex(r, sectionNumber2, rowIndex);
                return;
            }
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionNumber2 + " in segment " + super.getTable(ATTR_WIDGET_ID));
        } else {
            Vector rowsData;
            this.bindMode = 0;
            int rowIndex2 = ValueUtils.toIndex(rowIndex, 0);
            if (rowIndex2 < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + rowIndex2 + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            int sectionNumber3 = ValueUtils.toIndex(sectionNumber, 0);
            if (sectionNumber3 < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + sectionNumber3 + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            LuaTable lParams = null;
            if (this.dataMode != 0 || this.sections.size() != 0) {
                if (loadData != null) {
                    if (loadData instanceof LuaTable) {
                        lParams = (LuaTable) loadData;
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }
                }
                collectTemplateIds();
                // Inserting into an empty built segment creates a single flat section and turns
                // headers off.
                if (this.sections.size() == 0) {
                    Section2 section = new Section2();
                    section.items = new Vector();
                    this.sections.add(section);
                    this.dataModel.headersEnabled = false;
                }
                if (sectionNumber3 < this.sections.size()) {
                    Section2 section2 = this.sections.get(sectionNumber3);
                    // Clamped so that the later notification uses the row's real position.
                    if (rowIndex2 >= section2.items.size()) {
                        rowIndex2 = section2.items.size();
                    }
                    insertRow(r, rowIndex2, sectionNumber3, lParams, true);
                    if (widgetState == KONY_WIDGET_RESTORE) {
                        // The top is kept pinned by the divider height, as in addRows, but only
                        // when headers are off.
                        if (!this.dataModel.headersEnabled && ((LinearLayoutManager) this.mLayoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                            ((LinearLayoutManager) this.mLayoutManager).scrollToPositionWithOffset(0, this.divider.getDividerHeight());
                        }
                        this.adapter.onRowInserted(sectionNumber3, rowIndex2, 1);
                        return;
                    }
                    return;
                }
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionNumber3 + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            luaValue = super.getTable(keySections);
            // Nothing stored yet: a new table holding just this row is stored under keySections.
            if (luaValue == LuaNil.nil) {
                LuaTable tmp = new LuaTable();
                tmp.add(r);
                super.setTable(keySections, tmp);
                return;
            }
            LuaTable lt = (LuaTable) luaValue;
            rowsData = lt.list;
            if (!hasDataFrom(rowsData, 0)) {
                if (sectionNumber3 != 0) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionNumber3 + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                // Stored rows are inserted at the index or appended when it is past the end; the
                // index is not clamped here.
                if (rowsData.size() <= rowIndex2) {
                    rowsData.add(r);
                } else {
                    rowsData.add(rowIndex2, r);
                }
                super.setTable(keySections, lt);
                return;
            } else if (sectionNumber3 < rowsData.size()) {
                rowsData = ((LuaTable) ((LuaTable) rowsData.get(sectionNumber3)).list.get(1)).list;
                if (rowsData.size() <= rowIndex2) {
                    rowsData.add(r);
                } else {
                    rowsData.add(rowIndex2, r);
                }
                super.setTable(keySections, lt);
                return;
            } else {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionNumber3 + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
        }
    }

    @Override
    public final void insertSection(LuaTable r, int sectionNumber, Object loadData) {
        int index;
        if (this.rowData != null) {
            // A negative index is logged and ignored, without the normalisation that insertItems
            // applies.
            if (sectionNumber < 0) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + sectionNumber + " to add section at");
                return;
            }
            collectTemplateIds();
            Vector sData = this.sectionData.list;
            Vector newSectionsList = r.list;
            if (newSectionsList.size() != 0) {
                if (!hasDataFrom(sData, 0) || !hasDataFrom(newSectionsList, 0)) {
                    throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections", 9999);
                } else if (sData.size() <= sectionNumber) {
                    index = sData.size();
                    sData.addAll(newSectionsList);
                } else {
                    index = sectionNumber;
                    sData.addAll(sectionNumber, newSectionsList);
                }
                insertRows(newSectionsList, index);
            }
        } else {
            this.bindMode = 0;
            addSectionAt2(r, sectionNumber, loadData, true);
        }
    }

    @Override
    public final void removeItem(Object loadData) {
        if (this.rowData != null) {
            clearAll();
        }
        this.bindMode = 1;
        setAllData(loadData);
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshList();
        }
    }
}
