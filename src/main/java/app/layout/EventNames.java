/*
 * Builds a sectioned, scrollable list widget on a RecyclerSegView and copies its configuration
 * from Lua tables into the widget's own property table through super.setTable. Property names are
 * static strings fixed once when the class loads, so every instance reads and writes the same
 * spelling. Either constructor creates the SectionedList model over the shared sections vector and
 * then copies the supplied properties. Selection settings go straight into that model, and
 * templates are resolved as they are read. Stored properties are read back later:
 * applyAutoGrowMode may install a growing layout manager, readScrollCallbacks sets the pull, push
 * and edge flags that trimPendingSections consults, and RowClickFunction records the tapped row
 * before calling the script's row-click callback.
 */
package app.layout;

import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetDataSource;
import com.solvavo.api.ui.sq;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps most widget configuration in the inherited property table, reached with super.setTable and
 * super.getTable. Selection, layout and callback-presence state live in the fields below and are
 * shared by the constructors, the layout helpers and the inner row-click function.
 */
public final class EventNames extends LuaWidget implements RecyclerSegView.ActionListener, DataSource {
    private static String prevScrollPositionKey = "prevScrollPosition";
    /**
     * These keys, like prevScrollPositionKey and the data, section index and row index keys, are
     * given one spelling in the static block and are not reassigned by its camel-case branch.
     */
    private static String autogrowModeKey;
    private static String visibleKey;
    private static String invisibleKey;
    private static String rowsKey;
    private static String contextKey;
    private static String widgetsKey;
    private static String widgetIdKey;
    private static String onRowDisplayKey;
    private static String onDragCompletedKey;
    private static String dynamicImageLoadingKey;
    private static String retainScrollPositionModeKey;
    /**
     * Public, unlike most keys. The four scroll callback keys have one spelling that does not
     * depend on the naming mode.
     */
    public static String onScrollStartKey;
    public static String onScrollingKey;
    public static String onScrollTouchReleasedKey;
    public static String onScrollEndKey;
    private static String enableReorderingKey;
    private static String contentOffsetKey;
    private static String contentOffsetMeasuredKey;
    private static String dataKey;
    private static String sectionIndexKey;
    private static String rowIndexKey;
    private static String widgetSkinKey;
    private static String rowSkinKey;
    private static String rowFocusSkinKey;
    private static String alternateRowSkinKey;
    private static String sectionHeaderSkinKey;
    private static String rowTemplateKey;
    private static String sectionHeaderTemplateKey;
    /**
     * Public and mode-dependent: it holds "onrowclick" or "onRowClick". RowClickFunction looks the
     * script callback up under whichever spelling was chosen at class load.
     */
    public static String onRowClickKey;
    private static String contextMenuKey;
    private static String screenLevelWidgetKey;
    private static String dockSectionHeadersKey;
    private static String pressedSkinKey;
    private static String retainSelectionKey;
    private static String separatorRequiredKey;
    private static String separatorColorKey;
    private static String separatorThicknessKey;
    private static String groupCellsKey;
    private static String needPageIndicatorKey;
    private static String pageOnDotImageKey;
    private static String pageOffDotImageKey;
    private static String onSwipeKey;
    private static String selectionBehaviorKey;
    private static String selectionBehaviorConfigKey;
    private static String selectedStateImageKey;
    private static String unselectedStateImageKey;
    private static String imageIdentifierKey;
    private static String selectedItemsKey;
    private static String selectedIndexKey;
    private static String focusedIndexKey;
    private static String widgetDataMapKey;
    private static String viewTypeKey;
    private static String selectedIndicesKey;
    private static String selectedRowIndexKey;
    private static String selectedRowIndicesKey;
    private static String selectedRowItemsKey;
    public static String scrollingEventsKey;
    public static String onReachingBeginningKey;
    public static String onReachingEndKey;
    public static String onPullKey;
    public static String onPushKey;
    private static String pullToRefreshI18nKey;
    private static String releaseToPullRefreshI18nKey;
    private static String pushToRefreshI18nKey;
    private static String releaseToPushRefreshI18nKey;
    private static String pullToRefreshSkinKey;
    private static String pushToRefreshSkinKey;
    /**
     * Non-final statics assigned only in the static block, so every instance sees the values fixed
     * at class load.
     */
    private static int SECTION_ID_INDEX;
    private static int ROW_ID_INDEX;
    /**
     * The autogrow value, 1, is the same number applyAutoGrowMode compares against.
     */
    private static int LAYOUT_MODE_DEFAULT;
    private static int LAYOUT_MODE_AUTOGROW;
    /**
     * Three distinct event codes, 1000, 1001 and 1002, assigned in the static block.
     */
    protected static int SCROLL_EVENT_START;
    protected static int SCROLL_EVENT_END;
    protected static int NONE;
    /**
     * setAutoGrow dereferences this view, so it must be assigned before applyAutoGrowMode or
     * setAutoGrow runs.
     */
    RecyclerSegView recyclerView;
    /**
     * Created by initScrollState over the sections vector. The constructors write retainSelection
     * and selectionBehavior into it, RowClickFunction writes the selected section and row, and
     * setAutoGrow writes autoHeight.
     */
    SectionedList dataModel;
    private ReorderController reorderHelper;
    /**
     * trimPendingSections removes the first entry here when a pull callback exists. footerRows
     * loses its last entry when a push callback exists.
     */
    Vector<ListItem> headerRows;
    private Vector<ListItem> footerRows;
    /**
     * Reset to 0 by initScrollState in both constructors.
     */
    private int dataMode;
    private LuaTable rowData;
    private LuaTable sectionData;
    private LuaTable rowIndex;
    private LuaTable sectionIndex;
    private RecyclerSegView.RowProvider listState;
    private String identifier;
    private int bindMode;
    /**
     * Declared without an initializer, so it stays null until something assigns it.
     */
    private ArrayList<LuaWidget> childWidgets;
    protected int pageCount;
    SegmentAdapter adapter;
    RecyclerView.LayoutManager mLayoutManager;
    SegmentDivider divider;
    private ItemTouchHelper itemTouchHelper;
    private Object callback;
    private boolean hasRowAnimation;
    /**
     * These four flags record only whether the matching callback key held a non-nil value the last
     * time readScrollCallbacks ran.
     */
    boolean hasPullCallback;
    boolean hasPushCallback;
    boolean hasReachingBeginningCallback;
    boolean hasReachingEndCallback;
    private Object headerText;
    private Object footerText;
    /**
     * Insertion-ordered, so iteration follows the order in which ids were added. Duplicate ids are
     * kept once.
     */
    private LinkedHashSet<String> activeIds;
    /**
     * Created with capacity 1 and handed to SectionedList by initScrollState. The model and this
     * field therefore share one vector, and changes through either are visible to both.
     */
    private Vector<SectionItem> sections;
    private ArrayList<Object> rowKeys;
    /**
     * getCachedValue resolves template names through this map. The constructors call it when a
     * template property is given as a String.
     */
    private HashMap<String, Object> valueCache;
    /**
     * Set through applySectionTemplate and applyRowTemplate, which the constructors call with the
     * resolved template and null.
     */
    private com.solvavo.api.ui.ContainerWidget sectionHeaderTemplate;
    private com.solvavo.api.ui.ContainerWidget rowTemplate;
    /**
     * Reset to null in the field block, then replaced by an empty HashMap in initScrollState, so
     * it is non-null once construction reaches that call.
     */
    private Map<LuaWidget.SegUIWidgetType, HashSet<String>> resetPropsByType;
    private ContextMenuHolder animationHelper;
    private Object animationLock;
    private InputMethodManager inputMethodManager;
    /**
     * One instance per widget, bound to this widget through its owner field.
     */
    private Function rowClickHandler;
    private Hashtable indexMap;
    private LuaTable insertedRows;
    /**
     * Created with this widget. setAutoGrow asks it whether the header is visible so that a new
     * layout manager keeps that state.
     */
    private PullPushAnimator gestureHandler;
    private TouchInterceptor scrollListener;
    private Object foundWidget;
    private WidgetDataSource layoutHelper;
    private ItemListener dataChangeListener;
    private LuaTable dataTable;
    /**
     * Stays false unless the screen-level property is present.
     */
    private boolean isScreenLevel;

