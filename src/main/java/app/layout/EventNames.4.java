/*
 * Runs a sectioned list widget on a RecyclerView. It turns Lua section tables into Section2 and
 * ListItem entries, picks the row and section-header templates each entry is drawn with, and
 * filters row data against search criteria. Data enters through populateSections, which resolves
 * templates, registers their widget ids in activeIds and, when resetPropsByType exists, uses
 * applyVisibility to record which properties each widget type must reset. Search walks a vector of
 * criteria tables joined by AND/OR operators and tests each row's mapped values against the Label,
 * Button, text field or Calendar widgets of its template. The default templates, the id set, the
 * widget-to-data map in dataTable and the sections vector are shared, so templates must be
 * installed and ids registered before rows are built or searched.
 */
package app.layout;

import runtime.ValueUtils;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SegmentAwareWidget;
import com.solvavo.api.ui.StateKeys;
import com.solvavo.api.ui.UserWidget;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

/**
 * Acts as the action listener of its RecyclerSegView and as a data source; section and row data
 * live in sections and dataModel, while adapter, mLayoutManager and divider show them.
 */
public final class EventNames extends LuaWidget implements RecyclerSegView.ActionListener, DataSource {

    /**
     * Keys in the section config table that readSectionConfig reads for the selection id, the
     * header text and the footer text.
     */
    private static String headerKey;
    private static String footerKey;
    private static String keySelectedId;
    RecyclerSegView recyclerView;
    private boolean hasRowAnimation;
    private Object headerText;
    private Object footerText;

    /**
     * Ids of the widgets in every registered template, with the id prefixes of nested user widgets
     * applied; insertion order is kept and ids repeated across templates collapse into one entry.
     */
    private LinkedHashSet<String> activeIds;
    SectionedList dataModel;
    Vector<ListItem> headerRows;
    private Vector<ListItem> footerRows;
    /**
     * Row provider installed on recyclerView; it is null while detached and is rebuilt lazily by
     * attachScrollListener.
     */
    private RecyclerSegView.RowProvider listState;
    private String identifier;
    /**
     * One entry per section in display order; populateSections inserts new sections at a section
     * index.
     */
    private Vector<Section2> sections;
    /**
     * Row and section templates named by individual data entries rather than the defaults, kept
     * here once their ids are registered.
     */
    private ArrayList<LuaWidget> childWidgets;
    /**
     * For each widget type, the property names that rows set; while this map is null,
     * applyVisibility and addVisibleAttr record nothing.
     */
    private Map<LuaWidget.SegUIWidgetType, HashSet<String>> resetPropsByType;
    /**
     * Its map links a template widget id to the key under which that widget's value is stored in
     * each row table.
     */
    private LuaTable dataTable;
    /**
     * Default section-header template (template type 100), used when a header table names no
     * template of its own.
     */
    private ContainerWidget currentWidget;
    /**
     * Default row template (template type 101), used by search and by row resolution when a row
     * names none.
     */
    private ContainerWidget fallbackTemplate;
    SegmentAdapter adapter;
    RecyclerView.LayoutManager mLayoutManager;
    SegmentDividerDecoration divider;

