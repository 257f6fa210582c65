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
import com.solvavo.api.ui.CopyMode;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.UiThreadTask;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.api.ui.ColorParser;
import com.solvavo.vm.LuaError;
import runtime.ValueUtils;
import android.view.View;
import com.solvavo.api.ui.SegmentAwareWidget;
import com.solvavo.api.ui.DateParser;
import com.solvavo.api.ui.UserWidget;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import android.view.HapticFeedbackConstants;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;
import com.solvavo.vm.JSNull;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;
import com.solvavo.api.ui.StateImageWidget;
import com.solvavo.api.ui.ImageSourceWidget;
import com.solvavo.api.ui.DataOptionalWidget;
import java.util.TreeSet;

/**
 * Keeps most widget configuration in the inherited property table, reached with super.setTable and
 * super.getTable. Selection, layout and callback-presence state live in the fields below and are
 * shared by the constructors, the layout helpers and the inner row-click function.
 */
public class LuaRecyclerSegUI extends LuaWidget implements RecyclerSegView.ActionListener, DataSource {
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
    /** The actions CollectionView reports to its listener: the keys of the callbacks they run. */
    public static final String SCROLL_START = "onScrollStart";
    public static final String SCROLLING = "onScrolling";
    public static final String SCROLL_END = "onScrollEnd";
    public static final String TOUCH_END = "onScrollTouchReleased";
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
    DividerItemDecoration divider;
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
    /** The edge whose callback ViewEventDispatcher posted last: SCROLL_EVENT_START, SCROLL_EVENT_END or NONE. */
    int activeEdge;
    private Object selectedStateImage;
    private Object unselectedStateImage;
    /**
     * Insertion-ordered, so iteration follows the order in which ids were added. Duplicate ids are
     * kept once.
     */
    private LinkedHashSet<String> activeIds;
    /**
     * Created with capacity 1 and handed to SectionedList by initScrollState. The model and this
     * field therefore share one vector, and changes through either are visible to both.
     */
    private Vector<ItemSection> sections;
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
    public LuaRecyclerSegUI(LuaTable widgetTable, LuaTable containerTable, LuaTable templateTable, long widgetID) {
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
        this.selectedStateImage = null;
        this.unselectedStateImage = null;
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
        this.rowClickHandler = new LuaRecyclerSegUI.RowClickFunction();
        this.indexMap = new Hashtable();
        this.insertedRows = new LuaTable();
        this.gestureHandler = new ViewEventDispatcher(this);
        this.scrollListener = null;
        this.foundWidget = null;
        // The caller's widget id goes into jsObject before createEventListener and createCallback run.
        this.jsObject = widgetID;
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
            this.dataModel.defaultMode = ((Double) selectionTypeValue).intValue();
        }

        // The config must be a Lua table. readSectionConfig receives it after
        // selectionBehavior has already been stored in the model.
        Object selectionConfigValue = widgetTable.getTable(selectionBehaviorConfigKey);
        if (selectionConfigValue != LuaNil.nil) {
            this.readSectionConfig((LuaTable) selectionConfigValue);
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
                Object heightNumber = LuaValues.asType(containerHeightValue, 1);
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
    public LuaRecyclerSegUI(LuaTable widgetTable, long widgetID) {
        // The second argument is passed through unchanged from CopyMode.allEntries().
        super(widgetTable, CopyMode.allEntries());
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
        this.selectedStateImage = null;
        this.unselectedStateImage = null;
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
        this.rowClickHandler = new LuaRecyclerSegUI.RowClickFunction();
        this.indexMap = new Hashtable();
        this.insertedRows = new LuaTable();
        this.gestureHandler = new ViewEventDispatcher(this);
        this.scrollListener = null;
        this.foundWidget = null;
        this.jsObject = widgetID;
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
            this.dataModel.defaultMode = ((Double) selectionTypeValue).intValue();
        }

        Object selectionConfigValue = super.getTable(selectionBehaviorConfigKey);
        if (selectionConfigValue != LuaNil.nil) {
            this.readSectionConfig((LuaTable) selectionConfigValue);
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
            Object numValue = LuaValues.asType(autoGrowValue, 1);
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
     * With true, it replaces the layout manager with an LinearPullLayoutManager. With false, it
     * keeps the existing manager. In both cases the view's wrap-height and the model's autoHeight
     * are set to the argument, so the view and model agree.
     */
    private void setAutoGrow(boolean autoGrow) {
        if (autoGrow) {
            this.mLayoutManager = new LinearPullLayoutManager(this.recyclerView);
            // A new manager does not know the header state, so a visible header reported by
            // gestureHandler is passed to it before it is attached.
            if (this.gestureHandler != null && this.gestureHandler.isHeaderVisible()) {
                ((LinearPullLayoutManager) this.mLayoutManager).setPullHeaderEnabled(true);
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
        private LuaRecyclerSegUI owner;

        RowClickFunction() {
            this.owner = LuaRecyclerSegUI.this;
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
            Object callback = LuaRecyclerSegUI.super.getTable(onRowClickKey);
            if (callback != LuaNil.nil) {
                // Vibrates only when haptic feedback is enabled and widgetView is non-null. Otherwise the
                // callback still runs.
                if (this.owner.enableHapticFeedback && LuaRecyclerSegUI.this.widgetView != null) {
                    LuaRecyclerSegUI.this.widgetView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }

                // The boxed Integer positions are replaced in the caller's array with Lua numbers,
                // so the callback receives script-side numbers. The caller sees this change after
                // the call returns.
                input[1] = ValueUtils.toLuaNumber(sectionPosition);
                input[2] = ValueUtils.toLuaNumber(rowPosition);
                // The event is reported before the callback runs, so it is recorded even if the
                // callback throws.
                this.owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) callback).execute(input);
            }

            // Always returns null, whether or not a callback ran.
            return null;
        }
    }

    /*
     * Maps a scripted list widget's property table onto a RecyclerView that shows sectioned rows.
     * setTable takes property writes from script and updates the SectionedList model, the row and
     * header templates, and the selection and sticky-header state, and it stores the remaining values
     * in the inherited table. applyProperty then pushes stored values to the view: layout manager,
     * skins, divider, pull and push texts, drag reordering and scroll position. RowClickFunction
     * records the clicked section and row in the model before it calls the script's handler. Section
     * data writes run on the main thread while the caller blocks, and the widget's backup and restore
     * states gate both property paths.
     */
   private static String animateKey;
   boolean footerChanged;
   /**
    * Template used by section headers; on a section template change, headers that still point at
    * it are moved to the new template.
    */
   private ContainerWidget currentHeaderTemplate;
   /**
    * Template shared by rows that use the default; on a row template change, rows pointing at it
    * are switched to the new one.
    */
   private ContainerWidget fallbackTemplate;

   /**
    * Stores the selection, then in restore state scrolls to the selected row's flat position. A
    * flat index of -1 means the section and row do not resolve to an item, so no scroll is posted.
    */
   private void applySelection(Object selection, Object key) {
      this.setSelectedPath(selection != LuaNil.nil ? (LuaTable) selection : null, key);
      if (this.widgetState == KONY_WIDGET_RESTORE) {
         int position = this.dataModel.getFlatIndex(this.dataModel.selectedSection, this.dataModel.selectedRow);
         if (position != -1) {
            // Posted rather than run now, so the scroll runs after the current message and after
            // any pending layout work.
            this.recyclerView.post(new ScrollToOffsetTask(this, position));
         }
      }
   }

   /**
    * Enabling is idempotent, because each helper is created only when missing. The DragHandler is
    * created first because the touch callback wraps it, and the same instance also serves as the
    * view's drag state provider.
    */
   private void setSwipeEnabled(boolean enabled) {
      if (!enabled) {
         if (this.reorderHelper != null) {
            this.recyclerView.setDragStateProvider((ReorderController) null);
            this.reorderHelper = null;
         }

         if (this.itemTouchHelper != null) {
            // Detaching with null stops touch handling before the helper reference is dropped.
            this.itemTouchHelper.attachToRecyclerView((RecyclerView) null);
            this.itemTouchHelper = null;
         }
      } else {
         if (this.reorderHelper == null) {
            this.reorderHelper = new DragHandler();
            this.recyclerView.setDragStateProvider(this.reorderHelper);
         }

         if (this.itemTouchHelper == null) {
            this.itemTouchHelper = new ItemTouchHelper(new ReorderTouchCallback(this.reorderHelper));
            this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
         }
      }
   }

   @Override
   public final void setTable(Object key, Object value) {
      // Interning lets every branch compare the name by reference against the key constants.
      String name = ((String) key).intern();
      if (name == dataKey) {
         // SetTableTask runs on the main thread while this caller waits in waitForCompletion, so the
         // section data is applied before setTable returns.
         UiThreadTask task = new UiThreadTask(new SetTableTask(this, value));
         KonyMain.runOnMainThread((Runnable) task);
         task.waitForCompletion();
      } else if (name == contentOffsetKey) {
         // Clearing the saved scroll position first means a new data source never inherits the old
         // offset.
         super.setTable(prevScrollPositionKey, (Object) null);
         super.setTable(name, value);
      } else if (name == focusedIndexKey) {
         this.applySelection(value != LuaNil.nil ? (LuaTable) value : null, focusedIndexKey);
         super.setTable(prevScrollPositionKey, (Object) null);
      } else if (name == selectedRowIndicesKey) {
         this.setMultiSelection(value != LuaNil.nil ? (LuaTable) value : null, selectedRowIndicesKey);
      } else if (name == widgetDataMapKey) {
         // This value is kept only in the dataTable field and is not written to the inherited
         // table.
         if (value != null && value != LuaNil.nil) {
            this.dataTable = (LuaTable) value;
         } else {
            this.dataTable = null;
         }
      } else {
         if (name == rowTemplateKey) {
            if (value == null || value == LuaNil.nil) {
               // A nil template is ignored entirely; the early return also skips the restore
               // replay at the end.
               return;
            }

            // A string value is resolved to a template through getCachedValue, and anything else
            // must already be a ContainerWidget.
            ContainerWidget template = (ContainerWidget) (value instanceof String ? this.getCachedValue(value) : value);
            // The id set is rebuilt from scratch: every template that survives the change is
            // registered again below.
            this.activeIds.clear();
            int sectionCount = this.sections != null ? this.sections.size() : 0;

            for (int sectionIndex = 0; sectionIndex < sectionCount; ++sectionIndex) {
               ItemSection section = this.sections.get(sectionIndex);
               ListItem header = section.header;
               if (header != null && header.widgetTemplate != null && header.widgetTemplate != this.currentHeaderTemplate) {
                  this.registerWidgetIds(header.widgetTemplate);
               }

               Vector<ItemWrapper> items = section.items;
               int itemCount = items.size();

               for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                  ListItem item = items.get(itemIndex).item;
                  // Rows using the shared default are moved to the new template, while rows with
                  // their own template keep it and are re-registered.
                  if (item.widgetTemplate == this.fallbackTemplate) {
                     item.widgetTemplate = template;
                  } else if (item.widgetTemplate != null) {
                     this.registerWidgetIds(item.widgetTemplate);
                  }

                  // The view type is recomputed for every row because a row's template may just
                  // have changed.
                  item.viewType = this.registerRowKey(item.widgetTemplate, item);
               }

               for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                  items.get(itemIndex);
               }
            }

            // The new template is applied against the old default before the default and the
            // header template are re-registered.
            this.applyRowTemplate(template, this.fallbackTemplate);
            this.registerWidgetIds(this.fallbackTemplate);
            if (this.currentHeaderTemplate != null) {
               this.registerWidgetIds(this.currentHeaderTemplate);
            }

            // Reapplied to every row after the template swap so that existing rows pick up the
            // change.
            this.applyToAllRows(1);
         } else if (name == sectionHeaderTemplateKey) {
            if (value == null || value == LuaNil.nil) {
               return;
            }

            ContainerWidget template = (ContainerWidget) (value instanceof String ? this.getCachedValue(value) : value);
            // When headers are disabled, only the header template is recorded and no section is
            // touched.
            if (!this.dataModel.headersEnabled) {
               this.currentHeaderTemplate = template;
            } else {
               this.activeIds.clear();
               int sectionCount = this.sections != null ? this.sections.size() : 0;

               for (int sectionIndex = 0; sectionIndex < sectionCount; ++sectionIndex) {
                  ItemSection section = this.sections.get(sectionIndex);
                  ListItem header = section.header;
                  // Every section is taken to have a non-null header here, since headers are
                  // enabled.
                  if (header.widgetTemplate != null) {
                     if (header.widgetTemplate == this.currentHeaderTemplate) {
                        header.widgetTemplate = template;
                     } else if (header.widgetTemplate != null) {
                        this.registerWidgetIds(header.widgetTemplate);
                     }
                  }

                  Vector<ItemWrapper> items = section.items;
                  int itemCount = items.size();

                  for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                     ListItem item = items.get(itemIndex).item;
                     if (item.widgetTemplate != null && item.widgetTemplate != this.fallbackTemplate) {
                        this.registerWidgetIds(item.widgetTemplate);
                     }
                  }
               }

               this.applySectionTemplate(template, this.currentHeaderTemplate);
               this.registerWidgetIds(this.currentHeaderTemplate);
               this.registerWidgetIds(this.fallbackTemplate);
            }
         } else if (name == dockSectionHeadersKey) {
            // Nil or null turns sticky headers off; otherwise the value must be a Boolean.
            boolean sticky = false;
            if (value != null && value != LuaNil.nil) {
               sticky = (Boolean) value;
            }

            this.dataModel.stickyHeaders = sticky;
         } else if (name == selectedRowIndexKey) {
            this.applySelection(value != LuaNil.nil ? (LuaTable) value : null, selectedRowIndexKey);
         } else if (name == selectedIndexKey) {
            this.setSelectedIndexes(value != LuaNil.nil ? (LuaTable) value : null, selectedIndexKey);
         } else if (name == selectedIndicesKey) {
            // Modes 0 and 1 take an index selection; every other mode takes a multi-row selection.
            if (this.dataModel.defaultMode != 0 && this.dataModel.defaultMode != 1) {
               this.setMultiSelection(value != LuaNil.nil ? (LuaTable) value : null, selectedIndicesKey);
            } else {
               this.setSelectedIndexes(value != LuaNil.nil ? (LuaTable) value : null, selectedIndicesKey);
            }
         } else if (name == onRowDisplayKey) {
            this.animationLock = value != null && value != LuaNil.nil ? value : null;
            // Called with null holder and item so the animator state is refreshed from the new
            // value without a specific row.
            this.updateRowAnimator((RecyclerBaseAdapter.ItemHolder) null, (ListItem) null);
         } else {
            // Divider color and height writes are dropped and not stored unless the divider is
            // enabled, so enabling it later does not replay them.
            if (name == separatorColorKey || name == separatorThicknessKey) {
               Object dividerEnabled = super.getTable(separatorRequiredKey);
               if (dividerEnabled == LuaNil.nil || !(Boolean) dividerEnabled) {
                  return;
               }
            }

            if (name == selectionBehaviorKey) {
               if (value != null && value != LuaNil.nil) {
                  // Script numbers arrive as Double. For example, 2.0 while the mode is 0 first
                  // reapplies all rows under mode 0, then sets the mode to 2; writing the current
                  // mode again does nothing.
                  int mode = ((Double) value).intValue();
                  if (this.dataModel.defaultMode != mode) {
                     this.applyToAllRows(1);
                     this.dataModel.defaultMode = mode;
                  }
               }
            } else if (name == selectionBehaviorConfigKey && value != null && value != LuaNil.nil) {
               this.applyToAllRows(1);
               // Rows are reapplied before the new section configuration is read.
               this.readSectionConfig((LuaTable) value);
            }

            // Only this final branch and the data source branch write into the inherited table;
            // the earlier branches keep their values in fields or the model.
            super.setTable(name, value);
         }
      }