    static {
        // Lower-case spellings are assigned first. The branch below may overwrite a subset of
        // them, so a key missing from that branch keeps its spelling here.
        needPageIndicatorKey = "needpageindicator";
        selectionBehaviorConfigKey = "selectionbehaviorconfig";
        selectedStateImageKey = "selectedstateimage";
        unselectedStateImageKey = "unselectedstateimage";
        imageIdentifierKey = "imageidentifier";
        selectedRowItemsKey = "selectedrowitems";
        selectedIndexKey = "selectedindex";
        selectedRowIndexKey = "selectedrowindex";
        selectedRowIndicesKey = "selectedrowindices";
        pullToRefreshI18nKey = "pulltorefreshi18nkey";
        releaseToPullRefreshI18nKey = "releasetopullrefreshi18nkey";
        pushToRefreshI18nKey = "pushtorefreshi18nkey";
        releaseToPushRefreshI18nKey = "releasetopushrefreshi18nkey";
        pullToRefreshSkinKey = "pulltorefreshskin";
        pushToRefreshSkinKey = "pushtorefreshskin";
        autogrowModeKey = "autogrowMode";
        visibleKey = "visible";
        invisibleKey = "invisible";
        rowsKey = "rows";
        contextKey = "context";
        widgetsKey = "widgets";
        widgetIdKey = "widgetID";
        onRowDisplayKey = "onRowDisplay";
        onDragCompletedKey = "onDragCompleted";
        dynamicImageLoadingKey = "dynamicImageLoading";
        retainScrollPositionModeKey = "retainScrollPositionMode";
        focusedIndexKey = "focusedindex";
        widgetDataMapKey = "widgetdatamap";
        viewTypeKey = "viewtype";
        selectedIndicesKey = "selectedindices";
        selectedItemsKey = "selecteditems";
        pageOnDotImageKey = "pageondotimage";
        pageOffDotImageKey = "pageoffdotimage";
        groupCellsKey = "groupcells";
        rowTemplateKey = "rowtemplate";
        contextMenuKey = "contextmenu";
        screenLevelWidgetKey = "screenlevelwidget";
        dockSectionHeadersKey = "docksectionheaders";
        onScrollStartKey = "onScrollStart";
        onScrollingKey = "onScrolling";
        onScrollTouchReleasedKey = "onScrollTouchReleased";
        onScrollEndKey = "onScrollEnd";
        enableReorderingKey = "enableReordering";
        sectionHeaderSkinKey = "sectionheaderskin";
        sectionHeaderTemplateKey = "sectionheadertemplate";
        retainSelectionKey = "retainselection";
        onSwipeKey = "onswipe";
        selectionBehaviorKey = "selectionbehavior";
        contentOffsetKey = "contentOffset";
        contentOffsetMeasuredKey = "contentOffsetMeasured";
        scrollingEventsKey = "scrollingevents";
        onReachingBeginningKey = "onreachingbegining";
        onReachingEndKey = "onreachingend";
        onPullKey = "onpull";
        onPushKey = "onpush";
        widgetSkinKey = "widgetskin";
        rowSkinKey = "rowskin";
        rowFocusSkinKey = "rowfocusskin";
        alternateRowSkinKey = "alternaterowskin";
        onRowClickKey = "onrowclick";
        pressedSkinKey = "pressedskin";
        dataKey = "data";
        separatorRequiredKey = "separatorrequired";
        separatorColorKey = "separatorcolor";
        separatorThicknessKey = "separatorthickness";
        sectionIndexKey = "sectionIndex";
        rowIndexKey = "rowIndex";
        // Camel-case property names replace the lower-case ones in this mode.
        if (KonyMain.usesCamelCaseApi()) {
            widgetSkinKey = "widgetSkin";
            rowSkinKey = "rowSkin";
            rowFocusSkinKey = "rowFocusSkin";
            alternateRowSkinKey = "alternateRowSkin";
            sectionHeaderSkinKey = "sectionHeaderSkin";
            rowTemplateKey = "rowTemplate";
            sectionHeaderTemplateKey = "sectionHeaderTemplate";
            onRowClickKey = "onRowClick";
            contextMenuKey = "contextMenu";
            screenLevelWidgetKey = "screenLevelWidget";
            dockSectionHeadersKey = "dockSectionHeaders";
            pressedSkinKey = "pressedSkin";
            retainSelectionKey = "retainSelection";
            separatorRequiredKey = "separatorRequired";
            separatorColorKey = "separatorColor";
            separatorThicknessKey = "separatorThickness";
            groupCellsKey = "groupCells";
            needPageIndicatorKey = "needPageIndicator";
            pageOnDotImageKey = "pageOnDotImage";
            pageOffDotImageKey = "pageOffDotImage";
            onSwipeKey = "onSwipe";
            selectionBehaviorKey = "selectionBehavior";
            selectionBehaviorConfigKey = "selectionBehaviorConfig";
            selectedStateImageKey = "selectedStateImage";
            unselectedStateImageKey = "unselectedStateImage";
            imageIdentifierKey = "imageIdentifier";
            selectedItemsKey = "selectedItems";
            selectedIndexKey = "selectedIndex";
            focusedIndexKey = "focusedIndex";
            widgetDataMapKey = "widgetDataMap";
            viewTypeKey = "viewType";
            selectedIndicesKey = "selectedIndices";
            selectedRowIndexKey = "selectedRowIndex";
            selectedRowIndicesKey = "selectedRowIndices";
            selectedRowItemsKey = "selectedRowItems";
            scrollingEventsKey = "scrollingEvents";
            onReachingBeginningKey = "onReachingBegining";
            onReachingEndKey = "onReachingEnd";
            onPullKey = "onPull";
            onPushKey = "onPush";
            pullToRefreshI18nKey = "pullToRefreshI18NKey";
            releaseToPullRefreshI18nKey = "releaseToPullRefreshI18NKey";
            pushToRefreshI18nKey = "pushToRefreshI18NKey";
            releaseToPushRefreshI18nKey = "releaseToPushRefreshI18NKey";
            pullToRefreshSkinKey = "pullToRefreshSkin";
            pushToRefreshSkinKey = "pushToRefreshSkin";
        }
        // Fixed numeric constants. Section and row use positions 0 and 1, and the layout modes use
        // 0 and 1.
        SECTION_ID_INDEX = 0;
        ROW_ID_INDEX = 1;
        LAYOUT_MODE_DEFAULT = 0;
        LAYOUT_MODE_AUTOGROW = 1;
        SCROLL_EVENT_START = 1000;
        SCROLL_EVENT_END = 1001;
        NONE = 1002;
    }