    /**
     * Evaluates a criteria vector that alternates criteria and operators, such as [c0, op, c1, op,
     * c2]. Each criterion is a LuaTable: a list part is a nested criteria vector searched
     * recursively, and a map part is a single search handled by searchWidgets. Results fold left
     * to right, so [A, 0, B, 1, C] gives (A AND B) AND C, because the AND flag is never cleared
     * once set. An empty vector returns false.
     */
    private boolean searchInVector(Vector dataVector, Hashtable searchParameters) {
        boolean result = false;
        int size = dataVector.size();
        // Two or more entries take the operator walk; a single entry is unwrapped directly, and
        // its list part wins over its map part.
        if (size > 1) {
            int index = 0;
            boolean hasPreviousResult = false;
            boolean useAndOperator = false;

            while (index < size) {
                // Need to handle AND / OR
                // index is even when we have an object other than operator
                if ((index % 2) == 0) {
                    // index is even, it means object, not an operator (AND/OR)
                    final Object currentObject = dataVector.get(index);
                    // search String one by one in data set either in list or map
                    boolean currentResult = false;
                    // A non-table entry counts as false, and a table holding both list and map
                    // entries is searched through its list only.
                    if (currentObject instanceof LuaTable) {
                        // we have an element in table, which can either be list or map
                        LuaTable currentData = (LuaTable) currentObject;
                        // check if there are list items.
                        if (hasListItems(currentData)) {
                            currentResult = searchInVector(currentData.list, searchParameters);
                        } else if (hasMapItems(currentData)) {
                            //check if map items are present
                            currentResult = searchWidgets(currentData.map, searchParameters);
                        }
                    }
                    // if there is a previous result, combine it using the operator
                    if (hasPreviousResult) {
                        // Combines with the running result using whichever operator has been
                        // chosen so far. For example, with true so far, OR and a false criterion,
                        // the result stays true.
                        result = useAndOperator ? result && currentResult :
                                result || currentResult;
                        // reset state
                        hasPreviousResult = false;
                    } else {
                        // The first criterion, or one that no operator precedes, replaces the
                        // running result.
                        result = currentResult;
                    }
                } else {
                    // we have operator
                    final Object operator = dataVector.get(index);
                    if (operator instanceof Double && ((Double)operator).intValue() == 0) {
                        // AND is 0, OR is the default; once AND is chosen it stays
                        useAndOperator = true;
                    }
                    // Marks that the next criterion must be combined with the running result
                    // instead of replacing it.
                    hasPreviousResult = true;
                }
                index++;
            }
        } else if (size == 1) {
            Object searchInfo = dataVector.get(0);
            //search in LuaTable
            if (searchInfo instanceof LuaTable) {
                LuaTable searchDetails = (LuaTable) searchInfo;
                if (hasListItems(searchDetails)) {
                    return searchInVector(searchDetails.list, searchParameters);
                } else if (hasMapItems(searchDetails)) {
                    return searchWidgets(searchDetails.map, searchParameters);
                }
            }

        }

        return result;
    }

    private static boolean hasListItems(LuaTable searchDetails) {
        return searchDetails.list.size() > 0;
    }

    private static boolean hasMapItems(LuaTable searchDetails) {
        return searchDetails.map.size() > 0;
    }