      // Runs for every branch that did not return early, replaying the write into saved state
      // while restoring; applyProperty changes the view, so updateProperty runs it on the UI thread.
      if (this.widgetState == KONY_WIDGET_RESTORE) {
         this.updateProperty(name, value);
      }

   }

   @Override
   protected final void applyProperty(Object key, Object value) {
      // In backup state values are only being recorded, so nothing reaches the view.
      if (this.widgetState == KONY_WIDGET_BACKUP) {
         return;
      }

      if (key == dataKey) {
         // Auto-height lists use LinearPullLayoutManager bound to the view, with the pull header
         // enabled if one is currently shown; otherwise a standard manager with auto-measure off
         // is used.
         if (this.dataModel.autoHeight) {
            this.mLayoutManager = new LinearPullLayoutManager(this.recyclerView);
            if (this.gestureHandler != null && this.gestureHandler.isHeaderVisible()) {
               ((LinearPullLayoutManager) this.mLayoutManager).setPullHeaderEnabled(true);
            }
         } else {
            this.mLayoutManager = new LinearLayoutManager(KonyMain.getActContext());
            this.mLayoutManager.setAutoMeasureEnabled(false);
         }

         // A fresh manager is installed after data or template changes; later scroll calls cast
         // mLayoutManager to LinearLayoutManager, which both branches provide.
         this.recyclerView.setLayoutManager(this.mLayoutManager);
         return;
      }

      if (key == rowTemplateKey || key == sectionHeaderTemplateKey) {
         if (this.dataModel.autoHeight) {
            this.mLayoutManager = new LinearPullLayoutManager(this.recyclerView);
            if (this.gestureHandler != null && this.gestureHandler.isHeaderVisible()) {
               ((LinearPullLayoutManager) this.mLayoutManager).setPullHeaderEnabled(true);
            }
         } else {
            this.mLayoutManager = new LinearLayoutManager(KonyMain.getActContext());
            this.mLayoutManager.setAutoMeasureEnabled(false);
         }

         this.recyclerView.setLayoutManager(this.mLayoutManager);
         return;
      }

      if (key == selectedRowIndexKey || key == selectedIndicesKey || key == selectedIndexKey) {
         // These selection keys were fully handled in setTable, so nothing is redrawn here.
         return;
      }

      if (key == focusedIndexKey || key == selectedRowIndicesKey) {
         KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Setting SEGUI SELECTED INDEX as : " + value);

         try {
            // Multi-select modes just redraw the whole list.
            if (this.dataModel.defaultMode != 0 && this.dataModel.defaultMode != 1) {
               this.refreshList();
               return;
            }

            int position = this.dataModel.getFlatIndex(this.dataModel.selectedSection, this.dataModel.selectedRow);
            // No row at the selected section and row: in mode 1 a pending selectedItem still
            // triggers a scroll to it and is then cleared.
            if (position == -1) {
               if (this.dataModel.defaultMode == 1 && this.dataModel.selectedItem != null) {
                  this.scrollToSelected();
                  this.dataModel.selectedItem = null;
               }

               return;
            }

            if (value != LuaNil.nil) {
               Vector list = ((LuaTable) value).list;
               // An empty selection table changes nothing.
               if (((LuaTable) value).list.size() == 0) {
                  return;
               }

               if (!list.isEmpty()) {
                  Object first = list.get(0);
                  int sectionIndex;
                  int rowValue;
                  // Two input shapes are accepted: a nested form whose first element is a section
                  // number followed by a table of rows, or a flat form of section then row. For a
                  // flat value with section 1.0 and row 3.0, each number is passed through
                  // ValueUtils.toIndex and then compared with the model's selection.
                  if (first instanceof LuaTable) {
                     Vector pair = ((LuaTable) first).list;
                     sectionIndex = ValueUtils.toIndex(((Double) pair.get(0)).intValue(), 0);
                     Object rows = pair.get(1);
                     if (!(rows instanceof LuaTable)) {
                        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid input params");
                        return;
                     }

                     rowValue = ((Double) ((LuaTable) rows).list.get(0)).intValue();
                  } else {
                     sectionIndex = ValueUtils.toIndex(((Double) list.get(0)).intValue(), 0);
                     rowValue = ((Double) list.get(1)).intValue();
                  }

                  int rowIndex = ValueUtils.toIndex(rowValue, 0);
                  // A value that no longer matches the stored selection is ignored, which avoids
                  // redrawing a stale row.
                  if (sectionIndex != this.dataModel.selectedSection || rowIndex != this.dataModel.selectedRow) {
                     return;
                  }
               }
            }

            // In mode 1, a selected item at a different position is scrolled to, and the item at
            // the current selection is then recorded.
            if (this.dataModel.defaultMode == 1 && this.dataModel.indexOfItem(this.dataModel.selectedItem) != position) {
               this.scrollToSelected();
               this.dataModel.selectedItem = this.dataModel.getItem(
                     this.dataModel.getFlatIndex(this.dataModel.selectedSection, this.dataModel.selectedRow));
            }

            if (position != -1) {
               // Redraws only the selected row, with change flag 1.
               this.adapter.notifyRowChanged(this.dataModel.selectedSection, this.dataModel.selectedRow, 1);
            }

            // The offset equals the divider height, so the row lands just below a divider line.
            if (value != LuaNil.nil) {
               ((LinearLayoutManager) this.mLayoutManager).scrollToPositionWithOffset(position, this.divider.getDividerHeight());
            }
         } catch (IllegalStateException e) {
            // RecyclerView throws IllegalStateException for updates made while it is computing
            // layout or scrolling; such an update is logged and dropped.
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
         }

         return;
      }

      if (key == widgetSkinKey) {
         // A skin that does not resolve falls through to clearing the background.
         if (value != null && value != LuaNil.nil) {
            ViewStyle skin = SkinResolver.resolve(value);
            if (skin != null) {
               this.recyclerView.setBackgroundDrawableFrom(skin);
               return;
            }
         }

         this.recyclerView.setBackgroundDrawableFrom((ViewStyle) null);
         return;
      }

      // This key fills selectedBackground and refreshes the adapter's default background; the
      // adapter may not exist yet, but the list is refreshed either way.
      if (key == rowSkinKey) {
         ViewStyle skin = null;
         if (value != null && value != LuaNil.nil) {
            skin = SkinResolver.resolve(value);
         }

         this.dataModel.selectedBackground = skin;
         if (this.adapter != null) {
            this.adapter.updateRowBackground();
         }

         this.refreshList();
         return;
      }

      // This key fills focusBackground and refreshes both adapter backgrounds.
      if (key == rowFocusSkinKey) {
         ViewStyle skin = null;
         if (value != null && value != LuaNil.nil) {
            skin = SkinResolver.resolve(value);
         }

         this.dataModel.focusBackground = skin;
         if (this.adapter != null) {
            this.adapter.updateRowBackground();
            this.adapter.updateAlternateRowBackground();
         }

         this.refreshList();
         return;
      }

      // This key fills alternateRowBackground and refreshes only the adapter's alternate row background.
      if (key == alternateRowSkinKey) {
         ViewStyle skin = null;
         if (value != null && value != LuaNil.nil) {
            skin = SkinResolver.resolve(value);
         }

         this.dataModel.alternateRowBackground = skin;
         if (this.adapter != null) {
            this.adapter.updateAlternateRowBackground();
         }

         this.refreshList();
         return;
      }

      // This key fills pressedBackground and refreshes both adapter backgrounds.
      if (key == pressedSkinKey) {
         ViewStyle skin = null;
         if (value != null && value != LuaNil.nil) {
            skin = SkinResolver.resolve(value);
         }

         this.dataModel.pressedBackground = skin;
         if (this.adapter != null) {
            this.adapter.updateRowBackground();
            this.adapter.updateAlternateRowBackground();
         }

         this.refreshList();
         return;
      }

      // This key fills the model's defaultBackground, which is null for nil or an unresolved skin.
      if (key == sectionHeaderSkinKey) {
         if (value != null && value != LuaNil.nil) {
            ViewStyle skin = SkinResolver.resolve(value);
            if (skin != null) {
               this.dataModel.defaultBackground = skin;
            } else {
               this.dataModel.defaultBackground = null;
            }
         } else {
            this.dataModel.defaultBackground = null;
         }

         this.refreshList();
         return;
      }

      // A nil visibility skips this branch and falls through to super.applyProperty.
      if (key == ATTR_WIDGET_ISVISIBLE && value != LuaNil.nil) {
         boolean visible = (Boolean) value;
         this.recyclerView.applyVisibility(this.toVisibility(visible));
         return;
      }

      if (key == separatorThicknessKey) {
         if (this.divider != null) {
            // A nil height resets the divider to 1, passed through ViewStyle.toPixels like any
            // script value.
            this.divider.setDividerHeight(value != LuaNil.nil
                  ? ViewStyle.toPixels(((Double) value).intValue())
                  : ViewStyle.toPixels(1));
         }

         this.refreshList();
         return;
      }

      if (key == separatorColorKey) {
         // Nil passes null to stringHash; the color is applied only when a divider exists, but the
         // list is refreshed regardless.
         int color = stringHash(value != LuaNil.nil ? (String) value : null);
         if (this.divider != null) {
            this.divider.setDividerColor(color);
         }

         this.refreshList();
         return;
      }

      // setTable already stored the sticky-header flag in the model, so a redraw is all that is
      // needed; nil falls through to super.
      if (key == dockSectionHeadersKey && value != LuaNil.nil) {
         this.refreshList();
         return;
      }

      if (key == selectionBehaviorKey) {
         // setTable already updated defaultMode, so the redraw happens only when it now differs
         // from the model's mode.
         if (value != null && value != LuaNil.nil && this.dataModel.defaultMode != this.dataModel.mode) {
            this.refreshList();
         }

         return;
      }

      if (key == selectionBehaviorConfigKey) {
         if (value != null && value != LuaNil.nil) {
            // Flag 0 here, whereas setTable used flag 1 for the same key before reading the new
            // configuration.
            this.applyToAllRows(0);
            this.refreshList();
         }

         return;
      }

      if (key == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
         // Element 1 of the value carries the reference; nil leaves the previous one in place.
         Object reference = LuaValues.asType(value, 1);
         if (reference != null && reference != LuaNil.nil) {
            this.heightReference = ((Double) reference).intValue();
            this.applyContainerHeight();
         }

         return;
      }

      if (key == widgetDataMapKey || key == rowTemplateKey || key == sectionHeaderTemplateKey) {
         this.refreshList();
         return;
      }

      if (key == ATTR_WIDGET_CONTAINER_HEIGHT) {
         // Element 1 carries the height as a Double; nil leaves the current height unchanged.
         Object height = LuaValues.asType(value, 1);
         if (height != null && height != LuaNil.nil) {
            this.containerHeight = ((Double) height).floatValue();
            this.applyContainerHeight();
         }

         return;
      }

      if (key == scrollingEventsKey) {
         if (value != null && value != LuaNil.nil) {
            // Captured before the callbacks change, because the pull header row may be added or
            // removed below.
            int firstVisible = ((LinearLayoutManager) this.mLayoutManager).findFirstVisibleItemPosition();
            boolean hadPullCallback = this.hasPullCallback;
            this.trimPendingSections();
            this.readScrollCallbacks((LuaTable) value);
            // The pull listener is attached when any scroll callback exists; this branch never
            // detaches it.
            if (this.hasReachingBeginningCallback || this.footerChanged || this.hasPullCallback || this.hasPushCallback) {
               this.recyclerView.setPullListener(this.gestureHandler);
            }

            if (this.gestureHandler != null && this.gestureHandler.isHeaderVisible()) {
               this.insertHeaderRow();
            }

            if (this.gestureHandler != null && this.gestureHandler.isFooterVisible()) {
               this.appendFooterRow();
            }

            // The pull header row shifts every position by one when it appears or disappears.
            boolean hasPullCallbackNow = this.hasPullCallback;
            // For example, with firstVisible at 5 and a pull callback newly added, the header row
            // now sits at position 0, so the same content is at 6.
            if (hadPullCallback && !hasPullCallbackNow) {
               --firstVisible;
            } else if (!hadPullCallback && hasPullCallbackNow) {
               ++firstVisible;
            }

            ((LinearLayoutManager) this.mLayoutManager).scrollToPositionWithOffset(firstVisible, this.divider.getDividerHeight());
         }

         return;
      }

      // Each of the four text keys sets its string on the view, or clears it for nil.
      if (key == pullToRefreshI18nKey) {
         if (value != null && value != LuaNil.nil) {
            this.recyclerView.setPullText((String) value);
            return;
         }

         this.recyclerView.setPullText((String) null);
         return;
      }

      if (key == releaseToPullRefreshI18nKey) {
         if (value != null && value != LuaNil.nil) {
            this.recyclerView.setReleaseText((String) value);
            return;
         }

         this.recyclerView.setReleaseText((String) null);
         return;
      }

      if (key == pushToRefreshI18nKey) {
         if (value != null && value != LuaNil.nil) {
            this.recyclerView.setPushText((String) value);
            return;
         }

         this.recyclerView.setPushText((String) null);
         return;
      }

      if (key == releaseToPushRefreshI18nKey) {
         if (value != null && value != LuaNil.nil) {
            this.recyclerView.setBottomReleaseText((String) value);
            return;
         }

         this.recyclerView.setBottomReleaseText((String) null);
         return;
      }

      // An unresolved skin and a nil value both clear the top background.
      if (key == pullToRefreshSkinKey) {
         if (value != null && value != LuaNil.nil) {
            ViewStyle skin = SkinResolver.resolve(value);
            this.recyclerView.setTopBackground(skin == null ? null : skin);
            return;
         }

         this.recyclerView.setTopBackground((ViewStyle) null);
         return;
      }

      // An unresolved skin and a nil value both clear the bottom background.
      if (key == pushToRefreshSkinKey) {
         if (value != null && value != LuaNil.nil) {
            ViewStyle skin = SkinResolver.resolve(value);
            this.recyclerView.setBottomBackground(skin == null ? null : skin);
            return;
         }

         this.recyclerView.setBottomBackground((ViewStyle) null);
         return;
      }

      if (key == dynamicImageLoadingKey) {
         if (value != null && value != LuaNil.nil) {
            // When enabled, the view's row offset is set to the number of header rows, so
            // positions reported during scrolling skip them.
            this.hasRowAnimation = (Boolean) value;
            if (!this.hasRowAnimation) {
               this.detachScrollListener();
            } else {
               if (this.headerRows != null && this.headerRows.size() > 0) {
                  this.recyclerView.setRowOffset(this.headerRows.size());
               }

               this.attachScrollListener();
            }

            this.refreshList();
            return;
         }

         // Nil detaches the scroll listener but leaves hasRowAnimation and the list unchanged.
         this.detachScrollListener();
         return;
      }

      // Any of these four keys registers this widget as the view's action listener; the value
      // itself is not read.
      if (key == onScrollStartKey || key == onScrollingKey || key == onScrollTouchReleasedKey || key == onScrollEndKey) {
         this.recyclerView.setActionListener(this);
         return;
      }

      if (key == enableReorderingKey) {
         // A value that LuaValues.toBoolean cannot convert disables drag reordering.
         Object enabled = LuaValues.toBoolean(value);
         if (enabled == null) {
            this.setSwipeEnabled(false);
            return;
         }

         this.setSwipeEnabled((Boolean) enabled);
         return;
      }

      if (key == onDragCompletedKey) {
         // Only a Function is kept; any other value clears the callback.
         if (value != null && value instanceof Function) {
            this.callback = value;
            return;
         }

         this.callback = null;
         return;
      }

      if (key == animateKey) {
         Object enabled = LuaValues.toBoolean(value);
         if (enabled == null) {
            this.recyclerView.unusedFlag = false;
            return;
         }

         this.recyclerView.unusedFlag = (Boolean) enabled;
         return;
      }

      if (key == contentOffsetKey) {
         // Only a table value triggers a scroll, and other values are ignored.
         if (value != null && value != LuaNil.nil && value instanceof LuaTable) {
            this.scrollToPosition((LuaTable) value);
         }

         return;
      }

      // Reference comparison works when the caller passes the literal itself, since Java interns
      // string literals.
      if (key == "enableHapticFeedback") {
         this.setEnableHapticFeedback(value);
         return;
      }

      // Keys not handled above are passed to the base widget.
      super.applyProperty(key, value);
   }

    /*
     * Backs a scripted segmented list widget. Reads and writes from script are routed by key to
     * selection, data and skin state held in the shared dataModel and the sections vector, and changes
     * reach the RecyclerView through the adapter or through posted tasks. Selection is tracked two
     * ways at once: dataModel.selectedSection, selectedRow and selectedItem for a single pick, and the
     * dirty flag on each ListItem for marked rows, with defaultMode 0, 1 or 2 choosing which applies.
     * Filtering runs through mergeItems, which caches the unfiltered data, records matching positions,
     * then rebuilds a reduced data set plus an indexMap from filtered to original positions; clearAll
     * restores the unfiltered data.
     */



	@Override
	public final Object getTable(final Object key) {
		Object v = null;
		// Interning lets the == tests below match the static keys by identity. A non-String key
		// throws ClassCastException here.
		String s = ((String) key).intern();
		if (s == focusedIndexKey) {
			v = getSelectedPair();
		} else if (s == selectedRowIndicesKey) {
			v = getSelectedRows();
		} else if (s == selectedRowIndexKey) {
			v = getSelectedPair();
		} else if (s == selectedIndexKey) {
			// Selection modes: 0 keeps only the selected pair, 1 flags a single item, 2 flags many items.
			if (dataModel.defaultMode == 0) {
				v = getSelectedPair();
			} else if (dataModel.defaultMode == 2 || dataModel.defaultMode == 1) {
				// The first dirty row found, scanning sections and then rows in order, is
				// reported. For example, if section 0 has none and section 1 has rows 2 and 4
				// dirty, i is 1 and j is 2 before both pass through ValueUtils.toIndex.
				int i = -1, j = -1;
				int size = sections.size();
				if (sections != null && size > 0) {
					for (int section = 0; section < size; section++) {
						int k = -1;
						final Vector<ItemWrapper> rows = sections.get(section).items;
						final int rowsLength = rows.size();
						for (int row = 0; row < rowsLength; row++) {

							if (rows.get(row).item.dirty) {
								k = row;
								break;
							}
						}
						if (k != -1)
							j = k;
						else
							continue;
						i = section;
						break;
					}
					if (i != -1 && j != -1) {
						v = new LuaTable(2, 0);
						i = ValueUtils.toIndex(i, 1);
						j = ValueUtils.toIndex(j, 1);
						((LuaTable) v).add(ValueUtils.toLuaNumber(i));
						((LuaTable) v).add(ValueUtils.toLuaNumber(j));
					}
				}
			}
		} else if (s == selectedIndicesKey) {
			v = getSelectedRows();
		} else if (s == selectedRowItemsKey) {
			// Returned directly, so a null result is not replaced by the superclass value as it is
			// for other keys.
			return getSelectedData();
		} else if (s == dataKey) {
			v = getSectionsData();
		} else if (s == selectedItemsKey) {
			v = getSelectedData();
		} else if (s == widgetDataMapKey) {
			v = dataTable;
		} else if (s == rowTemplateKey) {
			// Without a controller name the template object itself is returned, and a null
			// template falls through to the superclass value; otherwise only its ID is returned.
			if (fallbackTemplate == null || fallbackTemplate.getTable("_konyControllerName") == LuaNil.nil) {
				v = fallbackTemplate;
			} else {
				v = fallbackTemplate.getID();
			}
		} else if (s == sectionHeaderTemplateKey) {
			if (currentHeaderTemplate == null || currentHeaderTemplate.getTable("_konyControllerName") == LuaNil.nil) {
				v = currentHeaderTemplate;
			} else {
				v = currentHeaderTemplate.getID();
			}
		} else if (s == selectionBehaviorKey) {
			v = new Double(dataModel.defaultMode);
		} else if (s == dockSectionHeadersKey) {
			v = dataModel.stickyHeaders;
		} else if (s == imageIdentifierKey) {
			v = identifier;
		} else if (s == selectedStateImageKey) {
			v = selectedStateImage;
		} else if (s == unselectedStateImageKey) {
			v = unselectedStateImage;
		} else if (s == contentOffsetMeasuredKey) {
			v = getPathData();
		}
		// Null and nil both fall back to the value stored in the superclass. Keys not handled
		// here, and handled keys with no current value, therefore read the raw stored property.
		if (v != null && v != LuaNil.nil)
			return v;
		return super.getTable(s);
	}

	private void scrollToSelected() {
		try {
			// The flat position of selectedItem is turned back into section and row, and the
			// adapter is told that one row there changed.
			int sectionId = dataModel.indexOfItem(dataModel.selectedItem);
			int[] _indexs = dataModel.toSectionIndices(sectionId);
			if (_indexs != null) {
				adapter.notifyRowChanged(_indexs[0], _indexs[1], 1);
			}
		} catch (IllegalStateException e) {
			KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
		}
	}

	/**
	 * Returns dataModel's section and row as they are, without convertIndex, or null when either
	 * is -1.
	 */
	private LuaTable getSelectedPair() {
		if (dataModel.selectedSection == -1 || dataModel.selectedRow == -1) {
			return null;
		}

		LuaTable returnArr = new LuaTable(2, 0);
		int i = dataModel.selectedSection;
		returnArr.add(ValueUtils.toLuaNumber(i));
		i = dataModel.selectedRow;
		returnArr.add(ValueUtils.toLuaNumber(i));

		return returnArr;
	}

	private LuaTable getSelectedRows() {
		LuaTable returnArr = null;
		// In mode 2 the result lists only sections that have marked rows. For example, rows 1 and
		// 3 dirty in section 0 and row 0 in section 2 give {{0,{1,3}},{2,{0}}}; with nothing
		// marked the result is null.
		if (dataModel.defaultMode == 2) {
			final int size = sections.size();

			if (sections == null || size <= 0) {
				return null;
			}

			for (int sectionIndex = 0; sectionIndex < size; sectionIndex++) {
				LuaTable temp = null;
				final Vector<ItemWrapper> rows = sections.get(sectionIndex).items;
				final int rowSize = rows.size();
				for (int rowIndex = 0; rowIndex < rowSize; rowIndex++) {
					if (rows.get(rowIndex).item.dirty) {
						if (temp == null) {
							temp = new LuaTable(1, 0);
						}
						temp.add(ValueUtils.toLuaNumber(rowIndex));
					}
				}

				if (temp != null) {
					if (returnArr == null) {
						returnArr = new LuaTable(1, 0);
					}
					LuaTable returnEntry = new LuaTable(2, 0);
					returnEntry.add(ValueUtils.toLuaNumber(sectionIndex));
					returnEntry.add(temp);
					returnArr.add(returnEntry);
				}

			}
		} else if ((dataModel.defaultMode == 1 || dataModel.defaultMode == 0)
				&& (dataModel.selectedSection != -1 && dataModel.selectedRow != -1)) {
			returnArr = new LuaTable(1, 0);
			LuaTable returnEntry = new LuaTable(2, 0);
			int i = dataModel.selectedSection;
			returnEntry.add(ValueUtils.toLuaNumber(i));
			LuaTable temp = new LuaTable(1, 0);
			i = dataModel.selectedRow;
			temp.add(ValueUtils.toLuaNumber(i));
			returnEntry.add(temp);

			returnArr.add(returnEntry);
		}

		return returnArr;
	}

	private LuaTable getSelectedData() {
		LuaTable returnSet = null;
		// Each {section, {rows}} entry from getSelectedRows is mapped to a flat index with
		// getFlatIndex, and that item's data is collected. The casts rely on toLuaNumber storing
		// Double values.
		if (dataModel.defaultMode != 0 && dataModel.defaultMode != 1) {
			LuaTable selectedRows = getSelectedRows();
			if (selectedRows != null) {
				final Vector indexSet = selectedRows.list;
				final int totalSections = indexSet.size();

				if (totalSections > 0) {
					returnSet = new LuaTable(1, 0);
				}

				for (int i = 0; i < totalSections; i++) {
					int sectionIndex = ((Double) ((LuaTable) indexSet.get(i)).list.get(0)).intValue();
					LuaTable rowIndexes = (LuaTable) ((LuaTable) indexSet.get(i)).list.get(1);
					Vector rowIndexVector = rowIndexes.list;
					int totalRows = rowIndexes.size();

					for (int j = 0; j < totalRows; j++) {
						int index = ((Double) rowIndexVector.get(j)).intValue();
						index = dataModel.getFlatIndex(sectionIndex, index);
						ListItem item = dataModel.getItem(index);
						Object tmp = item.data;
						returnSet.add(tmp);
					}
				}
			}
		} else if ((dataModel.selectedSection != -1 && dataModel.selectedRow != -1)) {
			final Vector<ItemWrapper> rowItemSet = sections.get(dataModel.selectedSection).items;
			ListItem item = rowItemSet.get(dataModel.selectedRow).item;
			returnSet = new LuaTable(1, 0);
			returnSet.add((LuaTable) item.data);
		}

		return returnSet;
	}

	private LuaTable getSectionsData() {
		if (sections == null || sections.size() == 0)
			return null;
		int sectionSize = 0, rowSize = 0;

		final boolean headersEnabled = dataModel.headersEnabled;

		LuaTable sectionTables, rowTables, returnTable = null;

		// With headers, each section becomes {header data, {row data, ...}}, and the string " " is
		// used when a section has no header.
		if (headersEnabled) {
			sectionSize = sections.size();
			returnTable = new LuaTable(sectionSize, 0);

			for (int i = 0; i < sectionSize; i++) {
				ItemSection section = sections.get(i);
				ListItem obj = section.header;
				sectionTables = new LuaTable(2, 0);
				if (obj != null) {
					sectionTables.add(obj.data);
				} else {
					sectionTables.add(" ");
				}
				Vector rows = section.items;
				rowSize = rows.size();
				rowTables = new LuaTable(rowSize, 0);
				for (int k = 0; k < rowSize; k++) {
					obj = ((ItemWrapper) rows.get(k)).item;
					Object tmp = obj.data;
					rowTables.add(tmp);
				}

				sectionTables.add(rowTables);
				returnTable.add(sectionTables);
			}

		} else {
			// Without headers only the first section's rows are returned, as a flat list.
			Vector rows = null;
			int index = 0;
			if (sections.size() > 0) {
				rows = ((ItemSection) sections.get(index)).items;
				rowSize = rows.size();
			}

			returnTable = new LuaTable(rowSize, 0);

			if (rows != null)
				for (int i = 0; i < rowSize; i++) {
					Object tmp = (((ItemWrapper) rows.get(i)).item).data;
					returnTable.add(tmp);
				}
		}

		return returnTable;
	}

	private void setSelectedPath(final LuaTable selectedPair, final Object key) {
		// With no sections the raw value is stored unchanged in the superclass table, and nothing
		// else happens.
		if (sections == null || sections.size() <= 0) {
			super.setTable(key, selectedPair);
			return;
		}
		int selectedSectionIndex = -1;
		int selectedRowIndex = -1;
		if (selectedPair != null) {
			Vector indexes = selectedPair.list;
			// An empty table leaves dataModel's section and row as they are, so the current
			// selection is marked again below.
			if (!indexes.isEmpty()) {
				selectedSectionIndex = ((Double) indexes.get(0)).intValue();
				selectedSectionIndex = ValueUtils.toIndex(selectedSectionIndex, 0);
				selectedRowIndex = ((Double) indexes.get(1)).intValue();
				selectedRowIndex = ValueUtils.toIndex(selectedRowIndex, 0);
				// An index past the last section or row returns at once, leaving the selection and
				// the stored property as they were.
				if (selectedSectionIndex >= sections.size() || selectedRowIndex >= sections.get(selectedSectionIndex).items.size()) {
					return;
				}

				dataModel.selectedSection = selectedSectionIndex;
				dataModel.selectedRow = selectedRowIndex;
			}
		} else {
			// Null clears the selection; in mode 2 every dirty flag is dropped as well.
			if (dataModel.defaultMode == 2) {
				applyToAllRows(1);
			}
			dataModel.selectedSection = selectedSectionIndex;
			dataModel.selectedRow = selectedRowIndex;
		}

		// The previous item is unmarked and refreshed before the new one is marked, so only one
		// row shows as selected.
		if (adapter != null) {
			if (dataModel.selectedItem != null) {
				dataModel.selectedItem.dirty = false;
				notifySelectionChanged();
			}
		}

		int currentSelection = dataModel.getFlatIndex(dataModel.selectedSection, dataModel.selectedRow);
		if (currentSelection != -1) {
			ListItem currentSelectedItem = dataModel.getItem(currentSelection);
			currentSelectedItem.dirty = true;
			dataModel.selectedItem = currentSelectedItem;
			notifySelectionChanged();
		}
		// Nil replaces the raw value once it has been applied, so a later superclass read of this
		// key gives nil.
		super.setTable(key, LuaNil.nil);
	}

	private void setSelectedIndexes(final LuaTable value, final Object key) {
		if (sections == null || sections.size() <= 0) {
			super.setTable(key, value);
			return;
		}

		if (value == null) {
			if (dataModel.defaultMode == 2) {
				applyToAllRows(1);
			}

			dataModel.selectedSection = -1;
			dataModel.selectedRow = -1;
			return;
		}
		// Mode 0 is handled entirely by setSelectedPath.
		if (dataModel.defaultMode == 0) {
			setSelectedPath(value, key);
			return;
		}
		int selectedSectionIndex = -1;
		int selectedRowIndex = -1;
		Vector indexes = value.list;
		if (!indexes.isEmpty()) {
			selectedSectionIndex = ((Double) indexes.get(0)).intValue();
			selectedSectionIndex = ValueUtils.toIndex(selectedSectionIndex, 0);
			selectedRowIndex = ((Double) indexes.get(1)).intValue();
			selectedRowIndex = ValueUtils.toIndex(selectedRowIndex, 0);
			if (selectedSectionIndex >= sections.size() || selectedRowIndex >= sections.get(selectedSectionIndex).items.size()) {
				return;
			}
		}
		// Mode 1 unmarks the previous item so one row stays marked. In mode 2 earlier marks remain
		// and the new row joins them.
		if (dataModel.defaultMode == 1 && adapter != null)
			if (dataModel.selectedItem != null) {
				dataModel.selectedItem.dirty = false;
				notifySelectionChanged();
			}

		// Only selectedItem and the row's dirty flag change here; dataModel.selectedSection and
		// selectedRow are not written.
		int currentSelection = dataModel.getFlatIndex(selectedSectionIndex, selectedRowIndex);
		if (currentSelection != -1) {
			ListItem currentSelectedItem = dataModel.getItem(currentSelection);
			currentSelectedItem.dirty = true;
			dataModel.selectedItem = currentSelectedItem;
			notifySelectionChanged();
		}
		super.setTable(key, LuaNil.nil);
	}

	private void clearSelection() {
		// Mode 2 only drops dirty flags; selectedSection, selectedRow and selectedItem keep their
		// values.
		if (dataModel.defaultMode == 2) {
			applyToAllRows(1);
			return;
		}

		if (dataModel.selectedSection == -1 || dataModel.selectedRow == -1) {
			return;
		}
		if (dataModel.defaultMode == 1) {
			int currentSection = dataModel.getFlatIndex(dataModel.selectedSection, dataModel.selectedRow);
			ListItem currentSelectedRow = dataModel.getItem(currentSection);
			currentSelectedRow.dirty = false;
		}
		// The refresh is queued before selectedItem is nulled, because notifySelectionChanged
		// looks up the position of selectedItem.
		notifySelectionChanged();
		dataModel.selectedItem = null;
		dataModel.selectedSection = -1;
		dataModel.selectedRow = -1;
	}

	private void notifySelectionChanged() {
		// Acts only in the KONY_WIDGET_RESTORE state. The task is posted, so Android runs it later
		// on the view's UI thread rather than inside this call.
		if (widgetState != KONY_WIDGET_RESTORE) {
			return;
		}
		int position = dataModel.indexOfItem(dataModel.selectedItem);
		recyclerView.post(new NotifyItemTask(this, position));
	}

	/**
	 * Expects {{section, {row, ...}}, ...}; null clears the selection.
	 */
	private void setMultiSelection(final LuaTable value, final Object key) {
		int flatIndex;
		if (value == null) {
			clearSelection();
			return;
		}
		Vector indexSet = value.list;
		if (indexSet.isEmpty() || sections == null || sections.size() <= 0) {
			super.setTable(key, value);
			return;
		} else {
			// The old selection is cleared first, so the value replaces it rather than adding to
			// it.
			clearSelection();
			int length = indexSet.size();
			int selectedRowIndex;
			Vector rowIndexes;
			Vector rowIndexesVector;
			int selectedRows;
			int selectedSectionIndex;
			int sectionCount = sections.size();

			for (int index = 0; index < length; index++) {

				rowIndexes = ((LuaTable) indexSet.get(index)).list;

				// Entries with fewer than two elements stop all processing in modes 0 and 1, and
				// are skipped in mode 2.
				if (rowIndexes.isEmpty() || rowIndexes.size() < 2) {
					if (dataModel.defaultMode != 2)
						return;
					else
						continue;
				}
				selectedSectionIndex = ((Double) rowIndexes.get(0)).intValue();
				// Only the section index passes through convertIndex; row numbers are used as
				// given.
				selectedSectionIndex = ValueUtils.toIndex(selectedSectionIndex, 0);
				rowIndexesVector = ((LuaTable) rowIndexes.get(1)).list;
				if (rowIndexesVector.isEmpty() || selectedSectionIndex >= sectionCount) {
					continue;
				}
				selectedRows = rowIndexesVector.size();
				// rowIndexes is reused to hold the section's item vector for the row bound checks.
				rowIndexes = (sections.get(selectedSectionIndex)).items;
				// In modes 0 and 1 only the first row of the first usable entry is applied. The
				// method then returns without storing nil.
				if (dataModel.defaultMode == 0 || dataModel.defaultMode == 1) {
					selectedRowIndex = ((Double) rowIndexesVector.get(0)).intValue();
					if (selectedRowIndex < rowIndexes.size()) {
						dataModel.selectedSection = selectedSectionIndex;
						dataModel.selectedRow = selectedRowIndex;
						if (dataModel.defaultMode == 1) {
							flatIndex = dataModel.getFlatIndex(dataModel.selectedSection, dataModel.selectedRow);
							ListItem obj = dataModel.getItem(flatIndex);
							obj.dirty = true;

							dataModel.selectedItem = obj;
						}
					}
					return;
				}
				// For example, {{s, {0, 2}}} marks rows 0 and 2 of that section dirty when it has
				// at least three rows; larger row numbers are skipped.
				for (int j = 0; j < selectedRows; j++) {
					selectedRowIndex = ((Double) rowIndexesVector.get(j)).intValue();
					if (selectedRowIndex < rowIndexes.size()) {

						flatIndex = dataModel.getFlatIndex(selectedSectionIndex, selectedRowIndex);
						if (flatIndex != -1) {
							ListItem currentItem = dataModel.getItem(flatIndex);
							currentItem.dirty = true;
						}
					}
				}
			}
			super.setTable(key, LuaNil.nil);
		}
	}

	/**
	 * Animations are stopped before the full data-set change is announced. An
	 * IllegalStateException is logged, not thrown.
	 */
	final void refreshList() {
		try {
			if (adapter != null) {
				adapter.stopAnimations();
				adapter.notifyDataSetChanged();
			}
		} catch (IllegalStateException e) {
			KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
		}
	}

	// Mode 0 copies the header and footer text into every row style, mode 1 clears every selection flag.
	private void applyToAllRows(final int mode) {
		if (sections == null || sections.size() <= 0) {
			return;
		}

		final Vector<ItemSection> sectSet = sections;
		final int secSize = sectSet.size();
		for (int secIdx = 0; secIdx < secSize; secIdx++) {
			Vector<ItemWrapper> rows = sectSet.get(secIdx).items;
			final int rowSize = rows.size();

			for (int rowIdx = 0; rowIdx < rowSize; rowIdx++) {
				ListItem item = rows.get(rowIdx).item;
				if (mode == 0) {
					final ItemStyle style = item.style;
					if (style != null) {
						// selectedStateImage and unselectedStateImage are cast to String, so each
						// must be a String or null. Rows without a style are skipped.
						style.label = (String) selectedStateImage;
						style.subLabel = (String) unselectedStateImage;
					}
				} else if (mode == 1) {
					item.dirty = false;
				}
			}
		}
	}

	private void updateSkin(final String skinKey) {
		ViewStyle skin = null;
		// The raw value comes from the superclass. Nil leaves skin null, which clears the matching
		// background.
		Object tmp = super.getTable(skinKey);

		if (tmp != LuaNil.nil)
			skin = SkinResolver.resolve(tmp);

		// Keys match case-insensitively. The hover and footer skins refresh the selected
		// background only when a header background exists, and sectionHeaderSkinKey is stored without any
		// adapter refresh.
		if (skinKey.equalsIgnoreCase(rowSkinKey)) {
			dataModel.selectedBackground = skin;
			widgetSkin = getClonedSkin(skin);
			if (adapter != null)
				adapter.updateRowBackground();
		} else if (skinKey.equalsIgnoreCase(rowFocusSkinKey)) {
			dataModel.focusBackground = skin;
			if (adapter != null) {
				adapter.updateRowBackground();
				if (dataModel.alternateRowBackground != null) {
					adapter.updateAlternateRowBackground();
				}
			}
		} else if (skinKey.equalsIgnoreCase(pressedSkinKey)) {
			dataModel.pressedBackground = skin;
			if (adapter != null) {
				adapter.updateRowBackground();
				if (dataModel.alternateRowBackground != null) {
					adapter.updateAlternateRowBackground();
				}
			}
		} else if (skinKey.equalsIgnoreCase(alternateRowSkinKey)) {
			dataModel.alternateRowBackground = skin;
			if (adapter != null) {
				adapter.updateRowBackground();
				adapter.updateAlternateRowBackground();
			}
		} else if (skinKey.equalsIgnoreCase(sectionHeaderSkinKey)) {
			dataModel.defaultBackground = skin;
		}
	}

	private static int stringHash(final String value) {
		// The trimmed value is hashed with ColorParser.parseColor; null gives a fixed constant instead.
		return value != null ? ColorParser.parseColor(value.trim()) : -1618442104;
	}

	@Override
	public final void bindKeys(final Object widgetId, final Object rowInfo) {
		// Ignored in the KONY_WIDGET_BACKUP state, and when the id is not a String or the row info
		// is not a LuaTable.
		if (widgetState == LuaWidget.KONY_WIDGET_BACKUP)
			return;
		if (!(widgetId instanceof String) || !(rowInfo instanceof LuaTable)) {
			return;
		}
		final LuaTable row = (LuaTable) rowInfo;
		Object secObj = row.getTable(sectionIndexKey);
		int secId = -1;
		// Each index is read through LuaValues.checkType and cast to Double. A missing section or
		// row index leaves -1, and the method returns.
		secObj = LuaValues.asType(secObj, 1);
		if (secObj != null) {
			secId = ((Double) secObj).intValue();
		}
		secObj = row.getTable(rowIndexKey);
		int rowId = -1;
		secObj = LuaValues.asType(secObj, 1);
		if (secObj != null) {
			rowId = ((Double) secObj).intValue();
		}

		if (secId == -1 || rowId == -1)
			return;

		// If the row widget's "id" equals widgetId, ignoring case, that widget's swipe is reset.
		// Otherwise the child with that id is reset, if it exists.
		RecyclerBaseAdapter.ItemHolder holder = findHolder(secId, rowId);
		if (holder != null) {
			String key = "id";
			secObj = LuaValues.asType(widgetId, 2);

			if (secObj != null) {
				Object stored = holder.widget.getTable(key);
				key = stored.toString();
				String searchKey = ((String) secObj);
				if (key.equalsIgnoreCase(searchKey))
					holder.widget.resetSwipeMove();
				else {
					LuaWidget widget = holder.widget.getChildWidget(searchKey);
					if (widget != null) {
						widget.resetSwipeMove();
					}
				}
			}
		}
	}


	@Override
	public final LuaTable mergeItems(final LuaTable rowIndex, final LuaTable sectionIndex) {
		// rowIndex.list holds the rows to search for, and sectionIndex holds the options read by
		// buildVisibleSections.
		this.rowIndex = rowIndex;
		this.sectionIndex = sectionIndex;
		rowData = null;
		insertedRows.list.clear();
		// The snapshot is taken only on the first call after clearAll, so repeated filters search
		// the full data rather than the previous result.
		if (sectionData == null) {
			sectionData = getSectionsData();
		}

		// When a(...) holds, each element is walked as a {header, rows} pair, with its position as
		// the section number. Otherwise the whole list is searched as section 0.
		final boolean hasObj = hasDataFrom(sectionData.list, 0);
		if (hasObj) {
			collectSectionRows(rowIndex.list, sectionData.list, insertedRows, 0);
		} else {
			collectMatchingRows(rowIndex.list, sectionData.list, 0, 0, insertedRows);
		}
		buildVisibleSections();

		// The live insertedRows table is returned; the next call clears it.
		return insertedRows;
	}


	@Override
	public final void clearAll() {
		// Filtered data is showing, so the unfiltered snapshot is pushed back. sectionData is
		// dropped in every case, so the next mergeItems takes a fresh snapshot.
		if (rowData != null) {
			rowData = null;
			LuaTable arr = sectionData;
			setSegmentData(arr, null);
		}
		sectionData = null;
	}

	@Override
	public final LuaTable getAllItems() {
		return insertedRows;
	}


	@Override
	public final LuaTable getItems(int sectionIndex, int rowIndex) {
		LuaTable resultItem = null;

		// The pair -1, -1 returns null without any checks.
		if (sectionIndex == -1 && rowIndex == -1) {
			return resultItem;
		} else {
			// sectionIndex is reused for the flat adapter position; -1 means the row does not
			// exist.
			sectionIndex = dataModel.getFlatIndex(sectionIndex, rowIndex);
			if (sectionIndex == -1) {
				throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
			}
			// mLayoutManager must be a LinearLayoutManager. Only rows in the visible window have a
			// view holder, so other positions raise error 206.
			int first = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
			int last = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
			if (sectionIndex < first || sectionIndex > last) {
				throw new LuaError(206, "Jasmine Exception", "The row index of the segment mentioned in the widgetpath is still not rendered. Please use scrollToRow API before performing widget actions");
			} else {
				RecyclerBaseAdapter.ItemHolder holder = (RecyclerBaseAdapter.ItemHolder) recyclerView.findViewHolderForAdapterPosition(sectionIndex);
				if (holder != null) {
					resultItem = holder.widget;

				}
			}
		}
		return resultItem;
	}

	private void buildVisibleSections() {

		boolean isSections = hasDataFrom(sectionData.list, 0);

		// The segment is only refreshed when updateSegment is absent or true.
		Object update = sectionIndex.getTable("updateSegment");
		boolean updateOnlyRecords = true;
		update = LuaValues.toBoolean(update);
		// Filtering and refreshing happen only when updateSegment is absent or true.
		if (update == null || ((Boolean) update).booleanValue()) {
			if (isSections) {
				// Sectioned data.
				Object show = sectionIndex.getTable("showSectionHeaderFooter");
				show = LuaValues.toBoolean(show);
				// When showSectionHeaderFooter is absent or true, sections with their headers are
				// kept. False flattens the matches into one list of rows.
				if (show == null || ((Boolean) show).booleanValue()) {
					rowData = buildFilteredSections(updateOnlyRecords);
				} else {
					rowData = buildFilteredSections(!updateOnlyRecords);
				}
			} else {
				// Data without sections: matches are recorded against section 0.
				String tmp = insertedRows.toString();
				int sectionCount = sectionData.size();
				int count = 0;
				rowData = new LuaTable(0, 0);
				for (double i = 0; i < sectionCount; i++) {
					if (tmp.contains("0.0" + ", " + i)) {
						count = rowData.list.size();
						indexMap.put("0 " + count, "0 " + (int) i);
						LuaTable curRow = (LuaTable) sectionData.list
								.elementAt((int) i);
						rowData.add(curRow);
					}

				}
			}

			// When updateSegment is false, rowData stays null, the list is left unchanged and
			// clearAll has nothing to restore.
			if (rowData != null) {
				setSegmentData(rowData, null);
			}
		}
	}

	/**
	 * Element 1 of each section table is its row list. Section numbers are offset by currentSize.
	 */
	private void collectSectionRows(final Vector rows, final Vector sectionsData, final LuaTable insertedRows, final int currentSize) {
		int secLen = sectionsData.size();
		LuaTable obj;
		for (double i=0; i<secLen; i++) {
			obj = (LuaTable) sectionsData.elementAt((int) i);
			obj = (LuaTable) obj.list.elementAt(1);
			collectMatchingRows(rows, obj.list, i + currentSize, 0,	insertedRows);
		}
	}

	/**
	 * Rows are matched with searchInVector on each row's map. Positions are stored as doubles {i,
	 * k + j}, which is the form the string search in buildVisibleSections expects.
	 */
	private void collectMatchingRows(final Vector fetchedRows, final Vector dataRows, double i, final double j, final LuaTable insertedRows) {

		int rowsLen = dataRows.size();
		LuaTable rawRow;
		double k;
		for (k = 0; k < rowsLen; k++) {
			rawRow = (LuaTable) dataRows.elementAt((int) k);
			if (searchInVector(fetchedRows, rawRow.map)) {
				final LuaTable pos = new LuaTable();
				pos.add(i);
				pos.add(k + j);
				insertedRows.add(pos);
			}
		}
	}

	/**
	 * Whether insertedRows holds the pair {section, row}; a negative row matches any row of the
	 * section.
	 */
	private boolean hasInsertedRow(int section, int row) {
		for (int i = 0, n = insertedRows.list.size(); i < n; i++) {
			LuaTable entry = (LuaTable) insertedRows.list.elementAt(i);
			if (((Double) entry.list.elementAt(0)).intValue() == section
					&& (row < 0 || ((Double) entry.list.elementAt(1)).intValue() == row)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A row is kept when insertedRows holds its exact section and row pair.
	 */
	private LuaTable buildFilteredSections(boolean isFetchers) {
		final int secLen = sectionData.size();
		final LuaTable returnArray = new LuaTable(secLen, 0);

		LuaTable currentSection, currentRow, selectedSection = null, selectedRows;
		int selectedSecIdx, remRowSize, selectedRowIdx;
		String shownPosition, dataPosition;
		for (double secIdx = 0; secIdx < secLen; secIdx++) {

			currentSection = (LuaTable) sectionData.list.elementAt((int) secIdx);
			currentRow = (LuaTable) currentSection.list.elementAt(1);

			selectedSection = null;

			final Vector allRows = currentRow.list;
			remRowSize = allRows.size();
			selectedRows = new LuaTable(0, 0);

			for (double rowIdx = 0; rowIdx < remRowSize; rowIdx++) {

				if (hasInsertedRow((int) secIdx, (int) rowIdx)) {

					currentRow = (LuaTable) allRows.elementAt((int) rowIdx);

					// Matched rows are grouped under their section's header. For example, if rows
					// 0 and 3 of section 2 match and it is the first kept section, indexMap gets
					// "0 0"→"2 0" and "0 1"→"2 3".
					if (isFetchers) {
						if (selectedSection == null) {
							selectedSection = new LuaTable(2, 0);
							currentSection = (LuaTable) sectionData.list.elementAt((int) secIdx);
							Object sectHead = currentSection.list.elementAt(0);
							selectedSection.add(sectHead);
						}
						// The returnArray size equals the index this section will get, because the
						// section is appended only after its rows are collected.
						selectedSecIdx = returnArray.list.size();
						selectedRowIdx = selectedRows.list.size();
						selectedRows.add(currentRow);
					} else {
						// Without headers the rows are flattened into returnArray, with keys "0
						// n".
						selectedRowIdx = returnArray.list.size();
						returnArray.add(currentRow);
						selectedSecIdx = 0;
					}
					shownPosition = selectedSecIdx + " " + selectedRowIdx;
					dataPosition = (int) secIdx + " " + (int) rowIdx;
					indexMap.put(shownPosition, dataPosition);

				}
			}
			if (isFetchers && selectedSection != null) {
				selectedSection.add(selectedRows);
				returnArray.add(selectedSection);
			}
		}
		return returnArray;
	}

    /*
     * Runs a sectioned list widget on a RecyclerView. It turns Lua section tables into ItemSection and
     * ListItem entries, picks the row and section-header templates each entry is drawn with, and
     * filters row data against search criteria. Data enters through populateSections, which resolves
     * templates, registers their widget ids in activeIds and, when resetPropsByType exists, uses
     * applyVisibility to record which properties each widget type must reset. Search walks a vector of
     * criteria tables joined by AND/OR operators and tests each row's mapped values against the Label,
     * Button, text field or Calendar widgets of its template. The default templates, the id set, the
     * widget-to-data map in dataTable and the sections vector are shared, so templates must be
     * installed and ids registered before rows are built or searched.
     * Acts as the action listener of its RecyclerSegView and as a data source; section and row data
     * live in sections and dataModel, while adapter, mLayoutManager and divider show them.
     */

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
        LuaTable searchableWidgets = null;
        final Object searchableValue = source.get("searchableWidgets");
        if (searchableValue instanceof LuaTable) {
            searchableWidgets = (LuaTable)searchableValue;
        }
        Object option = source.get("caseSensitive");
        option = ValueUtils.toBoolean(option);
        boolean sensitive = true;
        if (option != null) {
            sensitive = (Boolean)option;
        }
        option = source.get("searchType");
        int search = 0;
        if (option instanceof Double) {
            search = ((Double)option).intValue();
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
        if (searchableWidgets != null && searchableWidgets.list.size() > 0) {
            searchKeysIterator = searchableWidgets.list.iterator();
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
                DateParser calendar = null;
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
                    calendar = (DateParser)widget;
                    final int[] currentDate = calendar.parseDate(table);
                    if (currentDate == null) {
                        res = false;
                        continue;
                    }
                    final Object rowDataTemp = rowData.get(propKey);
                    if (rowDataTemp instanceof LuaTable) {
                        final LuaTable rowTable = (LuaTable)rowDataTemp;
                        // The row value is first parsed as a date table itself, then through its
                        // entry for the widget's default property.
                        int[] searchableDate = calendar.parseDate(rowTable);
                        if (searchableDate == null) {
                            final Object rowValueDef = rowTable.getTable(widget.getWidgetDefaultProperty());
                            if (rowValueDef instanceof LuaTable) {
                                searchableDate = calendar.parseDate((LuaTable)rowValueDef);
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
                        final String searchedDate = "" + cal.getTimeInMillis();
                        res = matchesText(searchedDate, "" + searchablesDate, search);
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
     * and the outer row's id comes last. Each children also gets setSegUIWidgetType; unlike
     * registerWidgetIds, no id prefixes are applied.
     */
    private void collectWidgetIds(final ContainerWidget rowWidget, final LinkedHashSet ids) {
        final ArrayList<LuaWidget> children = rowWidget.children;
        for (int len = rowWidget.children.size(), i = 0; i < len; ++i) {
            LuaWidget child = children.get(i);
            if (child instanceof ContainerWidget) {
                this.collectWidgetIds((ContainerWidget)child, ids);
            }
            child.setSegUIWidgetType();
            ids.add(child.getTable(ATTR_WIDGET_ID).toString());
        }
        ids.add(rowWidget.getTable(ATTR_WIDGET_ID).toString());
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
            KonyMain.getTemplateManager().detachTemplate(this, existingTemplate);
        }
        KonyMain.getTemplateManager().attachTemplate(this, uiTemplateRow);
    }

    /**
     * Picks the template for one row map. A string value is replaced by the cached widget and
     * written back into the map, so later lookups of that row skip resolution. A distinct template
     * is kept in childWidgets, given type 101 and has its ids registered; otherwise the default
     * row template is returned, which may be null. When property tracking is on, the row's values
     * also feed applyVisibility.
     */
    private ContainerWidget resolveRowTemplate(final Hashtable rowMap) {
        ContainerWidget uiRow;
        Object resolved = rowMap.get("template");
        if (resolved instanceof String) {
            resolved = this.getCachedValue(resolved);
            rowMap.put("template", resolved);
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
            this.applyVisibility(uiRow, rowMap);
        }
        return uiRow;
    }

    /**
     * Installs data as the default section-header template with type 100, swapping its
     * registration with the activity context as applyRowTemplate does for rows.
     */
    private void applySectionTemplate(final ContainerWidget data, final ContainerWidget source) {
        this.currentHeaderTemplate = data;
        this.currentHeaderTemplate.setTemplateType(100);
        if (null != source) {
            KonyMain.getTemplateManager().detachTemplate(this, source);
        }
        KonyMain.getTemplateManager().attachTemplate(this, data);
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
                final Object imageId = luaTable.getTable(LuaRecyclerSegUI.imageIdentifierKey);
                this.identifier = imageId != LuaNil.nil ? (String)imageId : null;
                final Object selectedImage = luaTable.getTable(LuaRecyclerSegUI.selectedStateImageKey);
                if (selectedImage != LuaNil.nil) {
                    this.selectedStateImage = (String)selectedImage;
                }
                final Object unselectedImage = luaTable.getTable(LuaRecyclerSegUI.unselectedStateImageKey);
                if (unselectedImage != LuaNil.nil) {
                    this.unselectedStateImage = (String)unselectedImage;
                }
            }
        }
        // The three keys are cleared on the base table on every call, even for a null or empty
        // config.
        super.setTable(LuaRecyclerSegUI.imageIdentifierKey, null);
        super.setTable(LuaRecyclerSegUI.selectedStateImageKey, null);
        super.setTable(LuaRecyclerSegUI.unselectedStateImageKey, null);
    }

    /**
     * Registers the ids of both default templates; applyVisibility calls this while activeIds is
     * still empty.
     */
    private void collectTemplateIds() {
        if (this.fallbackTemplate != null) {
            this.registerWidgetIds(this.fallbackTemplate);
        }
        if (this.currentHeaderTemplate != null) {
            this.registerWidgetIds(this.currentHeaderTemplate);
        }
    }

    /**
     * Adds every widget id of a template to activeIds, each prefixed with the row's id prefix. A
     * nested row shares its parent's prefix, while a user widget's delegate gets the parent prefix
     * plus the user widget id and a dot. For example, a top-level user widget "card" holding "lbl"
     * registers "card.lbl" and "card". The row's own id is added only when its prefix is empty.
     */
    void registerWidgetIds(final ContainerWidget dataRow) {
        if (dataRow == null) {
            return;
        }
        final String idPrefix = dataRow.getIdPrefix();
        final ArrayList<LuaWidget> children = dataRow.children;
        for (int n = dataRow.children.size(), i = 0; i < n; ++i) {
            final LuaWidget luaWidget = children.get(i);
            if (luaWidget instanceof ContainerWidget) {
                final ContainerWidget nestedRow = (ContainerWidget)luaWidget;
                // With an empty prefix, the nested row keeps whatever prefix it already had.
                if (idPrefix.length() > 0) {
                    nestedRow.setIdPrefix(idPrefix);
                }
                this.registerWidgetIds(nestedRow);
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
        final Hashtable dataMap = this.dataTable.map;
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
            final Object value = dataMap.get(s);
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
     * Scans tables from index start onward: it returns true at the first table with list entries
     * and false at the first with only map entries, and skips empty tables. For example, [empty,
     * {rows}] from 0 gives true, and [{map}, {rows}] gives false. Every element must be a LuaTable
     * and start must be in range, or the cast or lookup throws.
     */
    private boolean hasDataFrom(final Vector vector, final int start) {
        final LuaTable luaTable = (LuaTable)vector.elementAt(start);
        if (luaTable.list.size() > 0) {
            return true;
        }
        if (luaTable.map.size() > 0) {
            return false;
        }
        final int next = start + 1;
        return next < vector.size() && this.hasDataFrom(vector, next);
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
            final ArrayList<LuaWidget> children = ((ContainerWidget)luaWidget).children;
            for (int n = children.size(), i = 0; i < n; ++i) {
                final LuaWidget child = children.get(i);
                if (child instanceof SegmentAwareWidget) {
                    child.setTable(SegmentAwareWidget.ATTR_IN_SEGMENT, true);
                }
                if (child instanceof ContainerWidget) {
                    this.markNestedWidgets(child);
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
            int viewType = registerRowKey(topPullView, header);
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
            int viewType = registerRowKey(bottomPullView, header);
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
     * holds props. Sections are inserted at index insertAt, or appended when insertAt is -1 or not
     * below the section count; with no existing sections they always start at 0. The adapter
     * learns of the new header and row items only during restore.
     */
    private void populateSections(final Vector sectionTables, int insertAt, final LuaTable animation) {
        final int count = sectionTables.size();
        sections.ensureCapacity(count);
        // adapter position of the first inserted item
        int insertStart = 0;
        // New items come after any pull-view header rows.
        if (headerRows != null) {
            insertStart = headerRows.size();
        }
        int lastSection = sections.size();
        if (lastSection > 0) {
            // Inserting before section insertAt places new items right after the last row of
            // section insertAt-1. For example, with three sections and insertAt = -1, lastSection
            // is 2, insertAt becomes 3 and insertStart is section 2's last flat index + 1;
            // insertAt = 0 gives lastSection -1 and keeps the header-row count.
            if (insertAt != -1 && insertAt < lastSection) {
                lastSection = insertAt - 1;
            }
            else {
                lastSection--;
                insertAt = lastSection + 1;
            }
            if (lastSection >= 0) {
                final ItemSection section = sections.get(lastSection);
                // A section without an item list passes row -1 to getFlatIndex.
                final int lastRow = (section.items != null) ? (section.items.size() - 1) : -1;
                insertStart = dataModel.getFlatIndex(lastSection, lastRow) + 1;
            }
        }
        else {
            insertAt = lastSection;
        }
        // Keeps the adapter start position non-negative whatever getFlatIndex returns.
        if (insertStart < 0) {
            insertStart = 0;
        }
        int insertedCount = 0;
        for (int entryIndex = 0; entryIndex < count; entryIndex++, insertAt++) {
            final LuaTable sectionTable = (LuaTable)sectionTables.elementAt(entryIndex);
            // An entry with an empty list produces no section.
            if (sectionTable.list.size() != 0) {
                final Object value = sectionTable.list.get(0);
                final boolean isTitle = value instanceof String;
                ItemSection newSection;
                // A header that is neither a string nor a non-empty table gives a section without
                // a header item.
                if (!isTitle && (!(value instanceof LuaTable) || ((LuaTable)value).map.size() <= 0)) {
                    newSection = new ItemSection();
                }
                else {
                    final ListItem item = new ListItem();
                    int viewType;
                    LuaTable props;
                    if (isTitle) {
                        viewType = registerRowKey("title", item);
                        Object propsValue;
                        if (sectionTable.list.size() > 2 && (propsValue = sectionTable.list.get(2)) instanceof LuaTable) {
                            props = (LuaTable)propsValue;
                        }
                        else {
                            props = null;
                        }
                        // A title header takes one adapter position, and so does each row counted
                        // by insertRowInSection.
                        ++insertedCount;
                    }
                    else if (value instanceof LuaTable) {
                        final LuaTable headerTable = (LuaTable)value;
                        if (headerTable.map.size() > 0) {
                            final Hashtable map = headerTable.map;
                            Object template = map.get("template");
                            if (template instanceof String) {
                                template = this.getCachedValue(template);
                                map.put("template", template);
                            }
                            ContainerWidget sectionTemplate;
                            // Resolves a section header template the same way resolveRowTemplate
                            // resolves a row template, but with type 100 and currentHeaderTemplate as the
                            // fallback.
                            if (template != LuaNil.nil && template != null && template instanceof ContainerWidget && template != this.currentHeaderTemplate) {
                                if (this.childWidgets == null) {
                                    this.childWidgets = new ArrayList<>();
                                }
                                sectionTemplate = (ContainerWidget)template;
                                this.childWidgets.add(sectionTemplate);
                                sectionTemplate.setTemplateType(100);
                                this.registerWidgetIds(sectionTemplate);
                            }
                            else {
                                sectionTemplate = this.currentHeaderTemplate;
                            }
                            if (this.resetPropsByType != null && sectionTemplate != null) {
                                this.applyVisibility(sectionTemplate, map);
                            }
                            // The header's props are built from its map against the chosen
                            // template, before the view type is registered.
                            props = getAccessibilityConfig(map, sectionTemplate);
                            viewType = registerRowKey(sectionTemplate, item);
                            item.widgetTemplate = sectionTemplate;
                            ++insertedCount;
                        }
                        else {
                            viewType = 0;
                            props = null;
                        }
                    }
                    else {
                        viewType = 0;
                        props = null;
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
                        final LuaTable headerTable = (LuaTable)value;
                        // Both metainfo and metaInfo are accepted, lowercase first, and a value
                        // that is not a table raises LuaError 9999. A skin key in it is resolved
                        // by SkinResolver; otherwise getHeaderTemplateSkin reads the metainfo table, or the
                        // header table itself when no metainfo is present.
                        Object metaInfoValue = headerTable.getTable("metainfo");
                        if (metaInfoValue == LuaNil.nil) {
                            metaInfoValue = headerTable.getTable("metaInfo");
                        }
                        ViewStyle viewStyle;
                        if (metaInfoValue != LuaNil.nil && metaInfoValue != null) {
                            if (!(metaInfoValue instanceof LuaTable)) {
                                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
                            }
                            style = new ItemStyle();
                            final LuaTable metaInfo = (LuaTable)metaInfoValue;
                            final Object skin = metaInfo.getTable("skin");
                            viewStyle = skin != LuaNil.nil ? SkinResolver.resolve(skin) : this.getHeaderTemplateSkin(metaInfo);
                        }
                        else {
                            viewStyle = this.getHeaderTemplateSkin(headerTable);
                            style = new ItemStyle();
                        }
                        style.background = viewStyle;
                    }
                    item.style = style;
                    item.props = props;
                    this.setRowData(item, animation);
                    newSection = new ItemSection(item);
                }
                // list[1] must be a LuaTable when non-null; its list part holds the rows inserted
                // after the header.
                final Object rowsValue = sectionTable.list.get(1);
                if (rowsValue != null) {
                    insertedCount += this.appendRowsToSection(((LuaTable)rowsValue).list, newSection, animation);
                }
                sections.add(insertAt, newSection);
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

    /*
     * Keeps a sectioned list widget on a RecyclerView. Lua tables that describe rows or sections
     * become ListItem records, wrapped in ItemWrapper and stored in a Vector of ItemSection entries. The
     * SectionedList data model maps section and row pairs to flat adapter positions and tracks the
     * selection. The public entry points take one of two paths. When rowData is set, they edit
     * sectionData and rebuild visible sections through collection helpers; otherwise they edit
     * sections directly and send range notifications to the adapter, but only while the widget state
     * equals KONY_WIDGET_RESTORE. Before any rows have been built (dataMode 0 and no sections),
     * incoming data is stored in the widget table under dataKey instead of being rendered.
     */

    /**
     * Builds one ListItem from the row table and places it in the given section. The template
     * comes from resolveRowTemplate, and its view type from registerRowKey. bindData is applied
     * through setRowData before the item is wrapped and inserted.
     */
    private void insertRow(LuaTable r, int index, int sectionIndex, LuaTable bindData, boolean isInsert) {
        ListItem row;
        com.solvavo.api.ui.ContainerWidget template;
        LuaTable accessibilityProps;
        Hashtable hashtable = r.map;
        Vector rows = this.sections.get(sectionIndex).items;
        template = resolveRowTemplate(hashtable);
        // The fallback template is not registered again here; any other resolved template is
        // passed to the template manager before use.
        if (template != this.fallbackTemplate) {
            KonyMain.getTemplateManager().attachTemplate(this, template);
        }
        accessibilityProps = getAccessibilityConfig(hashtable, template);
        row = new ListItem();
        row.viewType = registerRowKey(template, row);
        row.widgetTemplate = template;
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
            ItemSection section = null;
            int rowCount = 0;
            // The notification position starts after any header items, which sit before the rows
            // in the flat list.
            if (this.headerRows != null) {
                rowCount = this.headerRows.size();
            }
            if (sectionIndex == 0) {
                // An empty segment gets its first section here; this branch never creates more
                // than one.
                section = new ItemSection();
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
            LuaValues.addTemplateWidgets(this, this.childWidgets);
        }
    }

    // Appends the non-empty rows to the section and returns how many were added
    private int appendRowsToSection(Vector r, ItemSection section, LuaTable bindData) {
        int size = r.size();
        Vector rows = section.items;
        // A ItemSection created in addRows has no items vector yet, so it is created here, sized to
        // the incoming batch.
        if (rows == null) {
            rows = new Vector(size);
            section.items = rows;
        }
        int result = 0;
        for (int i = 0; i < size; i++) {
            LuaTable rowTable = (LuaTable) r.elementAt(i);
            // Rows whose map is empty are skipped and not counted. Example: 4 tables with one
            // empty give a return value of 3.
            if (rowTable.map.size() != 0) {
                ListItem row = new ListItem();
                Hashtable hashtable = rowTable.map;
                com.solvavo.api.ui.ContainerWidget template = resolveRowTemplate(hashtable);
                LuaTable accessibilityProps = null;
                // Unlike insertRow, a null template is allowed here; the row then has no
                // accessibility config and registers null as its view type key.
                if (template != null) {
                    accessibilityProps = getAccessibilityConfig(hashtable, template);
                }
                row.viewType = registerRowKey(template, row);
                row.widgetTemplate = template;
                row.data = rowTable;
                row.props = accessibilityProps;
                row.style = buildRowInfo(rowTable);
                setRowData(row, bindData);
                ItemWrapper itemWrapper = new ItemWrapper(row);
                rows.add(itemWrapper);
                result++;
            }
        }
        return result;
    }

    /**
     * The spoken text of a title row: the accessibility config's a11yLabel when it has one, else
     * the title itself.
     */
    final String getDataText(LuaTable config, String text) {
        if (config != null) {
            Object label = config.getTable(KonyMain.usesCamelCaseApi() ? "a11yLabel" : "a11ylabel");
            if (label instanceof String) {
                return (String) label;
            }
        }
        return text;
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
    com.solvavo.api.ui.ViewStyle getTemplateSkin(LuaTable rd) {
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
     * currentHeaderTemplate instead of fallbackTemplate.
     */
    protected final com.solvavo.api.ui.ViewStyle getHeaderTemplateSkin(LuaTable rd) {
        com.solvavo.api.ui.ContainerWidget widget = null;
        Object templateObj = rd.map.get("template");
        if (templateObj != null) {
            widget = (com.solvavo.api.ui.ContainerWidget) templateObj;
        } else {
            widget = this.currentHeaderTemplate;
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
     * from selectedStateImage and unselectedStateImage. Any other type of metainfo value throws
     * LuaError 9999.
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
            if (this.selectedStateImage != null) {
                label = (String) this.selectedStateImage;
            } else {
                label = null;
            }
            info.label = label;
            if (this.unselectedStateImage != null) {
                label = (String) this.unselectedStateImage;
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
            if (this.selectedStateImage != null) {
                label = (String) this.selectedStateImage;
            } else {
                label = null;
            }
            info.label = label;
            if (this.unselectedStateImage != null) {
                label = (String) this.unselectedStateImage;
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
            int position = removeRowAt(rowIndex, sectionIndex, null, false);
            if (widgetState == KONY_WIDGET_RESTORE) {
                this.adapter.notifyItemRangeRemoved(position, 1);
            }
            // bindMode 2 is set before insertRow so that the new row is built in that mode.
            this.bindMode = 2;
            insertRow(r, rowIndex, sectionIndex, bindData, false);
            if (widgetState == KONY_WIDGET_RESTORE) {
                if (this.dataModel.autoHeight && this.mLayoutManager != null) {
                    this.mLayoutManager.requestLayout();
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
            if (this.dataModel.defaultMode == 1 && SectionedList.indexOfInSection(rows, this.dataModel.selectedItem) != -1) {
                this.dataModel.selectedItem = null;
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
    private void applyToSection(ItemSection section, LuaTable bindData) {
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
        // only stored under dataKey for later.
        if (this.dataTable == null || this.dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        } else if (this.dataMode == 0 && this.sections.size() == 0) {
            super.setTable(dataKey, r);
        } else {
            // setAllData(null) runs before the new data is read. An empty list then returns early,
            // leaving dataKey untouched.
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
            super.setTable(dataKey, LuaNil.nil);
        }
    }

    @Override
    public final void addAll(LuaTable r, Object searchData) {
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
                size = this.sectionData.list.size();
                this.sectionData.list.addAll(v);
                String oldEntries = this.insertedRows.toString();
                // Flat data is matched as one block in section 0, with rows numbered after the existing ones.
                collectMatchingRows(this.rowIndex.list, v, 0.0d, (double) size, this.insertedRows);
                if (!oldEntries.equals(this.insertedRows.toString())) {
                    buildVisibleSections();
                }
            }
        } else {
            this.bindMode = 0;
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter addAll()");
            LuaTable lParams;
            if (this.dataTable == null || this.dataTable.map.size() == 0) {
                throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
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
                LuaTable storedData = null;
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
                Object luaValue = super.getTable(dataKey);
                if (luaValue != LuaNil.nil) {
                    storedData = (LuaTable) luaValue;
                } else {
                    storedData = new LuaTable();
                }
                Vector storedEntries = storedData.list;
                Vector newEntries = r.list;
                if (newEntries.size() == 0) {
                    return;
                }
                // An empty stored list accepts either form; otherwise the new entries must match
                // the form of the stored ones.
                if (storedEntries.size() == 0 || hasDataFrom(storedEntries, 0) == hasDataFrom(newEntries, 0)) {
                    storedEntries.addAll(newEntries);
                    super.setTable(dataKey, storedData);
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
            int section = ValueUtils.toIndex(sectionNumber, 0);
            if (section < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            collectTemplateIds();
            if (hasDataFrom(this.sectionData.list, 0)) {
                if (this.sectionData.list.size() <= section) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                rowData = (LuaTable) this.sectionData.list.get(section);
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
                insertRowInSection(rowsData, r, section, rowIndex);
                return;
            }
            // Flat data has only section 0; any other section index is logged as invalid.
            if (section == 0) {
                if (this.sectionData.list.size() <= rowIndex) {
                    rowIndex = this.sectionData.list.size();
                    this.sectionData.list.add(r);
                } else {
                    this.sectionData.list.add(rowIndex, r);
                }
                insertRowAtIndex(r, section, rowIndex);
                return;
            }
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
        } else {
            Vector rowsData;
            this.bindMode = 0;
            int row = ValueUtils.toIndex(rowIndex, 0);
            if (row < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + row + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            int section = ValueUtils.toIndex(sectionNumber, 0);
            if (section < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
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
                    ItemSection flatSection = new ItemSection();
                    flatSection.items = new Vector();
                    this.sections.add(flatSection);
                    this.dataModel.headersEnabled = false;
                }
                if (section < this.sections.size()) {
                    ItemSection shownSection = this.sections.get(section);
                    // Clamped so that the later notification uses the row's real position.
                    if (row >= shownSection.items.size()) {
                        row = shownSection.items.size();
                    }
                    insertRow(r, row, section, lParams, true);
                    if (widgetState == KONY_WIDGET_RESTORE) {
                        // The top is kept pinned by the divider height, as in addRows, but only
                        // when headers are off.
                        if (!this.dataModel.headersEnabled && ((LinearLayoutManager) this.mLayoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                            ((LinearLayoutManager) this.mLayoutManager).scrollToPositionWithOffset(0, this.divider.getDividerHeight());
                        }
                        this.adapter.notifyRowInserted(section, row, 1);
                        return;
                    }
                    return;
                }
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            luaValue = super.getTable(dataKey);
            // Nothing stored yet: a new table holding just this row is stored under dataKey.
            if (luaValue == LuaNil.nil) {
                LuaTable tmp = new LuaTable();
                tmp.add(r);
                super.setTable(dataKey, tmp);
                return;
            }
            LuaTable lt = (LuaTable) luaValue;
            rowsData = lt.list;
            if (!hasDataFrom(rowsData, 0)) {
                if (section != 0) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                // Stored rows are inserted at the index or appended when it is past the end; the
                // index is not clamped here.
                if (rowsData.size() <= row) {
                    rowsData.add(r);
                } else {
                    rowsData.add(row, r);
                }
                super.setTable(dataKey, lt);
                return;
            } else if (section < rowsData.size()) {
                rowsData = ((LuaTable) ((LuaTable) rowsData.get(section)).list.get(1)).list;
                if (rowsData.size() <= row) {
                    rowsData.add(r);
                } else {
                    rowsData.add(row, r);
                }
                super.setTable(dataKey, lt);
                return;
            } else {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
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
            addSectionAt(r, sectionNumber, loadData, true);
        }
    }

    @Override
    public final void removeAll(Object loadData) {
        if (this.rowData != null) {
            clearAll();
        }
        this.bindMode = 1;
        setAllData(loadData);
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshList();
        }
    }

    /*
     * Implements the data-editing side of a sectioned list widget for Lua scripts: removing a row,
     * removing a section, replacing a row, replacing a section, resetting section data and removing a
     * range of rows, plus a row-click callback. Every mutator first checks rowData. When it is set,
     * the edit goes to the sectionData table and the insertedRows index list, and buildVisibleSections
     * rebuilds the view only when that list changed. When it is not set, the mutator sets bindMode and
     * works on the sections vector, or, while nothing is shown yet, edits the table stored under
     * dataKey and writes it back.
     * Each public method below branches on rowData, so the rowData fields and the sections vector are
     * two separate stores, and only one of them is used by a given call.
     */

    /**
     * Removes the row at index scriptRow of section scriptSection, either from
     * the bound data or from the displayed sections.
     */
    @Override
    public final void removeAt(final int scriptRow, final int scriptSection, final Object animationConfig) {
        // Bound-data path: the row is removed from sectionData and removeRow updates the rest;
        // section and row must both exist or the call only logs.
        if (rowData != null) {
            // A negative result from toIndex is the only thing treated as invalid here; the upper
            // bound is checked later against the actual lists.
            final int row = ValueUtils.toIndex(scriptRow, 0);
            if (row < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + row + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            final int section = ValueUtils.toIndex(scriptSection, 0);
            if (section < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(section).append(" to remove row at: ").append(row).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            // Sectioned data: entry `section` is a section whose element 1 holds its rows. Flat data:
            // only section 0 is valid, and the row index points straight into sectionData.
            if (this.hasDataFrom(this.sectionData.list, 0)) {
                if (this.sectionData.list.size() <= section) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }
                final Vector list = ((LuaTable) ((LuaTable) this.sectionData.list.get(section)).list.get(1)).list;
                if (list.size() <= row) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid index to remove row at: ").append(row).append(" in  section ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }
                // The row leaves the data list first and removeRow runs afterwards with the
                // section index first, then the row index.
                list.remove(row);
                this.removeRow(section, row);
            } else if (section == 0) {
                if (this.sectionData.list.size() <= row) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid index to remove row at: ").append(row).append(" in  section ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }
                this.sectionData.list.remove(row);
                this.removeSection(row);
            } else {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
            }
        } else {
            // Display path: rows are removed from sections, or from the stored table while the
            // segment is still empty.
            this.bindMode = 1;
            final int row = ValueUtils.toIndex(scriptRow, 0);
            if (row < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder("Invalid index to remove row at: ").append(row).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            final int section = ValueUtils.toIndex(scriptSection, 0);
            if (section < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(section).append(" to remove row at: ").append(row).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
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
                    final Object table = super.getTable(dataKey);
                    if (table == LuaNil.nil) {
                        return;
                    }
                    final LuaTable storedData = (LuaTable) table;
                    final Vector storedEntries = storedData.list;
                    if (this.hasDataFrom(storedEntries, 0)) {
                        if (storedEntries.size() <= section) {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                            return;
                        }
                        final Vector sectionRows = ((LuaTable) ((LuaTable) storedEntries.get(section)).list.get(1)).list;
                        if (sectionRows.size() <= row) {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid index to remove row at: ").append(row).append(" in  section ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                            return;
                        }
                        sectionRows.remove(row);
                        // The edited table is stored back under dataKey so the removal is kept
                        // for the next time data is bound.
                        super.setTable(dataKey, storedData);
                        return;
                    } else {
                        if (section != 0) {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                            return;
                        }
                        if (storedEntries.size() <= row) {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid index to remove row at: ").append(row).append(" in  section ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                            return;
                        }
                        storedEntries.remove(row);
                        super.setTable(dataKey, storedData);
                        return;
                    }
                }
                // The optional extra argument must be a LuaTable or null; anything else throws
                // error 11001.
                LuaTable animation = null;
                if (animationConfig != null) {
                    if (!(animationConfig instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }
                    animation = (LuaTable)animationConfig;
                }
                // A section index at or past the shown sections breaks out of the loop to the
                // invalid-section log.
                if (section >= this.sections.size()) {
                    break;
                }
                // removedPosition returns a position, negative when nothing was removed; the adapter
                // is notified of a single removal only for a non-negative position and when widgetState
                // equals KONY_WIDGET_RESTORE.
                final int removedPosition = this.removeRowAt(row, section, animation, true);
                if (widgetState == KONY_WIDGET_RESTORE && removedPosition >= 0) {
                    this.adapter.notifyRowsRemoved(removedPosition, 1);
                    return;
                }
                return;
            }
            // Reached only through the break taken for an out-of-range section index.
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder("Invalid section index ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
        }
    }

    /**
     * Replaces all section data. On the bound-data path the old items are cleared first, then the
     * new data is set, then rowIndex and sectionIndex are merged back in; the clear has to come
     * first so nothing old remains.
     */
    @Override
    public final void setSectionData(LuaTable data, Object animationConfig) {
        if (this.rowData != null) {
            this.clearAll();
            this.setSegmentData(data, animationConfig);
            this.mergeItems(this.rowIndex, this.sectionIndex);
        } else {
            this.bindMode = 2;
            this.setSegmentData(data, animationConfig);
        }
    }

    /**
     * Removes the section at index. On the bound-data path this happens only when the data is
     * sectioned and index is in range; otherwise the call does nothing.
     */
    @Override
    public final void removeSectionAt(final int index, final Object animationConfig) {
        if (this.rowData != null) {
            if (this.sectionData.size() > index && this.hasDataFrom(this.sectionData.list, 0)) {
                this.sectionData.list.remove(index);

                final Vector droppedEntries = new Vector<>();
                final int size = this.insertedRows.list.size();
                // The string form is kept so any change to insertedRows can be detected after both
                // passes.
                final String entriesBefore = this.insertedRows.toString();

                // Collects every entry that points into the removed section; they are dropped
                // together after the loop so the indices stay valid during it.
                for (int i = 0; i < size; ++i) {
                    final LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
                    if (((Double) entry.list.elementAt(0)).intValue() == index) {
                        droppedEntries.add(entry);
                    }
                }

                if (droppedEntries.size() > 0) {
                    this.insertedRows.list.removeAll(droppedEntries);
                }

                // Entries of later sections move up by one section
                for (int size2 = this.insertedRows.list.size(), j = 0; j < size2; ++j) {
                    final LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(j);
                    final int entrySection = ((Double) entry.list.elementAt(0)).intValue();
                    // Example with index = 1: an entry {3, 0} becomes {2, 0}, {1, 4} was already
                    // dropped, and {0, 2} stays.
                    if (entrySection > index) {
                        entry.list.set(0, (double) (entrySection - 1));
                    }
                }

                // The view is rebuilt only when an entry was dropped or shifted.
                if (!entriesBefore.equals(this.insertedRows.toString())) {
                    this.buildVisibleSections();
                }
            }
        } else {
            this.bindMode = 1;
            // Display path: the section is removed from sections through removeSectionAt with
            // animationConfig as the extra argument.
            this.removeSectionAt(index, animationConfig, true);
        }
    }

    /**
     * Replaces the row at index scriptRow of section scriptSection with newRow, either in the
     * bound data or in the displayed sections.
     */
    @Override
    public final void updateItems(LuaTable newRow, int scriptRow, int scriptSection, Object animationConfig) {
        if (this.rowData != null) {
            final int row = ValueUtils.toIndex(scriptRow, 0);
            if (row < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to set data at: ").append(row).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            // Template ids are collected after the row index check and before the section index
            // check.
            this.collectTemplateIds();
            final int section = ValueUtils.toIndex(scriptSection, 0);
            if (section < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index to set data at: ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }

            final Vector entries = this.sectionData.list;
            if (this.hasDataFrom(entries, 0)) {
                if (entries.size() <= section) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }

                final Vector sectionRows = ((LuaTable) ((LuaTable) entries.get(section)).list.get(1)).list;
                if (sectionRows.size() <= row) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to set data at ").append(row).append(" in section ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }
                // In sectioned data the row is replaced in place and toggleSelection receives the
                // section first, then the row.
                sectionRows.set(row, newRow);
                this.toggleSelection(newRow, section, row);
            } else if (section == 0) {
                if (entries.size() <= row) {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to set data at ").append(row).append(" in section ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                    return;
                }
                // In flat data only section 0 is valid; the row replaces entry `row` of sectionData
                // and selectSingle handles the selection.
                entries.set(row, newRow);
                this.selectSingle(newRow, section, row);
            } else {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
            }
        } else {
            // Display path: the row is set through setRowData, or in the stored table while
            // nothing is shown.
            this.bindMode = 2;
            final int row = ValueUtils.toIndex(scriptRow, 0);
            if (row < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to set data at: ").append(row).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                return;
            }
            this.collectTemplateIds();
            final int section = ValueUtils.toIndex(scriptSection, 0);
            if (section < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index to set data at: ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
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
                    final Object table = super.getTable(dataKey);
                    if (table == LuaNil.nil) {
                        return;
                    }
                    final LuaTable storedData = (LuaTable) table;
                    final Vector storedEntries = storedData.list;
                    if (this.hasDataFrom(storedEntries, 0)) {
                        if (storedEntries.size() <= section) {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                            return;
                        }
                        final Vector sectionRows = ((LuaTable) ((LuaTable) storedEntries.get(section)).list.get(1)).list;
                        if (sectionRows.size() <= row) {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to set data at ").append(row).append(" in section ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                            return;
                        }
                        sectionRows.set(row, newRow);
                        super.setTable(dataKey, storedData);
                        return;
                    } else {
                        if (section == 0) {
                            if (storedEntries.size() <= row) {
                                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to set data at ").append(row).append(" in section ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                                return;
                            }
                            storedEntries.set(row, newRow);
                            super.setTable(dataKey, storedData);
                            return;
                        }
                        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
                        return;
                    }
                }
                // Once sections are shown, a missing or empty dataTable is an error (9999) and not
                // a logged no-op.
                if (this.dataTable == null || this.dataTable.map.size() == 0) {
                    throw new LuaError(LuaRecyclerSegUI.widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
                }
                LuaTable animation = null;
                if (animationConfig != null) {
                    if (!(animationConfig instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }
                    animation = (LuaTable) animationConfig;
                }

                // A section index past the shown sections breaks out to the invalid-section log.
                if (section >= this.sections.size()) {
                    break;
                }
                // replaceRow gets the row index before the section index.
                this.replaceRow(newRow, row, section, animation);
                return;
            }
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(section).append(" in segment ").append(super.getTable(ATTR_WIDGET_ID)).toString());
        }
    }

    /**
     * Replaces section sectionNumber with newSection. The new section must be a two-element table whose
     * element 1 is a non-empty LuaTable, or error 11001 is thrown.
     */
    @Override
    public final void updateSection(LuaTable newSection, int sectionNumber, Object animationConfig) {
        if (this.rowData != null) {
            final Vector entries = this.sectionData.list;
            final Vector newSectionParts = newSection.list;

            if (newSection.size() != 2) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }

            final Object rows = newSectionParts.get(1);
            if (!(rows instanceof LuaTable) || ((LuaTable) rows).list.size() <= 0) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }

            // Flat data or an out-of-range index leaves everything unchanged without any log.
            if (this.hasDataFrom(entries, 0) && entries.size() > sectionNumber) {
                entries.set(sectionNumber, newSection);

                LuaTable collectedSectionRows = new LuaTable();
                // Fills collectedSectionRows with the entries of rowIndex that belong to the new
                // section, for the given index.
                this.collectMatchingRows(this.rowIndex.list, ((LuaTable) rows).list, (double) sectionNumber, 0.0d, collectedSectionRows);

                // Checks whether insertedRows has an entry for this section while the new section
                // brings no matching rows.
                if (this.hasInsertedRow(sectionNumber, -1) && collectedSectionRows.size() == 0) {
                    // All entries of that section are dropped and the view is rebuilt.
                    final int size = this.insertedRows.list.size();
                    final Vector staleEntries = new Vector<>();

                    for (int i = 0; i < size; ++i) {
                        final LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
                        if (((Double) entry.list.elementAt(0)).intValue() == sectionNumber) {
                            staleEntries.add(entry);
                        }
                    }
                    this.insertedRows.list.removeAll(staleEntries);
                    this.buildVisibleSections();

                } else if (collectedSectionRows.size() > 0) {

                    // Finds where this section's first entry sits, so the new entries can go in at
                    // the same place.
                    final int size2 = this.insertedRows.list.size();
                    int firstEntry = -1;
                    final Vector staleEntries = new Vector<>();

                    for (int j = 0; j < size2; ++j) {
                        final LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(j);
                        if (((Double) entry.list.elementAt(0)).intValue() == sectionNumber) {
                            if (firstEntry == -1) {
                                firstEntry = j;
                            }
                            staleEntries.add(entry);
                        }
                    }

                    // Replace the section's entries in place with the newly collected ones
                    if (firstEntry != -1) {
                        this.insertedRows.list.removeAll(staleEntries);
                        // Example for section 1: [{0,1},{1,0},{1,2},{2,0}] gives firstEntry = 1, leaves
                        // [{0,1},{2,0}] after the removal, and the collected entries are inserted
                        // at position 1.
                        this.insertedRows.list.addAll(firstEntry, collectedSectionRows.list);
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
                    final Object table = super.getTable(dataKey);
                    if (table == LuaNil.nil) {
                        return;
                    }
                    final LuaTable storedData = (LuaTable) table;
                    final Vector storedEntries = storedData.list;
                    final Vector newSectionParts = newSection.list;
                    if (newSection.size() != 2) {
                        throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                    }
                    final Object rows = newSectionParts.get(1);
                    if (!(rows instanceof LuaTable) || ((LuaTable) rows).list.size() <= 0) {
                        throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                    }
                    // In the stored table the section is replaced only when the data is sectioned
                    // and the index is in range; any other case returns silently.
                    if (this.hasDataFrom(storedEntries, 0) && storedEntries.size() > sectionNumber) {
                        storedEntries.set(sectionNumber, newSection);
                        super.setTable(dataKey, storedData);
                        return;
                    }
                    return;
                }
                // A negative or out-of-range index breaks out to the log after the loop.
                if (sectionNumber < 0 || sectionNumber >= this.sections.size()) {
                    break;
                }
                // Shown data without headers has no sections to replace, so this throws error
                // 9999.
                if (!this.dataModel.headersEnabled && this.sections.size() > 0) {
                    throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections", 9999);
                }
                LuaTable animation = null;
                if (animationConfig != null) {
                    if (!(animationConfig instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                    }
                    animation = (LuaTable) animationConfig;
                }
                this.collectTemplateIds();
                // The same argument checks as on the other paths are made again, because the
                // stored-table block, which has them, was skipped.
                if (newSection.size() != 2) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                final Object rows = newSection.list.get(1);
                if (!(rows instanceof LuaTable) || ((LuaTable) rows).list.size() <= 0) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                // The section is replaced by removing it and adding the new one at the same index
                final LuaTable segData = new LuaTable(1, 0);
                segData.list.add(newSection);
                // bindMode is set to 2 again after the removal, so the add runs with 2 whatever
                // removeSectionAt left behind.
                this.removeSectionAt(sectionNumber, null, false);
                this.bindMode = 2;
                this.addSectionAt(segData, sectionNumber, animation, false);
                return;
            }
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + sectionNumber + " to set section at");
        }
    }

    /**
     * Removes rows from a start index to an end index (inclusive) in one section. Arguments sit at
     * args[1] (start), args[2] (end), args[3] (section) and, with five elements, args[4] (a
     * LuaTable). The result is the number of rows removed, or 0 when nothing is removed.
     */
    @Override
    public final int removeRowsInRange(final Object[] args) {
        final int length = args.length;
        int start;
        // A missing start means 0; a start that is present but not numeric ends the call with 0.
        if (args[1] == null || args[1] == LuaNil.nil) {
            start = 0;
        } else {
            final Object startValue = ValueUtils.toNumber(args[1], 1);
            if (startValue == null) {
                return 0;
            }
            start = ((Double)startValue).intValue();
        }
        int end;
        LuaTable animation;
        int requestedSection;
        if (length < 3) {
            animation = null;
            end = 0;
            requestedSection = 0;
        } else {
            Object endValue;
            if (args[2] == null || args[2] == LuaNil.nil) {
                endValue = null;
            } else {
                endValue = ValueUtils.toNumber(args[2], 1);
            }
            int parsedEnd;
            // A missing or non-numeric end becomes -1, which is replaced later by the section's
            // row count.
            if (endValue == null) {
                parsedEnd = -1;
            } else {
                parsedEnd = ((Double)endValue).intValue();
            }

            if (length < 4) {
                animation = null;
                requestedSection = 0;
                end = parsedEnd;
            } else {
                Object sectionValue;
                if (args[3] == null || args[3] == LuaNil.nil) {
                    sectionValue = null;
                } else {
                    sectionValue = ValueUtils.toNumber(args[3], 1);
                }
                // A missing or non-numeric section index becomes 0.
                if (sectionValue == null) {
                    requestedSection = 0;
                } else {
                    requestedSection = ((Double)sectionValue).intValue();
                }

                // With exactly five arguments the last one must be a LuaTable, or error 11001 is
                // thrown.
                if (length == 5) {
                    if (args[4] == null || !(args[4] instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                    }
                    animation = (LuaTable) args[4];
                    end = parsedEnd;
                } else {
                    end = parsedEnd;
                    animation = null;
                }
            }
        }

        if (this.rowData != null) {
            int section = requestedSection;
            // A section index outside sectionData falls back to section 0 instead of failing.
            if (requestedSection > this.sectionData.list.size() - 1 || requestedSection < 0) {
                section = 0;
            }
            final Vector list = this.hasDataFrom(this.sectionData.list, 0)
                    ? ((LuaTable) ((LuaTable) this.sectionData.list.elementAt(section)).list.get(1)).list
                    : ((LuaTable)this.sectionData.list.elementAt(section)).list;
            final int size = list.size();

            // With no end given, or a negative end, the range runs to the end of the section.
            if (length < 3 || end < 0) {
                end = size;
            }

            int removedCount;
            // Nothing is removed unless start is within the rows and not past end.
            if (start >= 0 && start < size && start <= end) {
                int lastRow;
                // Example with 10 rows: start 2, end 4 gives lastRow = 4 and endExclusive = 5, so
                // rows 2 to 4 go. An end of 9 (the last row) or anything above 10 gives lastRow = 10,
                // and endExclusive is capped at 10.
                if (end <= size && end != size - 1) {
                    lastRow = end;
                } else {
                    lastRow = size;
                }
                int endExclusive = list.size();
                // endExclusive is the exclusive bound: one past the inclusive end, but never past
                // the list's size.
                if (lastRow + 1 <= endExclusive) {
                    endExclusive = lastRow + 1;
                }
                final List subList = list.subList(start, endExclusive);
                if (subList != null) {
                    removedCount = subList.size();
                    subList.clear();
                } else {
                    removedCount = 0;
                }

                // fixing inserted rows
                final int size2 = this.insertedRows.list.size();
                int first_row = -1;
                final Vector droppedEntries = new Vector<>();

                // Collects the entries of this section whose row falls in [start, endExclusive).
                // first_row keeps the row of the first such entry, or stays -1 when there is none.
                for (int i = 0; i < size2; ++i) {
                    final LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
                    final int entrySection = ((Double) entry.list.elementAt(0)).intValue();
                    final int entryRow = ((Double) entry.list.elementAt(1)).intValue();

                    if (entrySection == section && entryRow >= start && entryRow < endExclusive) {
                        if (first_row == -1) {
                            first_row = entryRow;
                        }
                        droppedEntries.add(entry);
                    }
                }

                if (droppedEntries.size() > 0) {
                    this.insertedRows.list.removeAll(droppedEntries);
                }

                for (int size3 = this.insertedRows.list.size(), k = 0; k < size3; ++k) {
                    final LuaTable entry = (LuaTable)this.insertedRows.list.elementAt(k);
                    final int entrySection = ((Double)entry.list.elementAt(0)).intValue();
                    final int entryRow = ((Double)entry.list.elementAt(1)).intValue();

                    // Entries of the same section after the range get their row index
                    // lowered by the size of the range, endExclusive - start.
                    if (entrySection == section && entryRow >= endExclusive) {
                        entry.list.set(1, (double) (entryRow - (endExclusive - start)));
                    }
                }
                // The view is rebuilt only when some entry in the range was dropped.
                if (droppedEntries.size() > 0) {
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
            int section = requestedSection;
            // As on the bound-data path, an out-of-range section index falls back to section 0.
            if (requestedSection > this.sections.size() - 1 || requestedSection < 0) {
                section = 0;
            }
            final Vector<ItemWrapper> items = this.sections.elementAt(section).items;
            final int size = items.size();
            if (length < 3 || end < 0) {
                end = size;
            }
            // The same range rule as above: the start must be in range and not past the end, and a
            // last-row or oversized end becomes the row count.
            if (start >= 0 && start < size && start <= end) {
                int lastRow;
                if (end <= size && end != size - 1) {
                    lastRow = end;
                } else {
                    lastRow = size;
                }
                this.bindMode = 1;
                // removeRows gets the items, start, computed end, section and optional table, and
                // its result is returned as the removed count.
                return this.removeRows(items, start, lastRow, section, animation);
            }
            return 0;
        }
    }

    /*
     * Builds and drives a segmented list widget whose settings live in the widget's Lua property
     * table. getWidget reads those properties once, while widgetState is KONY_WIDGET_BACKUP, and turns
     * them into a RecyclerSegView with a SegmentAdapter over the shared SectionedList model, a
     * DividerItemDecoration and a LinearLayoutManager. It then marks the widget restored, and the
     * built view is cached in widgetView. RowClickFunction records the tapped section and row in the
     * same model before forwarding to the script's row-click callback. setAnimations swaps the model's
     * animation tables, and createRowView builds plain text rows styled from the model's default
     * background.
     * // Segment widget that shows its sections and rows in a RecyclerView.
     */

    /**
     * Copied into dataMode at the end of the first getWidget build: any value but 0 marks the segment
     * as built, so data set from then on builds rows instead of being stored.
     */
    private static int DATA_MODE_BUILT = 1;

    // ============================================================
    // Public accessors and property lookups
    // ============================================================

    @Override
    public final void setAnimations(Object[] args) {
        // Requires exactly two arguments, with the table in args[1]; errors carry code 101 for
        // count, 100 for type and 102 for an empty table.
        if (args.length != 2) {
            throw new LuaError("Invalid number of arguments to Segment setAnimations method", 101);
        }
        if (!(args[1] instanceof LuaTable)) {
            throw new LuaError("Invalid type of argument to Segment setAnimations method", 100);
        }
        LuaTable table = (LuaTable) args[1];
        if (table.hashSize() <= 0) {
            throw new LuaError("Invalid input of argument to Segment setAnimations method", 102);
        }
        // Each key is optional: a table holding only visibleKey replaces selectionTable and
        // leaves callbackTable as it was.
        Object rowAnimations = table.getTable(visibleKey);
        if (rowAnimations != LuaNil.nil) {
            dataModel.selectionTable = (LuaTable) rowAnimations;
        }
        Object sectionAnimations = table.getTable(invisibleKey);
        if (sectionAnimations != LuaNil.nil) {
            dataModel.callbackTable = (LuaTable) sectionAnimations;
        }
    }

    @Override
    public final void setVisibility(boolean isVisible) {
        // The view is only touched after it has been built; before that the stored property is
        // applied later by getWidget's visibility step.
        if (widgetState == KONY_WIDGET_RESTORE) {
            recyclerView.applyVisibility(toViewVisibility(isVisible));
        }
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(isVisible));
    }

    @Override
    public final View getWidget() {
        // Returns the cached view, so the property reading below runs at most once per built view.
        if (widgetView != null) {
            return widgetView;
        }
        // Builds only from the backup state; every property read below compares against LuaNil.nil
        // to skip unset entries.
        if (widgetState == KONY_WIDGET_BACKUP) {
            // Create RecyclerView
            recyclerView = new RecyclerSegView(KonyMain.getActContext());
            // Create adapter and wire RecyclerView
            adapter = new SegmentAdapter(dataModel, this);
            KonyMain activity = KonyMain.getActContext();

            recyclerView.setAdapter(adapter);

            // Decorations
            divider = new DividerItemDecoration(1);
            recyclerView.addItemDecoration(divider);

            // Layout manager — disable auto-measure
            mLayoutManager = new LinearLayoutManager(activity);
            // Auto-measure is switched off, so the list relies on the explicit height and
            // auto-grow handling later in this method.
            mLayoutManager.setAutoMeasureEnabled(false);
            recyclerView.setLayoutManager(mLayoutManager);
            // A null item animator makes the RecyclerView apply data changes without change
            // animations.
            recyclerView.setItemAnimator(null);

            collectTemplateIds();

            // Background
            Object backSkinObj = super.getTable(widgetSkinKey);
            if (backSkinObj != LuaNil.nil) {
                ViewStyle backSkin = SkinResolver.resolve(backSkinObj);
                if (backSkin != null) {
                    recyclerView.setBackgroundDrawableFrom(backSkin);
                }
            }
            // Visibility
            Object visibleObj = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visibleObj != LuaNil.nil) {
                boolean visible = ((Boolean) visibleObj).booleanValue();
                recyclerView.applyVisibility(toViewVisibility(visible));
            }

            // Margins
            Object marginObj = super.getTable(ATTR_WIDGET_MARGIN);
            if (marginObj != LuaNil.nil) {
                recyclerView.setMarginsArray(
                        convertMarginsToPixels(marginObj, parentWidget));
            }
            Object paddingObj = super.getTable(ATTR_WIDGET_PADDING);
            if (paddingObj != LuaNil.nil) {
                recyclerView.setPaddingsArray(
                        convertPaddingToPixels(paddingObj, parentWidget));
            }

            // Height reference
            Object heightRefObj = super
                    .getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (heightRefObj != LuaNil.nil) {
                // toNumber returns a Double or null; intValue truncates, so a stored 2.7 becomes a
                // height reference of 2.
                Object val = LuaValues.toNumber(heightRefObj, 1);
                if (val != null) {
                    heightReference = ((Double) val).intValue();
                }
            }
            Object heightObj = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if (heightObj != LuaNil.nil) {
                Object val = LuaValues.toNumber(heightObj, 1);
                if (val != null) {
                    containerHeight = ((Double) val).floatValue();
                    applyContainerHeight();
                }
            }

            // Skins
            updateSkin(rowSkinKey);
            updateSkin(rowFocusSkinKey);
            updateSkin(pressedSkinKey);
            updateSkin(alternateRowSkinKey);
            updateSkin(sectionHeaderSkinKey);

            // Divider
            Object dividerEnabledObj = super.getTable(separatorRequiredKey);
            // The divider is styled only when enabled, a height is present and it is not negative;
            // when disabled its height is forced to 0, and when enabled without a height it keeps
            // its construction value of 1.
            if (dividerEnabledObj != LuaNil.nil
                    && ((Boolean) dividerEnabledObj).booleanValue()) {
                Object thicknessObj = super.getTable(separatorThicknessKey);
                if (thicknessObj != LuaNil.nil) {
                    // The height is cast straight to Double; for example 2 becomes
                    // ViewStyle.toPixels(2), while -1 leaves the divider unchanged.
                    int thickness = ((Double) thicknessObj).intValue();
                    if (thickness >= 0) {
                        Object colorObj = super.getTable(separatorColorKey);
                        // An unset colour still goes through stringHash, with null as input.
                        int color = (colorObj != LuaNil.nil)
                                ? stringHash((String) colorObj)
                                : stringHash(null);
                        if (divider != null) {
                            divider.setDividerColor(color);
                            divider.setDividerHeight(ViewStyle.toPixels(thickness));
                        }
                    }
                }
            } else {
                // Divider disabled, remove it
                if (divider != null) {
                    divider.setDividerHeight(0);
                }
            }

            // Lazy load
            Object lazyLoadObj = super.getTable(dynamicImageLoadingKey);
            if (lazyLoadObj != LuaNil.nil) {
                hasRowAnimation = ((Boolean) lazyLoadObj).booleanValue();
            }

            // Scroll listener
            Object scrollObj = super.getTable(scrollingEventsKey);
            if (scrollObj != LuaNil.nil) {
                // Pending sections are trimmed before the scroll callbacks are read and the pull
                // listener decided.
                trimPendingSections();
                readScrollCallbacks((LuaTable) scrollObj);
                if (hasReachingBeginningCallback
                        || footerChanged
                        || hasPullCallback
                        || hasPushCallback) {
                    recyclerView.setPullListener(gestureHandler);
                }
            }

            // Pull and push texts
            Object textObj = super.getTable(pullToRefreshI18nKey);
            if (textObj != LuaNil.nil) {
                // Values that are not strings are passed on as null, and the same holds for the
                // three texts below.
                String text = (textObj instanceof String)
                        ? (String) textObj : null;
                recyclerView.setPullText(text);
            }
            Object releaseTextObj = super.getTable(releaseToPullRefreshI18nKey);
            if (releaseTextObj != LuaNil.nil) {
                String releaseText = (releaseTextObj instanceof String)
                        ? (String) releaseTextObj : null;
                recyclerView.setReleaseText(releaseText);
            }
            Object pushTextObj = super.getTable(pushToRefreshI18nKey);
            if (pushTextObj != LuaNil.nil) {
                String pushText = (pushTextObj instanceof String)
                        ? (String) pushTextObj : null;
                recyclerView.setPushText(pushText);
            }
            Object pushReleaseTextObj = super.getTable(releaseToPushRefreshI18nKey);
            if (pushReleaseTextObj != LuaNil.nil) {
                String pushReleaseText = (pushReleaseTextObj instanceof String)
                        ? (String) pushReleaseTextObj : null;
                recyclerView.setBottomReleaseText(pushReleaseText);
            }
            Object headerBgObj = super.getTable(pullToRefreshSkinKey);
            if (headerBgObj != LuaNil.nil) {
                ViewStyle headerSkin = SkinResolver.resolve(headerBgObj);
                if (headerSkin != null) {
                    recyclerView.setTopBackground(headerSkin);
                }
            }
            Object footerBgObj = super.getTable(pushToRefreshSkinKey);
            if (footerBgObj != LuaNil.nil) {
                ViewStyle footerSkin = SkinResolver.resolve(footerBgObj);
                if (footerSkin != null) {
                    recyclerView.setBottomBackground(footerSkin);
                }
            }

            // Section/row header/footer callbacks
            if (super.getTable(onScrollStartKey) != LuaNil.nil
                    || super.getTable(onScrollingKey) != LuaNil.nil
                    || super.getTable(onScrollTouchReleasedKey) != LuaNil.nil
                    || super.getTable(onScrollEndKey) != LuaNil.nil) {
                // One listener registration covers all four section and row header and footer
                // properties.
                recyclerView.setActionListener(this);
            }

            // Swipe
            Object smoothObj = super.getTable(enableReorderingKey);
            if (smoothObj != LuaNil.nil) {
                // toBoolean yields null for values it cannot convert, which turns swipe off.
                smoothObj = LuaValues.toBoolean(smoothObj);
                if (smoothObj != null) {
                    setSwipeEnabled(((Boolean) smoothObj).booleanValue());

                } else {
                    setSwipeEnabled(false);

                }
            }

            // Row callback
            Object callbackObj = super.getTable(onDragCompletedKey);
            if (callbackObj != LuaNil.nil) {
                callback = (callbackObj instanceof Function)
                        ? callbackObj : null;
            }

            // Animate flag
            Object animateObj = super.getTable(animateKey);
            if (animateObj != LuaNil.nil) {
                animateObj = LuaValues.toBoolean(animateObj);
                if (animateObj != null) {
                    recyclerView.unusedFlag = ((Boolean) animateObj).booleanValue();

                } else {
                    recyclerView.unusedFlag = false;

                }
            }

            // From here the widget counts as restored, so setVisibility and
            // handleOrientationChange act on the live view.
            widgetState = KONY_WIDGET_RESTORE;
            dataMode = DATA_MODE_BUILT;
            KonyApplication.getLogger().log(
                    0, "LuaRecyclerSegUI",
                    "Enter populateData()");
            // Insert header if visible
            if (gestureHandler != null
                    && gestureHandler.isHeaderVisible()) {
                // The header row is inserted before the footer is appended, and its count then
                // sets the row offset.
                insertHeaderRow();
            }
            // Append footer if visible
            if (gestureHandler != null
                    && gestureHandler.isFooterVisible()) {
                appendFooterRow();
            }

            if (hasRowAnimation && headerRows != null
                    && headerRows.size() > 0) {
                recyclerView.setRowOffset(headerRows.size());
            }

            // Populate data if not already done
            int sectionCount = (sections != null)
                    ? sections.size() : 0;
            // With no sections yet the data comes from dataKey; otherwise the list is
            // refreshed and scrolled to the stored selection.
            if (sectionCount == 0) {
                Object sectionsObj = super.getTable(dataKey);
                if (sectionsObj != LuaNil.nil) {
                    setSectionData((LuaTable) sectionsObj, null);
                } else {
                    refreshList();
                    if (dataModel.selectedSection != -1
                            && dataModel.selectedSection != -1) {
                        // getFlatIndex maps section and row to an adapter position, with -1
                        // meaning none; for example position 7 and a divider height of 1 give
                        // scrollToPositionWithOffset(7, 1).
                        int flatPos = dataModel.getFlatIndex(
                                dataModel.selectedSection, dataModel.selectedRow);
                        if (flatPos != -1 && mLayoutManager != null) {
                            int offset = divider.getDividerHeight();
                            ((LinearLayoutManager) mLayoutManager)
                                    .scrollToPositionWithOffset(flatPos, offset);
                        }
                    }
                }
            } else {
                refreshList();
                if (dataModel.selectedSection != -1
                        && dataModel.selectedSection != -1) {
                    int flatPos = dataModel.getFlatIndex(
                            dataModel.selectedSection, dataModel.selectedRow);
                    if (flatPos != -1 && mLayoutManager != null) {
                        int offset = divider.getDividerHeight();
                        ((LinearLayoutManager) mLayoutManager)
                                .scrollToPositionWithOffset(flatPos, offset);
                    }
                }
            }

            // The scroll listener needs both model headers and the hasRowAnimation flag.
            if (dataModel.headersEnabled && hasRowAnimation) {
                attachScrollListener();
            }

            // Focus
            Object focusObj = super.getTable(focusedIndexKey);
            if (focusObj != LuaNil.nil) {
                applySelection(focusObj, focusedIndexKey);
            }

            // Data source (scroll to position)
            Object dataSourceObj = super.getTable(contentOffsetKey);
            if (dataSourceObj != LuaNil.nil) {
                scrollToPosition((LuaTable) dataSourceObj);
            }

            // Selected rows
            Object selectedRowsObj = super.getTable(selectedRowIndicesKey);
            if (selectedRowsObj != LuaNil.nil) {
                setMultiSelection((selectedRowsObj != LuaNil.nil)
                        ? (LuaTable) selectedRowsObj : null, selectedRowIndicesKey);
            }

            // Scroll offset
            Object scrollOffsetObj = super.getTable(retainScrollPositionModeKey);
            if (scrollOffsetObj != LuaNil.nil) {
                // An offset that cannot be read as a number falls back to restoring offset 0.
                scrollOffsetObj = LuaValues.toNumber(scrollOffsetObj, 1);
                if (scrollOffsetObj != null) {
                    restoreScrollPosition(
                            ((Double) scrollOffsetObj).intValue());

                } else {
                    restoreScrollPosition(0);

                }
            }

            // Haptic feedback
            Object hapticObj = super.getTable("enableHapticFeedback");
            if (hapticObj != LuaNil.nil) {
                setEnableHapticFeedback(hapticObj);
            }

            // Selected pair
            Object selectedPairObj = super.getTable(selectedRowIndexKey);
            if (selectedPairObj != LuaNil.nil) {
                applySelection(selectedPairObj, selectedRowIndexKey);
            }
            // Selection
            Object selectionObj = super.getTable(selectedIndexKey);
            if (selectionObj != LuaNil.nil) {
                setSelectedIndexes((selectionObj != LuaNil.nil)
                        ? (LuaTable) selectionObj : null, selectedIndexKey);
            }
            // Selected rows alt
            Object selectedRowsAltObj = super.getTable(selectedIndicesKey);
            if (selectedRowsAltObj != LuaNil.nil) {
                // Model modes 0 and 1 take the index-setting path; any other mode takes the
                // multi-selection path.
                if (dataModel.defaultMode == 0 || dataModel.defaultMode == 1) {
                    setSelectedIndexes((selectedRowsAltObj != LuaNil.nil)
                            ? (LuaTable) selectedRowsAltObj : null, selectedIndicesKey);
                } else {
                    setMultiSelection((selectedRowsAltObj != LuaNil.nil)
                            ? (LuaTable) selectedRowsAltObj : null, selectedIndicesKey);
                }
            }

            // Refresh after all data applied
            refreshList();

            // Events and ID
            setWidgetEvents();
            Object heightCheck = super.getTable(ATTR_WIDGET_HEIGHT);
            // Auto-grow is used when no height is set or the height's raw double bits equal the
            // compared constant; any other height turns auto-grow off.
            if (heightCheck == LuaNil.nil || (AnimatedLayout.Dimens.parse(heightCheck) == 9221120237041090560L)) {
                applyAutoGrowMode();
            } else {
                setAutoGrow(false);
            }

            // Widget IDs are assigned only when the global widgetIdsEnabled switch is on.
            if (KonyMain.widgetIdsEnabled) {
                setWidgetID(recyclerView);
            }
        }
        // Apply layout params before returning
        recyclerView.applyLayoutParams();
        widgetView = recyclerView;
        return widgetView;
    }

    @Override
    public final LuaWidget getParent() {
        return parentWidget;
    }

    @Override
    public final Object getProperty(String key) {
        // Returns the stored value as is, including the LuaNil.nil marker for unset entries.
        return super.getTable(key);
    }

    @Override
    public final Hashtable getProperties() {
        // Maps property names to type names; a new table is built on every call.
        Hashtable properties = new Hashtable();
        properties.put(selectedRowItemsKey, "table");
        properties.put(selectedIndexKey, "number");
        properties.put(selectedIndicesKey, "table");
        properties.put(ATTR_WIDGET_SKIN, "table");
        properties.put(alternateRowSkinKey, "table");
        properties.put(rowFocusSkinKey, "table");
        properties.put(sectionHeaderSkinKey, "table");
        properties.put(rowSkinKey, "table");
        return properties;
    }

    @Override
    public final String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public final void handleOrientationChange(int orientation) {
        // Nothing is done before the view exists, because the values are read during the first
        // build anyway.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        Object paddingObj = super.getTable(ATTR_WIDGET_PADDING);
        if (paddingObj != null && paddingObj != LuaNil.nil) {
            recyclerView.setPaddingsArray(
                    convertPaddingToPixels(paddingObj, parentWidget));
        }
        Object marginObj = super.getTable(ATTR_WIDGET_MARGIN);
        if (marginObj != null && marginObj != LuaNil.nil) {
            recyclerView.setMarginsArray(
                    convertMarginsToPixels(marginObj, parentWidget));
        }
        // Container height and height are recomputed after paddings and margins; the posted
        // RefreshTask runs later on the view's message queue, after the current layout work.
        applyContainerHeight();
        setFlexLayoutParams();
        recyclerView.post(new RefreshTask(this));
    }

    /**
     * Each call returns a new provider instance; createCallback does the same for its callback.
     */
    private WidgetDataSource createEventListener() {
        return new RowInfoProvider();
    }

    private ItemListener createCallback() {
        return new SegmentCallback();
    }

    // ============================================================
    // copyWidgetTable — static utility
    // ============================================================

    private static void copyWidgetTable(LuaTable target,
                                        LuaTable source) {
        // Copies every entry except the visible keys, whose value is written last under
        // ATTR_WIDGET_ISVISIBLE; if both visible keys appear, the one the enumeration yields last
        // wins.
        String visibleKey = null;
        for (Enumeration e = source.map.keys();
             e.hasMoreElements(); ) {
            // Keys are interned so the identity comparisons below match the attribute-name
            // constants.
            String key = ((String) e.nextElement()).intern();
            if (key == ATTR_WIDGET_VISIBLE
                    || key == ATTR_WIDGET_ISVISIBLE) {
                visibleKey = key;
            } else if (key == ATTR_WIDGET_ENABLE) {
                // The enable entry is stored under the set-enabled key rather than its own name.
                target.setTable(
                        ATTR_WIDGET_SET_ENABLED,
                        source.getTable(key));
            } else if (key == ATTR_WIDGET_Label_I18NKEY) {
                // The i18n key is resolved through I18nManager and stored as the label text.
                target.setTable(ATTR_WIDGET_LABEL,
                        I18nManager.getInstance(
                                KonyMain.getAppContext())
                                .getLocalizedString(new Object[]{
                                        source.getTable(key)}));
            } else {
                Object value = source.getTable(key);
                // JSNull values are stored as plain null in the target.
                if (value == JSNull.jsNull) {
                    target.setTable(key, null);
                } else {
                    target.setTable(key, value);
                }
            }
        }
        if (visibleKey != null) {
            target.setTable(ATTR_WIDGET_ISVISIBLE,
                    source.getTable(visibleKey));
        }
    }

    protected final View createRowView(ListItem item) {
        // Rows are plain TextViews filling the width; the single space keeps a blank row from
        // collapsing when there is no item.
        TextView tv = new TextView(recyclerView.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params);
        tv.setText(" ");
        // Uses the model's default style when present, otherwise 10dp text, bold sans-serif
        // and white text.
        if (dataModel.defaultBackground != null) {
            dataModel.defaultBackground.applyTo(tv);
        } else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewStyle.toPixels(10));
            tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            tv.setTextColor(Color.WHITE);
        }
        if (item != null) {
            // item.data must be a String or the cast fails; the content description is built from
            // the item's props and the same text.
            String text = (String) item.data;
            tv.setText(text);
            tv.setContentDescription(getDataText(item.props, text));
        }
        PaddedDrawable bg;
        if (dataModel.defaultBackground != null) {
            // A default background that does not return a PaddedDrawable leaves the row with a
            // null background.
            Drawable drawable = dataModel.defaultBackground.createBackground(true);
            bg = (drawable instanceof PaddedDrawable)
                    ? (PaddedDrawable) drawable : null;
        } else {
            // Without a default style the background is a two-stop gradient over this fixed colour
            // pair at positions 0 and 1, built with angle 180.
            final int colors[] = {Color.BLUE, Color.WHITE};
            final float floats[] = {0.0F, 1.0F};
            bg = new PaddedDrawable(180, colors, floats);
        }
        tv.setBackgroundDrawable(bg);
        return tv;
    }

    /*
     * A list widget that shows script-supplied section and row data in a RecyclerView, filling each
     * row template's child widgets from that row's data table and undoing state left on recycled rows.
     * Row taps go through dispatchRowEvent, which posts rowClickHandler to the KonyMain.getHandler() handler;
     * RowClickFunction then records the selection and calls the script's onRowClick function. Scroll
     * offsets are found by adding up row heights from measureRowHeight. cleanup saves that offset
     * under prevScrollPositionKey, and restoreScrollPosition later replays it through
     * scrollToPosition. The insert helpers shift recorded row positions before rebuilding the visible
     * sections.
     */
    /* key of the row template property that tells whether rows have to be measured by layout */
    private static String layoutModeKey;
    /**
     * Event code that restoreScrollPosition compares against; other event codes leave the scroll
     * untouched.
     */
    private static int restoreScrollEvent;
    private WidgetDataSource dataAdapter;
    /**
     * Lets applyContainerHeight use MATCH_PARENT when the height value is negative, instead of WRAP_CONTENT.
     */
    private boolean hasFixedHeight;
	
	/**
	 * Binds one row. With a holder, the recycled holder.widget is filled; with a null holder, the
	 * template itself is filled and no change listener is registered. measureRowHeight uses that
	 * null-holder form on a throwaway row.
	 */
	protected final void bindRowWidgets( RecyclerBaseAdapter.ItemHolder holder, Hashtable dataTable, com.solvavo.api.ui.ContainerWidget template ){
		com.solvavo.api.ui.ContainerWidget rowWidget = template;
		if( holder != null ){
			rowWidget = holder.widget;
		}
		/* Update the parent, context and custom event listener of the row widget.*/
		rowWidget.setWidgetInSegUIEventListener( dataAdapter, rowWidget );
		Hashtable segWidgetDataTable = this.dataTable.map;
		for (String id : activeIds) {
			// Ids for which findWidgetByPath(rowWidget, id) yields null or nil have nothing to bind in this row
			// and are skipped.
			Object found = findWidgetByPath(rowWidget, id);
			if (found == null || found == LuaNil.nil)
				continue;
			LuaWidget lwidget = (LuaWidget) found;
			// A recycled view still carries rotation, translation and properties from the row it
			// showed before; these are set back to the template's values before new data is
			// applied.
			if (resetPropsByType != null) {
				Object prev_lwidget = findWidgetByPath(template, id);
				if (prev_lwidget != null && prev_lwidget != LuaNil.nil) {
					LuaWidget.SegUIWidgetType resetType =lwidget.getSegUIWidgetType();
					if(null == lwidget.flexParams)
					{
						lwidget.setFlexLayoutParams();
					}
					ViewTransformUtils.resetRotation(lwidget.getWidget());
					// Translation is reset only for widgets with a swipe gesture, since only those
					// are moved by swiping.
					if(lwidget.bIsSwipgeGestureRegistered) {
					    ViewTransformUtils.resetTranslation(lwidget.getWidget());
					}
					lwidget.resetWidget((LuaWidget) prev_lwidget,
							resetPropsByType.get(resetType));
				}
			}
			/* updating the SegUIEventListener */
			lwidget.setWidgetInSegUIEventListener(dataAdapter, rowWidget );
			Object widgetId = segWidgetDataTable.get(id);
			/* register the listner events for widgets with the data id */
			if (widgetId != null) {
				// The listener is attached once per widget and only for real holders; later binds
				// of the same recycled widget keep the first event object.
				if (lwidget.mSegUIWidgetDataChangeHolder == null
						&& holder != null) {
					SegDataChangeEvent segDataChangeEvent = new SegDataChangeEvent(
							holder.itemView, widgetId);
					segDataChangeEvent.rowWidget = rowWidget;
					lwidget.setWidgetInSegUIDataChageListener(
							dataChangeListener, segDataChangeEvent);
				}
				/*
				 * checking widgetDataChangeListener remove. this will used to
				 * remove the dim data change listener.
				 */
				boolean isNSWidget = lwidget instanceof ImageSourceWidget;				
				// A ImageSourceWidget bound without a holder (the measuring pass) has its data-change
				// listener cleared.
				boolean terminateWidgetDataChangeListener = isNSWidget && null == holder;
				if (terminateWidgetDataChangeListener) {
					lwidget.setWidgetInSegUIDataChageListener(dataChangeListener, null);
				}
				// dim is this row's data for the widget. A table is copied property by property;
				// any other value, such as plain text, becomes the widget's default property.
				Object dim = dataTable.get(widgetId);
				if (dim != null && dim != LuaNil.nil) {
					if (dim instanceof LuaTable) {
						copyWidgetTable(lwidget, (LuaTable) dim);
						/*if dim size is zero and lwidget is a StateImageWidget or ImageSourceWidget then populate default value*/
						if (((LuaTable)dim).map.size() ==0 && ((lwidget instanceof StateImageWidget) || isNSWidget )) {
							lwidget.setTable(lwidget.getWidgetDefaultProperty(), dim);
						}
						/* set gesture configurations for Rows and Segments only */
						if(lwidget.getTable(ATTR_WIDGET_SWIPE_MOVE) != LuaNil.nil){
							lwidget.setSegUISwipeConfigGestures();
						}
					} else {
						lwidget.setTable(lwidget.getWidgetDefaultProperty(), dim);
					}
					/*
					 * checks if there is a holder(segment or row or section header), and widget is Row or Segment
					 * and if widget id is colliding with template id, then set the text from sectiondata to the row 
					 * or segment header.
					 */
					if(holder != null){
						boolean isNLWidget = lwidget instanceof StateImageWidget;
						// Applies only to a StateImageWidget or ImageSourceWidget whose id equals identifier, and only
						// when dataModel.defaultMode is 1 or 2.
						if((isNLWidget || isNSWidget) && lwidget.getTable(ATTR_WIDGET_ID).equals(identifier)
								&& (dataModel.defaultMode == 2 || dataModel.defaultMode == 1)){
							int direction = holder.getAdapterPosition();
							// getAdapterPosition gives -1 when the holder is not bound to an
							// adapter position, so no item can be looked up.
							if (direction != -1) { // making sure the position is valid before updating the values
								ListItem mItem = dataModel.getItem(direction);
								ItemStyle mStyle = mItem.style;
								if(mStyle != null){
									// Style fields are filled only when empty, so values already
									// cached on the item win over selectedStateImage and
									// unselectedStateImage.
									if(mStyle.view == null)
										mStyle.view = isNLWidget ?
												((StateImageWidget)lwidget).getImageView() : ((ImageSourceWidget)lwidget).getImageView();
									if(mStyle.subLabel == null){
										mStyle.subLabel = unselectedStateImage != null ? (String) unselectedStateImage : null;
									}
									if(mStyle.label == null){
										mStyle.label = selectedStateImage != null ? (String) selectedStateImage : null;
									}
									lwidget.setTable(StateImageWidget.SRC_KEY, mStyle.subLabel);
									if(mItem.dirty){
									    lwidget.setTable(StateImageWidget.SRC_KEY, mStyle.label);
									}
								}
							}
						}
					}
					/* trigger visibility if widget visibility is true */
					if( (Boolean)lwidget.getTable(ATTR_WIDGET_ISVISIBLE)){
					    //making sure not to show the inputwidget in case there is no data set from cache
	                    if (dim.equals("") && !lwidget.isInputWidget()) {
	                        lwidget.setVisibility(false);
	                    } else {
	                        lwidget.setVisibility(true);
	                    }
					}
				} else {
					// No data for this widget: visible widgets other than DataOptionalWidget, ContainerWidget and input widgets
					// are hidden, and the rest of the loop body is skipped for them.
					dim = new LuaTable();
					/*if the data is not set then make visible property to false*/
					if( !(lwidget instanceof DataOptionalWidget) && !(lwidget instanceof com.solvavo.api.ui.ContainerWidget) &&( Boolean) lwidget.getTable(ATTR_WIDGET_ISVISIBLE) && !lwidget.isInputWidget()){
						lwidget.setVisibility(false);
						continue;
					}
				}
				// Runs for both the copied table and the empty placeholder, so reset bookkeeping
				// is updated even when the row had no data.
				if(dim instanceof LuaTable) {
					updateResetPropsToSegmentWidgets(lwidget, (LuaTable)dim);
				}
			}
			// handling composite widget
			if (lwidget instanceof com.solvavo.api.ui.ScreenFractionContainer) {
				com.solvavo.api.ui.ContainerWidget flex = (com.solvavo.api.ui.ContainerWidget) lwidget;
				/* Flag caching the visibility state of each swipe rows. */
				boolean hasVisibleData = false;
				Iterator<LuaWidget> widgetIterator = flex.children.iterator();
				while (widgetIterator.hasNext()) {
					LuaWidget widget = widgetIterator
							.next();
					Object visibility = LuaValues
							.convert(widget
									.getTable(ATTR_WIDGET_ISVISIBLE), 0);
					if (visibility != null ? (Boolean) visibility
							: true) {
						// atleast one component is visible
						hasVisibleData = true;
						break;
					}
				}
				Object visibilityObj = LuaValues.asType(flex
						.getTable(ATTR_WIDGET_ISVISIBLE), 0);
				boolean visibility = visibilityObj != null ? (Boolean) visibilityObj
						: true;
				if (hasVisibleData && visibility) {
					flex.setVisibility(true);
				} else {
					flex.setVisibility(false);
				}
			}
		}
		// Template-level pass: the row template itself is reset, filled from the data under its
		// own id, and given a listener, in the same way as its children above.
		String templateId = (String) rowWidget.getTable(ATTR_WIDGET_ID);
		/* reset the properties of the template to default values */ 
	    if (resetPropsByType != null) {
			HashSet<String> propsToBeReset = resetPropsByType.get(rowWidget.getSegUIWidgetType());
			if (propsToBeReset != null) {
				ViewTransformUtils.resetRotation(rowWidget.getWidget());
				rowWidget.resetWidget(template, propsToBeReset);
			}
		}
	    /* copying the dimensions for the row template */
        Object dimInfo = dataTable.get(templateId);
        if (dimInfo instanceof LuaTable) {
            copyWidgetTable(rowWidget, (LuaTable)dimInfo);
        }
        else {
            // An empty table stands in when the template has no data, so the cast on the next line
            // always succeeds.
            dimInfo = new LuaTable();
        }
        updateResetPropsToSegmentWidgets(rowWidget, (LuaTable) dimInfo);
		/* register the listner events for widgets with the data id */
		if (rowWidget.mSegUIWidgetDataChangeHolder == null && holder != null) {
			SegDataChangeEvent segDataChangeEvent = new SegDataChangeEvent(
					holder.itemView, templateId);
			segDataChangeEvent.rowWidget = rowWidget;
			rowWidget.setWidgetInSegUIDataChageListener(
					dataChangeListener, segDataChangeEvent);
		}
	}

	/**
	 * Builds the current scroll position (x, y and row position) of the list, or null if it has no visible rows.
	 */
	private LuaTable getPathData(){
		LuaTable table = null;
		// The offset depends on the layout manager's visible children, so nothing is reported once
		// the widget has been backed up or the view is gone.
		if (widgetState == KONY_WIDGET_BACKUP ||recyclerView == null || mLayoutManager==null) {
			return table;
		}
		int position = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
		if (position != -1) {
			int pos = 0;
			View v = ((LinearLayoutManager) mLayoutManager).getChildAt(0);
			// Example: first visible position 2, each row 100px, divider 2px, first child top -30.
			// Then pos = 102 + 102 + 30 = 234.
			if (position > 0) {
				/* sum the heights of the rows above the first visible one */
				if (sections != null && !sections.isEmpty()) {
					int itemCount = adapter.getItemCount();
					if (position >= 0 || position < itemCount) {
						for (int row = 0; row < position; row++) {
							ListItem item = dataModel.getItem(row);
							if (item != null && item.widgetTemplate != null) {
								pos += measureRowHeight(item) + divider.getDividerHeight();
							}
						}
					}
				}
				pos += Math.abs(v.getTop());
			} else {
				pos = Math.abs(v.getTop());
			}
			table = new LuaTable(2,0);
			table.setTable("x", ValueUtils.toLuaNumber(0));
			table.setTable("y", ValueUtils.toLuaNumber(pos));
			// rowPosition is filled from getFirstVisibleRow rather than from the position found here.
			table.setTable("rowPosition", this.getFirstVisibleRow());
		}
		return table;
	}

	/**
	 * Turns a saved y offset back into a row and an in-row offset by walking row heights, the
	 * inverse of getPathData.
	 */
	private void scrollToPosition(LuaTable offset) {
		if (widgetState == KONY_WIDGET_BACKUP ||recyclerView == null) {
			return;
		}
		// The y value is parsed as a dimension and turned into pixels against the list's measured
		// height.
		int pos = (int) AnimatedLayout.Dimens.toPixels(AnimatedLayout.Dimens.parse(offset.getTable("y")), 268435456L, recyclerView.getMeasuredHeight());
		int[] index = null;
		if (this.sections != null && !this.sections.isEmpty() &&  pos >= 0) { // Check if there is any row in the grid
			int itemCount = adapter.getItemCount();
			int rowTop = 0;
			// Example: pos 150, rows of 100px, divider 2px. Row 0 ends at 102, which is below 150,
			// so rowTop becomes 102. Row 1 ends at 204, which is at least 150, so index is {1,
			// 102}.
			for (int row = 0; row < itemCount; row++) {
				ListItem item = dataModel.getItem(row);
				if (item != null && item.widgetTemplate != null) {
					int rowBottom = measureRowHeight(item) + divider.getDividerHeight() + rowTop;
					if (pos <= rowBottom) {
						index = new int[]{row, rowTop};
						break;
					}
					rowTop = rowBottom;
				}
			}
		}
		if (index == null || index.length < 2) {
			return;
		}
		// redeclaring pos
		pos = index[1] - pos;

		// The scroll is queued on the view's message queue rather than run inline;
		// ScrollToFirstTask receives the row index and the offset.
		recyclerView.post(new ScrollToFirstTask(this, index, pos));

	}

	private void restoreScrollPosition(int event) {
		if (event == restoreScrollEvent) {
			Object position = super.getTable(prevScrollPositionKey);
			if (position != LuaNil.nil) {
				scrollToPosition((LuaTable) position);
			}
		}
	}

    private void updateRowAnimator(RecyclerBaseAdapter.ItemHolder itemHolder, ListItem listItem) {
	    // Animation is applied when animationLock is set, or when both arguments are null, or when
	    // a RowAnimatedWidget row has an in or out animation table, or when a holder is bound while
	    // dataModel.selectionTable exists. It never applies when widgetState equals KONY_WIDGET_BACKUP.
	    if ((animationLock != null || itemHolder == null && listItem == null
	            || listItem != null && itemHolder != null && itemHolder.widget instanceof com.solvavo.api.ui.RowAnimatedWidget
	                    && (listItem.dataTable != null || listItem.extraTable != null)
	            || itemHolder != null && dataModel.selectionTable != null) && widgetState != KONY_WIDGET_BACKUP) {
	        // The animator is created once, on API level 14 or above, and installed as the
	        // RecyclerView's item animator; later calls reuse it.
	        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && animationHelper == null) {
	            animationHelper = new ContextMenuHolder(this, recyclerView, dataModel);
	            recyclerView.setItemAnimator(animationHelper);
	        }
            animationHelper.applyAnimation(animationLock);
	    }
	}

	@Override
	public final void onWidgetAnimationEnd(){
		super.onWidgetAnimationEnd();
		// This will hit when orientation changes and relayout has done
		if(widgetState == KONY_WIDGET_RESTORE && mLayoutManager != null){
			// The first visible position is read before refreshList so the same row can be
			// scrolled back into view afterwards, offset by one divider height.
			int scrollPositon = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
			refreshList();
			((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(scrollPositon, divider.getDividerHeight());
		}
	}

	  /**
     * This method is called when a row is clicked; it posts the row click handler with the section and row.
     * 
     * @param section
     * @param r
     * @param isSwipe
     */
    public final void dispatchRowEvent(int section,int row, boolean selected) {
    	// When rowData is set, the on-screen section and row are replaced with the data section
    	// and row from indexMap, for example key "0 3" mapping to "1 0".
    	if(this.rowData!=null)
    	{
    		String str=(String) indexMap.get(section+" "+row);
    		String array[] = str.split(" ");
    		section=Integer.parseInt(array[0]);
    		row=Integer.parseInt(array[1]);
    	}
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = rowClickHandler;
        Bundle data = new Bundle(4);
        // RowClickFunction reads section, row and the selected flag from args[1] to args[3], the same
        // order as key1 to key3 here.
        data.putSerializable("key0", this);
        data.putSerializable("key1", section);
        data.putSerializable("key2", row);
        data.putSerializable("key3", selected);
        data.putSerializable("DropMultipleTaps", true);
        msg.setData(data);
        KonyMain.getHandler().sendMessage(msg);
    }
	
	@Override
    public final void setTouchListener() {
        // Each listener is created and installed only once, so repeated calls do not stack touch
        // handlers.
        if (touchListener == null){
            touchListener = new DragTouchListener(this);
            getWidget().setOnTouchListener(touchListener);
        }
        if (scrollListener == null) {
            scrollListener = new DragListener(this);
            recyclerView.touchListener = scrollListener;
        }
	}

	/**
	 * Cleanup the memory
	 */
	@Override
	public final void cleanup() {
		// Once backed up, the widget is not cleaned again; the state is set at the end of this
		// method.
		if (widgetState == KONY_WIDGET_BACKUP) return;
		clearAll();
        // The scroll offset has to be captured here, while recyclerView and mLayoutManager still
        // exist; getPathData returns null without them.
        LuaTable ownerTable = getPathData();
        if (ownerTable != null) {
            super.setTable(prevScrollPositionKey, ownerTable);
        }
        super.cleanup();
		if (recyclerView != null) {
	        recyclerView.cleanup();
			scrollListener = null;
			recyclerView = null;
			animationHelper = null;
			reorderHelper = null;
            itemTouchHelper = null;
		}
		// Header and footer templates are separate widgets that the recycler does not own, so each
		// is cleaned and its list dropped here.
		if(headerRows != null){
			Iterator<ListItem> iterator = headerRows.iterator();
			while (iterator.hasNext()) {
				ListItem header = (ListItem) iterator.next();
				if (header.widgetTemplate != null) {
					header.widgetTemplate.cleanup();
				}
			}
			headerRows.clear();
			headerRows = null;
		}
		if(footerRows != null){
			Iterator<ListItem> iterator = footerRows.iterator();
			while (iterator.hasNext()) {
				ListItem footerRow = (ListItem) iterator.next();
				if (footerRow.widgetTemplate != null) {
					footerRow.widgetTemplate.cleanup();
				}
			}
			footerRows.clear();
			footerRows = null;
		}
		// The adapter's widgets are cleared only when widgetState equals KONY_WIDGET_RESTORE.
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (adapter != null) {
				adapter.clearWidgets();
			}
		}
		widgetState = KONY_WIDGET_BACKUP;
	}

	@Override
    public final String toString() {
		return "SegmentedUI2: " + super.getTable(ATTR_WIDGET_ID);
	}
	
	@Override
    protected final void applyContainerHeight(){
	    // Under a flex parent the height comes from the parent, so nothing is set here.
	    boolean heightDefined = isParentTypeFlex();
        if (heightDefined) {
            return;
        }
        switch (this.heightReference) {
        case 1: {
           // containerHeight is used as a percentage of referenceHeight when referenceHeight is not -1, otherwise of formHeight. Example:
           // referenceHeight 800, containerHeight 50 gives a height of 400.
           if (containerHeight >= 0) {
               int height = referenceHeight != -1 ?
                       (int) (referenceHeight * containerHeight / 100f) : (int) (formHeight * containerHeight / 100f);
               recyclerView.setHeight(height);
            } else if (containerHeight < 0 && hasFixedHeight && containerHeight == -1f) {
               recyclerView.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
		   } else {
               recyclerView.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
			}
			break;
		}
		case 2: {
            if (containerHeight >= 0) {
                int screenHeight = KonyMain.getActContext().getScreenHeight();
                // The base is the screen height from getScreenHeight(), scaled by the parent's getScreenHeightFraction() when
                // the parent is a ScreenFractionContainer.
                int parentHeight = ((parentWidget instanceof com.solvavo.api.ui.ScreenFractionContainer) ?
                        (int) (((com.solvavo.api.ui.ScreenFractionContainer) parentWidget).getScreenHeightFraction() * screenHeight) : screenHeight);
                int height = (int) (parentHeight * containerHeight / 100f);
               recyclerView.setHeight(height);
           } else if (containerHeight < 0 && hasFixedHeight) {
               recyclerView.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
		   } else {
               recyclerView.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
			}
			break;
		}
		default:
			break;

		}
	}

	/**
	 * Invokes the action defined
	 */
	@Override
	public final void invokeAction(String key){
		Object obj = super.getTable(key);
		// Nothing is posted when no function is stored under the key; failures while posting are
		// logged, not thrown.
		if (obj != LuaNil.nil) {
			try {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = ((Function) obj);
				Bundle data = new Bundle(1);
				data.putSerializable("key0", this);
				data.putSerializable("hideProgress", true);
				msg.setData(data);
				KonyMain.getHandler().sendMessage(msg);
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "LuaRecyclerSegUI",
						Log.getStackTraceString(e));
			}
		}
	}
	
	private int measureRowHeight(ListItem item) {
	    int itemHeight = 0;
	    /* Check if the row template asks to be measured by layout (mode value 1) */
	    Object lResult = item.widgetTemplate.getTable(layoutModeKey);
	    // Set when the template's layout-mode property converts to 1. Only then is the row
	    // actually laid out to find its height.
	    boolean isLayoutModeB = false;
	    if (lResult != LuaNil.nil) {
	        Object mode = LuaValues.asType(lResult, 1);
	        if (mode != null && 1 == ((Double) mode).intValue()) {
	            isLayoutModeB = true;
	        }
	    }
	    if(!isLayoutModeB) {
            if (item.selected || item.expanded){
                /* the row view is already laid out, so its measured height is used */
                return item.widgetTemplate.getWidget().getMeasuredHeight();
            }else{
                // The height comes from the row data entry keyed by the template id, then from the
                // template's own height, and is turned into pixels relative to the list height.
                LuaTable table = (LuaTable)((LuaTable)item.data).map.get(item.widgetTemplate.getTable("id"));
                Object val = null;
                if (table != null) {
                    val = table.getTable(ATTR_WIDGET_HEIGHT);
                }
                if ( val == LuaNil.nil || val == null) {
                    val = item.widgetTemplate.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
                }
                itemHeight = (int) AnimatedLayout.Dimens.toPixels(AnimatedLayout.Dimens.parse(val), 805306368L, recyclerView.getMeasuredHeight());
            }
	    }else {
	        /*
	         * The row has to be laid out to know its size, so a copy of the
	         * template is created, filled with the row data and measured.
	         */
	        final com.solvavo.api.ui.ContainerWidget cacheRow = (com.solvavo.api.ui.ContainerWidget) item.widgetTemplate.createInstance(this);
            // The throwaway copy is bound with a null holder, so measuring registers no listeners
            // on it.
            bindRowWidgets(null, ((LuaTable)item.data).map, cacheRow);
            View v = cacheRow.getWidget();
            if(v instanceof AnimatedLayout) {
                AnimatedLayout cLayout = (AnimatedLayout) v;
                // Forced measuring with the list's height as parent height lets percentage sizes
                // resolve before measureViewHeight reads the view.
                cLayout.setForceMeasure(true);
                cLayout.setParentHeight(recyclerView.getMeasuredHeight());
            }
            itemHeight = recyclerView.measureViewHeight(v);
	    }
		return itemHeight;
	}
	
	@Override
	public final void setGradientBackground(Object value, int gredientType,
			Object colors) {
		// Skin changes take effect only when widgetState equals KONY_WIDGET_RESTORE. The new selected
		// background is stored in the data model, then the adapter and list are refreshed so
		// visible rows pick it up.
		if (widgetState == KONY_WIDGET_RESTORE) {
			dataModel.selectedBackground = getSkin((int[]) value,
					gredientType, (float[]) colors);
			if (adapter != null) {
				adapter.updateRowBackground();
			}
			refreshList();
		}
	}

	@Override
	public final void setBackgroundColor(Object value) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			dataModel.selectedBackground = getSkin(value);
			if (adapter != null) {
				adapter.updateRowBackground();
			}
			refreshList();
		}
	}

	@Override
	public final void setBorderColor(Object value) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			// The border setters follow the same pattern, but build the skin through the border
			// helpers.
			dataModel.selectedBackground = getGradientBorderSkin(value);
			if (adapter != null) {
				adapter.updateRowBackground();
			}
			refreshList();
		}
	}

	@Override
	public final void setGradientBorder(Object value, int gradientType, Object colors) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			dataModel.selectedBackground = getGradientBorderSkin((int[]) value,
					gradientType, (float[]) colors);
			if (adapter != null) {
				adapter.updateRowBackground();
			}
			refreshList();
		}
	}

	@Override
	public final void setBorderWidth(Object value) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			dataModel.selectedBackground = getUpdatedSkinWithBorderWidth(value);
			if (adapter != null) {
				adapter.updateRowBackground();
			}
			refreshList();
		}
	}

	@Override
	public final void setCornerRadius(Object value) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			dataModel.selectedBackground = getUpdatedSkinWithCornerRadius(value);
			if (adapter != null) {
				adapter.updateRowBackground();
			}
			refreshList();
		}
	}

	/* The default skin is resolved from the normal skin property */
	@Override
	public final com.solvavo.api.ui.ViewStyle getDefaultSkin(){
		return SkinResolver.resolve(super.getTable(rowSkinKey));
	}
    
    /* Allow real click for automation */
    @Override
    public final View getViewForAutomation(){
        return recyclerView;
    }
    
    private Object getCachedValue(Object rowUID) {
        // A value stored as null looks like a miss, so it is resolved again on the next call.
        // rowUID must be a String for the put to succeed.
        Object obj = valueCache.get(rowUID);
        if (obj == null) {
            obj = MvcUtils.resolveTemplate(rowUID);
            valueCache.put((String)rowUID, obj);
        }
        return obj;
    }
    
    private void insertRowInSection(Vector keyValues, LuaTable segmentTemplate, int section, int r) {
        int count = keyValues.size();
        Vector entries = new Vector<>();
        entries.add(segmentTemplate);
        int insertIndex = -1;
        // Recorded rows in the same section, from r up to the section's row count, move down by
        // one. The first one moved marks where the new row belongs. Example: (0,1) and (0,3) with
        // an insert at (0,2) gives (0,1) and (0,4), and an insert index of 1.
        for (int i = 0, n = insertedRows.list.size(); i < n; i++) {
            LuaTable entry = (LuaTable) insertedRows.list.elementAt(i);
            int pSection = ((Double)entry.list.elementAt(0)).intValue();
            int pRow = ((Double)entry.list.elementAt(1)).intValue();
            if (pSection == section && pRow >= r && pRow <= count) {
                if (insertIndex == -1) {
                    insertIndex = i;
                }
                pRow++;
                entry.list.set(1, (double) pRow);
            }
        }
        LuaTable metadata = new LuaTable();
        // The first entry in metadata is the new row's record. It is inserted at insertIndex to
        // keep the list in row order, or appended when no later row was recorded.
        collectMatchingRows(rowIndex.list, entries, section, r, metadata);
        if (metadata.size() > 0) {
            LuaTable insertedRow = (LuaTable) metadata.list.elementAt(0);
            if (insertIndex != -1) {
                insertedRows.list.add(insertIndex, insertedRow);
            } else {
                insertedRows.list.add(insertedRow);
            }
            // The visible sections are rebuilt only when a record was actually added.
            buildVisibleSections();
        }
    }
    
    private void insertRowAtIndex(LuaTable dataTable, int section, int r) {
        int count = sectionData.list.size();
        Vector entries = new Vector<>();
        entries.add(dataTable);
        int insertIndex = -1;
        for (int i = 0, n = insertedRows.list.size(); i < n; i++) {
            LuaTable entry = (LuaTable) insertedRows.list.elementAt(i);
            int pRow = ((Double)entry.list.elementAt(1)).intValue();
            // Unlike insertRowInSection, section is not compared, and the upper bound is the
            // number of entries in sectionData.
            if (pRow >= r && pRow <= count) {
                if (insertIndex == -1) {
                    insertIndex = i;
                }
                pRow++;
                entry.list.set(1, (double) pRow);
            }
        }
        LuaTable metadata = new LuaTable();
        collectMatchingRows(rowIndex.list, entries, section, r, metadata);
        if (metadata.size() > 0) {
            LuaTable insertedRow = (LuaTable) metadata.list.elementAt(0);
            if (insertIndex != -1) {
                insertedRows.list.add(insertIndex, insertedRow);
            } else {
                insertedRows.list.add(insertedRow);
            }
            buildVisibleSections();
        }
    }

    /*
     * Implements a sectioned list widget on a RecyclerSegView. It keeps a selection list of [section,
     * row] number pairs in line with row and section inserts, removals and taps, and calls
     * buildVisibleSections after each effective change. Recycler positions are turned into section and
     * row indices through dataModel.toSectionIndices. The drag handler, row-info provider and
     * row-click function all write the shared dataModel.selectedSection and selectedRow before
     * reporting to script callbacks. Drag results reach the callback as a message posted to the
     * handler from KonyMain.getHandler(). Sizing, focus and colour setters are deliberately empty, and the
     * widget exposes no child widgets.
     */

	/**
	 * Shifts the section number of every selection at or after sectionIndex by rowsToInsert.size()
	 * and splices the collected matches at the first shifted slot. For example, with [[1,0],[3,2]]
	 * and two rows at section 2, the result is [[1,0],(matches),[5,2]]. When sectionIndex is past
	 * the last section, nothing shifts and the matches are appended.
	 */
	private void insertRows(Vector rowsToInsert, int sectionIndex) {
		LuaTable matchedRows = new LuaTable();
		collectSectionRows(this.rowIndex.list, rowsToInsert, matchedRows, sectionIndex);
		int insertedCount = rowsToInsert.size();
		int selectionCount = this.insertedRows.list.size();
		int insertAt = -1;
		for (int i = 0; i < selectionCount; i++) {
			int lastSection = this.sectionData.list.size() - 1;
			LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
			int section = ((Double) entry.list.elementAt(0)).intValue();
			if (section >= sectionIndex && sectionIndex <= lastSection) {
				if (insertAt == -1) {
					insertAt = i;
				}
				entry.list.set(0, (double) (section + insertedCount));
			}
		}
		// The rebuild runs only when something matched; shifted section numbers are kept without a
		// rebuild otherwise.
		if (matchedRows.size() > 0) {
			int matchCount = matchedRows.size();
			for (int i = 0; i < matchCount; i++) {
				LuaTable match = (LuaTable) matchedRows.list.elementAt(i);
				if (insertAt != -1) {
					this.insertedRows.list.add(insertAt, match);
					insertAt++;
				} else {
					this.insertedRows.list.add(match);
				}
			}
			buildVisibleSections();
		}
	}

	/**
	 * If the pair already appears in the selection and collectMatchingRows finds nothing, the pair
	 * is removed. If it finds matches, the row is merged into that section's existing selections.
	 */
	private void toggleSelection(LuaTable row, int section, int rowPosition) {
		Vector rows = new Vector<>();
		rows.add(row);
		String selectionText = this.insertedRows.toString();
		LuaTable matches = new LuaTable();
		Vector list = this.rowIndex.list;
		double sectionValue = section;
		double rowValue = rowPosition;
		collectMatchingRows(list, rows, sectionValue, rowValue, matches);
		// Searches the selection's text form for the concatenated doubles, so section 2 row 5
		// looks for "2.0, 5.0".
		if (selectionText.contains(sectionValue + ", " + rowValue)) {
			if (matches.size() == 0) {
				int size = this.insertedRows.list.size();
				int found = -1;
				for (int i = 0; i < size; i++) {
					LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
					int entrySection = ((Double) entry.list.elementAt(0)).intValue();
					int entryRow = ((Double) entry.list.elementAt(1)).intValue();
					if (entrySection == section && entryRow == rowPosition) {
						found = i;
						break;
					}
				}
				if (found != -1) {
					this.insertedRows.list.remove(found);
				}
			}
			buildVisibleSections();
			return;
		}
		if (matches.size() > 0) {
			Vector sameSection = new Vector<>();
			// A TreeSet keeps rows ascending and unique: existing rows 4 and 1 plus new row 3 give
			// pairs for 1, 3 and 4.
			TreeSet<Integer> rowSet = new TreeSet<>();
			rowSet.add(rowPosition);
			int size = this.insertedRows.list.size();
			int firstIndex = -1;
			for (int i = 0; i < size; i++) {
				LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
				int entrySection = ((Double) entry.list.elementAt(0)).intValue();
				int entryRow = ((Double) entry.list.elementAt(1)).intValue();
				if (entrySection == section) {
					if (firstIndex == -1) {
						firstIndex = i;
					}
					rowSet.add(entryRow);
					sameSection.add(entry);
				}
			}
			LuaTable merged = new LuaTable();
			for (Integer value : rowSet) {
				int selectedRow = value;
				LuaTable pair = new LuaTable();
				pair.add(sectionValue);
				pair.add((double) selectedRow);
				merged.add(pair);
			}
			if (firstIndex != -1) {
				this.insertedRows.list.removeAll(sameSection);
				// The merged pairs replace the old entries at the position of the first one, so
				// selections in other sections keep their order.
				this.insertedRows.list.addAll(firstIndex, merged.list);
			}
			buildVisibleSections();
		}
	}

	/**
	 * Uses the same removal branch as toggleSelection. On a match, it gathers the row numbers of
	 * all selections in every section and rewrites them all under the new section. For example,
	 * [[0,2],[1,5]] with section 3 row 1 becomes [[3,1],[3,2],[3,5]].
	 */
	private void selectSingle(LuaTable row, int section, int rowPosition) {
		Vector rows = new Vector<>();
		rows.add(row);
		String selectionText = this.insertedRows.toString();
		LuaTable matches = new LuaTable();
		Vector list = this.rowIndex.list;
		double sectionValue = section;
		double rowValue = rowPosition;
		collectMatchingRows(list, rows, sectionValue, rowValue, matches);
		if (selectionText.contains(sectionValue + ", " + rowValue)) {
			if (matches.size() == 0) {
				int size = this.insertedRows.list.size();
				int found = -1;
				for (int i = 0; i < size; i++) {
					LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
					int entrySection = ((Double) entry.list.elementAt(0)).intValue();
					if (((Double) entry.list.elementAt(1)).intValue() == rowPosition && entrySection == section) {
						found = i;
						break;
					}
				}
				if (found != -1) {
					this.insertedRows.list.remove(found);
				}
			}
			buildVisibleSections();
			return;
		}
		if (matches.size() > 0) {
			TreeSet<Integer> rowSet = new TreeSet<>();
			rowSet.add(rowPosition);
			int size = this.insertedRows.list.size();
			for (int i = 0; i < size; i++) {
				rowSet.add(((Double) ((LuaTable) this.insertedRows.list.elementAt(i)).list.elementAt(1)).intValue());
			}
			// The list is cleared before refilling, so only pairs from rowSet remain afterwards.
			this.insertedRows.list.clear();
			for (Integer value : rowSet) {
				int selectedRow = value;
				LuaTable pair = new LuaTable();
				pair.add(sectionValue);
				pair.add((double) selectedRow);
				this.insertedRows.list.add(pair);
			}
			buildVisibleSections();
		}
	}

	/**
	 * Removes the exact pair, then moves later rows of the same section up by one. For example,
	 * [[1,2],[1,4],[2,6]] minus (1,2) gives [[1,3],[2,6]].
	 */
	private void removeRow(int section, int row) {
		// keep remaining selection coordinates aligned with the updated model
		int size = this.insertedRows.list.size();
		int found = -1;
		for (int i = 0; i < size; i++) {
			LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
			int entrySection = ((Double) entry.list.elementAt(0)).intValue();
			int entryRow = ((Double) entry.list.elementAt(1)).intValue();
			if (entrySection == section && entryRow == row) {
				found = i;
				break;
			}
		}
		if (found != -1) {
			this.insertedRows.list.remove(found);
		}
		int remaining = this.insertedRows.list.size();
		// Renumbering runs even when no pair was removed; only the rebuild depends on a removal.
		for (int i = 0; i < remaining; i++) {
			LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
			if (((Double) entry.list.elementAt(0)).intValue() == section) {
				int entryRow = ((Double) entry.list.elementAt(1)).intValue();
				if (entryRow > row) {
					entryRow--;
					entry.list.set(1, (double) entryRow);
				}
			}
		}
		if (found != -1) {
			buildVisibleSections();
		}
	}

	/**
	 * Matches and renumbers on the second entry of each pair, decrementing every value above
	 * index. Rebuilds only when an entry was removed.
	 */
	private void removeSection(int index) {
		int size = this.insertedRows.list.size();
		int found = -1;
		for (int i = 0; i < size; i++) {
			if (((Double) ((LuaTable) this.insertedRows.list.elementAt(i)).list.elementAt(1)).intValue() == index) {
				found = i;
				break;
			}
		}
		if (found != -1) {
			this.insertedRows.list.remove(found);
		}
		int remaining = this.insertedRows.list.size();
		for (int i = 0; i < remaining; i++) {
			LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
			int entryIndex = ((Double) entry.list.elementAt(1)).intValue();
			if (entryIndex > index) {
				entryIndex--;
				entry.list.set(1, (double) entryIndex);
			}
		}
		if (found != -1) {
			buildVisibleSections();
		}
	}

	/**
	 * Resolves a dot-separated path. A single segment is read directly with getTable. Otherwise
	 * each segment is followed as a property, and when a segment is not a property of an ho
	 * container, an id search over its lw() is tried.
	 */
	private Object findWidgetByPath(com.solvavo.api.ui.ContainerWidget widget, String whatToFind) {
		LuaWidget childWidget = widget;
		if (widget == null) {
			return null;
		}
		String[] pathParts = whatToFind.split("\\.");
		if (pathParts != null && pathParts.length == 1) {
			return widget.getTable(whatToFind);
		}
		for (String part : pathParts) {
			if (childWidget.getTable(part) != LuaNil.nil) {
				childWidget = (LuaWidget) childWidget.getTable(part);
			} else {
				if (!(childWidget instanceof com.solvavo.api.ui.UserWidget)) {
					return null;
				}
				// findWidgetById returns whatever the shared field holds, so it must be cleared or
				// an earlier search's result would come back.
				foundWidget = null;
				Object match = findWidgetById(((com.solvavo.api.ui.UserWidget) childWidget).getDelegate(), part);
				if (match != null) {
					// An id match ends the walk at once; later path segments are not applied to
					// it.
					return (LuaWidget) match;
				}
			}
		}
		return childWidget;
	}

	// Depth-first search for a child whose widget id matches, ignoring case
	private Object findWidgetById(com.solvavo.api.ui.ContainerWidget container, String widgetId) {
		// The nested call's return value is ignored; the result is read from foundWidget instead.
		// Only non-container children are compared by ATTR_WIDGET_ID; containers are only
		// descended into.
		if (container == null) {
			return null;
		}
		ArrayList<LuaWidget> children = container.children;
		int size = children.size();
		for (int i = 0; i < size; i++) {
			LuaWidget child = children.get(i);
			if (child instanceof com.solvavo.api.ui.ContainerWidget) {
				findWidgetById((com.solvavo.api.ui.ContainerWidget) child, widgetId);
				if (foundWidget != null) {
					break;
				}
			} else {
				Object content = child.getTable(ATTR_WIDGET_ID);
				if (content != null && content.toString().equalsIgnoreCase(widgetId)) {
					foundWidget = child;
					break;
				}
			}
		}
		return foundWidget;
	}

	/**
	 * The widget reports no children to its parent, and the following size, focus, font and
	 * enabled setters do nothing.
	 */
	@Override
	public final boolean canPropagateChildrenToParent()
	{
		return false;
	}

	@Override
	public final LuaWidget getChildWidget(String name)
	{
		return null;
	}

	@Override
	public final ArrayList<LuaWidget> getChildWidgets()
	{
		return null;
	}

	@Override
	public final String getType()
	{
		return "SegmentUI2";
	}

	@Override
	public final int getWidth()
	{
		return 0;
	}

	@Override
	public final void setEnabled(boolean enabled)
	{
	}

	@Override
	public final void setFocus()
	{
	}

	@Override
	public final void setFontColor(Object[] colors)
	{
	}

	@Override
	public final void setHeight(int height)
	{
	}

	@Override
	public final void setWeight()
	{
	}

	@Override
	public final void setWidth(int width)
	{
	}

	/**
	 * Receives drag callbacks from the recycler. dragState holds the index from onDragStarted and
	 * is -1 when idle. dragTarget is the last newPos seen and is resolved to indices when the drag
	 * finishes.
	 */
	final class DragHandler implements ReorderController
	{
		private LuaRecyclerSegUI owner;
		private int dragState;
		private int dragTarget;
		private int[] startPosition;
		private int[] endPosition;

		DragHandler() {
			this.owner = LuaRecyclerSegUI.this;
			this.dragState = -1;
			this.dragTarget = -1;
			this.startPosition = null;
			this.endPosition = null;
		}

		@Override
		public final boolean onDragCheck(int position)
		{
			// Headers map to a row index of -1 and positions outside the model map to null;
			// neither can be dragged.
			int[] indices = this.owner.dataModel.toSectionIndices(position);
			return (indices != null) && (indices[1] != -1);
		}

		@Override
		public final int getDragState()
		{
			return this.dragState;
		}

		@Override
		public final void onDragStarted(int index, int oldPos, int newPos)
		{
			this.dragState = index;
			this.dragTarget = newPos;
		}

		@Override
		public final void onDragEnded(int what, int oldPos, int newPos)
		{
			// The value of what selects the phase: 0 records where the drag began, 1 moves the row
			// in the adapter as it passes, and 2 finishes the drag.
			switch (what) {
				case 0:
					this.startPosition = this.owner.dataModel.toSectionIndices(oldPos);
					return;
				case 1:
					this.owner.adapter.moveRow(oldPos, newPos);
					return;
				case 2:
					this.dragState = -1;
					this.endPosition = this.owner.dataModel.toSectionIndices(this.dragTarget);
					// When either end has no indices, nothing is updated or sent.
					if (this.startPosition != null && this.endPosition != null) {
						this.owner.dataModel.selectedSection = this.endPosition[0];
						this.owner.dataModel.selectedRow = this.endPosition[1];
						// Without a callback, only the selected section and row are updated.
						if (this.owner.callback == null) {
							return;
						}
						LuaTable fromTable = new LuaTable(2, 0);
						fromTable.setTable(LuaRecyclerSegUI.sectionIndexKey, ValueUtils.toLuaNumber(this.startPosition[0]));
						// rowIndex is left out when the start is a header, which has a row of -1;
						// the same holds for the end table.
						if (this.startPosition[1] != -1) {
							fromTable.setTable(LuaRecyclerSegUI.rowIndexKey, ValueUtils.toLuaNumber(this.startPosition[1]));
						}
						LuaTable toTable = new LuaTable(2, 0);
						toTable.setTable(LuaRecyclerSegUI.sectionIndexKey, ValueUtils.toLuaNumber(this.endPosition[0]));
						if (this.endPosition[1] != -1) {
							toTable.setTable(LuaRecyclerSegUI.rowIndexKey, ValueUtils.toLuaNumber(this.endPosition[1]));
						}
						// The handler receives what=1, the callback as obj, and the widget, from
						// table and to table under key0, key1 and key2.
						Message message = Message.obtain();
						message.what = 1;
						message.obj = (Function) this.owner.callback;
						Bundle bundle = new Bundle(3);
						bundle.putSerializable("key0", this.owner);
						bundle.putSerializable("key1", fromTable);
						bundle.putSerializable("key2", toTable);
						message.setData(bundle);
						KonyMain.getHandler().sendMessage(message);
						break;
					}
					return;
				default:
					break;
			}
		}
	}

	final class SegmentAdapter extends RecyclerBaseAdapter
	{
		private LuaRecyclerSegUI owner;

		public SegmentAdapter(SectionedList sectionedModel, LuaWidget widget)
		{
			super(sectionedModel, widget);
			this.owner = LuaRecyclerSegUI.this;
		}

		/**
		 * Clears per-row tables and sets rowIndex to -1 so a reused holder carries nothing from
		 * its previous row. Animations are cleaned only when the widget's hasAnimations() is true.
		 */
		private static void recycleHolder(RecyclerBaseAdapter.ItemHolder holder)
		{
			if ((holder != null) && (holder.widget != null) && (holder.widget.hasAnimations()))
				holder.widget.cleanAnimations(true);
			holder.extraTable = null;
			holder.dataTable = null;
			holder.accessibilityTable = null;
			holder.pendingTable = null;
			holder.rowIndex = -1;
		}

		@Override
		public final RecyclerBaseAdapter.ItemHolder createHolder(ViewGroup parent, int viewType)
		{
			return super.createHolder(parent, viewType);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			bindHolder((RecyclerBaseAdapter.ItemHolder) viewHolder, position);
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return super.createHolder(parent, viewType);
		}

		@Override
		public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder)
		{
			RecyclerBaseAdapter.ItemHolder holder = (RecyclerBaseAdapter.ItemHolder) viewHolder;
			super.onViewAttachedToWindow(holder);
			// The row animator is refreshed with no item on every attach, before the early returns
			// below.
			this.owner.updateRowAnimator(holder, null);

			// Animates on attach only while scrolling, with a helper present, a widget bound, and
			// hasAnimations() false.
			if (this.owner.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
				return;
			if (this.owner.animationHelper == null)
				return;
			if (holder.widget == null)
				return;
			if (holder.widget.hasAnimations() == true)
				return;
			KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Animating in onViewAttachedToWindow is:holder clonebox is :" + holder.itemView);

			this.owner.animationHelper.animateRow(this.owner.dataModel.selectionTable, this.owner.dataModel.callbackTable, holder, null);
		}

		@Override
		public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder)
		{
			RecyclerBaseAdapter.ItemHolder holder = (RecyclerBaseAdapter.ItemHolder) viewHolder;
			super.onViewDetachedFromWindow(holder);
			recycleHolder(holder);
			if (KonyMain.getActContext() == null)
				return;
			// The InputMethodManager is fetched once through the input method service name and
			// cached on the owner.
			if (this.owner.inputMethodManager == null)
				this.owner.inputMethodManager = ((InputMethodManager) KonyMain.getActContext().getSystemService("input_method"));
			// Hides the soft keyboard when the detaching row still holds focus, so typing does not
			// stay aimed at a view that is leaving the screen.
			if (this.owner.inputMethodManager.isActive())
			{
				Object focused = holder.itemView.findFocus();
				if (focused != null)
					this.owner.inputMethodManager.hideSoftInputFromWindow(com.solvavo.api.ui.LuaForm.getInstance().getWidget().getWindowToken(), 0);
			}
		}

		@Override
		public final void onViewRecycled(RecyclerView.ViewHolder viewHolder)
		{
			RecyclerBaseAdapter.ItemHolder holder = (RecyclerBaseAdapter.ItemHolder) viewHolder;
			super.onViewRecycled(holder);
			recycleHolder(holder);
		}

		/**
		 * Bind the row to Recycler View.
		 */
		@Override
		public final void bindHolder(RecyclerBaseAdapter.ItemHolder holder, int aPosition) {
			super.bindHolder(holder, aPosition);

			// FlexContainer rows are flagged as living in a recycler. Without autoHeight, they
			// measure against the recycler's current height.
			if (holder.itemView instanceof AnimatedLayout) {
				((AnimatedLayout) holder.itemView).setSegmentItem(true);

				if (!this.owner.dataModel.autoHeight) {
					((AnimatedLayout) holder.itemView).setParentHeight(owner.recyclerView.getMeasuredHeight());
				}
			}

			ListItem item = owner.dataModel.getItem(aPosition);

			// Only holders with no old position get tables here: item index 0 takes dataTable with
			// rowIndex 0, and any other index takes extraTable with rowIndex 2.
			if (holder.getOldPosition() == -1) {
				if (item.index == 0) {
					holder.accessibilityTable = item.dataTable;
					holder.rowIndex = 0;
				} else {
					holder.extraTable = item.extraTable;
					holder.rowIndex = 2;
				}
			}

			// While scrolling, the animator is refreshed. The row is prepared for animation only
			// when there is a helper and a widget and animationLock is null.
			if (owner.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
				owner.updateRowAnimator(holder, item);
				if (owner.animationHelper != null && holder.widget != null && owner.animationLock == null)
					ContextMenuHolder.prepareRow(owner.dataModel.selectionTable, holder);
			}
		}

		@Override
		protected final void bindWidgetData(RecyclerBaseAdapter.ItemHolder holder, Hashtable data, com.solvavo.api.ui.ContainerWidget widget) {
			this.owner.bindRowWidgets(holder, data, widget);
		}

		@Override
		protected final void onItemClick(int section, int row, boolean selected) {
			this.owner.dispatchRowEvent(section, row, selected);
		}

		@Override
		protected final View customView(ListItem item) {
			return this.owner.createRowView(item);
		}

		@Override
		protected final View createHeaderView() {
			// The top pull view doubles as the empty view and may be null; createLoadingView does
			// the same with the bottom pull view.
			View view = this.owner.recyclerView.getTopPullView();
			if (view != null) {
				return view;
			}
			return null;
		}

		@Override
		protected final View createFooterView() {
			View view = this.owner.recyclerView.getBottomPullView();
			if (view != null) {
				return view;
			}
			return null;
		}

		@Override
		protected final String getAccessibilityText(Object data, String path) {
			// Both Java null and LuaNil become a null table before the text lookup.
			LuaTable table = data == null || data == LuaNil.nil ? null : (LuaTable) data;
			return this.owner.getDataText(table, path);
		}
	}

	final class SegmentCallback implements ItemListener
	{
		private LuaRecyclerSegUI owner;

		SegmentCallback()
		{
			this.owner = LuaRecyclerSegUI.this;
		}

		@Override
		public final void onWidgetDataChanged(LuaWidget widget, SegDataChangeEvent event, LuaTable properties)
		{
			// With no event and a ImageSourceWidget, a relayout is posted only when the view's unusedFlag
			// is set.
			if ((event == null) && ((widget instanceof ImageSourceWidget)))
			{
				RecyclerSegView view = this.owner.recyclerView;
				if (view.unusedFlag)
					view.post(new WidgetRelayoutRunnable(view));
				return;
			}
			// The holder comes from the row view's tag. Its adapter position is mapped to section
			// and row, and a row of -1 selects the section header's data.
			RecyclerBaseAdapter.ItemHolder holder = (RecyclerBaseAdapter.ItemHolder) event.rowView.getTag();
			if (holder == null)
				return;
			int position = holder.getAdapterPosition();
			int[] indices = this.owner.dataModel.toSectionIndices(position);
			if (indices == null)
				return;
			ItemSection section = this.owner.sections.get(indices[0]);
			Vector items = section.items;
			// Guards against row indices outside the section's items before reading data.
			if ((indices[1] < -1) || (indices[1] >= items.size()))
				return;
			LuaTable rowData = (LuaTable) (indices[1] == -1 ? section.header : ((ItemWrapper) items.get(indices[1])).item).data;
			Object value = rowData.getTable(event.key);
			if ((value instanceof LuaTable))
			{
				// An empty-map table given to a ImageSourceWidget or StateImageWidget is wrapped under the widget's
				// default property name so it applies as that property.
				if ((((LuaTable) value).map.size() == 0) && (((widget instanceof ImageSourceWidget)) || ((widget instanceof StateImageWidget))))
				{
					LuaTable wrapped = new LuaTable();
					wrapped.setTable(widget.getWidgetDefaultProperty(), value);
					value = wrapped;
				}
				copyWidgetTable((LuaTable) value, properties);
				event.applyValue(widget, value);
				// The applied value is stored back into row data, and visibility is recomputed
				// from the row's full map.
				rowData.setTable(event.key, event.value);
				this.owner.applyVisibility(event.rowWidget, rowData.map);
				return;
			}

			// For input widgets that set their default property, the widget's current value is
			// written into row data, so the entered value is kept when the row is bound again.
			if (widget.isInputWidget())
			{
				String defaultProperty = widget.getWidgetDefaultProperty();
				if (properties.getTable(defaultProperty) != LuaNil.nil)
				{
					rowData.setTable(event.key, widget.getWidgetDefaultPropertyValue(defaultProperty));
				}
			}

			// Every property key is recorded as a visible attribute for the widget's type; a null
			// properties table skips this loop.
			if ((properties instanceof LuaTable))
			{
				for (Enumeration keys = properties.map.keys(); keys.hasMoreElements(); )
				{
					String key = ((String) keys.nextElement()).intern();
					this.owner.addVisibleAttr(widget.getSegUIWidgetType(), key);
				}
			}
		}

		@Override
		public final void onVisibleAttribute(LuaWidget.SegUIWidgetType widgetType, String attribute)
		{
			this.owner.addVisibleAttr(widgetType, attribute);
		}
	}

	final class RowInfoProvider implements WidgetDataSource
	{
		private LuaRecyclerSegUI owner;

		RowInfoProvider() {
			this.owner = LuaRecyclerSegUI.this;
		}

		@Override
		public final LuaTable buildTable(com.solvavo.api.ui.ContainerWidget rowWidget, boolean select)
		{
			LuaTable rowInfo = null;
			if (rowWidget.isRowTemplate())
				rowInfo = buildRowInfo(rowWidget.getWidget(), select);
			else if (rowWidget.isSectionTemplate())
				rowInfo = buildRowInfo(rowWidget.getWidget(), false);
			if (rowInfo == null)
				rowInfo = new LuaTable();
			else if (!rowWidget.isJsObjectCloneCreated())
				LuaValues.createJsObjectClone(rowWidget, this.owner);
			return rowInfo;
		}

		private LuaTable buildRowInfo(View view, boolean select)
		{
			Object tag = view.getTag();
			LuaTable rowInfo = null;
			int position;
			// An Integer tag is a raw adapter position. Otherwise the tag is an ItemHolder, and
			// only that path changes the shared selection when select is true.
			if (tag == null) {
				return null;
			} else if ((tag instanceof Integer)) {
				position = ((Integer) tag).intValue();
				int[] indices = this.owner.dataModel.toSectionIndices(position);

				if (indices == null) {
					return null;
				}
				rowInfo = new LuaTable();
				rowInfo.setTable("sectionIndex", new Double(indices[0]));
				// Header positions have a row of -1, so rowIndex is omitted and only sectionIndex
				// and widgetInfo are set.
				if (indices[1] != -1) {
					rowInfo.setTable("rowIndex", new Double(indices[1]));
				}
				rowInfo.setTable("widgetInfo", this.owner);
			} else {
				position = ((RecyclerBaseAdapter.ItemHolder) tag).getAdapterPosition();
				int[] indices = this.owner.dataModel.toSectionIndices(position);
				if (indices != null) {
					if (select) {
						this.owner.dataModel.selectedSection = indices[0];
						this.owner.dataModel.selectedRow = indices[1];
					}
					rowInfo = new LuaTable();
					rowInfo.setTable("sectionIndex", new Double(indices[0]));
					if (indices[1] != -1)
						rowInfo.setTable("rowIndex", new Double(indices[1]));
					rowInfo.setTable("widgetInfo", this.owner);
				}
			}
			return rowInfo;
		}
	}

    /*
     * Drives a sectioned, Lua-scriptable list on a RecyclerView, storing rows in ItemSection vectors and
     * using the SectionedList data model to translate between flat adapter positions and section/row
     * pairs. The absolute-index APIs convert a flat index through dataModel.toSectionPosition and then
     * call section-level helpers such as insertItems, updateItems and removeRow. animateRows resolves
     * Lua index tables to live view holders or child widgets and passes them to RowAnimator. The data
     * model's selectedSection, selectedRow and selectedItem are kept in step when rows or sections are
     * inserted or removed. When the segment holds no rows and no sections, section edits change the
     * stored data table directly. Focus clearing and adapter notifications happen only while widgetState
     * equals the restore constant.
     */
    /**
     * Key cleared to null by setAllData whenever existing sections are discarded.
     */
    private static String FIELD_PREV_SCROLL_POSITION = "prevScrollPosition";
    /**
     * Lua table keys: contextKey and rowsKey name the index list in animateRows arguments, and
     * sectionIndexKey and rowIndexKey name the fields of each section/row index table.
     */
    /**
     * When set, adapter position 0 is a header view that getFirstVisibleRow skips.
     */
    boolean hasHeaderView;
    /**
     * When set, the last adapter position is a footer view that getLastVisibleRow skips.
     */
    boolean hasFooterView;


    /**
     * Returns the bound view holder for a section/row pair, or null when the pair has no flat
     * index or the item has no view. A holder whose adapter position no longer equals the flat
     * index belongs to a recycled view now showing another item, so it is rejected rather than
     * returned.
     */
    private RecyclerBaseAdapter.ItemHolder findHolder(int section, int row) {
        RecyclerBaseAdapter.ItemHolder holder = null;
        int flatIndex = this.dataModel.getFlatIndex(section, row);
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
    private void collectHolders(LuaTable indexTables, Vector<Object> targets) {
        int size = indexTables.list.size();
        for (int i = 0; i < size; i++) {
            Object next = indexTables.list.get(i);
            if (next instanceof LuaTable) {
                LuaTable indexTable = (LuaTable) next;
                Object sectionValue = ValueUtils.valueOfType(indexTable.getTable(sectionIndexKey), 1);
                // valueOfType returns null when the value does not match, so a missing or
                // non-numeric index becomes -1.
                int section = sectionValue != null ? ((Double) sectionValue).intValue() : -1;
                Object rowValue = ValueUtils.valueOfType(indexTable.getTable(rowIndexKey), 1);
                int row = rowValue != null ? ((Double) rowValue).intValue() : -1;
                if (section != -1) {
                    RecyclerBaseAdapter.ItemHolder holder = findHolder(section, row);
                    if (holder != null && !targets.contains(holder)) {
                        if (holder.widget instanceof ScrollableWidget && holder.itemView != null) {
                            targets.add(holder);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gathers individual widgets for rows addressed by both a section and a row index. For each id
     * in widgetIds, an id equal to the row widget's own id, ignoring case, adds the row widget
     * itself; any other id is looked up as a child and kept only when the row has a view and the
     * child or its parent is flex. Unlike collectHolders, this method does not skip duplicates.
     */
    private void collectWidgets(LuaTable indexTables, LuaTable widgetIds, Vector<Object> targets) {
        int size = indexTables.list.size();
        for (int i = 0; i < size; i++) {
            Object next = indexTables.list.get(i);
            if (next instanceof LuaTable) {
                LuaTable indexTable = (LuaTable) next;
                Object sectionValue = ValueUtils.valueOfType(indexTable.getTable(sectionIndexKey), 1);
                int section = sectionValue != null ? ((Double) sectionValue).intValue() : -1;
                Object rowValue = ValueUtils.valueOfType(indexTable.getTable(rowIndexKey), 1);
                int row = rowValue != null ? ((Double) rowValue).intValue() : -1;
                if (section != -1 && row != -1) {
                    RecyclerBaseAdapter.ItemHolder holder = findHolder(section, row);
                    if (holder != null) {
                        int size2 = widgetIds.list.size();
                        for (int j = 0; j < size2; j++) {
                            Object widgetId = ValueUtils.valueOfType(widgetIds.list.get(j), 2);
                            if (widgetId != null) {
                                String rowWidgetId = holder.widget.getTable("id").toString();
                                String id = (String) widgetId;
                                if (rowWidgetId.equalsIgnoreCase(id)) {
                                    targets.add(holder.widget);
                                } else {
                                    LuaWidget childWidget = holder.widget.getChildWidget(id);
                                    if (childWidget != null && holder.itemView != null && (childWidget.isParentTypeFlex() || (childWidget instanceof ScrollableWidget))) {
                                        targets.add(childWidget);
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
     * args[1] must be the argument table. Its rows entry names the targets, with sections used
     * as a fallback. An empty target list returns without doing anything; otherwise targets are
     * reduced to holders or widgets and animated with the whole argument table.
     */
    @Override
    public final void animateRows(Object[] args) {
        if (args[1] == null || !(args[1] instanceof LuaTable)) {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }
        LuaTable config = (LuaTable) args[1];
        Object targetsValue = config.getTable(rowsKey);
        // Reached with rows absent; sections is then read instead, and the call fails if that is
        // also absent or not a table.
        if (targetsValue == LuaNil.nil && ((targetsValue = config.getTable(contextKey)) == LuaNil.nil || !(targetsValue instanceof LuaTable))) {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        } else if (!(targetsValue instanceof LuaTable)) {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        } else {
            LuaTable targetTables = (LuaTable) targetsValue;
            if (targetTables.list.size() > 0) {
                Vector<Object> targets = new Vector<>();
                Object widgetsValue = config.getTable(widgetsKey);
                if (widgetsValue != LuaNil.nil) {
                    if (!(widgetsValue instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                    }
                    LuaTable widgetIds = (LuaTable) widgetsValue;
                    // A non-empty widgetIds list animates only the named widgets; an empty list
                    // falls back to animating whole rows.
                    if (widgetIds.list.size() > 0) {
                        collectWidgets(targetTables, widgetIds, targets);
                    } else {
                        collectHolders(targetTables, targets);
                    }
                } else {
                    Object widgetIdValue = config.getTable(widgetIdKey);
                    if (widgetIdValue != LuaNil.nil) {
                        Object widgetId = ValueUtils.valueOfType(widgetIdValue, 2);
                        if (widgetId == null) {
                            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                        }
                        // A single widgetId string is wrapped in a one-element table so it follows
                        // the same path as a widgetIds list.
                        LuaTable widgetIds = new LuaTable();
                        widgetIds.add((String) widgetId);
                        collectWidgets(targetTables, widgetIds, targets);
                    } else {
                        collectHolders(targetTables, targets);
                    }
                }
                // The row animator is refreshed and animation started only when at least one
                // target resolved to a live holder or widget.
                if (targets.size() > 0) {
                    updateRowAnimator(null, null);
                    if (this.animationHelper != null) {
                        ContextMenuHolder.animate(targets, config);
                    }
                }
            }
        }
    }

    @Override
    public final void addDataAt(LuaTable rows, int scriptIndex) {
        // Inserts rows at an absolute flat index. Any entry in the table's array part is treated
        // as section data and rejected.
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter addAt()");
        if (rows.list.size() > 0) {
            throw new LuaError("While calling addDataAt() on segmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "', the data parameter should contain only rows & no section information", 9999);
        }
        if (this.dataTable == null || this.dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        }
        // A negative converted index is reported and the call ends without inserting.
        int index = ValueUtils.toIndex(scriptIndex, 0);
        if (index < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to add data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        collectTemplateIds();
        // With no rows and no sections an absolute index cannot be mapped, so the branch below the
        // if only reports it and returns.
        if (this.dataMode != 0 || this.sections.size() != 0) {
            // Rows exist but no section holds them, so a single section is created with headers
            // disabled, letting flat indices map straight onto its rows.
            if (this.sections.size() == 0) {
                ItemSection flatSection = new ItemSection();
                flatSection.items = new Vector<>();
                this.sections.add(flatSection);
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
            // insertItems takes script indices
            insertItems(rows, ValueUtils.toIndex(row, 1), ValueUtils.toIndex(section, 1), null);
            return;
        }
        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using addDataAt(data, rowIndex, sectionIndex)");
    }

    /**
     * Replaces row data at an absolute flat index. Unlike addDataAt there is no append fallback:
     * an index that cannot be mapped is reported and ignored.
     */
    @Override
    public final void setDataAt(LuaTable newRow, int scriptIndex) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter setDataAt()");
        if (this.dataMode != 0 || this.sections.size() != 0) {
            int index = ValueUtils.toIndex(scriptIndex, 0);
            if (index < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            collectTemplateIds();
            int[] sectionPosition = this.dataModel.toSectionPosition(index);
            if (sectionPosition != null) {
                updateItems(newRow, ValueUtils.toIndex(sectionPosition[1], 1), ValueUtils.toIndex(sectionPosition[0], 1), null);
                return;
            }
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using setDataAt(data, rowIndex, sectionIndex)");
    }

    /**
     * Removes the row at an absolute flat index by converting it to a section/row pair and calling
     * removeRowAt; a shown list's adapter is told of the removed row. Empty segments and indices
     * that cannot be mapped only produce a message.
     */
    @Override
    public final void removeAt(int scriptIndex) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter removeAt()");
        if (this.dataMode != 0 || this.sections.size() != 0) {
            int index = ValueUtils.toIndex(scriptIndex, 0);
            if (index < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            int[] sectionPosition = this.dataModel.toSectionPosition(index);
            if (sectionPosition != null) {
                int position = removeRowAt(sectionPosition[1], sectionPosition[0], null, true);
                if (widgetState == KONY_WIDGET_RESTORE && position >= 0) {
                    this.adapter.notifyRowsRemoved(position, 1);
                }
            } else {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            }
        } else {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using removeAt(rowIndex, sectionIndex)");
        }
    }

    /**
     * Stores Lua data on a row item and, when its view is bound, on the view's holder too. Only
     * FlexWidget templates with non-null data are handled. After storing, the row animator is
     * refreshed for the holder, or with nulls when no view is bound.
     */
    private void setRowData(ListItem listItem, LuaTable animation) {
        if (!(listItem.widgetTemplate instanceof ScrollableWidget) || animation == null) {
            return;
        }
        RecyclerBaseAdapter.ItemHolder holder = listItem.itemView != null ? (RecyclerBaseAdapter.ItemHolder) listItem.itemView.getTag() : null;
        // The bind mode (0 add, 1 remove, 2 update) decides which of the item's tables receives the data
        if (this.bindMode == 0) {
            listItem.index = 0;
            listItem.dataTable = animation;
            if (holder != null) {
                holder.dataTable = listItem.dataTable;
            }
        } else if (this.bindMode == 1) {
            listItem.index = 1;
            listItem.headerTable = animation;
            if (holder != null) {
                holder.pendingTable = listItem.headerTable;
                // In header mode the holder's section/row index table is built once from its
                // current adapter position and then reused.
                if (holder.indexTable == null) {
                    LuaTable indexTable = new LuaTable();
                    int adapterPosition = holder.getAdapterPosition();
                    int[] indices = this.dataModel.toSectionIndices(adapterPosition);
                    if (indices != null && indices.length > 0) {
                        indexTable.setTable(sectionIndexKey, new Double(indices[0]));
                        indexTable.setTable(rowIndexKey, new Double(indices[1]));
                        holder.indexTable = indexTable;
                    }
                }
            }
        } else if (this.bindMode == 2) {
            listItem.index = 2;
            listItem.extraTable = animation;
            if (holder != null) {
                holder.extraTable = listItem.extraTable;
            }
        }
        if (animation != null && listItem != null) {
            if (holder == null) {
                updateRowAnimator(null, null);
            } else {
                updateRowAnimator(holder, listItem);
            }
        }
    }

    /**
     * Acts only while widgetState equals the restore constant. Any focused descendant of the list loses
     * focus while descendant focusability is switched to FOCUS_BLOCK_DESCENDANTS, then it is set to
     * FOCUS_AFTER_DESCENDANTS once the activity's hideKeyboard() has run.
     */
    private void clearFocusIfRestoring() {
        if (widgetState == KONY_WIDGET_RESTORE) {
            View findFocus = this.recyclerView.findFocus();
            if (findFocus != null) {
                this.recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                findFocus.clearFocus();
                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().hideKeyboard();
                }
                this.recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
    }

    /**
     * Clears every section, handing animationConfig (null or a LuaTable) to applyToSection for
     * each one. A non-table argument throws before anything changes.
     */
    private void setAllData(Object animationConfig) {
        LuaTable animation;
        if (animationConfig != null) {
            if (animationConfig instanceof LuaTable) {
                animation = (LuaTable) animationConfig;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        } else {
            animation = null;
        }
        clearFocusIfRestoring();
        this.rowKeys.clear();
        int updateItemCount;
        // With no sections there are no adapter rows to report, so only the stored data table is
        // cleared and the removal count stays 0.
        if (this.sections == null || this.sections.isEmpty()) {
            super.setTable(dataKey, LuaNil.nil);
            updateItemCount = 0;
        } else {
            // The item count is read before sections are cleared, so it still covers the rows
            // about to be removed.
            updateItemCount = this.dataModel.updateItemCount();
            int sectionCount = this.sections.size();
            for (int i = 0; i < sectionCount; i++) {
                applyToSection(this.sections.get(i), animation);
            }
            this.sections.clear();
            // Selection is reset because none of the previously selected sections or rows remain.
            this.dataModel.selectedItem = null;
            this.dataModel.selectedSection = -1;
            this.dataModel.selectedRow = -1;
            super.setTable(selectedRowIndicesKey, LuaNil.nil);
            super.setTable(FIELD_PREV_SCROLL_POSITION, null);
        }
        this.dataModel.headersEnabled = false;
        int leadingCount = this.headerRows != null ? this.headerRows.size() : 0;
        int fixedCount = (this.footerRows != null ? this.footerRows.size() : 0) + leadingCount;
        // Only the data rows between the leading and trailing items are removed
        if (widgetState == KONY_WIDGET_RESTORE && updateItemCount - fixedCount > 0) {
            // For example, with 2 leading items, 1 trailing item and a count of 13, rows 2 through
            // 11 are reported removed: notifyRowsRemoved(2, 10).
            this.adapter.notifyRowsRemoved(leadingCount, updateItemCount - fixedCount);
        }
    }

    /**
     * Removes the given row from the given section and returns its former flat index, or -1 when
     * the row does not exist. The flat index is computed before removal, while it still refers to
     * this row. When adjustSelection is true, the selection is adjusted for the removal.
     */
    private int removeRowAt(int row, int section, LuaTable animation, boolean adjustSelection) {
        int removedIndex;
        Vector<ItemWrapper> rows = this.sections.get(section).items;
        if (row >= rows.size()) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + row + " in  section " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return -1;
        }
        ListItem listItem = rows.get(row).item;
        // A per-row template that differs from the shared fallbackTemplate belongs to this row alone,
        // so it is detached and dropped from childWidgets.
        if (!(listItem.widgetTemplate == null || listItem.widgetTemplate == this.fallbackTemplate)) {
            LuaValues.removeTemplateWidget(this, listItem.widgetTemplate);
            if (this.childWidgets != null) {
                this.childWidgets.remove(listItem.widgetTemplate);
            }
        }
        setRowData(rows.get(row).item, animation);
        int flatIndex = this.dataModel.getFlatIndex(section, row);
        if (widgetState == KONY_WIDGET_RESTORE) {
            int findFirstVisibleItemPosition = ((LinearLayoutManager) this.mLayoutManager).findFirstVisibleItemPosition();
            int findLastVisibleItemPosition = ((LinearLayoutManager) this.mLayoutManager).findLastVisibleItemPosition();
            // Focus is cleared only for rows currently on screen, since only those have views that
            // may hold focus.
            if (flatIndex >= findFirstVisibleItemPosition && flatIndex <= findLastVisibleItemPosition) {
                ViewGroup view;
                if (listItem.itemView instanceof AnimatedLayout) {
                    view = (AnimatedLayout) listItem.itemView;
                } else {
                    view = (ViewGroup) listItem.itemView;
                }
                View findFocus = view.findFocus();
                if (findFocus instanceof com.solvavo.api.ui.TypedView
                        && ((com.solvavo.api.ui.TypedView) findFocus).getViewTypeName().intern() == "KonyTextView2.KonyEditText") {
                    // The focus-change listener is detached while focus is cleared and then
                    // restored, so clearing focus on a removed row does not trigger it.
                    View.OnFocusChangeListener onFocusChangeListener = findFocus.getOnFocusChangeListener();
                    view.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    findFocus.setOnFocusChangeListener(null);
                    findFocus.clearFocus();
                    findFocus.setOnFocusChangeListener(onFocusChangeListener);
                    view.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                } else if (findFocus != null) {
                    view.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    findFocus.clearFocus();
                    view.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
        }
        Object removed = rows.remove(row);
        if (removed != null) {
            if (this.dataModel.selectedItem == removed) {
                this.dataModel.selectedItem = null;
            }
            removedIndex = flatIndex;
        } else {
            removedIndex = -1;
        }
        // Selection after the removed row shifts up: with selectedRow 5, removing row 2 makes it
        // 4, while removing row 5 clears both the selected row and the selected section.
        if (adjustSelection && removedIndex != -1 && this.dataModel.selectedSection == section) {
            if (this.dataModel.selectedRow == row) {
                this.dataModel.selectedRow = -1;
                this.dataModel.selectedSection = -1;
            } else if (this.dataModel.selectedRow > row) {
                this.dataModel.selectedRow--;
            }
        }
        return removedIndex;
    }

    /**
     * Inserts the sections in newSections.list before the section at index; a negative index only
     * produces a message. When adjustSelection is true, a selected section at or after index is
     * shifted by the number of sections inserted.
     */
    private void addSectionAt(LuaTable newSections, int index, Object animationConfig, boolean adjustSelection) {
        LuaTable storedData = null;
        if (index < 0) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + index + " to add section at");
            return;
        }
        if (this.dataTable == null || this.dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        } else if (this.dataMode == 0 && this.sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            Object tableInternal = super.getTable(dataKey);
            if (tableInternal != LuaNil.nil) {
                storedData = (LuaTable) tableInternal;
            } else {
                storedData = new LuaTable();
            }
            Vector storedEntries = storedData.list;
            Vector newEntries = newSections.list;
            if (newEntries.size() != 0) {
                // A stored list that is not empty can be extended only when both it and the new
                // list pass hasDataFrom(..., 0); otherwise the mix is rejected.
                if (storedEntries.size() != 0 && (!hasDataFrom(storedEntries, 0) || !hasDataFrom(newEntries, 0))) {
                    throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections", 9999);
                } else if (storedEntries.size() <= index) {
                    storedEntries.addAll(newEntries);
                } else {
                    storedEntries.addAll(index, newEntries);
                }
                super.setTable(dataKey, storedData);
            }
        } else if (this.dataModel.headersEnabled || this.sections.size() <= 0) {
            LuaTable animation = null;
            if (animationConfig != null) {
                if (animationConfig instanceof LuaTable) {
                    animation = (LuaTable) animationConfig;
                } else {
                    throw new LuaError("Invalid type of arguments to Segment addSectionAt() method", 11001);
                }
            }
            collectTemplateIds();
            this.dataModel.headersEnabled = true;
            // childWidgets sizes before and after populateSections bound the widgets it appended;
            // for example, growth from 4 to 6 attaches entries 4 and 5 only.
            int childCountBefore = this.childWidgets != null ? this.childWidgets.size() : 0;
            populateSections(newSections.list, index, animation);
            int childCountAfter = this.childWidgets != null ? this.childWidgets.size() : 0;
            if (childCountBefore != childCountAfter && this.childWidgets != null && !this.childWidgets.isEmpty()) {
                LuaValues.addTemplateWidgets(this, new ArrayList<LuaWidget>(this.childWidgets.subList(childCountBefore, this.childWidgets.size())));
            }
            if (adjustSelection && this.dataModel.selectedSection >= index) {
                // For example, with section 3 selected, inserting 2 sections at index 1 moves the
                // selection to section 5.
                this.dataModel.selectedSection = this.dataModel.selectedSection + newSections.list.size();
            }
        } else {
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections", 9999);
        }
    }

    /**
     * Removes the section at index. When adjustSelection is true, the selection is adjusted before
     * anything else, including in the empty-segment path. An index out of range is ignored
     * without a message.
     */
    private void removeSectionAt(int index, Object animationConfig, boolean adjustSelection) {
        if (adjustSelection) {
            if (this.dataModel.selectedSection == index) {
                this.dataModel.selectedSection = -1;
                this.dataModel.selectedRow = -1;
            } else if (this.dataModel.selectedSection > index) {
                this.dataModel.selectedSection--;
            }
        }
        if (this.dataMode != 0 || this.sections.size() != 0) {
            LuaTable animation = null;
            if (index >= 0) {
                if (index < this.sections.size()) {
                    if (animationConfig != null) {
                        if (animationConfig instanceof LuaTable) {
                            animation = (LuaTable) animationConfig;
                        } else {
                            throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                        }
                    }
                    clearFocusIfRestoring();
                    // A row of -1 gives the flat position of the section itself, taken before
                    // removal; that position and the section's rows are the range reported as
                    // removed.
                    int flatIndex = this.dataModel.getFlatIndex(index, -1);
                    ItemSection section = this.sections.get(index);
                    applyToSection(section, animation);
                    com.solvavo.api.ui.ContainerWidget headerTemplate = section.header.widgetTemplate;
                    ArrayList<LuaWidget> detached = null;
                    // The shared header template is never detached; only a header template owned
                    // by this section is.
                    if (headerTemplate == null || headerTemplate == this.currentHeaderTemplate) {
                        headerTemplate = null;
                    }
                    if (headerTemplate != null) {
                        detached = new ArrayList<>();
                        detached.add(headerTemplate);
                        if (this.childWidgets != null) {
                            this.childWidgets.remove(headerTemplate);
                        }
                    }
                    if (detached != null) {
                        LuaValues.removeTemplateWidgets(this, detached);
                    }
                    // In defaultMode 1 a selected item inside the removed section would be left
                    // dangling, so it is cleared.
                    if (this.dataModel.defaultMode == 1 && SectionedList.indexOfInSection(section.items, this.dataModel.selectedItem) != -1) {
                        this.dataModel.selectedItem = null;
                    }
                    this.sections.remove(index);
                    if (widgetState == KONY_WIDGET_RESTORE) {
                        // The count is the section's rows plus one for the section's own position.
                        this.adapter.notifyRowsRemoved(flatIndex, section.items.size() + 1);
                    }
                    return;
                }
            }
        } else {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            // With an empty segment the section entry is removed from the stored data table, only
            // when it passes hasDataFrom and index is within its size.
            Object tableInternal = super.getTable(dataKey);
            if (tableInternal != LuaNil.nil) {
                LuaTable storedData = (LuaTable) tableInternal;
                Vector storedEntries = storedData.list;
                if (hasDataFrom(storedEntries, 0) && storedData.size() > index) {
                    storedEntries.remove(index);
                    super.setTable(dataKey, storedData);
                }
            }
        }
    }

    /**
     * Returns the section index, plus the row index unless it is -1, for the first visible adapter
     * position. Returns null when widgetState equals the backup constant, when no layout manager is set,
     * or when nothing is visible.
     */
    @Override
    public final LuaTable getFirstVisibleRow() {
        int[] indices;
        if (widgetState == KONY_WIDGET_BACKUP) {
            return null;
        }
        LuaTable position = null;
        if (this.mLayoutManager != null) {
            int findFirstVisibleItemPosition = ((LinearLayoutManager) this.mLayoutManager).findFirstVisibleItemPosition();
            // Position 0 holds the header view when hasHeaderView is set, so the next position is
            // reported instead.
            if (this.hasHeaderView && findFirstVisibleItemPosition == 0) {
                findFirstVisibleItemPosition++;
            }
            if (findFirstVisibleItemPosition != -1) {
                indices = this.dataModel.toSectionIndices(findFirstVisibleItemPosition);
            } else {
                indices = null;
            }
            if (indices != null) {
                position = new LuaTable(2, 0);
                position.setTable(sectionIndexKey, ValueUtils.toLuaNumber(indices[0]));
                if (indices[1] != -1) {
                    position.setTable(rowIndexKey, ValueUtils.toLuaNumber(indices[1]));
                }
            }
        }
        return position;
    }

    /**
     * Mirrors getFirstVisibleRow for the last visible position, stepping back one when that
     * position is the footer view.
     */
    @Override
    public final LuaTable getLastVisibleRow() {
        int[] indices;
        if (widgetState == KONY_WIDGET_BACKUP) {
            return null;
        }
        LuaTable position = null;
        if (this.mLayoutManager != null) {
            int findLastVisibleItemPosition = ((LinearLayoutManager) this.mLayoutManager).findLastVisibleItemPosition();
            if (this.hasFooterView && findLastVisibleItemPosition == ((LinearLayoutManager) this.mLayoutManager).getItemCount() - 1) {
                findLastVisibleItemPosition--;
            }
            if (findLastVisibleItemPosition != -1) {
                indices = this.dataModel.toSectionIndices(findLastVisibleItemPosition);
            } else {
                indices = null;
            }
            if (indices != null) {
                position = new LuaTable(2, 0);
                position.setTable(sectionIndexKey, ValueUtils.toLuaNumber(indices[0]));
                if (indices[1] != -1) {
                    position.setTable(rowIndexKey, ValueUtils.toLuaNumber(indices[1]));
                }
            }
        }
        return position;
    }
}