    /**
     * Reads widget properties from widgetTable, layout properties from containerTable and menu,
     * pressed-skin and docking properties from templateTable. The container and template tables
     * may be null, and their blocks are then skipped. widgetTable is dereferenced for the widget
     * id, so it must be non-null here.
     */
    public EventNames(LuaTable widgetTable, LuaTable containerTable, LuaTable templateTable, long widgetID) {
        // The size hint passed up is the sum of the three tables' entry counts, with a null table
        // counting 0. For example, widget 12, container 3 and template null give 15.
        super(0, (widgetTable != null ? widgetTable.map.size() : 0) + (containerTable != null ? containerTable.map.size() : 0) + (templateTable != null ? templateTable.map.size() : 0), 1.0F, true);
        // Field initial values are assigned explicitly here, before initScrollState and super.init
        // run.
        this.adapter = null;
        this.mLayoutManager = null;
        this.divider = null;
        this.itemTouchHelper = null;
        this.callback = null;
        this.hasRowAnimation = false;
        this.hasPullCallback = false;
        this.hasPushCallback = false;
        this.hasReachingBeginningCallback = false;
        this.hasReachingEndCallback = false;
        this.headerText = null;
        this.footerText = null;
        // A fresh collection for each instance, so no state is shared between widgets through
        // these fields.
        this.activeIds = new LinkedHashSet();
        this.sections = new Vector(1);
        this.rowKeys = new ArrayList();
        this.valueCache = new HashMap();
        this.sectionHeaderTemplate = null;
        this.rowTemplate = null;
        this.resetPropsByType = null;
        this.animationHelper = null;
        this.animationLock = null;
        this.inputMethodManager = null;
        this.rowClickHandler = new EventNames.RowClickFunction();
        this.indexMap = new Hashtable();
        this.insertedRows = new LuaTable();
        this.gestureHandler = new ViewEventDispatcher(this);
        this.scrollListener = null;
        this.foundWidget = null;
        // The caller's widget id goes into aJE before createEventListener and createCallback run.
        this.aJE = widgetID;
        this.layoutHelper = this.createEventListener();
        this.dataChangeListener = this.createCallback();
        // Must come after sections is assigned above, because SectionedList is built over that
        // vector. It must also come before the retainSelection and selectionBehavior writes below,
        // which dereference dataModel.
        this.initScrollState();
        // The widget id is copied before super.init so that it is already in the property table
        // when init runs.
        super.setTable(ATTR_WIDGET_ID, widgetTable.getTable(ATTR_WIDGET_ID));
        super.init(widgetTable, containerTable, templateTable);
        // Each block below copies a property only when its value is not LuaNil.nil, so an absent
        // key is never written into the property table as nil.
        Object widgetSkinValue = widgetTable.getTable(widgetSkinKey);
        if (widgetSkinValue != LuaNil.nil) {
            super.setTable(widgetSkinKey, widgetSkinValue);
        }

        Object rowSkinValue = widgetTable.getTable(rowSkinKey);
        if (rowSkinValue != LuaNil.nil) {
            super.setTable(rowSkinKey, rowSkinValue);
        }

        Object rowFocusSkinValue = widgetTable.getTable(rowFocusSkinKey);
        if (rowFocusSkinValue != LuaNil.nil) {
            super.setTable(rowFocusSkinKey, rowFocusSkinValue);
        }

        Object alternateRowSkinValue = widgetTable.getTable(alternateRowSkinKey);
        if (alternateRowSkinValue != LuaNil.nil) {
            super.setTable(alternateRowSkinKey, alternateRowSkinValue);
        }

        Object sectionHeaderSkinValue = widgetTable.getTable(sectionHeaderSkinKey);
        if (sectionHeaderSkinValue != LuaNil.nil) {
            super.setTable(sectionHeaderSkinKey, sectionHeaderSkinValue);
        }

        // Kept in a field rather than the property table. It is cast directly, so a non-table
        // value throws ClassCastException.
        Object dataMapValue = widgetTable.getTable(widgetDataMapKey);
        if (dataMapValue != LuaNil.nil) {
            this.dataTable = (LuaTable) dataMapValue;
        }

        // A String template is resolved through getCachedValue, and any other value is cast to the
        // template type directly. Either result goes to applyRowTemplate with null as the second
        // argument.
        Object rowTemplateValue = widgetTable.getTable(rowTemplateKey);
        if (rowTemplateValue != LuaNil.nil) {
            com.solvavo.api.ui.ContainerWidget rowValue = null;
            if (rowTemplateValue instanceof String) {
                rowValue = (com.solvavo.api.ui.ContainerWidget) this.getCachedValue(rowTemplateValue);
            } else {
                rowValue = (com.solvavo.api.ui.ContainerWidget) rowTemplateValue;
            }

            this.applyRowTemplate(rowValue, (com.solvavo.api.ui.ContainerWidget) null);
        }

        // Same resolution as the row template, applied to the section header template.
        Object sectionTemplateValue = widgetTable.getTable(sectionHeaderTemplateKey);
        if (sectionTemplateValue != LuaNil.nil) {
            com.solvavo.api.ui.ContainerWidget sectionValue = null;
            if (sectionTemplateValue instanceof String) {
                sectionValue = (com.solvavo.api.ui.ContainerWidget) this.getCachedValue(sectionTemplateValue);
            } else {
                sectionValue = (com.solvavo.api.ui.ContainerWidget) sectionTemplateValue;
            }

            this.applySectionTemplate(sectionValue, (com.solvavo.api.ui.ContainerWidget) null);
        }

        Object dataValue = widgetTable.getTable(dataKey);
        if (dataValue != LuaNil.nil) {
            super.setTable(dataKey, dataValue);
        }

        Object separatorRequiredValue = widgetTable.getTable(separatorRequiredKey);
        if (separatorRequiredValue != LuaNil.nil) {
            super.setTable(separatorRequiredKey, separatorRequiredValue);
        }

        Object separatorThicknessValue = widgetTable.getTable(separatorThicknessKey);
        if (separatorThicknessValue != LuaNil.nil) {
            super.setTable(separatorThicknessKey, separatorThicknessValue);
        }

        Object separatorColorValue = widgetTable.getTable(separatorColorKey);
        if (separatorColorValue != LuaNil.nil) {
            super.setTable(separatorColorKey, separatorColorValue);
        }

        Object viewTypeValue = widgetTable.getTable(viewTypeKey);
        if (viewTypeValue != LuaNil.nil) {
            super.setTable(viewTypeKey, viewTypeValue);
        }

        Object onRowClickValue = widgetTable.getTable(onRowClickKey);
        if (onRowClickValue != LuaNil.nil) {
            super.setTable(onRowClickKey, onRowClickValue);
        }

        // Read from the property table that super.init filled, not from widgetTable. Inside this
        // branch the value is never nil, so the stored Boolean is always taken. When the key is
        // absent, isScreenLevel keeps its default false.
        boolean isScreenLevelValue = false;
        Object screenLevelValue = super.getTable(screenLevelWidgetKey);
        if (screenLevelValue != LuaNil.nil) {
            this.isScreenLevel = screenLevelValue != LuaNil.nil ? (Boolean) screenLevelValue : isScreenLevelValue;
        }

        Object visibleValue = widgetTable.getTable(ATTR_WIDGET_ISVISIBLE);
        if (visibleValue != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, visibleValue);
        }