    /**
     * Tests one row (rowData) against one search table (source). The search table holds
     * textToSearch, caseSensitive (default true), searchType (default 0, which means a plain
     * contains) and an optional searchableWidgets id list. Each candidate id maps through
     * dataTable.map to a key in the row, and the row's value under that key is matched. The method
     * returns true at the first widget that matches and false when none do.
     */
    private boolean searchWidgets(Hashtable source, Hashtable rowData) {
        boolean res = false;
        LuaTable source2 = null;
        final Object obj = source.get("searchableWidgets");
        if (obj instanceof LuaTable) {
            source2 = (LuaTable)obj;
        }
        Object obj2 = source.get("caseSensitive");
        obj2 = ValueUtils.toBoolean(obj2);
        boolean sensitive = true;
        if (obj2 != null) {
            sensitive = (Boolean)obj2;
        }
        obj2 = source.get("searchType");
        int search = 0;
        if (obj2 instanceof Double) {
            search = ((Double)obj2).intValue();
        }
        Object findText = source.get("textToSearch");
        Iterator searchKeysIterator = null;
        // A row may name its own template, either as a cache key or as the widget itself; anything
        // else, including the default template, falls back to fallbackTemplate.
        Object template = rowData.get("template");
        if (template instanceof String) {
            template = getCachedValue(template);
        }
        ContainerWidget templateWidget = null;
        if (template == null || template == LuaNil.nil || !(template instanceof ContainerWidget) || template == this.fallbackTemplate) {
            templateWidget = this.fallbackTemplate;
        } else {
            templateWidget = (ContainerWidget)template;
        }
        // Without an explicit id list, every widget id in the template is searched, in the order
        // collectWidgetIds produces.
        if (source2 != null && source2.list.size() > 0) {
            searchKeysIterator = source2.list.iterator();
        } else {
            LinkedHashSet ids = new LinkedHashSet();
            this.collectWidgetIds(templateWidget, ids);
            searchKeysIterator = ids.iterator();
        }
        Hashtable dataMap = this.dataTable.map;
        while (searchKeysIterator.hasNext()) {
            String widgetId = (String) searchKeysIterator.next();
            if (!(widgetId instanceof String)) {
                continue;
            }
            // A widget with no string data key in the widget map has no value in the row, so it is
            // skipped.
            final Object propKey = dataMap.get(widgetId);
            if (!(propKey instanceof String)) {
                continue;
            }
            LuaWidget widget = (LuaWidget)this.findWidgetByPath(templateWidget, widgetId);
            if (widget == null) {
                continue;
            }
            // Text search applies only to Label, Button, TextBox2 and TextArea2 widgets. The row
            // value may be a plain string, or a table whose entry for the widget's default
            // property holds the string.
            if (findText instanceof String) {
                boolean applicable = false;
                String text = null;
                final String searchablesText = (String)findText;
                if (widget != null) {
                    // Interning lets the type be compared with == against the string literals
                    // below.
                    final String type = widget.getType().intern();
                    applicable = type == "Label" || type == "Button" || type == "TextBox2" || type == "TextArea2";
                }
                if (applicable) {
                    final Object rowValue = rowData.get(propKey);
                    if (rowValue instanceof String) {
                        text = (String)rowValue;
                    } else if (rowValue instanceof LuaTable) {
                        final Object rowComplexValue = ((LuaTable)rowValue).getTable(widget.getWidgetDefaultProperty());
                        if (rowComplexValue instanceof String) {
                            text = (String)rowComplexValue;
                        }
                    }
                    res = false;
                    if (text != null) {
                        String toBeSearchedText = searchablesText;
                        // Case-insensitive search lowers both sides. For example, "AB" against the
                        // row text "xab" with searchType 0 matches.
                        if (!sensitive) {
                            toBeSearchedText = toBeSearchedText.toLowerCase();
                            text = text.toLowerCase();
                        }
                        res = matchesText(toBeSearchedText, text, search);
                    }
                } else {
                    res = false;
                }
            } else if (findText instanceof LuaTable) {
                boolean applicable = false;
                StateKeys widget2 = null;
                final LuaTable table = (LuaTable)findText;
                // An empty date table can never match, so this widget fails and the next one is
                // tried.
                if (table.size() == 0) {
                    res = false;
                    continue;
                }
                switch (search) {
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10: {
                        applicable = true;
                        break;
                    }
                    default: {
                        applicable = false;
                        break;
                    }
                }
                applicable = (applicable && widget != null && widget.getType().intern() == "Calendar");
                if (applicable) {
                    widget2 = (StateKeys)widget;
                    final int[] currentDate = widget2.parseDate(table);
                    if (currentDate == null) {
                        res = false;
                        continue;
                    }
                    final Object rowDataTemp = rowData.get(propKey);
                    if (rowDataTemp instanceof LuaTable) {
                        final LuaTable table2 = (LuaTable)rowDataTemp;
                        // The row value is first parsed as a date table itself, then through its
                        // entry for the widget's default property.
                        int[] searchableDate = widget2.parseDate(table2);
                        if (searchableDate == null) {
                            final Object rowValueDef = table2.getTable(widget.getWidgetDefaultProperty());
                            if (rowValueDef instanceof LuaTable) {
                                searchableDate = widget2.parseDate((LuaTable)rowValueDef);
                            }
                        }
                        if (searchableDate == null) {
                            res = false;
                            continue;
                        }
                        // one calendar for both dates keeps their time of day equal
                        final Calendar cal = Calendar.getInstance();
                        // parseDate results are read as day, month and year at indexes 0, 1 and 2
                        // to fit Calendar.set(year, month, day).
                        cal.set(searchableDate[2], searchableDate[1], searchableDate[0]);
                        final long searchablesDate = cal.getTimeInMillis();
                        cal.set(currentDate[2], currentDate[1], currentDate[0]);
                        // Both dates become epoch milliseconds written as strings, so matchesText
                        // compares them as numbers. For example, searchType 8 matches rows dated
                        // before the searched date.
                        final String toBeSearchedText2 = "" + cal.getTimeInMillis();
                        res = matchesText(toBeSearchedText2, "" + searchablesDate, search);
                    } else {
                        res = false;
                        continue;
                    }
                    if (res) {
                        break;
                    }
                    continue;
                }
                res = false;
            }
            if (res) {
                break;
            }
        }
        return res;
    }

    /**
     * Gathers widget ids depth first: a nested row's ids are added before the nested row's own id,
     * and the outer row's id comes last. Each child also gets setSegUIWidgetType; unlike
     * registerWidgetIds, no id prefixes are applied.
     */
    private void collectWidgetIds(final ContainerWidget rowWidget, final LinkedHashSet ids2) {
        final ArrayList<LuaWidget> child = rowWidget.children;
        for (int len = rowWidget.children.size(), i = 0; i < len; ++i) {
            LuaWidget child2 = child.get(i);
            if (child2 instanceof ContainerWidget) {
                this.collectWidgetIds((ContainerWidget)child2, ids2);
            }
            child2.setSegUIWidgetType();
            ids2.add(child2.getTable(ATTR_WIDGET_ID).toString());
        }
        ids2.add(rowWidget.getTable(ATTR_WIDGET_ID).toString());
    }