        Object groupCellsValue = widgetTable.getTable(groupCellsKey);
        if (groupCellsValue != LuaNil.nil) {
            super.setTable(groupCellsKey, groupCellsValue);
        }

        // Goes into the data model, not the property table. The value must be a Boolean or the
        // cast throws.
        Object keepSelectionValue = widgetTable.getTable(retainSelectionKey);
        if (keepSelectionValue != LuaNil.nil) {
            this.dataModel.retainSelection = (Boolean) keepSelectionValue;
        }

        Object needPageIndicatorValue = widgetTable.getTable(needPageIndicatorKey);
        if (needPageIndicatorValue != LuaNil.nil) {
            super.setTable(needPageIndicatorKey, needPageIndicatorValue);
        }

        Object pageOnDotImageValue = widgetTable.getTable(pageOnDotImageKey);
        if (pageOnDotImageValue != LuaNil.nil) {
            super.setTable(pageOnDotImageKey, pageOnDotImageValue);
        }

        Object pageOffDotImageValue = widgetTable.getTable(pageOffDotImageKey);
        if (pageOffDotImageValue != LuaNil.nil) {
            super.setTable(pageOffDotImageKey, pageOffDotImageValue);
        }

        Object onSwipeValue = widgetTable.getTable(onSwipeKey);
        if (onSwipeValue != LuaNil.nil) {
            super.setTable(onSwipeKey, onSwipeValue);
        }