    /**
     * Compares row text with findText by searchType: 1 and 2 are starts-with and ends-with, 3 to 5
     * are the negations of contains, starts-with and ends-with, and 6 to 11 parse both strings as
     * numbers and test text >, >=, <, <=, == or != findText. Any other type ends at the contains
     * test at the bottom. So does a numeric type where either side is not numeric, since it passes
     * through the remaining numeric cases to that test.
     */
    private static boolean matchesText(final String findText, String text, final int search) {
        switch (search) {
            case 1: {
                if (text.startsWith(findText)) {
                    return true;
                }
                return false;
            }
            case 2: {
                if (text.endsWith(findText)) {
                    return true;
                }
                return false;
            }
            case 3: {
                if (text.contains(findText)) {
                    return false;
                }
                return true;
            }
            case 4: {
                if (text.startsWith(findText)) {
                    return false;
                }
                return true;
            }
            case 5: {
                if (text.endsWith(findText)) {
                    return false;
                }
                return true;
            }
            case 6: {
                // For example, text "2.5" and findText "3" with searchType 6 gives 2.5 > 3, which
                // is false.
                if (ValueUtils.isNumeric(findText) && ValueUtils.isNumeric(text)) {
                    final double searchablesNum = Double.parseDouble(text);
                    final double findTextNum = Double.parseDouble(findText);
                    if (searchablesNum > findTextNum) {
                        return true;
                    }
                    return false;
                }
            }
            case 7: {
                if (ValueUtils.isNumeric(findText) && ValueUtils.isNumeric(text)) {
                    final double searchablesNum = Double.parseDouble(text);
                    final double findTextNum = Double.parseDouble(findText);
                    if (searchablesNum >= findTextNum) {
                        return true;
                    }
                    return false;
                }
            }
            case 8: {
                if (ValueUtils.isNumeric(findText) && ValueUtils.isNumeric(text)) {
                    final double searchablesNum = Double.parseDouble(text);
                    final double findTextNum = Double.parseDouble(findText);
                    if (searchablesNum < findTextNum) {
                        return true;
                    }
                    return false;
                }
            }
            case 9: {
                if (ValueUtils.isNumeric(findText) && ValueUtils.isNumeric(text)) {
                    final double searchablesNum = Double.parseDouble(text);
                    final double findTextNum = Double.parseDouble(findText);
                    if (searchablesNum <= findTextNum) {
                        return true;
                    }
                    return false;
                }
            }
            case 10: {
                if (ValueUtils.isNumeric(findText) && ValueUtils.isNumeric(text)) {
                    final double searchablesNum = Double.parseDouble(text);
                    final double findTextNum = Double.parseDouble(findText);
                    if (searchablesNum == findTextNum) {
                        return true;
                    }
                    return false;
                }
            }
            case 11: {
                if (ValueUtils.isNumeric(findText) && ValueUtils.isNumeric(text)) {
                    final double searchablesNum = Double.parseDouble(text);
                    final double findTextNum = Double.parseDouble(findText);
                    if (searchablesNum != findTextNum) {
                        return true;
                    }
                    return false;
                }
                break;
            }
        }
        // Default contains test: "ab" within "cab" is true.
        if (text.contains(findText)) {
            return true;
        }
        return false;
    }

    /**
     * Installs uiTemplateRow as the default row template with type 101 and registers it with the
     * activity context, removing the previous template first when one is given.
     */
    private void applyRowTemplate(final ContainerWidget uiTemplateRow, final ContainerWidget existingTemplate) {
        this.fallbackTemplate = uiTemplateRow;
        this.fallbackTemplate.setTemplateType(101);
        if (existingTemplate != null) {
            KonyMain.getActivityContext().removeTemplate(this, existingTemplate);
        }
        KonyMain.getActivityContext().addTemplate(this, uiTemplateRow);
    }

    /**
     * Picks the template for one row map. A string value is replaced by the cached widget and
     * written back into the map, so later lookups of that row skip resolution. A distinct template
     * is kept in childWidgets, given type 101 and has its ids registered; otherwise the default
     * row template is returned, which may be null. When property tracking is on, the row's values
     * also feed applyVisibility.
     */
    private ContainerWidget resolveRowTemplate(final Hashtable map2) {
        ContainerWidget uiRow;
        Object resolved = map2.get("template");
        if (resolved instanceof String) {
            resolved = this.getCachedValue(resolved);
            map2.put("template", resolved);
        }
        if (resolved != null && resolved != LuaNil.nil && resolved instanceof ContainerWidget && resolved != this.fallbackTemplate) {
            if (this.childWidgets == null) {
                this.childWidgets = new ArrayList<>();
            }
            uiRow = (ContainerWidget)resolved;
            this.childWidgets.add(uiRow);
            uiRow.setTemplateType(101);
            this.registerWidgetIds(uiRow);
        } else {
            uiRow = this.fallbackTemplate;
        }
        if (this.resetPropsByType != null && uiRow != null) {
            this.applyVisibility(uiRow, map2);
        }
        return uiRow;
    }

    /**
     * Installs data as the default section-header template with type 100, swapping its
     * registration with the activity context as applyRowTemplate does for rows.
     */
    private void applySectionTemplate(final ContainerWidget data, final ContainerWidget source) {
        this.currentWidget = data;
        this.currentWidget.setTemplateType(100);
        if (null != source) {
            KonyMain.getActivityContext().removeTemplate(this, source);
        }
        KonyMain.getActivityContext().addTemplate(this, data);
    }

    /**
     * Reads the selection id, header text and footer text from a config table that has hash
     * entries. A nil header or footer leaves the earlier value in place, and a value that is not a
     * String makes the cast throw ClassCastException.
     */
    private void readSectionConfig(final LuaTable luaTable) {
        if (null != luaTable) {
            final int hashSize = luaTable.hashSize();
            if (hashSize > 0) {
                this.identifier = (String)luaTable.getTable(EventNames.keySelectedId);
                final Object table = luaTable.getTable(EventNames.headerKey);
                if (table != LuaNil.nil) {
                    this.headerText = (String)table;
                }
                final Object table2 = luaTable.getTable(EventNames.footerKey);
                if (table2 != LuaNil.nil) {
                    this.footerText = (String)table2;
                }
            }
        }
        // The three keys are cleared on the base table on every call, even for a null or empty
        // config.
        super.setTable(EventNames.keySelectedId, null);
        super.setTable(EventNames.headerKey, null);
        super.setTable(EventNames.footerKey, null);
    }

    /**
     * Registers the ids of both default templates; applyVisibility calls this while activeIds is
     * still empty.
     */
    private void collectTemplateIds() {
        if (this.fallbackTemplate != null) {
            this.registerWidgetIds(this.fallbackTemplate);
        }
        if (this.currentWidget != null) {
            this.registerWidgetIds(this.currentWidget);
        }
    }

    /**
     * Adds every widget id of a template to activeIds, each prefixed with the row's id prefix. A
     * nested row shares its parent's prefix, while a user widget's delegate gets the parent prefix
     * plus the user widget id and a dot. For example, a top-level user widget "card" holding "lbl"
     * registers "card.lbl" and "card". The row's own id is added only when its prefix is empty.
     */
    private void registerWidgetIds(final ContainerWidget dataRow) {
        if (dataRow == null) {
            return;
        }
        final String idPrefix = dataRow.getIdPrefix();
        final ArrayList<LuaWidget> child = dataRow.children;
        for (int n = dataRow.children.size(), i = 0; i < n; ++i) {
            final LuaWidget luaWidget = child.get(i);
            if (luaWidget instanceof ContainerWidget) {
                final ContainerWidget dataRow2 = (ContainerWidget)luaWidget;
                // With an empty prefix, the nested row keeps whatever prefix it already had.
                if (idPrefix.length() > 0) {
                    dataRow2.setIdPrefix(idPrefix);
                }
                this.registerWidgetIds(dataRow2);
            }
            else if (luaWidget instanceof UserWidget) {
                final ContainerWidget delegate = ((UserWidget)luaWidget).getDelegate();
                if (idPrefix.length() > 0) {
                    delegate.setIdPrefix(idPrefix + luaWidget.getTable(ATTR_WIDGET_ID).toString() + ".");
                }
                else {
                    delegate.setIdPrefix(luaWidget.getTable(ATTR_WIDGET_ID).toString() + ".");
                }
                this.registerWidgetIds(delegate);
            }
            // Setting the type here lets applyVisibility read it later through getSegUIWidgetType.
            luaWidget.setSegUIWidgetType();
            this.activeIds.add(idPrefix + luaWidget.getTable(ATTR_WIDGET_ID).toString());
        }
        if (idPrefix.length() == 0) {
            this.activeIds.add(dataRow.getTable(ATTR_WIDGET_ID).toString());
        }
    }