        // A Lua number arrives as a Double and is truncated toward zero by intValue. For example,
        // 2.0 becomes 2 and 1.9 becomes 1.
        Object selectionTypeValue = widgetTable.getTable(selectionBehaviorKey);
        if (selectionTypeValue != LuaNil.nil) {
            this.dataModel.selectionBehavior = ((Double) selectionTypeValue).intValue();
        }

        // The config must be a Lua table. applySelectionBehaviorConfig receives it after
        // selectionBehavior has already been stored in the model.
        Object selectionConfigValue = widgetTable.getTable(selectionBehaviorConfigKey);
        if (selectionConfigValue != LuaNil.nil) {
            this.applySelectionBehaviorConfig((LuaTable) selectionConfigValue);
        }

        Object selectedIndexValue = widgetTable.getTable(selectedIndexKey);
        if (selectedIndexValue != LuaNil.nil) {
            super.setTable(selectedIndexKey, selectedIndexValue);
        }

        Object selectedIndicesValue = widgetTable.getTable(selectedIndicesKey);
        if (selectedIndicesValue != LuaNil.nil) {
            super.setTable(selectedIndicesKey, selectedIndicesValue);
        }

        // Only stored here. applyAutoGrowMode reads it back later and switches layout when its
        // number is 1.
        Object autogrowModeValue = widgetTable.getTable(autogrowModeKey);
        if (autogrowModeValue != LuaNil.nil) {
            super.setTable(autogrowModeKey, autogrowModeValue);
        }

        Object scrollingEventsValue = widgetTable.getTable(scrollingEventsKey);
        if (scrollingEventsValue != LuaNil.nil) {
            super.setTable(scrollingEventsKey, scrollingEventsValue);
        }

        Object pullToRefreshI18nValue = widgetTable.getTable(pullToRefreshI18nKey);
        if (pullToRefreshI18nValue != LuaNil.nil) {
            super.setTable(pullToRefreshI18nKey, pullToRefreshI18nValue);
        }