    /**
     * For each registered id found in the template, looks up the row value through the widget map.
     * A table value adds all its keys as properties to reset for that widget type. Any other
     * value, or no data key, adds visibility and, except for BOX, FLEX and LINE widgets, the
     * widget's default property. Ids the template does not contain are skipped.
     */
    private void applyVisibility(final ContainerWidget dataRow, final Hashtable map) {
        if (this.resetPropsByType == null) {
            return;
        }
        final Hashtable map2 = this.dataTable.map;
        // Ids are gathered lazily from the default templates; if there are still none, nothing is
        // recorded.
        if (this.activeIds.isEmpty()) {
            this.collectTemplateIds();
            if (this.activeIds.isEmpty()) {
                return;
            }
        }
        for (final String s : this.activeIds) {
            final Object table = dataRow.getTable(s);
            if (table == null || table == LuaNil.nil) {
                continue;
            }
            final Object value = map2.get(s);
            final LuaWidget luaWidget = (LuaWidget)table;
            final LuaWidget.SegUIWidgetType segUIWidgetType = luaWidget.getSegUIWidgetType();
            // A widget without a data key gets null here and so takes the visibility branch.
            final Object o = (value != null) ? map.get(value) : null;
            if (o instanceof LuaTable) {
                final Enumeration keys = ((LuaTable)o).map.keys();
                while (keys.hasMoreElements()) {
                    // Interned so the stored names share one instance with other interned property
                    // strings.
                    final String intern = ((String) keys.nextElement()).intern();
                    this.addVisibleAttr(segUIWidgetType, intern);
                }
            }
            else {
                this.addVisibleAttr(segUIWidgetType, ATTR_WIDGET_VISIBLE);
                if (segUIWidgetType == LuaWidget.SegUIWidgetType.BOX || segUIWidgetType == LuaWidget.SegUIWidgetType.FLEX
                        || segUIWidgetType == LuaWidget.SegUIWidgetType.LINE) {
                    continue;
                }
                this.addVisibleAttr(segUIWidgetType, luaWidget.getWidgetDefaultProperty());
            }
        }
    }

    /**
     * Adds a property name to the set for one widget type, creating the set on first use. The
     * visible key is stored as ATTR_WIDGET_ISVISIBLE, so both spellings end up as one entry.
     */
    private void addVisibleAttr(final LuaWidget.SegUIWidgetType type, String segPropertyKey) {
        if (this.resetPropsByType == null) {
            return;
        }
        HashSet<String> set = this.resetPropsByType.get(type);
        if (set == null) {
            set = new HashSet<String>();
        }
        if (segPropertyKey.equals(ATTR_WIDGET_VISIBLE)) {
            segPropertyKey = ATTR_WIDGET_ISVISIBLE;
        }
        set.add(segPropertyKey);
        this.resetPropsByType.put(type, set);
    }

    /**
     * Scans tables from index n onward: it returns true at the first table with list entries and
     * false at the first with only map entries, and skips empty tables. For example, [empty,
     * {rows}] from 0 gives true, and [{map}, {rows}] gives false. Every element must be a LuaTable
     * and n must be in range, or the cast or lookup throws.
     */
    private boolean hasDataFrom(final Vector vector, final int n) {
        final LuaTable luaTable = (LuaTable)vector.elementAt(n);
        if (luaTable.list.size() > 0) {
            return true;
        }
        if (luaTable.map.size() > 0) {
            return false;
        }
        final int n2 = n + 1;
        return n2 < vector.size() && this.hasDataFrom(vector, n2);
    }

    /**
     * Resets sticky state, removes the row provider and drops the cached one, so the next
     * attachScrollListener builds a fresh ItemViewFactory.
     */
    private void detachScrollListener() {
        this.recyclerView.resetSticky();
        this.recyclerView.setRowProvider((RecyclerSegView.RowProvider) null);
        this.listState = null;
    }

    /**
     * Installs the row provider, creating one only when none is cached, and adds the view's
     * default scroll listener.
     */
    private void attachScrollListener() {
        if (this.listState == null) {
            this.listState = new ItemViewFactory(this);
        }
        this.recyclerView.setRowProvider(this.listState);
        this.recyclerView.addOnScrollListener(this.recyclerView.defaultScrollListener);
    }

    /**
     * Recursively sets ATTR_IN_SEGMENT to true on every SegmentAwareWidget inside a row template,
     * at any depth; widgets that are not rows are ignored.
     */
    final void markNestedWidgets(final LuaWidget luaWidget) {
        if (luaWidget instanceof ContainerWidget) {
            final ArrayList<LuaWidget> child = ((ContainerWidget)luaWidget).children;
            for (int n = child.size(), i = 0; i < n; ++i) {
                final LuaWidget luaWidget2 = child.get(i);
                if (luaWidget2 instanceof SegmentAwareWidget) {
                    luaWidget2.setTable(SegmentAwareWidget.ATTR_IN_SEGMENT, true);
                }
                if (luaWidget2 instanceof ContainerWidget) {
                    this.markNestedWidgets(luaWidget2);
                }
            }
        }
    }

    /**
     * When the view has a top pull view, puts a row for it at the front of headerRows so it
     * precedes every other header row, hands the list to dataModel if one exists and shows the
     * pull view. Each call adds another row.
     */
    private void insertHeaderRow() {
        final View topPullView = recyclerView.getTopPullView();
        if (topPullView != null) {
            ListItem header = new ListItem();
            int viewType = registerPullViewType(topPullView, header);
            header.selected = true;
            header.data = null;
            header.viewType = viewType;
            if (headerRows == null) {
                headerRows = new Vector<>();
            }
            headerRows.add(0, header);
            if (dataModel != null) {
                dataModel.setHeaderItems(headerRows);
            }
            recyclerView.showTopPull();
        }

    }

    /**
     * Mirrors insertHeaderRow for the bottom pull view: it appends the row at the end of
     * footerRows and then hides the pull view.
     */
    private void appendFooterRow() {
        final View bottomPullView = recyclerView.getBottomPullView();
        if (bottomPullView != null) {
            ListItem header = new ListItem();
            int viewType = registerPullViewType(bottomPullView, header);
            header.expanded = true;
            header.data = null;
            header.viewType = viewType;
            if (footerRows == null) {
                footerRows = new Vector<>();
            }
            footerRows.add(footerRows.size(), header);
            if (dataModel != null) {
                dataModel.setFooterItems(footerRows);
            }
            recyclerView.hideBottomPull();
        }
    }