        Object releaseToPullRefreshI18nValue = widgetTable.getTable(releaseToPullRefreshI18nKey);
        if (releaseToPullRefreshI18nValue != LuaNil.nil) {
            super.setTable(releaseToPullRefreshI18nKey, releaseToPullRefreshI18nValue);
        }

        Object pushToRefreshI18nValue = widgetTable.getTable(pushToRefreshI18nKey);
        if (pushToRefreshI18nValue != LuaNil.nil) {
            super.setTable(pushToRefreshI18nKey, pushToRefreshI18nValue);
        }

        Object releaseToPushRefreshI18nValue = widgetTable.getTable(releaseToPushRefreshI18nKey);
        if (releaseToPushRefreshI18nValue != LuaNil.nil) {
            super.setTable(releaseToPushRefreshI18nKey, releaseToPushRefreshI18nValue);
        }

        Object pullToRefreshSkinValue = widgetTable.getTable(pullToRefreshSkinKey);
        if (pullToRefreshSkinValue != LuaNil.nil) {
            super.setTable(pullToRefreshSkinKey, pullToRefreshSkinValue);
        }

        Object pushToRefreshSkinValue = widgetTable.getTable(pushToRefreshSkinKey);
        if (pushToRefreshSkinValue != LuaNil.nil) {
            super.setTable(pushToRefreshSkinKey, pushToRefreshSkinValue);
        }

        Object onScrollStartValue = widgetTable.getTable(onScrollStartKey);
        if (onScrollStartValue != LuaNil.nil) {
            super.setTable(onScrollStartKey, onScrollStartValue);
        }

        Object onScrollingValue = widgetTable.getTable(onScrollingKey);
        if (onScrollingValue != LuaNil.nil) {
            super.setTable(onScrollingKey, onScrollingValue);
        }

        Object onScrollTouchReleasedValue = widgetTable.getTable(onScrollTouchReleasedKey);
        if (onScrollTouchReleasedValue != LuaNil.nil) {
            super.setTable(onScrollTouchReleasedKey, onScrollTouchReleasedValue);
        }

        Object onScrollEndValue = widgetTable.getTable(onScrollEndKey);
        if (onScrollEndValue != LuaNil.nil) {
            super.setTable(onScrollEndKey, onScrollEndValue);
        }

        Object enableReorderingValue = widgetTable.getTable(enableReorderingKey);
        if (enableReorderingValue != LuaNil.nil) {
            super.setTable(enableReorderingKey, enableReorderingValue);
        }

        Object onDragCompletedValue = widgetTable.getTable(onDragCompletedKey);
        if (onDragCompletedValue != LuaNil.nil) {
            super.setTable(onDragCompletedKey, onDragCompletedValue);
        }

        Object dynamicImageLoadingValue = widgetTable.getTable(dynamicImageLoadingKey);
        if (dynamicImageLoadingValue != LuaNil.nil) {
            super.setTable(dynamicImageLoadingKey, dynamicImageLoadingValue);
        }

        Object contentOffsetValue = widgetTable.getTable(contentOffsetKey);
        if (contentOffsetValue != LuaNil.nil) {
            super.setTable(contentOffsetKey, contentOffsetValue);
        }

        Object retainScrollPositionModeValue = widgetTable.getTable(retainScrollPositionModeKey);
        if (retainScrollPositionModeValue != LuaNil.nil) {
            super.setTable(retainScrollPositionModeKey, retainScrollPositionModeValue);
        }

        // A literal key with one spelling in both naming modes. RowClickFunction checks the
        // enableHapticFeedback field before vibrating.
        Object hapticFeedbackValue = widgetTable.getTable("enableHapticFeedback");
        if (hapticFeedbackValue != LuaNil.nil) {
            super.setTable("enableHapticFeedback", hapticFeedbackValue);
        }

        // Padding, margin and height come only from the container table, so a null containerTable
        // leaves them unset.
        if (containerTable != null) {
            Object paddingValue = containerTable.getTable(ATTR_WIDGET_PADDING);
            if (paddingValue != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, paddingValue);
            }