    /**
     * Builds sections from a vector of section tables, where list[0] is the header (a title string
     * or a table of values), list[1] is the rows table and, for title headers, an optional list[2]
     * holds props. Sections are inserted at index i, or appended when i is -1 or not below the
     * section count; with no existing sections they always start at 0. The adapter learns of the
     * new header and row items only during restore.
     */
    private void populateSections(final Vector vector, int i, final LuaTable luaTable) {
        final int n = vector.size();
        sections.ensureCapacity(n);
        // adapter position of the first inserted item
        int insertStart = 0;
        // New items come after any pull-view header rows.
        if (headerRows != null) {
            insertStart = headerRows.size();
        }
        int lastSection = sections.size();
        if (lastSection > 0) {
            // Inserting before section i places new items right after the last row of section i-1.
            // For example, with three sections and i = -1, lastSection is 2, i becomes 3 and
            // insertStart is section 2's last flat index + 1; i = 0 gives lastSection -1 and keeps
            // the header-row count.
            if (i != -1 && i < lastSection) {
                lastSection = i - 1;
            }
            else {
                lastSection--;
                i = lastSection + 1;
            }
            if (lastSection >= 0) {
                final Section2 section = sections.get(lastSection);
                // A section without an item list passes row -1 to getFlatIndex.
                final int lastRow = (section.items != null) ? (section.items.size() - 1) : -1;
                insertStart = dataModel.getFlatIndex(lastSection, lastRow) + 1;
            }
        }
        else {
            i = lastSection;
        }
        // Keeps the adapter start position non-negative whatever getFlatIndex returns.
        if (insertStart < 0) {
            insertStart = 0;
        }
        int insertedCount = 0;
        for (int n7 = 0; n7 < n; n7++, i++) {
            final LuaTable luaTable2 = (LuaTable)vector.elementAt(n7);
            // An entry with an empty list produces no section.
            if (luaTable2.list.size() != 0) {
                final Object value = luaTable2.list.get(0);
                final boolean isTitle = value instanceof String;
                Section2 section3;
                // A header that is neither a string nor a non-empty table gives a section without
                // a header item.
                if (!isTitle && (!(value instanceof LuaTable) || ((LuaTable)value).map.size() <= 0)) {
                    section3 = new Section2();
                }
                else {
                    final ListItem item = new ListItem();
                    int viewType;
                    LuaTable luaTable3;
                    if (isTitle) {
                        viewType = registerTitleViewType("title", item);
                        Object value2;
                        if (luaTable2.list.size() > 2 && (value2 = luaTable2.list.get(2)) instanceof LuaTable) {
                            luaTable3 = (LuaTable)value2;
                        }
                        else {
                            luaTable3 = null;
                        }
                        // A title header takes one adapter position, and so does each row counted
                        // by insertRowInSection.
                        ++insertedCount;
                    }
                    else if (value instanceof LuaTable) {
                        final LuaTable luaTable4 = (LuaTable)value;
                        if (luaTable4.map.size() > 0) {
                            final Hashtable map = luaTable4.map;
                            Object template = map.get("template");
                            if (template instanceof String) {
                                template = this.getCachedValue(template);
                                map.put("template", template);
                            }
                            ContainerWidget sectionTemplate;
                            // Resolves a section header template the same way resolveRowTemplate
                            // resolves a row template, but with type 100 and currentWidget as the
                            // fallback.
                            if (template != LuaNil.nil && template != null && template instanceof ContainerWidget && template != this.currentWidget) {
                                if (this.childWidgets == null) {
                                    this.childWidgets = new ArrayList<>();
                                }
                                sectionTemplate = (ContainerWidget)template;
                                this.childWidgets.add(sectionTemplate);
                                sectionTemplate.setTemplateType(100);
                                this.registerWidgetIds(sectionTemplate);
                            }
                            else {
                                sectionTemplate = this.currentWidget;
                            }
                            if (this.resetPropsByType != null && sectionTemplate != null) {
                                this.applyVisibility(sectionTemplate, map);
                            }
                            // The header's props are built from its map against the chosen
                            // template, before the view type is registered.
                            luaTable3 = this.buildTemplateData(map, sectionTemplate);
                            viewType = registerTemplateViewType(sectionTemplate, item);
                            item.widgetTemplate = sectionTemplate;
                            ++insertedCount;
                        }
                        else {
                            viewType = 0;
                            luaTable3 = null;
                        }
                    }
                    else {
                        viewType = 0;
                        luaTable3 = null;
                    }
                    item.visible = true;
                    item.data = value;
                    item.viewType = viewType;
                    ItemStyle style;
                    // Title headers carry no style.
                    if (!(value instanceof LuaTable)) {
                        style = null;
                    }
                    else {
                        final LuaTable luaTable5 = (LuaTable)value;
                        // Both metainfo and metaInfo are accepted, lowercase first, and a value
                        // that is not a table raises LuaError 9999. A skin key in it is resolved
                        // by SkinResolver; otherwise getSkin2 reads the metainfo table, or the
                        // header table itself when no metainfo is present.
                        Object table2 = luaTable5.getTable("metainfo");
                        if (table2 == LuaNil.nil) {
                            table2 = luaTable5.getTable("metaInfo");
                        }
                        ViewStyle viewStyle;
                        if (table2 != LuaNil.nil && table2 != null) {
                            if (!(table2 instanceof LuaTable)) {
                                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
                            }
                            style = new ItemStyle();
                            final LuaTable luaTable6 = (LuaTable)table2;
                            final Object table3 = luaTable6.getTable("skin");
                            viewStyle = table3 != LuaNil.nil ? SkinResolver.resolve(table3) : this.getSkin2(luaTable6);
                        }
                        else {
                            viewStyle = this.getSkin2(luaTable5);
                            style = new ItemStyle();
                        }
                        style.background = viewStyle;
                    }
                    item.style = style;
                    item.props = luaTable3;
                    this.addRowsToSectionHelper(item, luaTable);
                    section3 = new Section2(item);
                }
                // list[1] must be a LuaTable when non-null; its list part holds the rows inserted
                // after the header.
                final Object value3 = luaTable2.list.get(1);
                if (value3 != null) {
                    insertedCount += this.insertRowInSection(((LuaTable)value3).list, section3, luaTable);
                }
                sections.add(i, section3);
            }
        }
        // Only during restore is the adapter told about the insertion here.
        if (KONY_WIDGET_RESTORE == widgetState) {
            // Detaching and reattaching replaces the row provider with a fresh ItemViewFactory
            // built from the new sections.
            if (this.hasRowAnimation) {
                this.detachScrollListener();
                this.attachScrollListener();
            }
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)this.mLayoutManager;
            // When the first item is fully visible, the list is repositioned to item 0 offset by
            // the divider height.
            if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                linearLayoutManager.scrollToPositionWithOffset(0, this.divider.getDividerHeight());
            }
            // RecyclerView throws IllegalStateException when notified while computing a layout or
            // scrolling; the exception is logged rather than rethrown.
            try {
                this.adapter.notifyItemRangeInserted(insertStart, insertedCount);
            } catch (IllegalStateException e) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
    }

}