            Object marginValue = containerTable.getTable(ATTR_WIDGET_MARGIN);
            if (marginValue != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, marginValue);
            }

            Object marginInPixelValue = containerTable.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
            if (marginInPixelValue != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, marginInPixelValue);
            }

            Object paddingInPixelValue = containerTable.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
            if (paddingInPixelValue != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, paddingInPixelValue);
            }

            // The raw height is stored first. When LuaValues.getNumber gives a non-null result, it
            // is narrowed into the float containerHeight, so 48.0 becomes 48.0f. Height-change registration is
            // turned on whenever the key is present, even if no number was obtained.
            Object containerHeightValue = containerTable.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if (containerHeightValue != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT, containerHeightValue);
                Object heightNumber = LuaValues.getNumber(containerHeightValue, 1);
                if (heightNumber != null) {
                    this.containerHeight = ((Double) heightNumber).floatValue();
                }

                this.bRegisterForHeightChange = true;
            }

            Object heightReferenceValue = containerTable.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (heightReferenceValue != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, heightReferenceValue);
            }
        }

        // The context menu, pressed skin and docking flag are read only from the template table.
        // They are absent when it is null.
        if (templateTable != null) {
            Object contextMenuValue = templateTable.getTable(contextMenuKey);
            if (contextMenuValue != LuaNil.nil) {
                super.setTable(contextMenuKey, contextMenuValue);
            }

            Object pressedSkinValue = templateTable.getTable(pressedSkinKey);
            if (pressedSkinValue != LuaNil.nil) {
                super.setTable(pressedSkinKey, pressedSkinValue);
            }

            Object dockSectionHeadersValue = templateTable.getTable(dockSectionHeadersKey);
            if (dockSectionHeadersValue != LuaNil.nil) {
                super.setTable(dockSectionHeadersKey, dockSectionHeadersValue);
            }
        }

    }

    /**
     * Used when the full property table is already available. The superclass constructor receives
     * widgetTable, and this body reads values back through super.getTable.
     */
    public EventNames(LuaTable widgetTable, long widgetID) {
        // The second argument is passed through unchanged from sq.pb().
        super(widgetTable, sq.pb());
        this.adapter = null;
        this.mLayoutManager = null;
        this.divider = null;
        this.itemTouchHelper = null;
        this.callback = null;
        this.hasRowAnimation = false;
        this.hasPullCallback = false;
        this.hasPushCallback = false;
        this.hasReachingBeginningCallback = false;
        this.hasReachingEndCallback = false;
        this.headerText = null;
        this.footerText = null;
        this.activeIds = new LinkedHashSet();
        this.sections = new Vector(1);
        this.rowKeys = new ArrayList();
        this.valueCache = new HashMap();
        this.sectionHeaderTemplate = null;
        this.rowTemplate = null;
        this.resetPropsByType = null;
        this.animationHelper = null;
        this.animationLock = null;
        this.inputMethodManager = null;
        this.rowClickHandler = new EventNames.RowClickFunction();
        this.indexMap = new Hashtable();
        this.insertedRows = new LuaTable();
        this.gestureHandler = new ViewEventDispatcher(this);
        this.scrollListener = null;
        this.foundWidget = null;
        this.aJE = widgetID;
        this.layoutHelper = this.createEventListener();
        this.dataChangeListener = this.createCallback();
        // Must run before the retainSelection and selectionBehavior blocks below, which write into
        // dataModel.
        this.initScrollState();
        // Only properties that need work beyond plain storage are handled here: data map,
        // templates, screen level, selection settings and height registration.
        Object dataMapValue = super.getTable(widgetDataMapKey);
        if (dataMapValue != LuaNil.nil) {
            this.dataTable = (LuaTable) dataMapValue;
        }

        Object rowTemplateValue = super.getTable(rowTemplateKey);
        if (rowTemplateValue != LuaNil.nil) {
            com.solvavo.api.ui.ContainerWidget rowValue = null;
            if (rowTemplateValue instanceof String) {
                rowValue = (com.solvavo.api.ui.ContainerWidget) this.getCachedValue(rowTemplateValue);
            } else {
                rowValue = (com.solvavo.api.ui.ContainerWidget) rowTemplateValue;
            }

            this.applyRowTemplate(rowValue, (com.solvavo.api.ui.ContainerWidget) null);
        }

        Object sectionTemplateValue = super.getTable(sectionHeaderTemplateKey);
        if (sectionTemplateValue != LuaNil.nil) {
            com.solvavo.api.ui.ContainerWidget sectionValue = null;
            if (sectionTemplateValue instanceof String) {
                sectionValue = (com.solvavo.api.ui.ContainerWidget) this.getCachedValue(sectionTemplateValue);
            } else {
                sectionValue = (com.solvavo.api.ui.ContainerWidget) sectionTemplateValue;
            }

            this.applySectionTemplate(sectionValue, (com.solvavo.api.ui.ContainerWidget) null);
        }

        boolean isScreenLevelValue = false;
        Object screenLevelValue = super.getTable(screenLevelWidgetKey);
        if (screenLevelValue != LuaNil.nil) {
            this.isScreenLevel = screenLevelValue != LuaNil.nil ? (Boolean) screenLevelValue : isScreenLevelValue;
        }

        Object keepSelectionValue = super.getTable(retainSelectionKey);
        if (keepSelectionValue != LuaNil.nil) {
            this.dataModel.retainSelection = (Boolean) keepSelectionValue;
        }

        Object selectionTypeValue = super.getTable(selectionBehaviorKey);
        if (selectionTypeValue != LuaNil.nil) {
            this.dataModel.selectionBehavior = ((Double) selectionTypeValue).intValue();
        }

        Object selectionConfigValue = super.getTable(selectionBehaviorConfigKey);
        if (selectionConfigValue != LuaNil.nil) {
            this.applySelectionBehaviorConfig((LuaTable) selectionConfigValue);
        }

        // The presence of a height only enables registration. Unlike the first constructor, this
        // path does not parse the height into containerHeight.
        Object heightValue = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
        if (heightValue != LuaNil.nil) {
            this.bRegisterForHeightChange = true;
        }

    }

    /**
     * Builds the data model over the shared sections vector, so sections must already be non-null.
     * It also gives resetPropsByType a fresh empty map and puts dataMode back to 0.
     */
    private void initScrollState() {
        this.dataModel = new SectionedList(this.sections);
        this.resetPropsByType = new HashMap();
        this.dataMode = 0;
    }

    /**
     * Each call removes at most one entry from each end: the first header row when a pull callback
     * exists and the last footer row when a push callback exists. A null or empty list is left
     * alone, so no index exception arises.
     */
    private void trimPendingSections() {
        if (this.hasPullCallback && this.headerRows != null && this.headerRows.size() > 0) {
            this.headerRows.remove(0);
        }

        if (this.hasPushCallback && this.footerRows != null && this.footerRows.size() > 0) {
            this.footerRows.remove(this.footerRows.size() - 1);
        }

    }

    /**
     * Reads the stored autogrow property and enables auto-grow only when its numeric value
     * truncates to 1. For example, 1.0 gives 1 and switches layout, while 0, a missing key or a
     * non-numeric value leave the current layout unchanged. setAutoGrow(false) is never called
     * from here.
     */
    private void applyAutoGrowMode() {
        Object autoGrowValue = super.getTable(autogrowModeKey);
        if (autoGrowValue != LuaNil.nil) {
            Object numValue = LuaValues.getNumber(autoGrowValue, 1);
            if (numValue != null) {
                int autoGrowMode = ((Double) numValue).intValue();
                // The literal 1 equals LAYOUT_MODE_AUTOGROW.
                if (1 == autoGrowMode) {
                    this.setAutoGrow(true);
                }
            }
        }

    }

    /**
     * With true, it replaces the layout manager with an AutoGrowLayoutManager. With false, it
     * keeps the existing manager. In both cases the view's wrap-height and the model's autoHeight
     * are set to the argument, so the view and model agree.
     */
    private void setAutoGrow(boolean autoGrow) {
        if (autoGrow) {
            this.mLayoutManager = new AutoGrowLayoutManager(this.recyclerView);
            // A new manager does not know the header state, so a visible header reported by
            // gestureHandler is passed to it before it is attached.
            if (this.gestureHandler != null && this.gestureHandler.isHeaderVisible()) {
                ((AutoGrowLayoutManager) this.mLayoutManager).setHeaderVisible(true);
            }

            // Attached only after the header state is set on the new manager.
            this.recyclerView.setLayoutManager(this.mLayoutManager);
        }

        this.recyclerView.setWrapHeight(autoGrow);
        this.dataModel.autoHeight = autoGrow;
    }

    /**
     * Recomputes all four flags on every call, so removing a callback from the table clears its
     * flag. Any non-nil value counts, not only a function. The pull and push flags decide what
     * trimPendingSections removes.
     */
    private void readScrollCallbacks(LuaTable layoutMap) {
        Object callbackValue = layoutMap.getTable(onReachingBeginningKey);
        if (callbackValue != LuaNil.nil) {
            this.hasReachingBeginningCallback = true;
        } else {
            this.hasReachingBeginningCallback = false;
        }

        callbackValue = layoutMap.getTable(onReachingEndKey);
        if (callbackValue != LuaNil.nil) {
            this.hasReachingEndCallback = true;
        } else {
            this.hasReachingEndCallback = false;
        }

        callbackValue = layoutMap.getTable(onPullKey);
        if (callbackValue != LuaNil.nil) {
            this.hasPullCallback = true;
        } else {
            this.hasPullCallback = false;
        }

        callbackValue = layoutMap.getTable(onPushKey);
        if (callbackValue != LuaNil.nil) {
            this.hasPushCallback = true;
        } else {
            this.hasPushCallback = false;
        }

    }

    /**
     * Handles a row tap. It records the tapped section and row in the owning widget's model, then
     * forwards the call to the script's row-click callback if one is set.
     */
    final class RowClickFunction extends Function {
        private EventNames owner;

        RowClickFunction() {
            this.owner = EventNames.this;
        }

        @Override
        public final Object[] execute(Object[] input) throws Exception {
            int sectionPosition = (Integer) input[1];
            int rowPosition = (Integer) input[2];
            boolean selected = (Boolean) input[3];
            // Selection is stored before the callback lookup, so the model records the tap even
            // when no row-click callback is set.
            this.owner.dataModel.selectedSection = sectionPosition;
            this.owner.dataModel.selectedRow = rowPosition;
            // Looked up on each tap, so a callback set or cleared after construction takes effect
            // on the next click.
            Object callback = EventNames.super.getTable(onRowClickKey);
            if (callback != LuaNil.nil) {
                // Vibrates only when haptic feedback is enabled and widgetView is non-null. Otherwise the
                // callback still runs.
                if (this.owner.enableHapticFeedback && EventNames.this.widgetView != null) {
                    EventNames.this.widgetView.performHapticFeedback(0);
                }

                // The boxed Integer positions are replaced in the caller's array with Lua numbers,
                // so the callback receives script-side numbers. The caller sees this change after
                // the call returns.
                input[1] = LuaValues.toLuaNumber(sectionPosition);
                input[2] = LuaValues.toLuaNumber(rowPosition);
                // The event is reported before the callback runs, so it is recorded even if the
                // callback throws.
                this.owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) callback).execute(input);
            }

            // Always returns null, whether or not a callback ran.
            return null;
        }
    }
}
