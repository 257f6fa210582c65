package app.layout;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.api.ui.ScreenFractionContainer;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.ImageSourceWidget;
import com.solvavo.api.ui.UiThreadTask;
import com.solvavo.api.ui.WidgetDataSource;
import com.solvavo.api.ui.CopyMode;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import runtime.ValueUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class CollectionWidget extends LuaWidget implements
        CollectionView.ActionListener, DataSource {

    /**
     * Property keys of the widget table. setTable interns every incoming key and then compares it
     * with == against these constants, which works because Java string literals are interned, so a
     * key spelled differently from the constant is never matched and falls through to the base
     * table.
     */
    private static String KEY_WIDGET_DATA_MAP = "widgetDataMap";
    private static String KEY_SECTION_INDEX = "sectionIndex";
    private static String KEY_ITEM_INDEX = "itemIndex";
    private static String KEY_PULL_TO_REFRESH_VIEW = "pullToRefreshView";
    private static String KEY_RELEASE_TO_PULL_REFRESH_VIEW = "releaseToPullRefreshView";
    private static String KEY_PUSH_TO_REFRESH_VIEW = "pushToRefreshView";
    private static String KEY_RELEASE_TO_PUSH_REFRESH_VIEW = "releaseToPushRefreshView";
    private static String KEY_REACHING_BEGINNING_OFFSET = "reachingBeginningOffset";
    private static String KEY_REACHING_END_OFFSET = "reachingEndOffset";
    private static String KEY_ON_ITEM_DISPLAY = "onItemDisplay";
    private static String KEY_ON_SCROLL_START = "onScrollStart";
    private static String KEY_ON_SCROLLING = "onScrolling";
    private static String KEY_ON_SCROLL_TOUCH_RELEASED = "onScrollTouchReleased";
    private static String KEY_ON_SCROLL_END = "onScrollEnd";
    private static String KEY_ENABLE_REORDERING = "enableReordering";
    private static String KEY_LAYOUT = "layout";
    private static String KEY_CONTENT_SIZE = "contentSize";
    private static String KEY_SCROLL_DIRECTION = "scrollDirection";
    private static String KEY_SKIN = "skin";
    private static String KEY_ITEM_SKIN = "itemSkin";
    private static String KEY_ITEM_SELECTED_SKIN = "itemSelectedSkin";
    private static String KEY_SECTION_HEADER_SKIN = "sectionHeaderSkin";
    private static String KEY_SECTION_FOOTER_SKIN = "sectionFooterSkin";
    private static String KEY_ITEM_TEMPLATE = "itemTemplate";
    private static String KEY_SECTION_HEADER_TEMPLATE = "sectionHeaderTemplate";
    private static String KEY_SECTION_FOOTER_TEMPLATE = "sectionFooterTemplate";
    public static String KEY_ON_ITEM_SELECT = "onItemSelect";
    private static String KEY_RETAIN_SELECTION = "retainSelection";
    private static String KEY_DATA = "data";
    private static String KEY_MIN_LINE_SPACE = "minLineSpace";
    private static String KEY_MIN_ITEM_SPACE = "minItemSpace";
    private static String KEY_ON_SWIPE = "onSwipe";
    private static String KEY_SELECTION_BEHAVIOR = "selectionBehavior";
    private static String KEY_CONTENT_OFFSET = "contentOffset";
    private static String KEY_CONTENT_OFFSET_MEASURED = "contentOffsetMeasured";
    private static String KEY_SELECTED_ITEM_INDEX = "selectedItemIndex";
    private static String KEY_SELECTED_ITEM_INDICES = "selectedItemIndices";

    /**
     * Keys inside the scrollingEvents table plus the table key itself; updateReachingEnabled and
     * updatePullEnabled only test whether each callback entry is present, never call it here.
     */
    public static String KEY_SCROLLING_EVENTS = "scrollingEvents";
    public static String KEY_ON_REACHING_BEGINNING = "onReachingBeginning";
    public static String KEY_ON_REACHING_END = "onReachingEnd";
    public static String KEY_ON_PULL = "onPull";
    public static String KEY_ON_PUSH = "onPush";
    protected static int NONE = 1002;
    protected static int VIEW_TYPE_PRIMARY = 1000;
    protected static int VIEW_TYPE_SECONDARY = 1001;

    /**
     * Created together with itemTouchHelper when reordering is turned on and dropped together when
     * it is turned off or in cleanup, so both are either set or null.
     */
    private DragStateController dragStateController;
    private CollectionView collectionView;
    /**
     * Built only in getWidget. Every data method checks widgetState before calling it, because before the
     * view exists this field is still null.
     */
    ItemAdapter adapter = null;

    /**
     * Replaced by updateLayoutManager: a SegmentLayoutManager for layout 3, a StickyLayoutManager
     * otherwise. Methods that cast it to SegmentLayoutManager check sectionIndex.layout == 3
     * first.
     */
    private OrientedLayoutManager layoutManager = null;
    /**
     * Built only in the non-3 branch of updateLayoutManager; minLineSpace and minItemSpace are
     * silently skipped while it is null.
     */
    private LayoutCallback layoutCallback = null;

    private ItemTouchHelper itemTouchHelper = null;

    /**
     * Templates given per row, per header or per footer that differ from the shared ones. They are
     * passed to LuaValues.addTemplateWidgets when rows are added and removed again with their rows
     * or sections.
     */
    private ArrayList<LuaWidget> templateWidgets;

    private Object pendingSelection = null;

    /**
     * Pull and push refresh views. Each pair (top header/footer, bottom header/footer) is passed
     * to collectionView only once both members are set.
     */
    private ScrollableWidget topHeaderWidget;
    private ScrollableWidget topFooterWidget;
    private ScrollableWidget bottomHeaderWidget;
    private ScrollableWidget bottomFooterWidget;
    /**
     * Cache for getFlexParams: one template object per adapter view type, reused every time a
     * position of that type is measured.
     */
    private Hashtable<Integer, Object> itemViewTypeTemplates;

    private boolean initialized = false;

    /**
     * Tells applyItemState which slot a state table goes into: 0 while adding rows (styleTable), 1
     * while removing (propsTable), 2 while replacing (eventTable). Every public data method sets
     * it before touching the model.
     */
    private int dataOperation = 0;

    protected int lastLayoutState;

    /**
     * Recomputed from the scrollingEvents table; they decide whether the reaching listener and the
     * pull/push animator are attached.
     */
    boolean pullEnabled = false;
    boolean pushEnabled = false;
    boolean reachingBeginningEnabled = false;
    boolean reachingEndEnabled = false;

    private Object cachedSegment = null;
    private Object pendingKey = null;
    /**
     * Ids of every widget in the known templates, kept in insertion order with no duplicates.
     * bindWidgetData, updateWidgetData and applyWidgetProperties iterate over it, so after it is
     * cleared it must be refilled through collectWidgetIds or registerWidgetIds before rows are
     * bound.
     */
    private LinkedHashSet<String> widgetIds = new LinkedHashSet<>();
    /**
     * The data model. Sectioned data holds one Section per entry; flat data is kept in a single
     * headerless section at index 0.
     */
    private Vector<Section> sections = new Vector<>(1);
    /**
     * Distinct keys seen by registerKey (templates, or the string "title" for text headers); an
     * item's rowIndex is the position of its key in this list.
     */
    private ArrayList<Object> registeredKeys = new ArrayList<>();
    /**
     * Shared with ItemAdapter: it maps between (section, item) and flat positions and holds the
     * selection state, skins, layout number and format flags.
     */
    SectionIndex sectionIndex;
    /**
     * Shared templates for section headers, items and section footers; rows without their own
     * template point at these exact objects, which the template-swap code in setTable relies on
     * when it compares by identity.
     */
    private ContainerWidget sectionHeaderTemplate = null;
    private ContainerWidget sectionFooterTemplate = null;
    private ContainerWidget itemTemplate = null;

    /**
     * For each widget type, the property names any row's data has ever set. bindWidgetData resets
     * exactly these properties from the template before applying a row's data, so a recycled view
     * does not keep values left by the row it showed before.
     */
    private Map<LuaWidget.SegUIWidgetType, HashSet<String>> widgetPropertyMap = null;

    /**
     * Created lazily by updateAnimation and installed on the view; null until then, and again
     * after cleanup.
     */
    private ItemAnimator itemAnimator = null;
    private Object placeholder = null;
    private AnimatedLayout topHeader = null;
    private AnimatedLayout topFooter = null;
    private AnimatedLayout bottomHeader = null;
    private AnimatedLayout bottomFooter = null;

    /**
     * Posted by ItemAdapter.onItemAction inside a Message; it records the selection and calls the
     * script's onItemSelect.
     */
    Function itemSelectFunction = new SelectItemFunction();
    /**
     * Attached to the layout manager only when onReachingBeginning or onReachingEnd is present in
     * scrollingEvents.
     */
    private ReachingListener reachingListener = new ReachingListenerImpl(this);
    private PullPushAnimator pullCallback = new ScrollListenerImpl(this);
    private TouchInterceptor touchInterceptor = null;
    /**
     * Passed to every bound row and child widget through setWidgetInSegUIEventListener in
     * bindWidgetData.
     */
    private WidgetDataSource widgetDataSource;
    private ItemListener itemListener;
    /**
     * Maps a child widget id to the key under which its data is found in each row table. Every
     * data-loading method throws LuaError 9999 while it is null or empty.
     */
    private LuaTable widgetDataMap;

    /**
     * Builds the widget from one existing property table. Templates and widgetDataMap are read
     * before initSections because initSections may immediately parse stored data through
     * populateData, which needs both.
     */
    public CollectionWidget(final LuaTable widgetTable, final long aJE) {
        super(widgetTable, CopyMode.allEntries());
        this.jsObject = aJE;
        this.widgetDataSource = createWidgetDataSource();
        this.itemListener = createItemListener();

        // Read first: populateData ends in setSectionData, which throws when widgetDataMap is absent or empty.
        Object valueTable = super.getTable(KEY_WIDGET_DATA_MAP);
        if (valueTable != LuaNil.nil) {
            this.widgetDataMap = (LuaTable) valueTable;
        }
        valueTable = super.getTable(KEY_ITEM_TEMPLATE);

        if (valueTable != LuaNil.nil) {
            // A string names a template that MvcUtils resolves; any other value is cast straight
            // to ContainerWidget, so a value of another type throws ClassCastException.
            if (valueTable instanceof String) {
                valueTable = MvcUtils.resolveTemplate(valueTable);
            }
            setItemTemplate((ContainerWidget) valueTable, null);
        }
        valueTable = super.getTable(KEY_SECTION_HEADER_TEMPLATE);
        if (valueTable != LuaNil.nil) {
            if (valueTable instanceof String) {
                valueTable = MvcUtils.resolveTemplate(valueTable);
            }
            setSectionHeaderTemplate((ContainerWidget) valueTable, null);
        }
        valueTable = super.getTable(KEY_SECTION_FOOTER_TEMPLATE);
        if (valueTable != LuaNil.nil) {
            if (valueTable instanceof String) {
                valueTable = MvcUtils.resolveTemplate(valueTable);
            }
            setSectionFooterTemplate((ContainerWidget) valueTable, null);
        }
        // Creates sectionIndex; the retainSelection and selectionBehavior reads below write into
        // it and therefore must come after this call.
        initSections();

        valueTable = super.getTable(KEY_RETAIN_SELECTION);
        if (valueTable != LuaNil.nil) {
            // retainSelection is kept in sectionIndex.hasFooters and returned from there by
            // getTable.
            sectionIndex.hasFooters = (Boolean) valueTable;
        }

        valueTable = super.getTable(KEY_SELECTION_BEHAVIOR);
        if (valueTable != LuaNil.nil) {
            // selectionBehavior arrives as a Double and is stored as an int in
            // sectionIndex.baseOffset. Elsewhere 2 keeps a selected flag on every chosen row,
            // while 0 and 1 track a single selectedIndex/focusedIndex pair, 1 also tracking
            // selectedItem.
            sectionIndex.baseOffset = ((Double) valueTable).intValue();
        }

        // Any container height value, even one that is not numeric, marks the widget for
        // height-change registration.
        if (super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT) != LuaNil.nil) {
            this.bRegisterForHeightChange = true;
        }
    }

    /**
     * Builds the widget from separate property, event and override tables; the base table is
     * pre-sized to the sum of their map sizes. properties must not be null, since its id is read
     * without a check.
     */
    public CollectionWidget(final LuaTable properties,
                            final LuaTable eventTable, final LuaTable propsOverride, final long aJE) {
        super(0, (properties != null ? properties.map.size() : 0)
                + (eventTable != null ? eventTable.map.size() : 0)
                + (propsOverride != null ? propsOverride.map.size() : 0),
                1.0F, true);

        this.jsObject = aJE;
        this.widgetDataSource = createWidgetDataSource();
        this.itemListener = createItemListener();

        // The id is stored before super.init so the base class can see it while initialising.
        super.setTable(ATTR_WIDGET_ID, properties.getTable(ATTR_WIDGET_ID));
        super.init(properties, eventTable, propsOverride);
        Object valueTable = properties.getTable(KEY_SKIN);
        if (valueTable != LuaNil.nil) {
            // Known properties are copied with super.setTable, which bypasses this class's
            // setTable: nothing is parsed, no selection is applied and no view work happens until
            // getWidget replays the stored values.
            super.setTable(KEY_SKIN, valueTable);
        }

        valueTable = properties.getTable(KEY_ITEM_SKIN);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_ITEM_SKIN, valueTable);
        }

        valueTable = properties.getTable(KEY_ITEM_SELECTED_SKIN);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_ITEM_SELECTED_SKIN, valueTable);
        }

        valueTable = properties.getTable(KEY_SECTION_HEADER_SKIN);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_SECTION_HEADER_SKIN, valueTable);
        }

        valueTable = properties.getTable(KEY_SECTION_FOOTER_SKIN);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_SECTION_FOOTER_SKIN, valueTable);
        }

        valueTable = properties.getTable(KEY_WIDGET_DATA_MAP);
        if (valueTable != LuaNil.nil) {
            this.widgetDataMap = (LuaTable) valueTable;
        }

        valueTable = properties.getTable(KEY_ITEM_TEMPLATE);
        if (valueTable != LuaNil.nil) {
            if (valueTable instanceof String) {
                valueTable = MvcUtils.resolveTemplate(valueTable);
            }
            setItemTemplate((ContainerWidget) valueTable, null);
        }

        valueTable = properties.getTable(KEY_SECTION_HEADER_TEMPLATE);
        if (valueTable != LuaNil.nil) {
            if (valueTable instanceof String) {
                valueTable = MvcUtils.resolveTemplate(valueTable);
            }
            setSectionHeaderTemplate((ContainerWidget) valueTable, null);
        }

        valueTable = properties.getTable(KEY_SECTION_FOOTER_TEMPLATE);
        if (valueTable != LuaNil.nil) {
            if (valueTable instanceof String) {
                valueTable = MvcUtils.resolveTemplate(valueTable);
            }
            setSectionFooterTemplate((ContainerWidget) valueTable, null);
        }

        // The raw data table is only stored here. It is parsed into sections by populateData,
        // either inside initSections just below when widgetDataMap is set, or later in getWidget.
        valueTable = properties.getTable(KEY_DATA);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_DATA, valueTable);
        }

        // Runs after data, widgetDataMap and the templates are in place so populateData can parse
        // the data right away.
        this.initSections();
        valueTable = properties.getTable(KEY_MIN_LINE_SPACE);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_MIN_LINE_SPACE, valueTable);
        }

        valueTable = properties.getTable(KEY_MIN_ITEM_SPACE);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_MIN_ITEM_SPACE, valueTable);
        }

        valueTable = properties.getTable(KEY_ON_ITEM_SELECT);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_ON_ITEM_SELECT, valueTable);
        }

        valueTable = properties.getTable(ATTR_WIDGET_ISVISIBLE);
        if (valueTable != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, valueTable);

        }

        valueTable = properties.getTable(KEY_RETAIN_SELECTION);
        if (valueTable != LuaNil.nil) {
            // Must follow initSections, which creates the sectionIndex written here.
            sectionIndex.hasFooters = (Boolean) valueTable;
        }

        valueTable = properties.getTable(KEY_ON_SWIPE);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_ON_SWIPE, valueTable);
        }

        valueTable = properties.getTable(KEY_SELECTION_BEHAVIOR);
        if (valueTable != LuaNil.nil) {
            sectionIndex.baseOffset = ((Double) valueTable).intValue();
        }

        // autogrowMode is only stored; applyAutogrow reads it in getWidget when no explicit height
        // is set.
        valueTable = properties.getTable("autogrowMode");
        if (valueTable != LuaNil.nil) {
            super.setTable("autogrowMode", valueTable);
        }

        valueTable = properties.getTable(KEY_SCROLLING_EVENTS);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_SCROLLING_EVENTS, valueTable);
        }

        valueTable = properties.getTable(KEY_PULL_TO_REFRESH_VIEW);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_PULL_TO_REFRESH_VIEW, valueTable);
        }

        valueTable = properties.getTable(KEY_RELEASE_TO_PULL_REFRESH_VIEW);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_RELEASE_TO_PULL_REFRESH_VIEW, valueTable);
        }

        valueTable = properties.getTable(KEY_PUSH_TO_REFRESH_VIEW);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_PUSH_TO_REFRESH_VIEW, valueTable);
        }

        valueTable = properties.getTable(KEY_RELEASE_TO_PUSH_REFRESH_VIEW);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_RELEASE_TO_PUSH_REFRESH_VIEW, valueTable);
        }


        valueTable = properties.getTable(KEY_REACHING_BEGINNING_OFFSET);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_REACHING_BEGINNING_OFFSET, valueTable);
        }

        valueTable = properties.getTable(KEY_REACHING_END_OFFSET);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_REACHING_END_OFFSET, valueTable);
        }

        valueTable = properties.getTable(KEY_ON_SCROLL_START);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_ON_SCROLL_START, valueTable);
        }

        valueTable = properties.getTable(KEY_ON_SCROLLING);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_ON_SCROLLING, valueTable);
        }

        valueTable = properties.getTable(KEY_ON_SCROLL_TOUCH_RELEASED);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_ON_SCROLL_TOUCH_RELEASED, valueTable);
        }

        valueTable = properties.getTable(KEY_ON_SCROLL_END);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_ON_SCROLL_END, valueTable);
        }

        valueTable = properties.getTable(KEY_ENABLE_REORDERING);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_ENABLE_REORDERING, valueTable);
        }

        valueTable = properties.getTable(KEY_ON_ITEM_DISPLAY);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_ON_ITEM_DISPLAY, valueTable);
        }

        valueTable = properties.getTable(KEY_CONTENT_OFFSET);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_CONTENT_OFFSET, valueTable);
        }

        valueTable = properties.getTable(KEY_LAYOUT);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_LAYOUT, valueTable);
        }

        valueTable = properties.getTable(KEY_CONTENT_SIZE);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_CONTENT_SIZE, valueTable);
        }

        valueTable = properties.getTable(KEY_SELECTED_ITEM_INDEX);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_SELECTED_ITEM_INDEX, valueTable);
        }

        valueTable = properties.getTable(KEY_SELECTED_ITEM_INDICES);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_SELECTED_ITEM_INDICES, valueTable);
        }

        valueTable = properties.getTable(KEY_SCROLL_DIRECTION);
        if (valueTable != LuaNil.nil) {
            super.setTable(KEY_SCROLL_DIRECTION, valueTable);
        }

        // Padding, margin and container height are taken from eventTable rather than from
        // properties.
        if (eventTable != null) {
            valueTable = eventTable.getTable(ATTR_WIDGET_PADDING);
            if (valueTable != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, valueTable);

            }

            valueTable = eventTable.getTable(ATTR_WIDGET_MARGIN);
            if (valueTable != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, valueTable);
            }
            valueTable = eventTable
                    .getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
            if (valueTable != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, valueTable);
            }

            valueTable = eventTable
                    .getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
            if (valueTable != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, valueTable);
            }

            valueTable = eventTable
                    .getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if (valueTable != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT, valueTable);
                // asType(value, 1) yields a Double or null. A non-numeric height leaves containerHeight
                // unchanged, yet the widget is still registered for height changes below.
                valueTable = LuaValues.asType(valueTable, 1);
                if (valueTable != null) {
                    this.containerHeight = ((Double) valueTable).floatValue();

                }
                this.bRegisterForHeightChange = true;
            }

            valueTable = eventTable
                    .getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (valueTable != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, valueTable);
            }
        }
    }

    /**
     * Creates the SectionIndex over the shared sections vector and an empty property map, then
     * parses stored data when a widgetDataMap exists.
     */
    private void initSections() {
        sectionIndex = new SectionIndex(sections);
        widgetPropertyMap = new HashMap<>();
        if (widgetDataMap != null) {
            populateData();
        }
    }

    /**
     * collectionView must already exist because the pair check passes the views to it; callers are
     * f, which returns early before display, and getWidget after it builds the view.
     */
    private void setTopHeaderWidget(Object value) {
        if (value instanceof String) {
            value = MvcUtils.resolveTemplate(value);
        }

        // A value that neither resolves nor is a ScrollableWidget leaves the previous refresh view
        // in place.
        if (value instanceof ScrollableWidget) {
            topHeaderWidget = (ScrollableWidget) value;
            topHeader = (AnimatedLayout) topHeaderWidget.getWidget();
        }

        // Pull refresh needs both views; until the second one arrives nothing is passed to the
        // view, and a later call with the other member completes the pair.
        if (topHeader != null && topFooter != null) {
            collectionView.setTopHeaders(topHeader, topFooter);
        }
    }

    /**
     * Same as setTopHeaderWidget for the second view of the pull pair.
     */
    private void setTopFooterWidget(Object value) {
        if (value instanceof String) {
            value = MvcUtils.resolveTemplate(value);
        }

        if (value instanceof ScrollableWidget) {
            topFooterWidget = (ScrollableWidget) value;
            topFooter = (AnimatedLayout) topFooterWidget.getWidget();
        }

        if (topHeader != null && topFooter != null) {
            collectionView.setTopHeaders(topHeader, topFooter);
        }
    }

    /**
     * Same pattern for the push pair at the bottom of the list.
     */
    private void setBottomHeaderWidget(Object value) {
        if (value instanceof String) {
            value = MvcUtils.resolveTemplate(value);
        }

        if (value instanceof ScrollableWidget) {
            bottomHeaderWidget = (ScrollableWidget) value;
            bottomHeader = (AnimatedLayout) bottomHeaderWidget.getWidget();
        }

        if (bottomHeader != null && bottomFooter != null) {
            collectionView.setBottomHeaders(bottomHeader, bottomFooter);
        }
    }

    private void setBottomFooterWidget(Object value) {
        if (value instanceof String) {
            value = MvcUtils.resolveTemplate(value);
        }

        if (value instanceof ScrollableWidget) {
            bottomFooterWidget = (ScrollableWidget) value;
            bottomFooter = (AnimatedLayout) bottomFooterWidget.getWidget();
        }

        if (bottomHeader != null && bottomFooter != null) {
            collectionView.setBottomHeaders(bottomHeader, bottomFooter);
        }
    }

    /**
     * Only an autogrowMode of exactly 1 turns autogrow on; any other number or non-number leaves
     * the current setting.
     */
    private void applyAutogrow() {
        Object value = super.getTable("autogrowMode");
        if (value != LuaNil.nil) {
            value = LuaValues.asType(value, 1);
            if (value != null && 1 == ((Double) value).intValue()) {
                applyWrapContent(true);
            }
        }
    }

    /**
     * The autogrow flag is mirrored into sectionIndex.hasSelection. ItemAdapter.bindHolder reads
     * it: when false, each animated item view is told the list's measured height as its parent
     * height.
     */
    private void applyWrapContent(boolean value) {
        collectionView.setWrapContent(value);
        sectionIndex.hasSelection = value;
    }

    /**
     * Each flag is recomputed from scratch, so a scrollingEvents table lacking a callback turns
     * that callback's flag off.
     */
    private void updateReachingEnabled(LuaTable properties) {
        if (properties.getTable(KEY_ON_REACHING_BEGINNING) != LuaNil.nil) {
            reachingBeginningEnabled = true;
        } else {
            reachingBeginningEnabled = false;
        }

        if (properties.getTable(KEY_ON_REACHING_END) != LuaNil.nil) {
            reachingEndEnabled = true;
        } else {
            reachingEndEnabled = false;
        }
    }

    /**
     * Pull and push each need their callback plus both refresh views, and stay off for layout 3.
     * Because the views are part of the test, getWidget applies the refresh views before it reads
     * scrollingEvents.
     */
    private void updatePullEnabled(LuaTable properties) {

        if (properties.getTable(KEY_ON_PULL) != LuaNil.nil
                && topHeader != null && topFooter != null
                && sectionIndex.layout != 3) {

            pullEnabled = true;
        } else {
            pullEnabled = false;
        }

        if (bottomHeader != null
                && (properties.getTable(KEY_ON_PUSH) != LuaNil.nil)
                && bottomFooter != null && sectionIndex.layout != 3) {
            pushEnabled = true;
        } else {
            pushEnabled = false;
        }
    }

    /**
     * Applies selectedItemIndex, a pair {section, item}. When no sections exist yet the value is
     * stored back in the base table, and getWidget reapplies it after populateData; otherwise it
     * is consumed and the table entry set to nil.
     */
    private void setSelectedIndex(Object selectionArgs, Object key) {
        LuaTable index = null;

        // setTable turns nil into null before calling here; either way index stays null and the
        // call clears the selection.
        if (selectionArgs != LuaNil.nil) {
            index = (LuaTable) selectionArgs;
        }

        if (sections != null && sections.size() > 0) {
            if (index != null) {
                Vector list = index.list;
                if (!list.isEmpty()) {
                    // Both numbers are converted with LuaValues.toIndex; the list must hold at
                    // least two numbers or get(1) throws.
                    int a = ValueUtils.toIndex(((Double) list.get(0)).intValue(), 0);
                    int b = ValueUtils.toIndex(((Double) list.get(1)).intValue(), 0);

                    // An out-of-range pair is ignored: the previous selection and the stored table
                    // value both stay as they were.
                    if (a >= sections.size() || b >= sections.get(a).rows.size()) {
                        return;
                    }

                    sectionIndex.selectedIndex = a;
                    sectionIndex.focusedIndex = b;
                }
            } else {
                // Clearing under baseOffset 2 also drops every row's selected flag.
                if (sectionIndex.baseOffset == 2) {
                    clearSelectionFlags(1);
                }

                sectionIndex.selectedIndex = -1;
                sectionIndex.focusedIndex = -1;
            }

            // The previous item is unflagged and redrawn before the new one is flagged, so this
            // path never leaves two flagged items.
            if (adapter != null && sectionIndex.selectedItem != null) {
                sectionIndex.selectedItem.selected = false;
                postSelectionRestore();
            }

            int position = sectionIndex.getFlatPosition(sectionIndex.selectedIndex, sectionIndex.focusedIndex);

            // -1 means the pair does not name an item; nothing is flagged and selectedItem keeps
            // whatever it held.
            if (position != -1) {
                ItemState v = sectionIndex.getItem(position);
                v.selected = true;
                sectionIndex.selectedItem = v;
                postSelectionRestore();
            }

            // Consumed: the selection now lives in sectionIndex and getTable rebuilds it from
            // there.
            super.setTable(key, LuaNil.nil);
        } else {
            // No data yet, so the value waits in the base table for getWidget.
            super.setTable(key, index);
        }

    }

    /**
     * Idempotent: enabling twice keeps the existing callback and helper, and disabling detaches
     * the ItemTouchHelper from the RecyclerView before dropping it.
     */
    private void setReorderingEnabled(final boolean enable) {
        if (!enable) {
            if (dragStateController != null) {
                collectionView.setDragHelper(null);
                dragStateController = null;
            }

            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
                itemTouchHelper = null;
            }
        } else {
            // The view's drag callback and the helper's DragTouchCallback are built around the
            // same dragStateController.
            if (dragStateController == null) {
                dragStateController = new CollectionDragCallback();
                collectionView.setDragHelper(dragStateController);
            }

            if (itemTouchHelper == null) {
                itemTouchHelper = new ItemTouchHelper(
                        new DragTouchCallback(dragStateController));
                itemTouchHelper.attachToRecyclerView(collectionView);
            }
        }
    }

    /**
     * Entry point for every property write from script. The key is cast to String and interned so
     * the == tests against the KEY_ constants work; a non-String key throws ClassCastException.
     * After the branch, a displayed widget forwards the key and value to updateProperty.
     */
    @Override
    public final void setTable(Object key, Object value) {
        key = ((String) key).intern();

        if (key == KEY_DATA) {
            // Data is not parsed inline: a SetTableTask is wrapped in an UiThreadTask, the wrapper is given
            // to KonyMain.runOnMainThread and waitForCompletion is called on it. This branch never writes KEY_DATA to the base
            // table itself.
            final UiThreadTask runnable = new UiThreadTask(new SetTableTask(this, value));
            KonyMain.runOnMainThread((Runnable) runnable);
            runnable.waitForCompletion();
        } else if (key == KEY_SELECTED_ITEM_INDEX) {
            // nil becomes null here, which both selection setters treat as a request to clear.
            this.setSelectedIndex(value != LuaNil.nil ? (LuaTable) value : null, KEY_SELECTED_ITEM_INDEX);
        } else if (key == KEY_SELECTED_ITEM_INDICES) {
            this.setSelectedIndices(value != LuaNil.nil ? (LuaTable) value : null, KEY_SELECTED_ITEM_INDICES);
        } else if (key == KEY_WIDGET_DATA_MAP) {
            // Both null and nil clear the map, after which the data methods throw until a new map
            // is set.
            if (value != null && value != LuaNil.nil) {
                widgetDataMap = (LuaTable) value;
            } else {
                widgetDataMap = null;
            }
        } else if (key == KEY_ITEM_TEMPLATE) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            if (value instanceof String) {
                value = MvcUtils.resolveTemplate(value);
            }

            final ContainerWidget template = (ContainerWidget) value;

            // Emptied first so ids that only existed in the replaced template do not linger and
            // get bound on the new rows.
            widgetIds.clear();

            final int segSize = sections != null ? sections.size() : 0;
            int i = 0;
            while (i < segSize) {
                Section section = sections.get(i);

                // Custom section headers keep their ids registered; the shared header template is
                // registered after the loop.
                if (section.header != null && section.header.widget != null &&
                        section.header.widget != sectionHeaderTemplate) {
                    this.registerWidgetIds(section.header.widget);
                }

                Vector<Row> rows = section.rows;
                int rowsSize = rows.size();
                for (int j = 0; j < rowsSize; j++) {
                    ItemState item = rows.get(j).item;
                    LuaWidget widget = item.widget;
                    // Identity comparison: only rows that use the shared template object are moved
                    // to the new one.
                    if (widget == itemTemplate) {
                        item.widget = template;
                    } else if (item.widget != null) {
                        this.registerWidgetIds(item.widget);
                    }
                    // The key is looked up again because the widget may have changed; registerKey
                    // appends the new template if it has not been seen, so such rows get a fresh
                    // rowIndex.
                    item.rowIndex = registerKey(item.widget, item);
                }

                for (int j = 0; j < rowsSize; j++) {
                    Row row = rows.get(j);

                }

                i++;
            }

            // The old template is passed as cachedTemplate so setItemTemplate hands it to
            // KonyMain.getTemplateManager().detachTemplate before registering the new one with attachTemplate.
            setItemTemplate(template, itemTemplate);
            this.registerWidgetIds(itemTemplate);
            if (sectionHeaderTemplate != null) {
                this.registerWidgetIds(sectionHeaderTemplate);
            }
            // Per-row selected flags are all cleared after a template swap; selectedIndex and
            // focusedIndex are not touched.
            this.clearSelectionFlags(1);
        } else if (key == KEY_SECTION_HEADER_TEMPLATE) {
            // A null or nil template is ignored and the current one kept, unlike most other keys
            // where nil clears the value.
            if (value == null || value == LuaNil.nil) {
                return;
            }

            if (value instanceof String) {
                value = MvcUtils.resolveTemplate(value);
            }

            ContainerWidget template = (ContainerWidget) value;
            widgetIds.clear();

            int segSize = sections != null ? sections.size() : 0;
            int i = 0;
            while (i < segSize) {

                Section section = sections.get(i);
                // Same swap as for the item template, applied to headers that use the shared
                // header template object.
                if (section.header != null && section.header.widget == sectionHeaderTemplate) {
                    section.header.widget = template;
                } else if (section.header != null && section.header.widget != null) {
                    this.registerWidgetIds(section.header.widget);
                }


                Vector<Row> rows = section.rows;
                int rowsSize = rows.size();
                for (int j = 0; j < rowsSize; j++) {
                    ItemState item = rows.get(j).item;
                    if (item.widget != null && item.widget != this.itemTemplate) {
                        this.registerWidgetIds(item.widget);
                    }
                }

                i++;
            }

            // Re-registers the shared header and item templates after the swap so widgetIds covers
            // them again.
            setSectionHeaderTemplate(template, sectionHeaderTemplate);
            this.registerWidgetIds(sectionHeaderTemplate);
            this.registerWidgetIds(itemTemplate);

        } else if (key == KEY_SECTION_FOOTER_TEMPLATE) {
            if (value == null || value == LuaNil.nil) {
                return;
            }

            if (value instanceof String) {
                value = MvcUtils.resolveTemplate(value);
            }

            ContainerWidget template = (ContainerWidget) value;

            widgetIds.clear();

            int segSize = sections != null ? sections.size() : 0;
            int i = 0;
            while (i < segSize) {

                Section section = sections.get(i);

                if (section.header != null && section.header.widget != null) {
                    this.registerWidgetIds(section.header.widget);
                }

                Vector<Row> rows = section.rows;
                int rowsSize = rows.size();
                for (int j = 0; j < rowsSize; j++) {
                    ItemState item = rows.get(j).item;
                    if (item.widget != null && item.widget != itemTemplate) {

                        this.registerWidgetIds(item.widget);
                    }
                }

                // Footers that use the shared footer template object are repointed; custom footers
                // keep their template and are registered.
                if (section.footer != null && section.footer.widget == sectionFooterTemplate) {
                    section.footer.widget = template;
                } else if (section.footer != null && section.footer.widget != null) {
                    this.registerWidgetIds(section.footer.widget);
                }

                i++;
            }

            // All three shared templates are registered again; registerWidgetIds ignores null, so
            // a widget without a header template is fine.
            setSectionFooterTemplate(template, sectionFooterTemplate);
            this.registerWidgetIds(sectionHeaderTemplate);
            this.registerWidgetIds(itemTemplate);
            this.registerWidgetIds(sectionFooterTemplate);
        } else if (key == KEY_SCROLL_DIRECTION) {
            // Stored before updateScrollDirection, which reads the direction back from the base
            // table.
            super.setTable(key, value);
            updateScrollDirection();
        } else if (key == KEY_RETAIN_SELECTION) {
            // Nil or null sets retainSelection to false rather than keeping the previous value.
            sectionIndex.hasFooters =
                    value != null && value != LuaNil.nil ? (Boolean) value : false;
        } else if (key == KEY_SELECTION_BEHAVIOR) {
            // Changing the selection behavior first clears every selected flag; setting the same
            // value again changes nothing.
            if (value != null && value != LuaNil.nil) {
                int a = ((Double) value).intValue();
                if (sectionIndex.baseOffset != a) {
                    clearSelectionFlags(1);
                    sectionIndex.baseOffset = a;
                }
            }

        } else {
            // Every other key is stored as is; its effect on the view, if any, is applied by applyProperty.
            super.setTable(key, value);
        }

        // Only a displayed widget forwards the change to updateProperty.
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.updateProperty(key, value);
        }
    }

    /**
     * Applies a property's effect to the live view. It returns at once while widgetState is
     * KONY_WIDGET_BACKUP, because getWidget replays stored values when it builds the view. Keys
     * are compared with ==, so callers must pass interned keys as setTable does.
     */
    @Override
    protected final void applyProperty(Object key, Object value) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        if (key == KEY_DATA) {
            // New data rebuilds the layout manager.
            updateLayoutManager();
        } else if (key == KEY_LAYOUT) {
            // Only a different layout number rebuilds the layout manager; the scroll direction is
            // reapplied either way, after the rebuild so a SegmentLayoutManager is in place when
            // layout is 3.
            value = LuaValues.asType(value, 1);
            if (value != null) {
                if (sectionIndex.layout != ((Double) value).intValue()) {
                    sectionIndex.layout = ((Double) value).intValue();
                    updateLayoutManager();
                }
                updateScrollDirection();
            }
        } else if (key == KEY_ITEM_TEMPLATE || key == KEY_SECTION_HEADER_TEMPLATE || key == KEY_SECTION_FOOTER_TEMPLATE) {
            // Template changes rebuild the layout manager; the KEY_WIDGET_DATA_MAP branch further
            // down never sees template keys because this branch catches them first.
            updateLayoutManager();
        } else if (key == KEY_SELECTED_ITEM_INDEX || key == KEY_SELECTED_ITEM_INDICES) {
            KonyApplication.getLogger().log(0, "LuaCollectionView", "Setting SEGUI SELECTED INDEX as : " + value);
            // For selection modes other than 0 and 1 the whole list is redrawn. For single
            // selection only the rows whose state changed are redrawn.
            if (sectionIndex.baseOffset != 0 && sectionIndex.baseOffset != 1) {
                refreshAdapter();
            } else {
                int el = sectionIndex.getFlatPosition(sectionIndex.selectedIndex, sectionIndex.focusedIndex);

                // No current selection: under baseOffset 1 the previously selected row is redrawn
                // once and then forgotten.
                if (el == -1) {
                    if (sectionIndex.baseOffset == 1 && sectionIndex.selectedItem != null) {
                        notifySelectedItem();
                        sectionIndex.selectedItem = null;
                    }
                    return;
                }

                // The value may be a flat pair {s, i} or the selectedItemIndices form {{s, {i}}};
                // in both cases the section and the first item are extracted. For example {{2,
                // {3}}} yields a from 2 and b from 3 after toIndex.
                if (value != LuaNil.nil) {
                    LuaTable index = (LuaTable) value;
                    Vector list = index.list;
                    if (index.list.size() == 0) {
                        return;
                    }

                    if (!list.isEmpty()) {
                        int a, b;
                        Object tmp = list.get(0);
                        if (tmp instanceof LuaTable) {
                            list = ((LuaTable) tmp).list;
                            a = ValueUtils.toIndex(((Double) list.get(0)).intValue(), 0);
                            tmp = list.get(1);
                            if (!(tmp instanceof LuaTable)) {
                                KonyApplication.getLogger().log(0, "LuaCollectionView", "Invalid input params");
                                return;
                            }
                            list = ((LuaTable) tmp).list;
                            b = ValueUtils.toIndex(((Double) list.get(0)).intValue(), 0);
                        } else {
                            a = ValueUtils.toIndex(((Double) list.get(0)).intValue(), 0);
                            b = ValueUtils.toIndex(((Double) list.get(1)).intValue(), 0);
                        }
                        // A value that no longer matches the state setTable stored is stale, and
                        // nothing is redrawn.
                        if (a != sectionIndex.selectedIndex || b != sectionIndex.focusedIndex) {
                            return;
                        }
                    }
                }
                // Under baseOffset 1, when selectedItem is not the item at the new position, the
                // old row is redrawn and selectedItem is moved to the new item.
                if (sectionIndex.baseOffset == 1 && sectionIndex.indexOfItem(sectionIndex.selectedItem) != el) {
                    notifySelectedItem();
                    int pos = sectionIndex.getFlatPosition(sectionIndex.selectedIndex, sectionIndex.focusedIndex);
                    sectionIndex.selectedItem = sectionIndex.getItem(pos);
                }
                // Redraws the newly selected row through its section and item index.
                if (el != -1) {
                    adapter.notifyRangeChanged(sectionIndex.selectedIndex, sectionIndex.focusedIndex, 1);
                }
            }

        } else if (key == KEY_SKIN) {
            // A skin that fails to resolve clears the list skin exactly as nil does.
            if (value == null || value == LuaNil.nil) {
                collectionView.setThemeBackground(null);
            } else {
                ViewStyle vs = SkinResolver.resolve(value);

                if (vs == null) {
                    collectionView.setThemeBackground(null);
                } else {
                    collectionView.setThemeBackground(vs);
                }

            }
        } else if (key == KEY_ITEM_SKIN) {
            // A nil item skin leaves sectionIndex.thirdItem as it was; the adapter is redrawn
            // either way.
            if (value != null && value != LuaNil.nil) {
                final ViewStyle viewStyle = SkinResolver.resolve(value);
                sectionIndex.thirdItem = viewStyle;
                if (adapter != null) {
                    adapter.buildStateDrawable();
                }
            }
            refreshAdapter();
        } else if (key == KEY_ITEM_SELECTED_SKIN) {
            if (value != null && value != LuaNil.nil) {
                final ViewStyle viewStyle = SkinResolver.resolve(value);
                sectionIndex.fourthItem = viewStyle;
                if (adapter != null) {
                    adapter.buildStateDrawable();
                }
            }
            refreshAdapter();
        } else if (key == KEY_SECTION_HEADER_SKIN) {
            // Unlike item skins, a nil or unresolvable header skin clears the stored header skin.
            if (value != null && value != LuaNil.nil) {
                final ViewStyle vs = SkinResolver.resolve(value);
                if (vs != null) {
                    sectionIndex.firstItem = vs;
                } else {
                    sectionIndex.firstItem = null;
                }
            } else {
                sectionIndex.firstItem = null;
            }
            refreshAdapter();
        } else if (key == KEY_SECTION_FOOTER_SKIN) {
            if (value != null && value != LuaNil.nil) {
                final ViewStyle vs = SkinResolver.resolve(value);
                if (vs != null) {
                    sectionIndex.secondItem = vs;
                } else {
                    sectionIndex.secondItem = null;
                }
            } else {
                sectionIndex.secondItem = null;
            }
            refreshAdapter();
        } else if (key == KEY_PULL_TO_REFRESH_VIEW) {
            // Each refresh view is resolved and installed as it arrives; the pair is handed to the
            // view once both members exist.
            if (value != null && value != LuaNil.nil) {
                setTopHeaderWidget(value);
            }

        } else if (key == KEY_RELEASE_TO_PULL_REFRESH_VIEW) {
            if (value != null && value != LuaNil.nil) {
                setTopFooterWidget(value);
            }

        } else if (key == KEY_PUSH_TO_REFRESH_VIEW) {
            if (value != null && value != LuaNil.nil) {
                setBottomHeaderWidget(value);
            }

        } else if (key == KEY_RELEASE_TO_PUSH_REFRESH_VIEW) {
            if (value != null && value != LuaNil.nil) {
                setBottomFooterWidget(value);
            }

        } else if (key == KEY_REACHING_BEGINNING_OFFSET) {
            // Both offset setters return early while the view does not exist.
            setReachingBeginningOffset(value);
        } else if (key == KEY_REACHING_END_OFFSET) {
            setReachingEndOffset(value);
        } else if (key == ATTR_WIDGET_ISVISIBLE && value != LuaNil.nil) {
            // A non-Boolean value throws ClassCastException; nil is skipped by the branch test.
            final boolean visibile = (Boolean) value;
            collectionView.setVisibilityInternal(toVisibility(visibile));
        } else if (key == KEY_RETAIN_SELECTION && value != LuaNil.nil) {
            refreshAdapter();
        } else if (key == KEY_SELECTION_BEHAVIOR) {
            if (value != null && value != LuaNil.nil) {
                // No redraw when baseOffset equals sectionIndex.startOffset.
                if (sectionIndex.baseOffset == sectionIndex.startOffset) {
                    return;
                }
                refreshAdapter();
            }
        } else if (key == KEY_MIN_LINE_SPACE) {
            if (value != null && value != LuaNil.nil) {
                // asType(value, 2) yields a String or null; only a string reaches layoutCallback,
                // and nothing happens while no layoutCallback has been built.
                value = LuaValues.asType(value, 2);
                if (layoutCallback != null && value != null) {
                    layoutCallback.setMinLineSpace((String) value);
                    refreshAdapter();
                }
            }
        } else if (key == KEY_MIN_ITEM_SPACE) {
            if (value != null && value != LuaNil.nil) {
                value = LuaValues.asType(value, 2);
                if (layoutCallback != null && value != null) {
                    layoutCallback.setMinItemSpace((String) value);
                    refreshAdapter();
                }
            }
        } else if (key == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
            // Stores the reference mode in heightReference and recomputes the height through applyContainerHeight.
            value = LuaValues.asType(value, 1);
            if (!(value == null || value == LuaNil.nil)) {
                heightReference = ((Double) value).intValue();
                applyContainerHeight();
            }
        } else if (key == KEY_WIDGET_DATA_MAP || key == KEY_ITEM_TEMPLATE || key == KEY_SECTION_HEADER_TEMPLATE || key == KEY_SECTION_FOOTER_TEMPLATE) {
            // Only KEY_WIDGET_DATA_MAP reaches this branch; a new map just redraws the adapter
            // with the current data.
            refreshAdapter();
        } else if (key == ATTR_WIDGET_CONTAINER_HEIGHT) {
            value = LuaValues.asType(value, 1);
            if (!(value == null || value == LuaNil.nil)) {
                containerHeight = ((Double) value).floatValue();
                applyContainerHeight();
            }
        } else if (key == KEY_SCROLLING_EVENTS) {
            // layoutManager must exist here; f only runs once the view is displayed, after
            // getWidget has built it.
            if (value != null && value != LuaNil.nil) {
                LuaTable properties = (LuaTable) value;

                // Flags are recomputed before the listeners are attached, and each listener is
                // attached only when at least one callback of its kind is enabled.
                updateReachingEnabled(properties);
                updatePullEnabled(properties);

                if (reachingBeginningEnabled || reachingEndEnabled) {
                    layoutManager.setReachingListener(reachingListener);
                }

                if (pullEnabled || pushEnabled) {
                    collectionView.setPullCallback(pullCallback);
                }
            }
        } else if (key == KEY_ON_ITEM_DISPLAY) {
            if (value != null && value != LuaNil.nil) {
                setOnItemDisplay(value);
            }
        } else if (key == KEY_ON_SCROLL_START || key == KEY_ON_SCROLLING ||
                key == KEY_ON_SCROLL_TOUCH_RELEASED || key == KEY_ON_SCROLL_END) {
            // Any of the four scroll callbacks registers this widget as the view's scroll
            // listener.
            collectionView.setActionListener(this);
        } else if (key == KEY_ENABLE_REORDERING) {
            // toBoolean yields null for values it cannot read, which turns reordering off.
            value = LuaValues.toBoolean(value);

            if (value == null) {
                setReorderingEnabled(false);
            } else {
                setReorderingEnabled((Boolean) value);
            }

        } else if (key == KEY_CONTENT_OFFSET) {
            // Values that are not tables are ignored for content offset and content size.
            if (value instanceof LuaTable) {
                setContentOffset((LuaTable) value);
            }
        } else if (key == KEY_CONTENT_SIZE) {
            if (value instanceof LuaTable) {
                setContentSize((LuaTable) value);
                // ContentSizeUpdater is posted to the view's message queue instead of running
                // inside this call.
                this.collectionView.post(new ContentSizeUpdater(this));
            }
        } else {
            // A width or height change makes recycled item views and the computed layout outdated,
            // so the pool is cleared and the layout reset before the base class applies the new
            // size.
            if (key == ATTR_WIDGET_WIDTH || key == ATTR_WIDGET_HEIGHT) {
                collectionView.getRecycledViewPool().clear();
                layoutManager.resetLayout();
            }
            super.applyProperty(key, value);
        }
    }

    /**
     * Computes keys whose real value lives in sectionIndex or sections rather than in the base
     * table. A key not handled here, or handled but yielding null or nil, falls back to the base
     * table.
     */
    @Override
    public final Object getTable(Object key) {
        // Interned for the same identity comparisons as in setTable.
        key = ((String) key).intern();
        Object result = null;

        if (key == KEY_SELECTED_ITEM_INDEX) {
            // Both indexes must be set; each is converted with toLuaIndex into a new two-element
            // table.
            if (sectionIndex.selectedIndex != -1 && sectionIndex.focusedIndex != -1) {
                LuaTable data = new LuaTable(2, 0);
                data.add(ValueUtils.toLuaIndex(sectionIndex.selectedIndex));
                data.add(ValueUtils.toLuaIndex(sectionIndex.focusedIndex));
                result = data;
            }
        } else if (key == KEY_SELECTED_ITEM_INDICES) {
            // With baseOffset 2 the result groups selected rows by section as {{s, {i1, i2, ...}},
            // ...}, leaving out sections without selections. For example rows 0 and 2 flagged in
            // section 1 give one entry holding toLuaIndex(1) and the list {toLuaIndex(0),
            // toLuaIndex(2)}. With nothing flagged the result is null and the base value is
            // returned instead.
            if (sectionIndex.baseOffset == 2) {
                int sectionSize = sections.size();
                if (sections != null && sectionSize > 0) {
                    int i = 0;
                    LuaTable data = null;
                    while (i < sectionSize) {
                        Section section = sections.get(i);
                        Vector<Row> rows = section.rows;
                        int rowsSize = rows.size();
                        int j = 0;
                        LuaTable focus = null;
                        while (j < rowsSize) {
                            Row row = rows.get(j);
                            ItemState item = row.item;
                            if (item.selected) {
                                if (focus == null) {
                                    focus = new LuaTable(1, 0);
                                }
                                focus.add(ValueUtils.toLuaIndex(j));
                            }
                            j++;
                        }

                        if (focus != null) {
                            if (data == null) {
                                data = new LuaTable(1, 0);
                            }

                            LuaTable secIndex = new LuaTable(2, 0);
                            secIndex.add(ValueUtils.toLuaIndex(i));
                            secIndex.add(focus);
                            data.add(secIndex);
                        }

                        i++;
                    }
                    result = data;
                }
            } else if (sectionIndex.baseOffset == 1 ||
                    sectionIndex.baseOffset == 0) {
                // Single selection uses the same shape with exactly one entry: {{s, {i}}}.
                if (sectionIndex.selectedIndex != -1 && sectionIndex.focusedIndex != -1) {
                    LuaTable selItem = new LuaTable(1, 0);
                    result = selItem;
                    LuaTable index = new LuaTable(2, 0);
                    index.add(ValueUtils.toLuaIndex(sectionIndex.selectedIndex));
                    LuaTable focus = new LuaTable(1, 0);
                    focus.add(ValueUtils.toLuaIndex(sectionIndex.focusedIndex));
                    index.add(focus);
                    selItem.add(index);
                }
            }
        } else if (key == KEY_DATA) {
            // Rebuilds a data table from the stored tags rather than returning the original.
            // Sectioned data gives {header tag, {row tags}} per section, with a single space
            // standing in for a section without a header; flat data gives the row tags of section
            // 0.
            if (sections == null || sections.size() == 0) {
                result = null;
            } else if (sectionIndex.hasHeaders) {
                int segSize = sections.size();
                LuaTable segData = new LuaTable(segSize, 0);

                for (int i = 0; i < segSize; i++) {
                    Section section = sections.get(i);
                    ItemState header = section.header;
                    LuaTable sectionData = new LuaTable(2, 0);
                    sectionData.add(header != null ? header.tag : " ");

                    Vector<Row> rows = section.rows;
                    int rowsSize = rows.size();
                    LuaTable data = new LuaTable(rowsSize, 0);

                    for (int j = 0; j < rowsSize; j++) {
                        Row row = rows.get(j);
                        ItemState item = row.item;
                        data.add(item.tag);
                    }

                    sectionData.add(data);
                    segData.add(sectionData);
                }
                result = segData;
            } else {
                Vector<Row> rows = null;
                int rowsSize = 0;
                if (sections.size() > 0) {
                    rows = sections.get(0).rows;
                    rowsSize = rows.size();
                }

                LuaTable segData = new LuaTable(rowsSize, 0);

                if (rows != null) {
                    for (int i = 0; i < rowsSize; i++) {
                        Row row = rows.get(i);
                        ItemState item = row.item;
                        segData.add(item.tag);
                    }
                }
                result = segData;
            }
        } else if (key == KEY_WIDGET_DATA_MAP) {
            result = widgetDataMap;
        } else if (key == KEY_ITEM_TEMPLATE) {
            // Templates carrying _konyControllerName are reported by id, others as the template
            // object.
            if (itemTemplate != null && itemTemplate.getTable("_konyControllerName") != LuaNil.nil) {
                result = itemTemplate.getID();
            } else {
                result = itemTemplate;
            }
        } else if (key == KEY_SECTION_HEADER_TEMPLATE) {
            if (sectionHeaderTemplate != null && sectionHeaderTemplate.getTable("_konyControllerName") != LuaNil.nil) {
                result = sectionHeaderTemplate.getID();
            } else {
                result = sectionHeaderTemplate;
            }
        } else if (key == KEY_SECTION_FOOTER_TEMPLATE) {
            if (sectionFooterTemplate != null && sectionFooterTemplate.getTable("_konyControllerName") != LuaNil.nil) {
                result = sectionFooterTemplate.getID();
            } else {
                result = sectionFooterTemplate;
            }
        } else if (key == KEY_SELECTION_BEHAVIOR) {
            // Returned as a Double, matching the numeric type it was set with.
            result = new Double(sectionIndex.baseOffset);
        } else if (key == KEY_RETAIN_SELECTION) {
            // retainSelection is stored in sectionIndex.hasFooters.
            result = sectionIndex.hasFooters;
        } else if (key == KEY_CONTENT_OFFSET_MEASURED) {
            // Null before display, which makes this key fall back to the base table.
            result = getContentOffsetMeasured();
        }

        // An empty computed value falls back to the base table, which is where a selection set
        // before any data arrived is waiting.
        if (result == null || result == LuaNil.nil) {
            result = super.getTable(key);
        }

        return result;
    }

    /**
     * Redraws the row of selectedItem: its flat position is mapped back to a (section, item) pair
     * first, and nothing happens when that mapping fails.
     */
    private void notifySelectedItem() {
        int pos = sectionIndex.indexOfItem(sectionIndex.selectedItem);
        int[] section = sectionIndex.locateRowIndex(pos);
        if (section != null) {
            adapter.notifyRangeChanged(section[0], section[1], 1);
        }
    }

    /**
     * Under baseOffset 2 every flag is cleared. Otherwise a single selection, when present, is
     * reset to -1/-1, the item's own flag being cleared only under baseOffset 1;
     * postSelectionRestore runs before selectedItem is nulled so it still sees the old item.
     */
    private void clearSelection() {
        if (sectionIndex.baseOffset == 2) {
            clearSelectionFlags(1);
        } else if (sectionIndex.selectedIndex != -1 && sectionIndex.focusedIndex != -1) {
            if (sectionIndex.baseOffset == 1) {
                int pos = sectionIndex.getFlatPosition(sectionIndex.selectedIndex, sectionIndex.focusedIndex);
                ItemState item = sectionIndex.getItem(pos);
                item.selected = false;
            }

            postSelectionRestore();

            sectionIndex.selectedItem = null;
            sectionIndex.selectedIndex = -1;
            sectionIndex.focusedIndex = -1;
        }
    }

    /**
     * Only on a displayed widget: the flat position of selectedItem is handed to a
     * SelectionRestoreRunnable posted to the view's queue.
     */
    private void postSelectionRestore() {
        if (widgetState == KONY_WIDGET_RESTORE) {
            int pos = sectionIndex.indexOfItem(sectionIndex.selectedItem);
            collectionView.post(new SelectionRestoreRunnable(this, pos));
        }
    }

    /**
     * Applies selectedItemIndices, {{s, {i, ...}}, ...}. An empty list, or no sections yet, stores
     * the value for getWidget to reapply. Single-selection modes take the first item of the first
     * usable entry and return without clearing the stored value; baseOffset 2 flags every listed
     * row that exists.
     */
    private void setSelectedIndices(LuaTable selectionArgs, Object key) {
        if (selectionArgs == null) {
            clearSelection();
        } else {
            Vector list = selectionArgs.list;
            if (list.isEmpty() || sections == null || sections.size() <= 0) {
                super.setTable(key, selectionArgs);
            } else {
                // The previous selection is cleared before the new entries are applied.
                clearSelection();

                int size = list.size();
                int segSize = sections.size();

                for (int i = 0; i < size; i++) {
                    Vector items = ((LuaTable) list.get(i)).list;

                    // An entry with fewer than two elements aborts the whole call unless
                    // baseOffset is 2, where that entry alone is skipped.
                    if (items.isEmpty() || items.size() < 2) {
                        if (sectionIndex.baseOffset != 2) {
                            return;
                        }
                    } else {
                        // The section number goes through toIndex; an index at or beyond the
                        // section count skips the entry.
                        int sectionIdx = ValueUtils.toIndex(((Double) items.get(0)).intValue(), 0);

                        Vector rows = ((LuaTable) items.get(1)).list;

                        if (!rows.isEmpty() && sectionIdx < segSize) {
                            int rowSize = rows.size();

                            Section section = sections.get(sectionIdx);
                            Vector<Row> itemList = section.rows;

                            if (sectionIndex.baseOffset == 0 ||
                                    sectionIndex.baseOffset == 1) {
                                // Single selection uses only the first listed item, which must be
                                // below the section's row count.
                                int itemIndex = ValueUtils.toIndex(((Double) rows.get(0)).intValue(), 0);

                                if (itemIndex < itemList.size()) {
                                    sectionIndex.selectedIndex = sectionIdx;
                                    sectionIndex.focusedIndex = itemIndex;

                                    if (sectionIndex.baseOffset == 1) {
                                        int position = sectionIndex.getFlatPosition(sectionIndex.selectedIndex, sectionIndex.focusedIndex);
                                        ItemState item = sectionIndex.getItem(position);
                                        item.selected = true;

                                        sectionIndex.selectedItem = item;
                                    }
                                }
                                // Returns even when the item was out of range, so later entries
                                // are never examined in single-selection modes.
                                return;
                            }

                            // Multiple selection flags each listed item that exists; existing
                            // flags on other rows stay because clearSelection already cleared
                            // them.
                            for (int j = 0; j < rowSize; j++) {
                                int itemIndex = ValueUtils.toIndex(((Double) rows.get(j)).intValue(), 0);
                                if (itemIndex < itemList.size()) {
                                    int position = sectionIndex.getFlatPosition(sectionIdx, itemIndex);
                                    if (position != -1) {
                                        ItemState item = sectionIndex.getItem(position);
                                        item.selected = true;
                                    }
                                }
                            }
                        }
                    }

                }
                // Consumed only on this path; the selection now lives in the row flags.
                super.setTable(key, LuaNil.nil);
            }
        }
    }

    /**
     * Drops the adapter's cached data and redraws everything; does nothing before getWidget has
     * built the adapter.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.buildStateDrawable();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the selected flag of every row in every section; header and footer items and the
     * selectedIndex/focusedIndex pair are left untouched.
     */
    private void clearSelectionFlags(final int value) {
        if (sections == null || sections.size() <= 0) {
            return;
        }

        int segSize = sections.size();

        for (int i = 0; i < segSize; i++) {
            Section section = sections.get(i);
            Vector<Row> rows = section.rows;
            int rowSize = rows.size();
            for (int j = 0; j < rowSize; j++) {
                Row row = rows.get(j);
                row.item.selected = false;
            }
        }
    }

    /**
     * Used by getWidget to copy stored skins into sectionIndex. Unlike f, an absent or
     * unresolvable value stores null for every kind of skin.
     */
    private void applyItemSkin(final String key) {
        final Object value = super.getTable(key);
        ViewStyle vs = null;
        if (value != LuaNil.nil) {
            vs = SkinResolver.resolve(value);
        }

        // Only item and selected-item skins need the adapter's skins refreshed; header and footer
        // skins are read at bind time.
        if (key.equalsIgnoreCase(KEY_ITEM_SKIN)) {
            sectionIndex.thirdItem = vs;
            if (adapter != null) {
                adapter.buildStateDrawable();
            }
        } else if (key.equalsIgnoreCase(KEY_ITEM_SELECTED_SKIN)) {
            sectionIndex.fourthItem = vs;
            if (adapter != null) {
                adapter.buildStateDrawable();
            }
        } else if (key.equalsIgnoreCase(KEY_SECTION_HEADER_SKIN)) {
            sectionIndex.firstItem = vs;
        } else if (key.equalsIgnoreCase(KEY_SECTION_FOOTER_SKIN)) {
            sectionIndex.secondItem = vs;
        }
    }

    /**
     * Returns the bound widgets of item views that overlap the list's visible area. The hit rect
     * is in parent coordinates while children are laid out relative to the list, so the test rect
     * is shifted to the origin: a list at left 40 with width 300 is tested against 0..300.
     */
    public final LuaTable getVisibleWidgets() {
        final int totalChildCount = collectionView.getChildCount();
        final LuaTable visibleWidgets = new LuaTable();
        final Rect collectionViewRect = new Rect();
        collectionView.getHitRect(collectionViewRect);

        final Rect adjustedRect = new Rect(0, 0, collectionViewRect.right - collectionViewRect.left, collectionViewRect.bottom - collectionViewRect.top);
        for (int i = 0; i < totalChildCount; ++i) {

            final View itemView = collectionView.getChildAt(i);
            final CollectionAdapter.ItemViewHolder vh =
                    (CollectionAdapter.ItemViewHolder) itemView.getTag();
            // Partly visible items count as visible because intersects succeeds on any overlap.
            if (adjustedRect.intersects(itemView.getLeft(), itemView.getTop(), itemView.getRight(), itemView.getBottom())) {
                final int position = collectionView.getChildAdapterPosition(itemView);
                final ItemState item = sectionIndex.getItem(position);

                // Section headers and footers are not reported
                if (item.visible || item.enabled) {
                    continue;
                }

                // Script code needs a JS clone of the widget; it is created the first time the
                // widget is reported.
                if (!vh.itemWidget.isJsObjectCloneCreated()) {
                    LuaValues.createJsObjectClone(vh.itemWidget, this);
                }
                visibleWidgets.list.add(vh.itemWidget);
            }
        }

        return visibleWidgets;
    }

    /**
     * Same visibility test as getVisibleWidgets, but reports one {sectionIndex, itemIndex} table
     * per visible row, holding the numbers exactly as locateRowIndex returns them.
     */
    public final LuaTable getVisibleItemIndices() {
        final int totalChildCount = collectionView.getChildCount();
        final LuaTable visibleWidgets = new LuaTable();
        final Rect collectionViewRect = new Rect();
        collectionView.getHitRect(collectionViewRect);

        final Rect adjustedRect = new Rect(0, 0, collectionViewRect.right - collectionViewRect.left, collectionViewRect.bottom - collectionViewRect.top);
        for (int i = 0; i < totalChildCount; ++i) {

            final View itemView = collectionView.getChildAt(i);
            if (adjustedRect.intersects(itemView.getLeft(), itemView.getTop(), itemView.getRight(), itemView.getBottom())) {
                final int position = collectionView.getChildAdapterPosition(itemView);
                final ItemState item = sectionIndex.getItem(position);
                // Headers and footers are skipped here as well.
                if (item.visible || item.enabled) {
                    continue;
                }

                final int[] index = sectionIndex.locateRowIndex(position);
                if (index != null) {
                    final LuaTable idx = new LuaTable();
                    idx.setTable(KEY_SECTION_INDEX, index[0]);
                    idx.setTable(KEY_ITEM_INDEX, index[1]);
                    visibleWidgets.add(idx);
                }
            }
        }

        return visibleWidgets;
    }

    private void setOnItemDisplay(final Object value) {
        // The value must be a Function; anything else throws ClassCastException.
        final Function function = (Function) value;

        // Before the layout manager exists the callback only stays in the base table;
        // updateLayoutManager applies it once it builds the layout manager.
        if (layoutManager != null) {
            layoutManager.setItemDisplayListener(new ItemDisplayListener(this, function));
        }

    }

    /**
     * Merges partial property updates into existing rows from itemIdx in sectionIdx, without
     * rebinding through the adapter. For each update the row's stored data is merged and the bound
     * widget changed in place; entries with an empty map are skipped but still advance to the next
     * row. The indexes are used as given, without toIndex.
     */
    public final void appendLayoutData(LuaTable data, final int itemIdx, final int sectionIdx) {
        int a = itemIdx;
        int b = sectionIdx;

        if (a < 0) {
            KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid item index to appendLayoutDataAt: " +
                    a + " in collectionview " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        if (b < 0) {
            KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid section index to appendLayoutDataAt: " +
                    b + " in collectionview " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        // Sections past the end are logged, not created.
        if (b < sections.size()) {
            final Section section = sections.get(b);
            final Vector<Row> rows = section.rows;
            final int rowsSize = rows.size();

            if (a >= rowsSize) {
                KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid item index to set data at " + a +
                        " in section " + b + " in collectionview " + super.getTable(ATTR_WIDGET_ID));
                return;
            }

            Vector list = data.list;

            // Keep only as many entries as there are rows from the start index on
            if (list.size() + a > rowsSize) {
                // For example 5 rows, a = 3 and 4 updates: only the first 2 updates are applied,
                // to rows 3 and 4.
                list = new Vector(data.list.subList(0, rowsSize - a));
            }

            final int segSize = list.size();

            for (int j = 0; j < segSize; ++j) {
                final LuaTable props = (LuaTable) list.elementAt(j);

                if (props.map.size() != 0) {
                    // Recomputed on every step because a advances with each entry.
                    int position = sectionIndex.getFlatPosition(b, a);
                    final ItemState item = sectionIndex.getItem(position);
                    // The widget of the holder currently showing this position is preferred; if
                    // the holder has moved on to another position, the item's template receives
                    // the update instead.
                    ContainerWidget cachedTemplate = item.widget;
                    if (item != null && item.itemView != null) {
                        final CollectionAdapter.ItemViewHolder holder =
                                (CollectionAdapter.ItemViewHolder) item.itemView.getTag();
                        if (holder.getAdapterPosition() == position) {
                            cachedTemplate = holder.itemWidget;
                        }
                    }
                    // The item's tag is the row's original data table, so the merge also changes
                    // what getTable reports for data.
                    updateWidgetData(cachedTemplate, (LuaTable) item.tag, props);

                    // On a displayed layout 3 list, the SegmentLayoutManager is told to refresh
                    // the changed position.
                    if (widgetState == KONY_WIDGET_RESTORE && sectionIndex.layout == 3) {
                        ((SegmentLayoutManager) layoutManager).refreshItem(position);
                    }
                }

                // a moves on even for skipped entries, so update j always lands on row itemIdx +
                // j.
                a++;
            }
        } else {
            KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid section index " +
                    b + " in appendLayoutDataAt " + super.getTable(ATTR_WIDGET_ID));
        }
    }

    /**
     * For each registered id found in the template, widgetDataMap gives the data key. When both
     * the stored row data and the update hold a table under that key, the update is merged into
     * the stored table and the merged result copied onto the widget, with inBindState set during
     * the copy.
     */
    private void updateWidgetData(final ContainerWidget template, final LuaTable tag, final LuaTable props) {
        if (template == null) {
            return;
        }

        // widgetDataMap must be set; callers reach here only with data that was loaded through it.
        final Hashtable map = widgetDataMap.map;
        for (final String id : widgetIds) {
            final Object child = template.getTable(id);
            if (child != null && child != LuaNil.nil) {
                final LuaWidget widget = (LuaWidget) child;
                final Object dataKey = map.get(id);

                if (dataKey != null) {
                    final Object data = tag.map.get(dataKey);
                    final Object dataUpdate = props.map.get(dataKey);

                    if (data instanceof LuaTable && dataUpdate instanceof LuaTable) {
                        widget.inBindState = true;
                        copyProperties((LuaTable) data, (LuaTable) dataUpdate);
                        copyProperties(widget, (LuaTable) data);
                        widget.inBindState = false;
                    }

                    // Reset properties are pushed for any table data, even when the update had
                    // nothing for this widget.
                    if (data instanceof LuaTable) {
                        updateResetPropsToSegmentWidgets(widget, (LuaTable) data);
                    }
                }
            }
        }

        // Row-level properties are keyed by the template's own id and merged the same way, applied
        // to the template itself.
        final String rowKey = (String) template.getTable(ATTR_WIDGET_ID);
        final Object data = tag.map.get(rowKey);
        final Object dataUpdate = props.map.get(rowKey);

        if (data instanceof LuaTable && dataUpdate instanceof LuaTable) {
            copyProperties((LuaTable) data, (LuaTable) dataUpdate);
            template.inBindState = true;
            copyProperties(template, (LuaTable) data);
            template.inBindState = false;
        }
    }


    /**
     * Reads sectionIndex and itemIndex as numbers; an absent or non-numeric value becomes -1 and
     * cancels the scroll. The indexes are used as given, and scrolling only happens on a displayed
     * widget with a valid flat position.
     */
    public final void scrollToItem(LuaTable params) {
        Object value = LuaValues.asType(params.getTable(KEY_SECTION_INDEX), 1);
        final int section;
        if (value != null) {
            section = ((Double) value).intValue();
        } else {
            section = -1;
        }

        value = LuaValues.asType(params.getTable(KEY_ITEM_INDEX), 1);
        final int item;
        if (value != null) {
            item = ((Double) value).intValue();
        } else {
            item = -1;
        }

        if (section != -1 && item != -1) {
            final int position = sectionIndex.getFlatPosition(section, item);
            if (position != -1 && widgetState == KONY_WIDGET_RESTORE) {
                this.layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the item template, calls setTemplateType(101) on it and registers it through KonyMain.getTemplateManager().attachTemplate; a
     * previous template, when given, is first passed to KonyMain.getTemplateManager().detachTemplate. Header and footer
     * templates follow the same steps with 100 and 102.
     */
    private void setItemTemplate(final ContainerWidget rowTemplate, final ContainerWidget cachedTemplate) {
        this.itemTemplate = rowTemplate;
        this.itemTemplate.setTemplateType(101);

        if (cachedTemplate != null) {
            KonyMain.getTemplateManager().detachTemplate(this, cachedTemplate);
            KonyMain.getTemplateManager().attachTemplate(this, rowTemplate);
        } else {
            KonyMain.getTemplateManager().attachTemplate(this, rowTemplate);
        }
    }

    /**
     * Only layout 3 has a scroll direction. A non-numeric value falls back to 1, and the value is
     * pushed into the SegmentLayoutManager only on a displayed widget.
     */
    private void updateScrollDirection() {
        if (sectionIndex.layout == 3) {
            Object value = super.getTable(KEY_SCROLL_DIRECTION);
            if (value != LuaNil.nil) {
                value = LuaValues.asType(value, 1);
                if (value != null) {
                    sectionIndex.defaultLayout = ((Double) value).intValue();
                } else {
                    sectionIndex.defaultLayout = 1;
                }

                // The cast holds because updateLayoutManager builds a SegmentLayoutManager
                // whenever layout is 3 and f rebuilds it before calling this method.
                if (widgetState == KONY_WIDGET_RESTORE) {
                    ((SegmentLayoutManager) this.layoutManager).scrollDirection = sectionIndex.defaultLayout;
                }
            }
        }
    }

    /**
     * Chooses a row's template. A "template" entry that differs from itemTemplate becomes a
     * per-row template: it is recorded in templateWidgets, given setTemplateType(101) and has its ids
     * registered. Anything else falls back to itemTemplate. The chosen template's properties are
     * then recorded through applyWidgetProperties.
     */
    private ContainerWidget resolveItemTemplate(final Hashtable props) {
        Object templateValue = props.get("template");
        if (templateValue instanceof String) {
            templateValue = MvcUtils.resolveTemplate(templateValue);
            // The resolved object is written back into the row data, so later readers such as
            // getItemSkin cast it directly without resolving again.
            props.put("template", templateValue);
        }

        ContainerWidget template;

        // A per-row template identical to itemTemplate is treated as the shared template, so it is
        // not registered twice.
        if (templateValue != LuaNil.nil && templateValue != null
                && templateValue instanceof ContainerWidget
                && templateValue != this.itemTemplate) {

            if (templateWidgets == null) {
                templateWidgets = new ArrayList<>();
            }

            template = (ContainerWidget) templateValue;
            templateWidgets.add(template);
            template.setTemplateType(101);
            this.registerWidgetIds(template);
        } else {
            template = itemTemplate;
        }

        // A template with no owner yet gets this widget as its owner.
        if (template != null && template.getTemplateOwner() == null) {
            template.setTemplateOwner(this);
        }

        if (widgetPropertyMap != null && template != null) {
            this.applyWidgetProperties(template, props);
        }

        return template;
    }

    private void setSectionHeaderTemplate(final ContainerWidget rowTemplate, final ContainerWidget cachedTemplate) {
        this.sectionHeaderTemplate = rowTemplate;
        this.sectionHeaderTemplate.setTemplateType(100);

        if (cachedTemplate != null) {
            KonyMain.getTemplateManager().detachTemplate(this, cachedTemplate);
            KonyMain.getTemplateManager().attachTemplate(this, rowTemplate);
        } else {
            KonyMain.getTemplateManager().attachTemplate(this, rowTemplate);
        }
    }

    private void setSectionFooterTemplate(final ContainerWidget rowTemplate, final ContainerWidget cachedTemplate) {
        this.sectionFooterTemplate = rowTemplate;
        this.sectionFooterTemplate.setTemplateType(102);

        if (cachedTemplate != null) {
            KonyMain.getTemplateManager().detachTemplate(this, cachedTemplate);
            KonyMain.getTemplateManager().attachTemplate(this, rowTemplate);
        } else {
            KonyMain.getTemplateManager().attachTemplate(this, rowTemplate);
        }
    }

    /**
     * Layout 3 gets a SegmentLayoutManager; every other layout gets a StickyLayoutManager built
     * with the layout number and a new LayoutCallback, carrying the stored minimum spaces, that
     * replaces the old one as the view's item decoration. The reaching and item-display listeners
     * move to the new manager.
     */
    private void updateLayoutManager() {
        if (sectionIndex.layout == 3) {
            this.layoutManager = new SegmentLayoutManager(collectionView);
        } else {
            if (this.layoutCallback != null) {
                collectionView.removeItemDecoration(this.layoutCallback);
            }
            this.layoutCallback = new LayoutCallback(1);
            Object space = super.getTable(KEY_MIN_LINE_SPACE);
            if (space != null && space != LuaNil.nil) {
                space = LuaValues.asType(space, 2);
                if (space != null) {
                    this.layoutCallback.setMinLineSpace((String) space);
                }
            }
            space = super.getTable(KEY_MIN_ITEM_SPACE);
            if (space != null && space != LuaNil.nil) {
                space = LuaValues.asType(space, 2);
                if (space != null) {
                    this.layoutCallback.setMinItemSpace((String) space);
                }
            }
            collectionView.addItemDecoration(this.layoutCallback);
            this.layoutManager = new StickyLayoutManager(sectionIndex.layout,
                    this.layoutCallback, collectionView);
        }

        collectionView.setLayoutManager(layoutManager);

        if (reachingBeginningEnabled || reachingEndEnabled) {
            layoutManager.setReachingListener(reachingListener);
        }
        Object onItemDisplay = super.getTable(KEY_ON_ITEM_DISPLAY);
        if (onItemDisplay != null && onItemDisplay != LuaNil.nil) {
            setOnItemDisplay(onItemDisplay);
        }
    }


    /**
     * Rebuilds widgetIds from the three shared templates only; per-row templates are registered
     * when their rows are parsed.
     */
    private void collectWidgetIds() {
        if (itemTemplate != null) {
            this.registerWidgetIds(itemTemplate);
        }

        if (sectionHeaderTemplate != null) {
            this.registerWidgetIds(sectionHeaderTemplate);
        }

        if (sectionFooterTemplate != null) {
            this.registerWidgetIds(sectionFooterTemplate);
        }
    }

    /**
     * Walks the children in XI depth-first, marking each with setSegUIWidgetType and adding its
     * id, and adds the template's own id last. For a row R with children [L, B] where box B holds
     * I, the order is L, I, B, R; B is met twice but the set keeps one copy.
     */
    private void registerWidgetIds(final ContainerWidget rowWidget) {
        if (rowWidget == null) return;
        final ArrayList<LuaWidget> widgets = rowWidget.children;
        final int size = rowWidget.children.size();

        for (int i = 0; i < size; ++i) {
            final LuaWidget child = widgets.get(i);
            if (child instanceof ContainerWidget) {
                this.registerWidgetIds((ContainerWidget) child);
            }
            child.setSegUIWidgetType();
            widgetIds.add(child.getTable(LuaWidget.ATTR_WIDGET_ID).toString());
        }

        widgetIds.add(rowWidget.getTable(LuaWidget.ATTR_WIDGET_ID).toString());
    }

    /**
     * Records which properties a row's data sets for each widget type, so bindWidgetData can reset
     * exactly those on recycled views. A table value records each of its keys; a plain value or no
     * data records visibility, plus the widget's default property except for BOX, FLEX and LINE
     * types.
     */
    private void applyWidgetProperties(final ContainerWidget rowWidget, final Hashtable props) {
        if (widgetPropertyMap == null) {
            return;
        }

        final Hashtable map = widgetDataMap.map;
        // An empty id set is refilled from the shared templates first; if still empty, there is
        // nothing to record.
        if (widgetIds.isEmpty()) {
            collectWidgetIds();
            if (widgetIds.isEmpty()) {
                return;
            }
        }
        for (String id : widgetIds) {
            final Object template = rowWidget.getTable(id);
            if (template != null && template != LuaNil.nil) {
                final Object mapKey = map.get(id);
                final LuaWidget templateWidget = (LuaWidget) template;
                final LuaWidget.SegUIWidgetType segWidgetType = templateWidget.getSegUIWidgetType();
                // A widget without an entry in widgetDataMap has no data key and takes the
                // plain-value path.
                final Object segProps = mapKey != null ? props.get(mapKey) : null;
                if (segProps instanceof LuaTable) {
                    final Enumeration keys = ((LuaTable) segProps).map.keys();
                    String key;
                    while (keys.hasMoreElements()) {
                        key = ((String) keys.nextElement()).intern();
                        addWidgetProperty(segWidgetType, key);
                    }
                } else {
                    addWidgetProperty(segWidgetType, ATTR_WIDGET_VISIBLE);
                    if (segWidgetType != LuaWidget.SegUIWidgetType.BOX && segWidgetType != LuaWidget.SegUIWidgetType.FLEX
                            && segWidgetType != LuaWidget.SegUIWidgetType.LINE) {
                        addWidgetProperty(segWidgetType, templateWidget.getWidgetDefaultProperty());
                    }
                }

            }
        }
    }

    /**
     * Adds one property name to the set of a widget type, creating the set on first use.
     */
    private void addWidgetProperty(final LuaWidget.SegUIWidgetType segUiWidgetType, final String property) {
        if (widgetPropertyMap == null) {
            return;
        }

        final HashSet<String> widgetProperties = widgetPropertyMap.get(segUiWidgetType);

        HashSet<String> propertySet;

        if (widgetProperties != null) {
            propertySet = widgetProperties;
        } else {
            propertySet = new HashSet<>();
        }

        // visible is recorded as isVisible, the attribute copyProperties writes for either
        // spelling, so the reset matches what binding changed.
        if (property.equals(ATTR_WIDGET_VISIBLE)) {
            propertySet.add(ATTR_WIDGET_ISVISIBLE);
        } else {
            propertySet.add(property);
        }

        widgetPropertyMap.put(segUiWidgetType, propertySet);
    }

    /**
     * Decides whether data is sectioned by scanning from pos: the first entry with a list part
     * means sectioned, the first entry with a map part means flat rows, and entries with neither
     * are skipped. For example [{}, {"A", {...}}] is sectioned, [{lbl = "x"}] is flat, and a
     * vector of only empty tables gives false.
     */
    private boolean hasRowsFrom(final Vector vector, final int pos) {
        LuaTable props = (LuaTable) vector.elementAt(pos);

        if (props.list.size() > 0) {
            return true;
        }

        if (props.map.size() > 0) {
            return false;
        }

        // Recursion depth grows with the number of leading empty entries.
        int nextPos = pos + 1;
        return nextPos < vector.size() && hasRowsFrom(vector, nextPos);
    }

    /**
     * When no sections exist and data is stored in the base table, the whole data set is parsed
     * through d; otherwise the adapter is only redrawn.
     */
    private void populateData() {
        KonyApplication.getLogger().log(0, "LuaCollectionView", "Enter populateData()");

        if ((sections != null ? sections.size() : 0) == 0) {
            Object segData = super.getTable(KEY_DATA);

            if (segData != LuaNil.nil) {
                setSectionData((LuaTable) segData, null);
                return;
            }
        }

        this.refreshAdapter();

        if (sectionIndex.hasHeaders) {
            return;
        }

    }

    /**
     * Parses sectioned entries {header, {rows}, footer?} and inserts them at index, appending when
     * index is -1 or past the end. oldSize is the flat position just after the section preceding
     * the insertion point; it and the number of new items are reported to the layout manager and
     * adapter on a displayed widget.
     */
    private void addSections(final Vector data, int index, final LuaTable segData) {
        final int size = data.size();

        // Capacity for the number of incoming entries, even though empty ones are skipped later.
        sections.ensureCapacity(size);

        final int secSize = sections.size();
        int oldSize;

        if (secSize > 0) {
            int a;
            if (index != -1 && index < secSize) {
                // Inserting before section index: the preceding section gives the start position.
                a = index - 1;
            } else {
                // Appending: the last section is the reference and index becomes the current
                // section count.
                a = secSize - 1;
                index = a + 1;
            }

            if (a >= 0) {
                Section section = sections.get(a);
                int b = section.rows != null ? section.rows.size() - 1 : -1;

                int position = sectionIndex.getFlatPosition(a, b);

                // The footer of that section is counted too, since new sections follow it. If that
                // section's last row sits at flat position 7 and it has a footer, oldSize becomes
                // 9.
                position += section.footer != null ? 1 : 0;

                oldSize = position + 1;
            } else {
                oldSize = 0;
            }
        } else {
            index = secSize;
            oldSize = 0;
        }

        if (oldSize < 0) {
            oldSize = 0;
        }

        int newSize = 0;

        // index advances only for entries that become sections, so the new sections stay
        // contiguous from the insertion point.
        for (int i = 0; i < size; i++) {
            LuaTable props = (LuaTable) data.elementAt(i);

            // Entries without a list part carry no section and are skipped.
            if (props.list.size() == 0) {
                continue;
            }

            Object sectionInfo = props.list.get(0);
            boolean isTitle = sectionInfo instanceof String;
            Section section;

            // A header item is built only when the first element is a string title or a table with
            // entries; otherwise the section has no header.
            if (!isTitle && (!(sectionInfo instanceof LuaTable) || ((LuaTable) sectionInfo).map.size() <= 0)) {
                section = new Section();
            } else {
                ItemState header = new ItemState();
                int rowIndex;
                LuaTable dataRowProperties;

                if (isTitle) {
                    // All string titles share the "title" key in registeredKeys, and therefore one
                    // rowIndex.
                    rowIndex = registerKey("title", header);
                    Object props1;
                    // A title header takes its dataTable from the third element when that is a
                    // table, the same element the footer code reads.
                    if (props.list.size() > 2 && (props1 = props.list.get(2)) instanceof LuaTable) {
                        dataRowProperties = (LuaTable) props1;
                    } else {
                        dataRowProperties = null;
                    }

                    newSize++;
                } else if (sectionInfo instanceof LuaTable) {
                    LuaTable sectionHeader = (LuaTable) sectionInfo;
                    if (sectionHeader.map.size() > 0) {
                        Hashtable headerProperties = sectionHeader.map;
                        Object templateValue = headerProperties.get("template");
                        if (templateValue instanceof String) {
                            templateValue = MvcUtils.resolveTemplate(templateValue);
                            headerProperties.put("template", templateValue);
                        }

                        ContainerWidget headerTemplate;
                        // A header template differing from the shared one becomes a custom header
                        // template: recorded, given setTemplateType(100) and registered.
                        if (templateValue != LuaNil.nil && templateValue != null
                                && templateValue instanceof ContainerWidget && templateValue != sectionHeaderTemplate) {
                            if (templateWidgets == null) {
                                templateWidgets = new ArrayList<>();
                            }
                            headerTemplate = (ContainerWidget) templateValue;
                            templateWidgets.add(headerTemplate);
                            headerTemplate.setTemplateType(100);
                            registerWidgetIds(headerTemplate);
                        } else {
                            headerTemplate = sectionHeaderTemplate;
                        }

                        if (widgetPropertyMap != null && headerTemplate != null) {
                            applyWidgetProperties(headerTemplate, headerProperties);
                        }

                        // The header's accessibility config comes from its own data first, then
                        // from its template.
                        dataRowProperties = getAccessibilityConfig(headerProperties, headerTemplate);

                        rowIndex = registerKey(headerTemplate, header);
                        header.widget = headerTemplate;
                        newSize++;
                    } else {
                        rowIndex = 0;
                        dataRowProperties = null;
                    }
                } else {
                    rowIndex = 0;
                    dataRowProperties = null;
                }

                // visible marks the item as a section header and footers use enabled;
                // getVisibleWidgets and getVisibleItemIndices skip items with either set.
                header.visible = true;
                header.tag = sectionInfo;
                header.rowIndex = rowIndex;
                // Header info resolves the header's skin from metainfo or from its template.
                header.widgetInfo = createSectionInfo(sectionInfo);
                header.dataTable = dataRowProperties;
                // The header receives the caller's state table under the current dataOperation.
                applyItemState(header, segData);
                section = new Section(header);
            }

            // Each entry needs a second element holding the rows; an entry with only a header
            // makes get(1) throw.
            Object rowData = props.list.get(1);
            if (rowData != null) {
                Vector rows = ((LuaTable) rowData).list;
                newSize += addRowsToSection(rows, section, segData);
            }

            if (props.list.size() > 2) {
                Object footerData = props.list.get(2);
                // A footer is built only from a non-empty table, following the same template rules
                // as headers with setTemplateType(102).
                if (footerData instanceof LuaTable && ((LuaTable) footerData).map.size() > 0) {
                    ItemState footer = new ItemState();
                    Hashtable footerProperties = ((LuaTable) footerData).map;
                    Object templateValue = footerProperties.get("template");
                    if (templateValue instanceof String) {
                        templateValue = MvcUtils.resolveTemplate(templateValue);
                        footerProperties.put("template", templateValue);
                    }

                    ContainerWidget footerTemplate;
                    if (templateValue != LuaNil.nil && templateValue != null
                            && templateValue instanceof ContainerWidget && templateValue != sectionFooterTemplate) {
                        if (templateWidgets == null) {
                            templateWidgets = new ArrayList<>();
                        }
                        footerTemplate = (ContainerWidget) templateValue;
                        templateWidgets.add(footerTemplate);
                        footerTemplate.setTemplateType(102);
                        registerWidgetIds(footerTemplate);
                    } else {
                        footerTemplate = sectionFooterTemplate;
                    }

                    if (widgetPropertyMap != null && footerTemplate != null) {
                        applyWidgetProperties(footerTemplate, footerProperties);
                    }

                    LuaTable footerAccessibility = getAccessibilityConfig(footerProperties, footerTemplate);

                    int footerRowIndex = this.registerKey(footerTemplate, footer);
                    footer.widget = footerTemplate;
                    newSize++;
                    section.footer = footer;
                    footer.enabled = true;
                    footer.tag = footerData;
                    footer.rowIndex = footerRowIndex;
                    footer.widgetInfo = createSectionInfo(footerData);
                    footer.dataTable = footerAccessibility;
                    this.applyItemState(footer, segData);
                }
            }

            // Inserted even when the entry had no rows.
            sections.add(index++, section);

        }

        // Items are reported only when the widget is displayed; before that, getWidget redraws
        // everything after populateData.
        if (widgetState == KONY_WIDGET_RESTORE) {
            layoutManager.onItemsInserted(oldSize, newSize);
            adapter.notifyItemRangeInserted(oldSize, newSize);
        }
    }

    /**
     * Turns each non-empty row table into an ItemState with template, accessibility config,
     * rowIndex, item info and state, appended in order; empty tables are skipped. Returns how many
     * rows were added, which callers use as the count of inserted flat items.
     */
    private int addRowsToSection(final Vector rowDataList, final Section s, final LuaTable p) {
        final int size = rowDataList.size();
        Vector<Row> sectionRows = s.rows;

        // A section created without rows gets its row vector here.
        if (sectionRows == null) {
            sectionRows = new Vector<>(size);
            s.rows = sectionRows;
        }

        int newSize = 0;

        for (int j = 0; j < size; j++) {
            LuaTable rowProp = (LuaTable) rowDataList.elementAt(j);
            if (rowProp.map.size() != 0) {
                ItemState item = new ItemState();
                Hashtable map = rowProp.map;
                // Resolves the template before createItemInfo so a string template is already
                // replaced by the resolved object.
                ContainerWidget newRowTemplate = this.resolveItemTemplate(map);
                LuaTable accessibilityConfig = null;

                if (newRowTemplate != null) {
                    accessibilityConfig = getAccessibilityConfig(map, newRowTemplate);
                }

                int rowIndex = this.registerKey(newRowTemplate, item);
                item.rowIndex = rowIndex;
                item.widget = newRowTemplate;
                item.tag = rowProp;
                item.dataTable = accessibilityConfig;
                item.widgetInfo = createItemInfo(rowProp);
                // Each new row receives the caller's state table under the current dataOperation.
                applyItemState(item, p);
                Row r = new Row(item);
                sectionRows.add(r);
                newSize++;
            }
        }

        return newSize;
    }

    /**
     * Returns the index of key in registeredKeys, adding the key when it is new. indexOf compares
     * with equals, so all rows sharing one template get the same index, for example itemTemplate
     * 0, "title" 1, itemTemplate again 0.
     */
    private int registerKey(final Object key, final ItemState item) {
        int index = registeredKeys.indexOf(key);
        if (index == -1) {
            registeredKeys.add(key);
            index = registeredKeys.size() - 1;

            // sectionIndex.indexMap only records the first item seen for each new index; later
            // items with the same key are not stored.
            if (sectionIndex != null) {
                sectionIndex.indexMap.put(index, item);
            }
        }

        return index;
    }


    /**
     * The row's own accessibilityConfig table wins, then the template's, else null; without a
     * template no config is used at all.
     */
    private static LuaTable getAccessibilityConfig(final Hashtable props, final ContainerWidget rowTemplate) {
        if (rowTemplate == null) {
            return null;
        }

        final Object config = props.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);

        if (config != null && config instanceof LuaTable) {
            return (LuaTable) config;
        }

        final Object defaultConfig = rowTemplate.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (defaultConfig != LuaNil.nil && defaultConfig instanceof LuaTable) {
            return (LuaTable) defaultConfig;
        }
        return null;
    }

    /**
     * Sectioned data is appended through addSections. Flat data is appended to the last section,
     * which is created when none exists. Template widgets collected so far are then passed to
     * LuaValues.addTemplateWidgets.
     */
    private void addData(final Vector data, final LuaTable segData) {
        if (sectionIndex.hasHeaders) {
            addSections(data, -1, segData);
        } else {
            int startIndex = sections.size();
            int startPosition;
            Section section;
            if (startIndex == 0) {
                section = new Section();
                sections.add(section);
                startPosition = 0;
            } else {
                startIndex--;
                section = sections.get(startIndex);
                // startPosition is the flat position of the current last row; the new rows follow
                // it.
                startPosition = sectionIndex.getFlatPosition(startIndex, section.rows.size() - 1);
            }

            int newSize = addRowsToSection(data, section, segData);

            // Reported only on a displayed widget; the adapter range starts one past the last
            // existing row.
            if (widgetState == KONY_WIDGET_RESTORE) {
                layoutManager.onItemsInserted(startPosition, newSize);
                adapter.notifyItemRangeInserted(startPosition + 1, newSize);
            }
        }

        if (templateWidgets != null && !templateWidgets.isEmpty()) {
            LuaValues.addTemplateWidgets(this, templateWidgets);
        }
    }

    /**
     * Skin from the row's template, or from itemTemplate when the row has none, read from
     * ATTR_WIDGET_SKIN; null when no template or no skin is set.
     */
    private ViewStyle getItemSkin(final LuaTable props) {
        ContainerWidget segTemplate;
        Object template = props.map.get("template");
        // Row templates have already been resolved into objects by resolveItemTemplate, so this
        // cast does not meet a string.
        if (template != null) {
            segTemplate = (ContainerWidget) template;
        } else {
            segTemplate = itemTemplate;
        }

        if (segTemplate == null) {
            return null;
        }

        Object value = segTemplate.getTable(ATTR_WIDGET_SKIN);
        if (value != LuaNil.nil) {
            return SkinResolver.resolve(value);
        }

        return null;
    }

    /**
     * Header counterpart of getItemSkin, falling back to sectionHeaderTemplate.
     */
    protected final ViewStyle getSectionHeaderSkin(final LuaTable props) {
        ContainerWidget segTemplate;
        Object template = props.map.get("template");
        if (template != null) {
            segTemplate = (ContainerWidget) template;
        } else {
            segTemplate = sectionHeaderTemplate;
        }

        if (segTemplate == null) {
            return null;
        }

        Object value = segTemplate.getTable(ATTR_WIDGET_SKIN);
        if (value != LuaNil.nil) {
            return SkinResolver.resolve(value);
        }

        return null;
    }


    /**
     * Only table headers and footers get info. metainfo is looked up in both spellings; its skin
     * wins, else the template's skin. Any metainfo that is neither nil nor a table raises LuaError
     * 9999.
     */
    private ItemInfo createSectionInfo(Object tag) {
        if (!(tag instanceof LuaTable)) {
            return null;
        }

        final LuaTable table = (LuaTable) tag;
        Object metaInfo = table.getTable("metainfo");
        if (metaInfo == LuaNil.nil) {
            metaInfo = table.getTable("metaInfo");
        }

        if (metaInfo == LuaNil.nil || metaInfo == null) {
            final ViewStyle skin = this.getSectionHeaderSkin(table);
            final ItemInfo info = new ItemInfo();
            info.itemRef = skin;
            return info;
        } else if (metaInfo instanceof LuaTable) {
            final ItemInfo info = new ItemInfo();
            final LuaTable metaTable = (LuaTable) metaInfo;
            final Object skin = metaTable.getTable("skin");
            if (skin != LuaNil.nil) {
                info.itemRef = SkinResolver.resolve(skin);
            } else {
                info.itemRef = this.getSectionHeaderSkin(metaTable);
            }
            return info;
        }

        throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);

    }


    /**
     * Row info defaults to visible with the template's skin. metainfo.selectable sets isVisible,
     * accepting a Boolean or the string "true" in any case; any other metainfo type raises
     * LuaError 9999.
     */
    private ItemInfo createItemInfo(final LuaTable rowTable) {
        Object metaInfo = rowTable.getTable("metainfo");
        if (metaInfo == LuaNil.nil) {
            metaInfo = rowTable.getTable("metaInfo");
        }

        if (metaInfo == LuaNil.nil) {
            final ViewStyle viewStyle = this.getItemSkin(rowTable);
            final ItemInfo info = new ItemInfo();
            info.isVisible = true;
            info.itemRef = viewStyle;
            info.label = null;
            return info;
        } else if (metaInfo instanceof LuaTable) {
            LuaTable metaTable = (LuaTable) metaInfo;

            // A metainfo table without a hash part is taken to hold its real table at index 1.
            if (metaTable.hashSize() == 0) {
                metaTable = (LuaTable) metaTable.getTable(1.0);
            }

            final ItemInfo info = new ItemInfo();
            info.isVisible = true;
            final Object visible = metaTable.getTable("selectable");
            if (visible != LuaNil.nil) {
                if (visible instanceof String) {
                    info.isVisible = ((String) visible).equalsIgnoreCase("true");
                } else {
                    info.isVisible = (Boolean) visible;
                }
            }

            final Object skin = metaTable.getTable("skin");
            if (skin != LuaNil.nil) {
                info.itemRef = SkinResolver.resolve(skin);
            } else {
                info.itemRef = this.getItemSkin(rowTable);
            }
            info.label = null;
            return info;
        } else {
            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
        }

    }


    /**
     * Passes the state table to the header and every row of a section; the footer is not included.
     */
    private void applySectionMeta(final Section section, final LuaTable props) {
        ItemState header = section.header;
        if (header != null) {
            applyItemState(header, props);
        }

        Vector<Row> rows = section.rows;
        int rowsSize = rows.size();
        for (int j = 0; j < rowsSize; j++) {
            ItemState item = rows.get(j).item;
            applyItemState(item, props);
        }

    }


    /**
     * Inserts the non-empty rows at location, appending once location passes the end, and returns
     * how many were added. After each insert a single selection at or after the inserted row moves
     * down one, so inserting two rows at 2 moves a selection at 2 to 4 and one at 3 to 5.
     */
    private int insertRows(final LuaTable newRowData, final int location, final int sectionIndex, final LuaTable propsTable) {
        // The int parameter sectionIndex shadows the field, which is why the selection state below
        // is reached through this.sectionIndex.
        Section section = sections.get(sectionIndex);
        final Vector<Row> sectionRows = section.rows;
        final int rowDataSize = newRowData.list.size();
        int newSize = 0;

        for (int j = 0; j < rowDataSize; j++) {
            LuaTable rowProp = (LuaTable) newRowData.list.elementAt(j);
            if (rowProp.map.size() != 0) {
                ItemState item = new ItemState();
                Hashtable map = rowProp.map;
                ContainerWidget newRowTemplate = this.resolveItemTemplate(map);
                LuaTable accessibilityConfig = null;

                if (newRowTemplate != null) {
                    accessibilityConfig = getAccessibilityConfig(map, newRowTemplate);
                }

                int rowIndex = this.registerKey(newRowTemplate, item);
                item.rowIndex = rowIndex;
                item.widget = newRowTemplate;
                item.tag = rowProp;
                item.dataTable = accessibilityConfig;
                item.widgetInfo = this.createItemInfo(rowProp);
                this.applyItemState(item, propsTable);
                Row r = new Row(item);

                if (location + newSize < sectionRows.size()) {
                    sectionRows.add(location + newSize, r);
                } else {
                    sectionRows.add(r);
                }

                newSize++;

                if (this.sectionIndex.selectedIndex == sectionIndex &&
                        this.sectionIndex.focusedIndex >= newSize - 1 + location) {
                    this.sectionIndex.focusedIndex++;
                }
            }
        }

        return newSize;
    }

    /**
     * Appends data (addAll). The first non-empty entry decides sectioned versus flat, and that
     * must match the current format unless there are no sections yet, in which case the new format
     * is adopted. widgetDataMap must be set and properties must be a table or null.
     */
    @Override
    public final void addAll(LuaTable data, Object properties) {
        dataOperation = 0;
        KonyApplication.getLogger().log(0, "LuaCollectionView", "Enter addAll()");

        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(
                    KEY_WIDGET_DATA_MAP + " is not set for the Segment widget " + this.toString(), 9999);
        }

        final Vector dataRows = data.list;
        if (dataRows.size() > 0) {
            // Refills the id set when an earlier clear left it empty.
            if (widgetIds.isEmpty()) {
                collectWidgetIds();
            }
            boolean hasSectionHeaders = hasRowsFrom(dataRows, 0);

            LuaTable props = null;
            if (properties != null) {
                if (properties instanceof LuaTable) {
                    props = (LuaTable) properties;
                } else {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
            }

            final Vector<Section> segData = sections;

            // Same format as the existing data: append straight away.
            if ((sectionIndex.hasHeaders && hasSectionHeaders)
                    || (!sectionIndex.hasHeaders && !hasSectionHeaders)) {
                addData(dataRows, props);
            } else if (segData.size() == 0) {
                sectionIndex.hasHeaders = hasSectionHeaders;
                addData(dataRows, props);
            } else {
                // Mixing sectioned and flat data is refused with LuaError 9999.
                throw new LuaError("The format of data set for SegmentedUI2 having id '" +
                        super.getTable(ATTR_WIDGET_ID) +
                        "' through addAll() is not in sync with the format of existing data", 9999);
            }
        }
    }

    /**
     * Inserts rows into one section at a row index, clamped to the section's end; an empty widget
     * first gets one headerless section. Both indexes go through toIndex and negative results are
     * logged and ignored.
     */
    @Override
    public final void insertItems(final LuaTable params,
            final int position, final int secIndex, final Object properties)
    {
        dataOperation = 0;
        final int index = ValueUtils.toIndex(position, 0);
        if (index < 0) {
            KonyApplication.getLogger().log(2, "LuaCollectionView",
                    "Invalid row index to add data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        final int a = ValueUtils.toIndex(secIndex, 0);
        if (a < 0) {
            KonyApplication.getLogger().log(2, "LuaCollectionView",
                    "Invalid section index to add data at: " + a + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        LuaTable propertiesTable = null;
        if (properties != null) {
            if (properties instanceof LuaTable) {
                propertiesTable = (LuaTable) properties;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }

        if (widgetIds.isEmpty()) {
            collectWidgetIds();
        }
        // With no data yet the widget switches to flat format with a single section.
        if (this.sections.size() == 0) {
            Section section = new Section();
            section.rows = new Vector<>();
            this.sections.add(section);
            this.sectionIndex.hasHeaders = false;
        }

        if (a < this.sections.size()) {
            int rowCount = sections.get(a).rows.size();
            // Clamped to the row count: with 3 rows, an index of 10 inserts at 3.
            int addAtOffset = index >= rowCount ? rowCount : index;

            int newSize = insertRows(params, addAtOffset, a, propertiesTable);

            if (this.widgetState == KONY_WIDGET_RESTORE) {

                // The flat start comes from the clamped offset and is reported together with the
                // number of rows actually inserted.
                int position2 = this.sectionIndex.getFlatPosition(a, addAtOffset);
                this.layoutManager.onItemsInserted(position2, newSize);
                this.adapter.notifyRangeInserted(a, addAtOffset, newSize);
            }
        } else {
            KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid section index " + a + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }

    }

    @Override
    public final void insertSection(final LuaTable data, final int sectionIndex, final Object arg) {
        dataOperation = 0;
        addSectionAt(data, sectionIndex, arg);
    }

    /**
     * Removes all data; with dataOperation 1 every removed header and row receives arg as its
     * removal state.
     */
    @Override
    public final void removeAll(final Object arg) {
        dataOperation = 1;
        clearSections(arg);
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshAdapter();
        }
    }

    /**
     * Removes length rows from rowOffset in one section after toIndex conversion. A negative
     * length is ignored, and the adapter learns the flat start and the number of rows actually
     * removed.
     */
    public final void removeRowsAt(final int rowOffset,
                                   final int secIndex,
                                   final int length, final Object propertiesTable)
    {
        dataOperation = 1;
        if (length < 0) {
            return;
        }

        if (this.sections == null) {
            KonyApplication.getLogger().log(2, "LuaCollectionView", "Segment is empty");
            return;
        }

        int a;
        int b = ValueUtils.toIndex(rowOffset, 0);

        if (b < 0) {
            KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid index to remove row at: " +
                    b + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        a = ValueUtils.toIndex(secIndex, 0);
        if (a < 0) {
            KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid section index " + a + " to remove row at: " + b + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        LuaTable dataTable = null;

        if (propertiesTable != null) {
            if (propertiesTable instanceof LuaTable) {
                dataTable = (LuaTable) propertiesTable;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }

        if (a < this.sections.size()) {
            final int[] removeIndices = this.removeRowRange(b, a, length, dataTable);
            // removeRowRange reports -1 as the start when nothing was removed, so nothing is
            // reported in that case.
            if (this.widgetState == KONY_WIDGET_RESTORE && removeIndices[0] >= 0) {
                this.layoutManager.onItemsRemoved(removeIndices[0], removeIndices[1]);
                this.adapter.notifyRangeRemoved(removeIndices[0], removeIndices[1]);
            }
        } else {
            KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid section index " + a + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }

    /**
     * Replaces all data (setData): the sections are cleared, the format is decided from the new
     * data and the rows are added. An empty list returns right after clearing and leaves the
     * stored data value in the base table as it was.
     */
    @Override
    public final void setSectionData(LuaTable data, Object arg) {
        dataOperation = 2;
        dataOperation = 2;
        KonyApplication.getLogger().log(0, "LuaCollectionView", "Setting data at SetData()");
        LuaTable props;

        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(
                    KEY_WIDGET_DATA_MAP + " is not set for the Segment widget " + this.toString(), 9999);
        }

        props = null;
        // Clearing with null: no state table is applied to the removed items.
        clearSections(null);

        boolean hasSectionHeaders = false;

        if (data != null) {
            final Vector dataRows = data.list;
            if (dataRows.size() <= 0) {
                return;
            }

            // The format is taken from the new data alone; the old format does not matter after
            // the clear.
            hasSectionHeaders = hasRowsFrom(dataRows, 0);
            sectionIndex.hasHeaders = hasSectionHeaders;

            if (widgetIds.isEmpty()) {
                collectWidgetIds();
            }

            if (arg != null) {
                if (arg instanceof LuaTable) {
                    props = (LuaTable) arg;
                } else {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
            }

            addData(dataRows, props);
        }

        // Once parsed, the raw data no longer stays in the base table; getTable rebuilds it from
        // the sections.
        super.setTable(KEY_DATA, LuaNil.nil);
    }

    public final void removeSections(final int sectionIndex,
                                     final int length, final Object properties)
    {
        dataOperation = 1;
        removeSectionRange(sectionIndex, length, properties);
    }

    /**
     * Replaces rows in one section (setDataAt). The range is clamped to the section's end, the old
     * rows are removed with removeRowRange and the new ones inserted at the same offset. For
     * example 5 rows, offset 3 and 4 new rows give effectiveLength 2, so only the first 2 new rows
     * are used.
     */
    @Override
    public final void updateItems(LuaTable rowData, final int position, final int section, final Object propertiesTable)
    {
        dataOperation = 2;
        if (this.sections == null || this.sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaCollectionView", "Segment is empty");
            return;
        }

        final int rowOffset = ValueUtils.toIndex(position, 0);
        if (rowOffset < 0) {
            KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid row index to set data at: " +
                    rowOffset + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        if (widgetIds.isEmpty()) {
            collectWidgetIds();
        }

        final int secIndex = ValueUtils.toIndex(section, 0);
        if (secIndex < 0) {
            KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid section index to set data at: " +
                    secIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(KEY_WIDGET_DATA_MAP + " is not set for the Segment widget " + this.toString(), 9999);
        }

        LuaTable dataTable = null;
        if (propertiesTable != null) {
            if (propertiesTable instanceof LuaTable) {
                dataTable = (LuaTable) propertiesTable;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }

        if (secIndex < this.sections.size()) {
            int rowCount = this.sections.get(secIndex).rows.size();
            // The start row must exist; replacing cannot extend a section.
            if (rowOffset >= rowCount) {
                KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid row index to set data at " +
                        rowOffset + " in section " + secIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }

            int effectiveLength = rowData.size();
            if (rowOffset + effectiveLength > rowCount) {
                effectiveLength = rowCount - rowOffset;

                LuaTable valid = new LuaTable();
                valid.list = new Vector(rowData.list.subList(0, effectiveLength));
                rowData = valid;
            }

            final int toPosition = rowOffset;
            // Removed rows get no state table; the caller's table is applied only to the inserted
            // rows.
            int[] removeIndices = this.removeRowRange(rowOffset, secIndex, effectiveLength, null);
            if (this.widgetState == KONY_WIDGET_RESTORE) {
                this.layoutManager.onItemsRemoved(removeIndices[0], effectiveLength);
                this.adapter.notifyItemRangeRemoved(
                        removeIndices[0], effectiveLength);
            }

            this.dataOperation = 2;

            // Inserted at the original offset so the new rows take the places of the removed ones.
            final int newSize = insertRows(rowData, toPosition, secIndex, dataTable);

            if (this.widgetState == KONY_WIDGET_RESTORE) {
                final boolean hasSelection = sectionIndex.hasSelection;
                final int position2 = this.sectionIndex.getFlatPosition(secIndex, toPosition);
                if (position2 != -1) {
                    this.layoutManager.onItemsInserted(position2, newSize);
                    this.adapter.notifyRangeInserted(secIndex, toPosition, newSize);
                }
            }

        } else {
            KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid section index " + secIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }

    /**
     * Replaces sections from secIndex (setSectionAt): the replacement is trimmed to the sections
     * that exist, those are removed and the new ones added at the same index. Only allowed on
     * sectioned data.
     */
    @Override
    public final void updateSection(LuaTable data, final int secIndex, final Object propertiesTable) {
        dataOperation = 2;
        if (secIndex < 0 || secIndex >= this.sections.size()) {
            KonyApplication.getLogger().log(0, "LuaCollectionView", "Invalid sectionIndex: " + secIndex + " to set section at");
            return;
        }

        if (!sectionIndex.hasHeaders && sections.size() > 0) {
            throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" +
                    super.getTable(ATTR_WIDGET_ID) +
                    "' is invalid if it is already set with data having no sections", 9999);
        }

        LuaTable properties = null;
        if (propertiesTable != null) {
            if (propertiesTable instanceof LuaTable) {
                properties = (LuaTable) propertiesTable;
            } else {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
        }

        if (widgetIds.isEmpty()) {
            collectWidgetIds();
        }
        int count = this.sections.size();
        int effectiveLength = data.size();

        // For example 4 sections, secIndex 2 and 3 new sections: effectiveLength 2 and only the
        // first 2 new sections are used.
        if (secIndex + effectiveLength > count) {
            effectiveLength = count - secIndex;

            LuaTable valid = new LuaTable();
            valid.list = new Vector(data.list.subList(0, effectiveLength));
            data = valid;
        }

        this.removeSectionRange(secIndex, effectiveLength, null);
        this.dataOperation = 2;
        this.addSectionAt(data, secIndex, properties);
    }

    /**
     * Removes a row range (removeRowsInRange) from positional arguments: args[1] start row,
     * args[2] end row, args[3] section, args[4] a required table when five arguments are passed.
     * The numbers are used as given, an invalid section falls back to 0, and the count removed is
     * returned.
     */
    @Override
    public final int removeRowsInRange(final Object[] args) {

        int result = 0;
        final int argCount = args.length;
        int rowOffset = 0;
        int length = 0;
        int secIndex = 0;
        LuaTable props = null;

        // A non-numeric start row returns 0 without removing anything.
        if (args[1] != null && args[1] != LuaNil.nil) {
            Object doubleObj = LuaValues.asType(args[1], 1);

            if (doubleObj == null) {
                return result;
            }

            rowOffset = ((Double) doubleObj).intValue();
        }

        if (argCount >= 3) {
            Object doubleObj = null;
            if (args[2] != null && args[2] != LuaNil.nil) {
                doubleObj = LuaValues.asType(args[2], 1);
            }
            // A present but non-numeric end row becomes -1, which below means all rows.
            length = doubleObj != null ? ((Double) doubleObj).intValue() : -1;

            if (argCount >= 4) {
                if (args[3] != null && args[3] != LuaNil.nil) {
                    doubleObj = LuaValues.asType(args[3], 1);
                    secIndex = doubleObj != null ? ((Double) doubleObj).intValue() : 0;
                }

                if (argCount == 5) {
                    if (args[4] == null || !(args[4] instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                    }
                    props = (LuaTable) args[4];
                }
            }
        }

        if (this.sections == null) {
            return result;
        }

        if (secIndex > this.sections.size() - 1 || secIndex < 0) {
            secIndex = 0;
        }

        Section s = this.sections.elementAt(secIndex);
        int validRows = s.rows.size();
        // Without an end row, or with a negative one, the range runs to the end of the section.
        if (argCount < 3 || length < 0) {
            length = validRows;
        }

        // The start must be a real row and not after the end. The end acts as an inclusive row
        // index: with 10 rows, start 2 and end 5 remove rows 2 to 5; an end of 9 or above, or
        // none, removes rows 2 to 9.
        if (rowOffset >= 0 && rowOffset < validRows && rowOffset <= length) {
            int startIndex = length > validRows || length == validRows - 1
                    ? validRows
                    : length;
            this.dataOperation = 1;

            validRows = s.rows.size();
            int endIndex = startIndex + 1 <= validRows ? startIndex + 1 : validRows;
            // subList is a view of s.rows, so clearing it below removes these rows from the
            // section itself.
            final List<Row> rowsToBeDeleted = s.rows.subList(rowOffset,
                    endIndex);
            final int removedCount = rowsToBeDeleted.size();

            // Each removed row receives the state table before it goes.
            for (int i = 0; i < removedCount; ++i) {
                this.applyItemState(rowsToBeDeleted.get(i).item, props);
            }

            // A selection inside the range is cleared; one at or after endIndex moves up by the
            // number removed.
            if (sectionIndex.selectedIndex == secIndex) {
                if (sectionIndex.focusedIndex >= rowOffset && sectionIndex.focusedIndex < endIndex) {
                    sectionIndex.selectedIndex = -1;
                    sectionIndex.focusedIndex = -1;
                } else if (sectionIndex.focusedIndex >= endIndex) {
                    sectionIndex.focusedIndex -= removedCount;
                }

                // Under baseOffset 1, selectedItem is dropped when it is still found in the
                // section's rows.
                if (sectionIndex.baseOffset == 1 &&
                        SectionIndex.indexOfInRows(s.rows, sectionIndex.selectedItem) != -1) {
                    sectionIndex.selectedItem = null;
                }
            }

            // Computed before the rows are removed, while the start row still exists.
            int position = sectionIndex.getFlatPosition(secIndex, rowOffset);

            rowsToBeDeleted.clear();

            // A flat start of -1 falls back to a full redraw.
            if (widgetState == KONY_WIDGET_RESTORE) {
                if (position >= 0) {
                    this.adapter.notifyRangeRemoved(position, removedCount);
                } else {
                    this.adapter.notifyDataSetChanged();
                }
            }
            result = removedCount;
        }

        return result;
    }

    /**
     * Inserts at a flat index (addAt): locateItem maps it to a section and row, and an index past
     * the end appends to the last section. The actual insertion is done by insertItems.
     */
    @Override
    public final void addDataAt(final LuaTable rowData, final int atIndex) {
        KonyApplication.getLogger().log(0, "LuaCollectionView", "Enter addAt()");

        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(
                    KEY_WIDGET_DATA_MAP + " is not set for the Segment widget " + this.toString(), 9999);
        }

        int index = ValueUtils.toIndex(atIndex, 0);
        if (index < 0) {
            KonyApplication.getLogger().log(2, "LuaCollectionView",
                    "Invalid index to add data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        if (widgetIds.isEmpty()) {
            collectWidgetIds();
        }

        // With no data yet the widget switches to flat format with a single section.
        if (this.sections.size() == 0) {
            Section section = new Section();
            section.rows = new Vector<>();
            this.sections.add(section);
            this.sectionIndex.hasHeaders = false;
        }

        int addAtSection, addAtOffset;

        int[] pos = this.sectionIndex.locateItem(index);

        if (pos != null) {
            addAtSection = pos[0];
            addAtOffset = pos[1];
        } else {
            // No match from locateItem: append after the last row of the last section.
            addAtSection = this.sections.size() - 1;
            addAtOffset = sections.get(addAtSection).rows.size();
        }

        insertItems(rowData, ((Number) ValueUtils.toLuaIndex(addAtOffset)).intValue(),
                ((Number) ValueUtils.toLuaIndex(addAtSection)).intValue(), (Object) null);
    }

    /**
     * Replaces the row at a flat index (setDataAt) by mapping it to a section and row and
     * delegating to updateItems; an index that maps to no row is logged.
     */
    @Override
    public final void setDataAt(final LuaTable rowData, final int atIndex) {
        KonyApplication.getLogger().log(0, "LuaCollectionView", "Enter setDataAt()");

        if (this.sections == null || this.sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaCollectionView", "Segment is empty");
            return;
        }

        int index = ValueUtils.toIndex(atIndex, 0);
        if (index < 0) {
            KonyApplication.getLogger().log(2, "LuaCollectionView",
                    "Invalid index to set data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        if (widgetIds.isEmpty()) {
            collectWidgetIds();
        }

        int[] pos = this.sectionIndex.locateItem(index);
        if (pos != null) {
            int setAtSection = pos[0];
            int setAtOffset = pos[1];
            updateItems(rowData, ((Number) ValueUtils.toLuaIndex(setAtOffset)).intValue(),
                    ((Number) ValueUtils.toLuaIndex(setAtSection)).intValue(), null);
            return;
        }

        KonyApplication.getLogger().log(2, "LuaCollectionView",
                "Invalid index to set data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));

    }

    @Override
    public final void removeAt(final int atIndex) {
        KonyApplication.getLogger().log(0, "LuaCollectionView", "Enter removeAt()");
        final Vector sections = this.sections;
        if (sections == null) {
            KonyApplication.getLogger().log(2, "LuaCollectionView", "Segment is empty");
            return;
        }

        // Negative indexes after toIndex are logged and ignored.
        final int index = ValueUtils.toIndex(atIndex, 0);
        if (index < 0) {
            KonyApplication.getLogger().log(2, "LuaCollectionView",
                    "Invalid index to remove at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        int removeAtSection, removeAtOffset;

        int[] pos = sectionIndex.locateItem(index);
        if (pos != null) {
            removeAtSection = pos[0];
            removeAtOffset = pos[1];
            return;

        }

        KonyApplication.getLogger().log(2, "LuaCollectionView",
                "Invalid index to remove at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
    }

    /**
     * Only for items whose widget is a ScrollableWidget and only with a state table. The table is
     * stored on the item by dataOperation (0 styleTable, 1 propsTable, 2 eventTable) and copied to
     * the view holder when the item is bound; removals also give the holder an indexTable with its
     * section and item. updateAnimation then runs.
     */
    private void applyItemState(final ItemState item, LuaTable stateChange) {
        if (item.widget instanceof ScrollableWidget && stateChange != null) {
            CollectionAdapter.ItemViewHolder holder = null;

            // itemView is only set while the item is bound to a view; otherwise there is no holder
            // to update.
            if (item.itemView != null) {
                holder = (CollectionAdapter.ItemViewHolder) item.itemView.getTag();
            }

            if (dataOperation == 0) {
                item.viewType = 0;
                item.styleTable = stateChange;

                if (holder != null) {
                    holder.styleTable = item.styleTable;
                }
            } else if (dataOperation == 1) {
                item.viewType = 1;
                item.propsTable = stateChange;

                if (holder != null) {
                    holder.propsTable = item.propsTable;
                    // The index table is built once per holder, from the holder's current adapter
                    // position.
                    if (holder.extraTable == null) {
                        final LuaTable indexTable = new LuaTable();
                        final int position = holder.getAdapterPosition();
                        int[] index = sectionIndex.locateRowIndex(position);
                        if (index != null && index.length > 0) {
                            indexTable.setTable(KEY_SECTION_INDEX, new Double(index[0]));
                            indexTable.setTable(KEY_ITEM_INDEX, new Double(index[1]));
                            holder.extraTable = indexTable;
                        }
                    }
                }
            } else if (dataOperation == 2) {
                item.viewType = 2;
                item.eventTable = stateChange;

                if (holder != null) {
                    holder.eventTable = item.eventTable;
                }
            }

            // With no bound holder, updateAnimation is called with nulls, which only prepares the
            // animator.
            if (stateChange != null && item != null) {
                if (holder == null) {
                    updateAnimation(null, null);
                    return;
                }
                updateAnimation(holder, item);
            }
        }
    }

    /**
     * Removes every section: each first receives the state table through applySectionMeta, the
     * selection is reset and, on a displayed widget, the layout is reset and the old item count
     * reported as removed. widgetIds is cleared too, which is why callers refill it before
     * binding.
     */
    private void clearSections(final Object arg) {
        LuaTable props = null;
        if (arg != null) {
            if (arg instanceof LuaTable) {
                props = (LuaTable) arg;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }

        widgetIds.clear();
        final Vector<Section> sections = this.sections;
        int oldSize;

        if (sections != null && !sections.isEmpty()) {
            // The item count is taken before clearing and used as the number of flat items
            // removed.
            oldSize = this.sectionIndex.updateItemCount();
            final int segSize = sections.size();
            for (int i = 0; i < segSize; ++i) {
                final Section section = sections.get(i);
                this.applySectionMeta(section, props);
            }

            // The vector is cleared in place because sectionIndex holds the same instance.
            sections.clear();
            sectionIndex.selectedItem = null;
            sectionIndex.selectedIndex = -1;
            sectionIndex.focusedIndex = -1;
        } else {
            // With nothing to clear, the stored data in the base table is dropped instead.
            super.setTable(KEY_DATA, LuaNil.nil);
            oldSize = 0;
        }

        // The format flag is reset so the next data decides it anew.
        sectionIndex.hasHeaders = false;

        int delta = oldSize - 0 - 0;

        if (widgetState == KONY_WIDGET_RESTORE && delta > 0) {
            this.layoutManager.resetLayout();
            this.adapter.notifyRangeRemoved(0, delta);
        }
    }

    /**
     * Removes up to count rows from rowOffset. Each removal shifts the next row into rowOffset, so
     * the index stays fixed, and the loop stops early when the section runs out: 6 rows, offset 4
     * and count 3 remove two rows. Returns {flat position of the first removed row, rows removed},
     * or {-1, 1} when the start is out of range or count exceeds the row count.
     */
    private int[] removeRowRange(final int rowOffset,
                                 final int secIndex,
                                 final int count, final LuaTable propertiesTable)
    {
        int[] invalid = {-1, 1};
        Vector<Row> rows = sections.get(secIndex).rows;

        // count is compared with the whole section, not with the rows after rowOffset; running
        // past the end is handled inside the loop.
        if (rowOffset < rows.size() && count <= rows.size()) {
            int removed = 0;
            int position = -1;
            int rowsRemoved = 0;
            int[] result;
            while (true) {
                if (removed >= count) {
                    result = new int[]{position, rowsRemoved};
                    break;
                }

                if (rowOffset < 0 || rowOffset >= rows.size()) {
                    result = new int[]{position, rowsRemoved};
                    break;
                }

                // A row with its own template has that template unregistered and dropped from
                // templateWidgets as the row goes.
                final ContainerWidget rowWidget = rows.get(rowOffset).item.widget;
                if (rowWidget != null && rowWidget != this.itemTemplate) {
                    LuaValues.removeTemplateWidget(this, rowWidget);
                    if (templateWidgets != null) {
                        templateWidgets.remove(rowWidget);
                    }
                }
                // The state table is applied before the row is removed, while the item can still
                // reach its holder.
                applyItemState(rows.get(rowOffset).item, propertiesTable);
                // The flat position is taken from the first row only, before anything has been
                // removed.
                if (removed == 0) {
                    position = sectionIndex.getFlatPosition(secIndex, rowOffset);
                }

                Row removedRow = rows.remove(rowOffset);
                if (removedRow != null) {
                    // selectedItem is dropped when its row is removed.
                    if (sectionIndex.selectedItem == removedRow.item) {
                        sectionIndex.selectedItem = null;
                    }
                    rowsRemoved++;
                }

                removed++;
            }

            // A selection inside the removed rows is cleared, and one after them moves up by the
            // number removed.
            if (result[0] != -1 && sectionIndex.selectedIndex == secIndex) {
                if (sectionIndex.focusedIndex >= rowOffset && sectionIndex.focusedIndex < rowOffset + result[1]) {
                    sectionIndex.focusedIndex = -1;
                    sectionIndex.selectedIndex = -1;
                } else if (sectionIndex.focusedIndex >= rowOffset + result[1]) {
                    sectionIndex.focusedIndex -= result[1];
                }
            }

            return result;
        }

        KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid index to remove row at: " +
                rowOffset + " in  section " + secIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        return invalid;
    }

    /**
     * Inserts sectioned entries at a section index equal to or below the count (equal appends).
     * Only allowed on sectioned data or an empty widget, and it switches the widget to sectioned
     * format. Only template widgets added by this call are registered, found by comparing
     * templateWidgets' size before and after.
     */
    private void addSectionAt(LuaTable data, int position, final Object arg) {
        final int secIndex = position;

        if (secIndex < 0 || secIndex > this.sections.size()) {
            KonyApplication.getLogger().log(0, "LuaCollectionView", "Invalid sectionIndex: " +
                    secIndex + " to add section at");
            return;
        }

        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(KEY_WIDGET_DATA_MAP + " is not set for the Segment widget " + this.toString(), 9999);
        }

        if (!this.sectionIndex.hasHeaders && sections.size() > 0) {
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections",
                    9999);
        }

        LuaTable props = null;
        if (arg != null) {
            if (arg instanceof LuaTable) {
                props = (LuaTable) arg;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addSectionAt() method", 11001);
            }
        }

        if (widgetIds.isEmpty()) {
            collectWidgetIds();
        }

        this.sectionIndex.hasHeaders = true;
        int templateListSize = 0;
        if (templateWidgets != null) {
            templateListSize = templateWidgets.size();
        }

        this.addSections(data.list, secIndex, props);

        int newListSize = templateWidgets != null ? templateWidgets.size() : 0;

        if (templateListSize != newListSize && templateWidgets != null &&
                !templateWidgets.isEmpty()) {
            final ArrayList<LuaWidget> childWidgets = new ArrayList<>(templateWidgets.subList(templateListSize, templateWidgets.size()));
            LuaValues.addTemplateWidgets(this, childWidgets);
        }

        // A selection at or after the insertion point moves down by the number of entries given,
        // counting empty entries too.
        if (this.sectionIndex.selectedIndex >= secIndex) {
            this.sectionIndex.selectedIndex =
                    this.sectionIndex.selectedIndex + data.list.size();
        }
    }

    /**
     * Removes up to length sections at index; each removal shifts the next one into index, and the
     * loop stops when none remain. A selection in a removed section is cleared and one after them
     * moves up by the number removed. The flat start is the header slot of the first section, and the count sums
     * header, rows and footer of each removed section.
     */
    private void removeSectionRange(final int index,
                                    final int length, final Object propertiesTable)
    {
        final int secIndex = index;
        final int secCount = length;

        if (secIndex < 0 || secIndex >= this.sections.size()) {
            return;
        }

        // A length above the total section count removes nothing at all.
        if (secCount <= 0 || secCount > this.sections.size()) {
            return;
        }

        int position = 0;
        int rowCount = 0;

        if (sectionIndex.selectedIndex >= secIndex && sectionIndex.selectedIndex < secIndex + secCount) {
            sectionIndex.selectedIndex = -1;
            sectionIndex.focusedIndex = -1;
        } else if (sectionIndex.selectedIndex >= secIndex + secCount) {
            sectionIndex.selectedIndex -= secCount;
        }

        LuaTable dataTable = null;
        if (propertiesTable != null) {
            if (propertiesTable instanceof LuaTable) {
                dataTable = (LuaTable) propertiesTable;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }

        ArrayList<LuaWidget> widgetsTobeDeleted = null;
        for (int i = 0; i < secCount; i++) {
            if (secIndex < 0 || secIndex >= this.sections.size()) {
                break;
            }

            if (i == 0) {
                // Taken with item -1, the section's header slot, before anything is removed.
                position = sectionIndex.getFlatPosition(secIndex, -1);
            }

            Section section = sections.get(secIndex);

            // Headers and rows receive the state table before their section goes.
            applySectionMeta(section, dataTable);

            // Custom header and footer templates are unregistered with their section.
            if (section.header != null) {
                ContainerWidget header = section.header.widget;
                if (header != null && header != sectionHeaderTemplate) {
                    widgetsTobeDeleted = new ArrayList<>();
                    widgetsTobeDeleted.add(header);
                    if (templateWidgets != null) {
                        templateWidgets.remove(header);
                    }
                }
            }

            if (section.footer != null) {
                ContainerWidget footer = section.footer.widget;
                if (footer != null && footer != sectionFooterTemplate) {
                    if (widgetsTobeDeleted == null) {
                        widgetsTobeDeleted = new ArrayList<>();
                    }
                    widgetsTobeDeleted.add(footer);
                    if (templateWidgets != null) {
                        templateWidgets.remove(footer);
                    }
                }
            }

            if (widgetsTobeDeleted != null) {
                LuaValues.removeTemplateWidgets(this, widgetsTobeDeleted);
            }


            // Under baseOffset 1, selectedItem is dropped when it belongs to the removed section.
            if (sectionIndex.baseOffset == 1 && SectionIndex
                    .indexOfInRows(section.rows, sectionIndex.selectedItem) != -1) {
                sectionIndex.selectedItem = null;
            }

            this.sections.remove(secIndex);
            // The removed section is still referenced here, so its sizes can be counted after
            // removal.
            rowCount += (section.header != null ? 1 : 0) + section.rows.size() +
                    (section.footer != null ? 1 : 0);
        }

        if (widgetState == KONY_WIDGET_RESTORE) {
            this.layoutManager.onItemsRemoved(position, rowCount);
            this.adapter.notifyRangeRemoved(position, rowCount);
        }
    }

    /**
     * Applies visibility to the view only when displayed, but always stores it, so getWidget can
     * apply it later.
     */
    @Override
    public final void setVisibility(final boolean visibile) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            collectionView.setVisibilityInternal(toVisibility(visibile));
        }

        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(visibile));
    }

    @Override
    public final void setEnabled(final boolean enabled) {

    }

    @Override
    public final int getWidth() {
        return 0;
    }

    @Override
    public final void setWidth(final int width) {

    }

    @Override
    public final void setHeight(int height) {
    }

    @Override
    public final void setFontColor(final Object[] params) {

    }

    @Override
    public final void setFocus() {

    }

    @Override
    public final LuaTable mergeItems(final LuaTable result, LuaTable list) {
        return null;
    }

    @Override
    public final void bindKeys(final Object index, final Object args) {

    }

    @Override
    public final void setAnimations(final Object[] params) {
    }

    @Override
    public final void setWeight() {

    }

    @Override
    public final void clearAll() {

    }

    @Override
    public final void removeSectionAt(final int index, final Object val) {
    }

    @Override
    public final LuaTable getFirstVisibleRow() {
        return null;
    }

    @Override
    public final LuaTable getItems(final int sectionIndex, final int rowIndex) {
        return null;
    }

    @Override
    public final void removeAt(final int index, final int section, final Object args) {
    }


    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public final LuaTable getAllItems() {
        return null;
    }

    @Override
    public final LuaWidget getChildWidget(final String strWidgetRef) {
        return null;
    }

    @Override
    public final void animateRows(final Object[] args) {

    }

    @Override
    public final LuaTable getLastVisibleRow() {
        return null;
    }

    @Override
    public final boolean canPropagateChildrenToParent() {
        return false;
    }

    /**
     * Builds the view once and returns the cached widgetView afterwards. The order is deliberate: the
     * layout is set before the adapter and layout manager, refresh views before scrollingEvents,
     * widgetState becomes KONY_WIDGET_RESTORE before the offsets and data so they reach the new adapter
     * and layout manager, and selection is applied only after the data exists.
     */
    @Override
    public final View getWidget() {
        if (widgetView != null) {
            return widgetView;
        }

        // Only the backup state builds a view; otherwise only prepareForDisplay runs on the
        // existing collectionView.
        if (widgetState == KONY_WIDGET_BACKUP) {
            collectionView = new CollectionView(KonyMain.getActContext());

            // sectionIndex.layout must be known before updateLayoutManager chooses the manager
            // type.
            Object layout = super.getTable(KEY_LAYOUT);
            if (layout != LuaNil.nil) {
                layout = LuaValues.asType(layout, 1);
                if (layout != null) {
                    sectionIndex.layout = ((Double) layout).intValue();
                }
                updateScrollDirection();
            }

            // The adapter shares sectionIndex and sees the same sections vector as this widget.
            adapter = new ItemAdapter(sectionIndex, this);

            collectionView.setAdapter(adapter);

            updateLayoutManager();
            // The default item animator is removed; updateAnimation installs an ItemAnimator later
            // when state tables need animating.
            collectionView.setItemAnimator(null);

            // Ids must be known before any row is bound.
            if (widgetIds.isEmpty()) {
                collectWidgetIds();
            }

            Object skin = super.getTable(KEY_SKIN);
            if (skin != LuaNil.nil) {
                ViewStyle vs = SkinResolver.resolve(skin);
                if (vs != null) {
                    collectionView.setThemeBackground(vs);
                }
            }

            // Setting the visibility
            Object value = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (value != LuaNil.nil) {
                final boolean visibility = (Boolean) value;
                collectionView.setVisibilityInternal(toVisibility(visibility));

            }

            // Margin
            value = super.getTable(ATTR_WIDGET_MARGIN);
            if (value != LuaNil.nil) {
                collectionView.setMargins(convertMarginsToPixels(value, parentWidget));
            }

            // Padding
            value = super.getTable(ATTR_WIDGET_PADDING);
            if (value != LuaNil.nil) {
                collectionView.setPaddingValues(convertPaddingToPixels(value, parentWidget));

            }

            // Container Height Reference
            value = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (value != LuaNil.nil) {
                value = LuaValues.asType(value, 1);
                if (value != null) {
                    heightReference = ((Double) value).intValue();

                }
            }

            // Container Height
            value = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if (value != LuaNil.nil) {
                value = LuaValues.asType(value, 1);
                if (value != null) {
                    containerHeight = ((Double) value).floatValue();
                    applyContainerHeight();
                }
            }

            // Stored skins are copied into sectionIndex before any row is bound.
            applyItemSkin(KEY_ITEM_SKIN);
            applyItemSkin(KEY_ITEM_SELECTED_SKIN);
            applyItemSkin(KEY_SECTION_HEADER_SKIN);
            applyItemSkin(KEY_SECTION_FOOTER_SKIN);

            // The refresh views come before scrollingEvents because updatePullEnabled requires
            // both views of a pair.
            value = super.getTable(KEY_PULL_TO_REFRESH_VIEW);
            if (value != LuaNil.nil) {
                setTopHeaderWidget(value);
            }

            value = super.getTable(KEY_RELEASE_TO_PULL_REFRESH_VIEW);
            if (value != LuaNil.nil) {
                setTopFooterWidget(value);
            }

            value = super.getTable(KEY_PUSH_TO_REFRESH_VIEW);
            if (value != LuaNil.nil) {
                setBottomHeaderWidget(value);
            }

            value = super.getTable(KEY_RELEASE_TO_PUSH_REFRESH_VIEW);
            if (value != LuaNil.nil) {
                setBottomFooterWidget(value);
            }

            value = super.getTable(KEY_SCROLLING_EVENTS);
            if (value != LuaNil.nil) {
                final LuaTable properties = (LuaTable) value;

                updateReachingEnabled(properties);
                updatePullEnabled(properties);

                if (reachingBeginningEnabled || reachingEndEnabled) {
                    layoutManager.setReachingListener(reachingListener);
                }

                if (pullEnabled || pushEnabled) {
                    collectionView.setPullCallback(pullCallback);
                }
            }

            // OnScroll* callbacks
            if (super.getTable(KEY_ON_SCROLL_START) != LuaNil.nil
                    || super.getTable(KEY_ON_SCROLLING) != LuaNil.nil
                    || super.getTable(KEY_ON_SCROLL_TOUCH_RELEASED) != LuaNil.nil
                    || super.getTable(KEY_ON_SCROLL_END) != LuaNil.nil) {
                collectionView.setActionListener(this);
            }

            // Reordering needs collectionView, which now exists.
            value = super.getTable(KEY_ENABLE_REORDERING);
            if (value != LuaNil.nil) {
                value = LuaValues.toBoolean(value);
                if (value != null) {
                    setReorderingEnabled((Boolean) value);
                } else {
                    setReorderingEnabled(false);
                }
            }

            // From here on, data and selection changes notify the adapter and layout manager, and
            // f no longer returns early.
            widgetState = KONY_WIDGET_RESTORE;

            // Both offset setters return early in the backup state, so they must follow the change
            // above.
            value = super.getTable(KEY_REACHING_BEGINNING_OFFSET);
            if (value != LuaNil.nil) {
                setReachingBeginningOffset(value);
            }

            value = super.getTable(KEY_REACHING_END_OFFSET);
            if (value != LuaNil.nil) {
                setReachingEndOffset(value);
            }

            // Parses the stored data now that the adapter exists.
            populateData();
            updateScrollDirection();

            // Selection is applied after the data, so a selection stored before any data arrived
            // now finds its rows.
            value = super.getTable(KEY_SELECTED_ITEM_INDEX);

            if (value != LuaNil.nil) {
                setSelectedIndex(value, KEY_SELECTED_ITEM_INDEX);
            }

            value = super.getTable(KEY_CONTENT_OFFSET);
            if (value != LuaNil.nil) {
                setContentOffset((LuaTable) value);

            }

            value = super.getTable(KEY_CONTENT_SIZE);
            if (value != LuaNil.nil) {
                setContentSize((LuaTable) value);
            }

            value = super.getTable(KEY_SELECTED_ITEM_INDICES);
            if (value != LuaNil.nil) {
                setSelectedIndices(value != LuaNil.nil ? (LuaTable) value : null, KEY_SELECTED_ITEM_INDICES);
            }

            // One full redraw after all state has been applied.
            refreshAdapter();
            // setWidgetEvents runs once the view is complete.
            this.setWidgetEvents();
            value = super.getTable(ATTR_WIDGET_HEIGHT);

            // A height that does not parse to the NaN marker disables autogrow
            if (value != LuaNil.nil
                    && AnimatedLayout.Dimens.parseValue(value) != 9221120237041090560L) {
                // An explicit height turns autogrow off; otherwise autogrowMode decides.
                applyWrapContent(false);
            } else {
                applyAutogrow();
            }


            if (KonyMain.widgetIdsEnabled) {
                setWidgetID(this.collectionView);
            }
        }
        // Runs on every call, including when the view was already built.
        collectionView.applyLayoutParams();

        widgetView = collectionView;
        return widgetView;
    }


    @Override
    public final LuaWidget getParent() {
        return parentWidget;
    }

    @Override
    public final Object getProperty(final String name) {
        return super.getTable(name);
    }

    /**
     * Declares skin, section header skin and section footer skin as table-typed properties.
     */
    @Override
    public final Hashtable getProperties() {
        final Hashtable props = new Hashtable();
        props.put(ATTR_WIDGET_SKIN, "table");
        props.put(KEY_SECTION_HEADER_SKIN, "table");
        props.put(KEY_SECTION_FOOTER_SKIN, "table");
        return props;
    }

    @Override
    public final String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public final String getType() {
        return "CollectionView";
    }

    /**
     * Reapplies padding and margin in pixels and recomputes the height after the orientation
     * changes; nothing happens before display.
     */
    @Override
    public final void handleOrientationChange(final int arg) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        Object value = super.getTable(ATTR_WIDGET_PADDING);

        if (value != null && value != LuaNil.nil) {
            collectionView.setPaddingValues(convertPaddingToPixels(value,
                    parentWidget));
        }

        value = super.getTable(ATTR_WIDGET_MARGIN);

        if (value != null && value != LuaNil.nil) {
            collectionView.setMargins(convertMarginsToPixels(value,
                    parentWidget));
        }

        applyContainerHeight();
        collectionView.requestLayout();

    }

    private WidgetDataSource createWidgetDataSource() {
        return new WidgetInfoProvider();
    }

    private ItemListener createItemListener() {
        return new WidgetDataListener();
    }

    /**
     * Copies each property onto the widget with setTable, translating a few keys: visible and
     * isVisible both set isVisible, enable sets the set-enabled attribute, the label i18n key is
     * replaced by the localized text from I18nManager, and JSNull becomes null.
     */
    private static void copyProperties(final LuaTable widget, final LuaTable properties) {
        final Enumeration keys = properties.map.keys();
        while (keys.hasMoreElements()) {
            // Interned so the == comparisons against the attribute constants work.
            final String key = ((String) keys.nextElement()).intern();

            if (key == LuaWidget.ATTR_WIDGET_VISIBLE ||
                    key == LuaWidget.ATTR_WIDGET_ISVISIBLE) {
                widget.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, properties.getTable(key));
            } else if (key == LuaWidget.ATTR_WIDGET_ENABLE) {
                widget.setTable(LuaWidget.ATTR_WIDGET_SET_ENABLED, properties.getTable(key));
            } else if (key == LuaWidget.ATTR_WIDGET_Label_I18NKEY) {
                widget.setTable(LuaWidget.ATTR_WIDGET_LABEL,
                        I18nManager.getInstance(KonyMain.getAppContext())
                                .getString(new Object[] { properties.getTable(key) }));
            } else {
                final Object value = properties.getTable(key);
                if (value == JSNull.jsNull) {
                    widget.setTable(key, null);
                } else {
                    widget.setTable(key, value);
                }
            }
        }
    }

    /**
     * Measures layout params for one position. A template per adapter view type is cached, reset
     * from the item's template, given the row-level properties stored in the item data under the
     * template's id, and asked to compute fresh flexParams.
     */
    protected final AnimatedLayout.LayoutParams getFlexParams(final int position) {
        ContainerWidget templateWidget;
        Object nativeTemplate;

        final ItemState item = sectionIndex.getItem(position);

        if (itemViewTypeTemplates == null) {
            itemViewTypeTemplates = new Hashtable<>();
        }

        final int viewType = adapter.getItemViewType(position);
        Object template = itemViewTypeTemplates.get(viewType);

        if (template != null) {
            templateWidget = (ContainerWidget) template;
        } else {
            // The cached object comes from item.widget.createInstance(null) the first time a view type is
            // measured.
            templateWidget = (ContainerWidget) item.widget.createInstance(null);
            itemViewTypeTemplates.put(viewType, templateWidget);
        }

        Hashtable map = ((LuaTable) item.tag).map;
        String oid = (String) templateWidget.getTable(ATTR_WIDGET_ID);

        // Reset from the item's own template so values from a previously measured item do not
        // carry over.
        templateWidget.resetFlexParams(item.widget);
        nativeTemplate = map.get(oid);

        if (nativeTemplate instanceof LuaTable) {
            copyProperties(templateWidget, (LuaTable) nativeTemplate);
        }

        // Cleared so setFlexLayoutParams builds new params instead of reusing old ones.
        templateWidget.flexParams = null;
        templateWidget.setFlexLayoutParams();
        return (AnimatedLayout.LayoutParams) templateWidget.flexParams;
    }

    /**
     * Binds one row. For each registered id found in the row widget, properties recorded in
     * widgetPropertyMap are reset from the template, then the data found through widgetDataMap is
     * applied: a table is copied property by property, any other value goes to the widget's
     * default property. Children without data are hidden except lines, nested ContainerWidget rows and input
     * widgets. Row-level data under the row widget's id is applied last.
     */
    protected final void bindWidgetData(final CollectionAdapter.ItemViewHolder holder,
                                        final Hashtable props, final ContainerWidget template)
    {
        // Without a holder the template itself is bound.
        ContainerWidget rowWidget = holder != null ? holder.itemWidget : template;

        // inBindState stays set for the whole bind and is cleared at the end.
        rowWidget.inBindState = true;
        rowWidget.setWidgetInSegUIEventListener(widgetDataSource, rowWidget);
        final Hashtable map = widgetDataMap.map;
        for (final String id : widgetIds) {
            final Object child = rowWidget.getTable(id);
            if (child != null && child != LuaNil.nil) {
                final LuaTable childTable = (LuaTable) child;
                final LuaWidget widget = (LuaWidget) childTable;

                widget.inBindState = true;

                // The reset uses the matching child of the template, so a recycled view starts
                // from template values before the new data is applied.
                if (widgetPropertyMap != null) {
                    Object childTemplate = template.getTable(id);
                    if (childTemplate != null && childTemplate != LuaNil.nil) {
                        final LuaWidget.SegUIWidgetType e = widget.getSegUIWidgetType();
                        if (widget.flexParams == null) {
                            widget.setFlexLayoutParams();
                        }
                        ViewTransformUtils.resetRotation(widget.getWidget());
                        final LuaWidget templateChild = (LuaWidget) childTemplate;
                        widget.resetWidget(templateChild, widgetPropertyMap.get(e));
                        widget.resetFlexParams(templateChild);
                    }
                }

                widget.setWidgetInSegUIEventListener(widgetDataSource, rowWidget);
                final Object dataKey = map.get(id);
                if (dataKey != null) {
                    // The data-change listener is attached once per child widget, carrying the
                    // holder's view and the data key so WidgetDataListener can find the row later.
                    if (widget.mSegUIWidgetDataChangeHolder == null && holder != null) {
                        SegDataChangeEvent segDataChangeEvent =
                                new SegDataChangeEvent(holder.itemView, dataKey);
                        segDataChangeEvent.rowWidget = rowWidget;
                        widget.setWidgetInSegUIDataChageListener(itemListener, segDataChangeEvent);
                    }

                    // An ImageSourceWidget child bound without a holder gets the listener with no event.
                    if (childTable instanceof ImageSourceWidget && holder == null) {
                        widget.setWidgetInSegUIDataChageListener(itemListener, null);
                    }

                    Object widgetData = props.get(dataKey);

                    if (widgetData != null && widgetData != LuaNil.nil) {
                        if (widgetData instanceof LuaTable) {
                            copyProperties(childTable, (LuaTable) widgetData);
                        } else {
                            childTable.setTable(widget.getWidgetDefaultProperty(), widgetData);
                        }

                        // A visible child with an empty string as data is hidden unless it takes
                        // input; any other value makes it visible.
                        if ((Boolean) childTable.getTable(ATTR_WIDGET_ISVISIBLE)) {
                            if (widgetData.equals("") && !widget.isInputWidget()) {
                                widget.setVisibility(false);
                            } else {
                                widget.setVisibility(true);
                            }
                        }
                    } else {
                        // No data: an empty table stands in so reset properties can still be
                        // applied below.
                        widgetData = new LuaTable();

                        // Widgets without data are hidden, except lines, nested rows and input widgets
                        if (widget.getType().intern() != "Line"
                                && !(childTable instanceof ContainerWidget)
                                && (Boolean) childTable.getTable(ATTR_WIDGET_ISVISIBLE)
                                && !widget.isInputWidget()) {
                            // Hidden children skip the reset step and the container visibility
                            // check.
                            widget.setVisibility(false);
                            continue;
                        }
                    }

                    if (widgetData instanceof LuaTable) {
                        updateResetPropsToSegmentWidgets(widget, (LuaTable) widgetData);
                    }
                }

                // A ScreenFractionContainer child is shown only when its own isVisible allows it and at least one
                // child is visible; a child whose visibility cannot be read counts as visible.
                if (childTable instanceof ScreenFractionContainer) {
                    ContainerWidget rowT = (ContainerWidget) childTable;
                    boolean first = false;
                    for (final LuaWidget kidChild : rowT.children) {
                        Object visible = LuaValues.asType(kidChild.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE), 0);
                        if (visible != null ? ((Boolean) visible).booleanValue() : true) {
                            first = true;
                            break;
                        }
                    }
                    Object visibilityWidget = LuaValues.asType(rowT.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE), 0);
                    boolean rowVisible = visibilityWidget != null ? ((Boolean) visibilityWidget).booleanValue() : true;

                    if (first && rowVisible) {
                        rowT.setVisibility(true);
                    } else {
                        rowT.setVisibility(false);
                    }
                }
                widget.inBindState = false;
            }
        }

        final String rowKey = (String) rowWidget.getTable(ATTR_WIDGET_ID);

        // The row widget is reset from the template the same way as its children.
        if (widgetPropertyMap != null) {
            HashSet<String> set = widgetPropertyMap.get(rowWidget.getSegUIWidgetType());
            if (set != null) {
                ViewTransformUtils.resetRotation(rowWidget.getWidget());
                rowWidget.resetWidget(template, set);
            }
            rowWidget.resetFlexParams(template);
        }

        Object rowData = props.get(rowKey);
        if (rowData instanceof LuaTable) {
            copyProperties(rowWidget, (LuaTable) rowData);
        } else {
            rowData = new LuaTable();
        }
        // Reset properties are applied even when the row has no row-level data.
        updateResetPropsToSegmentWidgets(rowWidget, (LuaTable) rowData);

        // The row widget itself also gets a data-change listener, keyed by its own id.
        if (rowWidget.mSegUIWidgetDataChangeHolder == null && holder != null) {
            SegDataChangeEvent segDataChangeEvent = new SegDataChangeEvent(holder.itemView, rowKey);
            segDataChangeEvent.rowWidget = rowWidget;
            rowWidget.setWidgetInSegUIDataChageListener(itemListener, segDataChangeEvent);
        }

        rowWidget.inBindState = false;
    }

    /**
     * Returns the current scroll offset as {x, y} converted with toLuaOffset; null before display,
     * which makes getTable fall back to the base table.
     */
    final LuaTable getContentOffsetMeasured() {
        if (widgetState == KONY_WIDGET_BACKUP
                || collectionView == null || layoutManager == null) {
            return null;
        }

        final int x = layoutManager.getContentOffsetX();
        final int y = layoutManager.getContentOffsetY();
        final LuaTable offsetTable = new LuaTable(2, 0);
        offsetTable.setTable("x", LuaValues.toLuaOffset(x));
        offsetTable.setTable("y", LuaValues.toLuaOffset(y));

        return offsetTable;
    }

    /**
     * Parses x and y with Dimens.parseValue and passes both to the layout manager; ignored before
     * display.
     */
    private void setContentOffset(final LuaTable offsetTable) {
        if (widgetState == KONY_WIDGET_BACKUP
                || collectionView == null) {
            return;
        }

        final long offsetX = AnimatedLayout.Dimens
                .parseValue(offsetTable.getTable("x"));
        final long offsetY = AnimatedLayout.Dimens
                .parseValue(offsetTable.getTable("y"));

        layoutManager.setContentOffset(offsetX, offsetY);
    }

    /**
     * Content size only applies to layout 3.
     */
    private void setContentSize(final LuaTable sizeTable) {
        if (widgetState == KONY_WIDGET_BACKUP
                || collectionView == null) {
            return;
        }

        if (sectionIndex.layout == 3) {
            collectionView.setTable(sizeTable);
        }
    }

    /**
     * Absent coordinates stay 0; a value that is not a table sets both to 0.
     */
    private void setReachingBeginningOffset(Object value) {
        if (widgetState == KONY_WIDGET_BACKUP
                || collectionView == null) {
            return;
        }

        long x = 0;
        long y = 0;
        if (value instanceof LuaTable) {
            final LuaTable offsetTable = (LuaTable) value;
            value = offsetTable.getTable("x");
            if (value != LuaNil.nil) {
                x = AnimatedLayout.Dimens.parseValue(value);
            }

            value = offsetTable.getTable("y");
            if (value != LuaNil.nil) {
                y = AnimatedLayout.Dimens.parseValue(value);
            }
        }

        layoutManager.setReachingBeginningOffset(x, y);
    }

    private void setReachingEndOffset(Object value) {
        if (widgetState == KONY_WIDGET_BACKUP
                || collectionView == null) {
            return;
        }

        // Absent coordinates stay -1 here, unlike the beginning offset where they default to 0.
        long x = -1;
        long y = -1;

        if (value instanceof LuaTable) {
            final LuaTable offsetTable = (LuaTable) value;

            value = offsetTable.getTable("x");
            if (value != LuaNil.nil) {
                x = AnimatedLayout.Dimens.parseValue(value);
            }

            value = offsetTable.getTable("y");
            if (value != LuaNil.nil) {
                y = AnimatedLayout.Dimens.parseValue(value);
            }
        }

        layoutManager.setReachingEndOffset(x, y);
    }

    /**
     * Prepares an item animation in two cases: called with no holder and no item, or with a bound
     * ScrollableWidget item carrying a style or props table. The ItemAnimator is created and
     * installed lazily on SDK 14 and above; nothing happens before display or in any other case.
     */
    private void updateAnimation(final CollectionAdapter.ItemViewHolder viewHolder, final ItemState item) {
        if (((viewHolder == null) && (item == null)) ||
                (((item != null) && (viewHolder != null) &&
                        (viewHolder.itemWidget instanceof ScrollableWidget)) &&
                        (item.styleTable != null || item.propsTable != null))) {
            if (widgetState != KONY_WIDGET_BACKUP) {
                if ((KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (itemAnimator == null)) {
                    itemAnimator = new ItemAnimator(this, collectionView, sectionIndex);
                    collectionView.setItemAnimator(itemAnimator);
                }
                itemAnimator.prepareAnimation(null);
                return;
            }

            return;
        }

        if (viewHolder != null) {
            return;
        }
    }

    /**
     * Redraws the list after a widget animation ends, only on a displayed widget with a layout
     * manager.
     */
    @Override
    public final void onWidgetAnimationEnd() {
        super.onWidgetAnimationEnd();
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (layoutManager != null) {
                refreshAdapter();
            }
        }
    }

    /** Lays the items out again while a child widget animates; only on a displayed widget. */
    public final void refreshWidget(final LuaWidget child) {
        if (widgetState == KONY_WIDGET_RESTORE && collectionView != null) {
            collectionView.requestLayout();
        }
    }

    /** Whether an item's widget is shown: its isVisible property, visible when it cannot be read. */
    static boolean isVisible(final ContainerWidget widget) {
        final Object visible = LuaValues.asType(widget.getTable(ATTR_WIDGET_ISVISIBLE), 0);
        return visible == null || ((Boolean) visible).booleanValue();
    }

    /**
     * Installs a CollectionTouchListener on the view and a CollectionTouchInterceptor as the
     * view's touch handler, each only once; getWidget may build the view in the process.
     */
    @Override
    public final void setTouchListener() {
        if (touchListener == null) {
            touchListener = new CollectionTouchListener(this);
            this.getWidget().setOnTouchListener(touchListener);
        }

        if (touchInterceptor == null) {
            touchInterceptor = new CollectionTouchInterceptor(this);
            this.collectionView.touchHandler = touchInterceptor;
        }
    }

    /**
     * Releases the view, adapter state and refresh views, then returns to the backup state; a
     * second call returns at once.
     */
    @Override
    public final void cleanup() {

        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        super.cleanup();

        if (collectionView != null) {
            collectionView.cleanup();
            this.touchInterceptor = null;
            this.collectionView = null;
            this.itemAnimator = null;
            this.dragStateController = null;
            this.itemTouchHelper = null;
        }

        // The adapter is released only when the widget was displayed.
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (adapter != null) {
                adapter.releaseWidgets();
            }
        }

        if (topHeaderWidget != null) {
            topHeaderWidget.cleanup();
            topHeaderWidget.flexParams = null;
            topHeader = null;
        }

        if (topFooterWidget != null) {
            topFooterWidget.cleanup();
            topFooterWidget.flexParams = null;
            topFooter = null;
        }

        if (bottomHeaderWidget != null) {
            bottomHeaderWidget.cleanup();
            bottomHeaderWidget.flexParams = null;
            bottomHeader = null;
        }

        if (bottomFooterWidget != null) {
            bottomFooterWidget.cleanup();
            bottomFooterWidget.flexParams = null;
            bottomFooter = null;
        }

        // Back to backup, so f ignores property changes until the view is built again.
        this.widgetState = LuaWidget.KONY_WIDGET_BACKUP;

    }

    @Override
    public final String toString() {
        return "CollectionView: " + super.getTable(ATTR_WIDGET_ID);
    }

    /**
     * Computes the list height as containerHeight percent of a reference, unless the parent is a flex
     * container. With heightReference 1 the reference is referenceHeight when it is not -1, else formHeight; with
     * heightReference 2 it is the screen height, scaled by the parent's getScreenHeightFraction() when the parent is a ScreenFractionContainer. A negative containerHeight sets
     * -2.
     */
    @Override
    protected final void applyContainerHeight() {
        if (isParentTypeFlex()) {
            return;
        }

        switch (heightReference) {
            case 1:
                if (containerHeight >= 0) {
                    int height;
                    if (referenceHeight != -1) {
                        // For example referenceHeight 800 and containerHeight 25 give a height of 200.
                        height = (int) ((referenceHeight * this.containerHeight) / 100);
                    } else {
                        height = (int) ((formHeight * this.containerHeight) / 100);
                    }
                    collectionView.setHeight(height);
                } else {
                    this.collectionView.setHeight(-2);
                }
                break;
            case 2:
                if (containerHeight >= 0) {

                    int height = KonyMain.getActContext().getScreenHeight();

                    if (parentWidget instanceof ScreenFractionContainer) {
                        height = (int) (((ScreenFractionContainer) parentWidget).getScreenHeightFraction() * height);
                    }

                    // For example a screen height of 1000, parent ma() 0.5 and containerHeight 40: 1000 becomes 500, then
                    // 200.
                    height = (int) ((height * this.containerHeight) / 100);

                    collectionView.setHeight(height);
                } else {
                    this.collectionView.setHeight(-2);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Runs the named callback with this widget as the only argument. Exceptions are logged with
     * their stack trace rather than passed on, and a non-Function value is caught the same way.
     */
    @Override
    public final void invokeAction(String eventName) {

        final Object callback = super.getTable(eventName);

        if (callback != LuaNil.nil) {
            try {
                final Object[] params = {this};
                Function function = (Function) callback;
                function.execute(params);
            } catch (Exception exception) {

                KonyApplication.getLogger().log(2, "LuaCollectionView",
                        Log.getStackTraceString(exception));
            }
        }
    }

    /**
     * Static form of the check in applyAutogrow: true only when autogrowMode is the number 1.
     */
    public static boolean isAutogrowEnabled(final LuaWidget widget) {
        Object mode = widget.getTable("autogrowMode");
        if (mode != LuaNil.nil) {
            mode = LuaValues.asType(mode, 1);
            return mode != null && 1 == ((Double) mode).intValue();
        }
        return false;
    }


    public final void detachWidget(final LuaWidget widget) {
        layoutManager.detachChildView(widget.getWidget());
    }


    /**
     * Maps "%", "dp" and "px" in any case to fixed unit codes; any other value, or none, keeps
     * Dimens.DEFAULT.
     */
    public final long getDefaultUnitSize() {
        Object value = super.getTable("defaultUnitSize");
        long defaultUnitSize = AnimatedLayout.Dimens.DEFAULT;

        value = LuaValues.asType(value, 2);
        if (value != LuaNil.nil && value != null) {
            final String strUnit = (String) value;
            if (strUnit.equalsIgnoreCase("%")) {
                defaultUnitSize = 536870912L;
            } else if (strUnit.equalsIgnoreCase("dp")) {
                defaultUnitSize = 268435456L;
            } else if (strUnit.equalsIgnoreCase("px")) {
                defaultUnitSize = 805306368L;
            }
        }

        return defaultUnitSize;
    }

    public interface ScrollPositionListener {
        void onScrollPosition(int pos);
    }

    public interface ReachingListener {
        void onReachingBeginning(int params);

        void onReachingEnd(int params);
    }


    /**
     * Receives data changes from bound child widgets and writes them back into the row's data
     * table, so the next bind of that row shows the edited value.
     */
    final class WidgetDataListener implements ItemListener {

        private CollectionWidget owner = CollectionWidget.this;

        @Override
        public final void onWidgetDataChanged(final LuaWidget widget, final SegDataChangeEvent event, final LuaTable props) {
            // A change from an ImageSourceWidget without an event is ignored.
            if (event == null && widget instanceof ImageSourceWidget) {
                final CollectionView view = owner.collectionView;
                return;
            }
            // The event's view carries the holder as its tag; a view without one is ignored.
            final CollectionAdapter.ItemViewHolder holder = (CollectionAdapter.ItemViewHolder) event.rowView.getTag();
            if (holder == null) {
                return;
            }
            final int position = holder.getAdapterPosition();
            final int[] index = owner.sectionIndex.locateRowIndex(position);
            if (index != null) {
                final Section section = owner.sections.get(index[0]);
                final Vector<Row> rows = section.rows;
                // Item index -1 stands for the section header; anything outside -1 to the last row
                // is ignored.
                if (index[1] < -1 || index[1] >= rows.size()) {
                    return;
                }

                final ItemState item = index[1] == -1 ? section.header : rows.get(index[1]).item;
                final LuaTable dataTable = (LuaTable) item.tag;
                final Object data = dataTable.getTable(event.key);
                // Table data: the changed properties are merged into it, the event is notified,
                // the event's value is stored under its key and the row's properties are recorded
                // again for later resets.
                if (data instanceof LuaTable) {
                    copyProperties((LuaTable) data, props);
                    event.applyValue(widget, data);
                    dataTable.setTable(event.key, event.value);
                    owner.applyWidgetProperties((ContainerWidget) event.rowWidget, dataTable.map);
                    return;
                }

                // For input widgets, the widget's current default-property value replaces the data
                // entry, but only when the change touched that property.
                if (widget.isInputWidget()) {
                    final String propertyName = widget.getWidgetDefaultProperty();
                    if (props.getTable(propertyName) != LuaNil.nil) {
                        dataTable.setTable(event.key, widget.getWidgetDefaultPropertyValue(propertyName));
                    }
                }

                // Every changed property name is recorded for the widget's type so later binds
                // reset it.
                if (props instanceof LuaTable) {
                    final Enumeration keys = props.map.keys();
                    while (keys.hasMoreElements()) {
                        String key = ((String) keys.nextElement()).intern();
                        owner.addWidgetProperty(widget.getSegUIWidgetType(), key);
                    }
                }
            }
        }

        @Override
        public final void onVisibleAttribute(final LuaWidget.SegUIWidgetType type, final String property) {
            owner.addWidgetProperty(type, property);
        }
    }


    /**
     * Builds the context table handed to row widget callbacks: sectionIndex, itemIndex (left out
     * for headers) and this widget as widgetInfo. w.isRowTemplate() honours the highlight flag, w.isSectionTemplate() never
     * highlights, and other rows get an empty table.
     */
    final class WidgetInfoProvider implements WidgetDataSource {

        private CollectionWidget owner = CollectionWidget.this;

        @Override
        public final LuaTable buildTable(ContainerWidget w, boolean highlight) {
            LuaTable infoTable;
            if (w.isRowTemplate()) {
                infoTable = this.buildTableFromView(w.getWidget(), highlight);
            } else if (w.isSectionTemplate()) {
                infoTable = this.buildTableFromView(w.getWidget(), false);
            } else {
                infoTable = null;
            }
            if (infoTable == null) {
                return new LuaTable();
            }
            // The JS clone is bound on first use.
            if (!w.isJsObjectCloneCreated()) {
                LuaValues.createJsObjectClone(w, owner);
            }
            return infoTable;
        }

        private LuaTable buildTableFromView(View view, boolean highlight) {
            final Object indices = view.getTag();
            LuaTable infoTable = null;
            if (indices == null) {
                return null;
            }

            // An Integer tag is a flat position; any other tag is taken to be the view holder.
            if (indices instanceof Integer) {
                final int rowIndex = (Integer) indices;
                final int[] index = owner.sectionIndex.locateRowIndex(rowIndex);

                if (index == null) {
                    return null;
                }

                final LuaTable rowInfo = new LuaTable();
                rowInfo.setTable(KEY_SECTION_INDEX, new Double(index[0]));
                if (index[1] != -1) {
                    rowInfo.setTable(KEY_ITEM_INDEX, new Double(index[1]));
                }
                rowInfo.setTable("widgetInfo", owner);

                return rowInfo;
            }

            CollectionAdapter.ItemViewHolder holder = (CollectionAdapter.ItemViewHolder) indices;
            int position = holder.getAdapterPosition();

            final int[] index = owner.sectionIndex.locateRowIndex(position);

            if (index != null) {
                // With highlight the row becomes the single selection.
                if (highlight) {
                    owner.sectionIndex.selectedIndex = index[0];
                    owner.sectionIndex.focusedIndex = index[1];
                }
                infoTable = new LuaTable();
                infoTable.setTable(KEY_SECTION_INDEX, new Double(index[0]));

                if (index[1] != -1) {
                    infoTable.setTable(KEY_ITEM_INDEX, new Double(index[1]));
                }
                infoTable.setTable("widgetInfo", owner);
            }

            return infoTable;
        }

    }

    /**
     * Tracks a drag. Flag 0 records the start row, flag 1 moves one step in the data source and
     * tells the adapter, and flag 2 ends the drag and makes the drop row the selection. Headers
     * (item -1) are never reported as valid positions.
     */
    final class CollectionDragCallback implements DragStateController {
        private CollectionWidget owner = CollectionWidget.this;
        /**
         * -1 means no drag is in progress; onItemsMoved sets the state and the last target
         * position.
         */
        private int dragState = -1;
        private int toPosition = -1;

        private int[] dragStartIndices = null;
        private int[] dragEndIndices = null;

        @Override
        public final boolean isPositionVisible(int position) {
            int[] b = owner.sectionIndex.locateRowIndex(position);
            return (b != null && b[1] != -1);
        }

        @Override
        public final int getDragState() {
            return dragState;
        }

        @Override
        public final void onItemsMoved(final int dragState, final int fromPosition,
                                       final int toPosition) {
            this.dragState = dragState;
            this.toPosition = toPosition;
        }

        @Override
        public final void onItemsChanged(final int flag, final int a, final int b) {
            switch (flag) {
                // Start of a drag: remember where it began.
                case 0:
                    dragStartIndices = owner.sectionIndex.locateRowIndex(a);
                    return;
                // Each step moves the data first and then notifies the adapter, so the model and
                // the views stay in the same order; steps touching a position without a row are
                // ignored.
                case 1: {
                    final CollectionAdapter movingAdapter = owner.adapter;
                    final int[] from = movingAdapter.dataSource.locateRowIndex(a);
                    final int[] to = movingAdapter.dataSource.locateRowIndex(b);
                    if (from != null && to != null) {
                        movingAdapter.dataSource.moveItem(from, to);
                        movingAdapter.notifyItemMoved(a, b);
                        return;
                    }
                    break;
                }
                // End of drag: the drop position recorded by onItemsMoved decides the new
                // selection.
                case 2:
                    dragState = -1;
                    dragEndIndices = owner.sectionIndex.locateRowIndex(toPosition);

                    if (dragStartIndices != null && dragEndIndices != null) {
                        owner.sectionIndex.selectedIndex = dragEndIndices[0];
                        owner.sectionIndex.focusedIndex = dragEndIndices[1];

                        // No reorder callback is registered, so nothing is dispatched
                        final Function function = null;

                        // With function null the method returns here, so the message below is
                        // never built.
                        if (function == null) {
                            return;
                        }

                        final LuaTable selectedIndices = new LuaTable(2, 0);
                        selectedIndices.setTable(KEY_SECTION_INDEX, ValueUtils.toLuaIndex(dragStartIndices[0]));
                        if (dragStartIndices[1] != -1) {
                            selectedIndices.setTable(KEY_ITEM_INDEX, ValueUtils.toLuaIndex(dragStartIndices[1]));
                        }

                        final LuaTable deSelectedIndices = new LuaTable(2, 0);
                        deSelectedIndices.setTable(KEY_SECTION_INDEX,
                                ValueUtils.toLuaIndex(dragEndIndices[0]));
                        if (dragEndIndices[1] != -1) {
                            deSelectedIndices.setTable(KEY_ITEM_INDEX, ValueUtils.toLuaIndex(dragEndIndices[1]));
                        }

                        final Message message = Message.obtain();
                        message.what = 1;
                        message.obj = function;
                        final Bundle bundle = new Bundle(3);
                        bundle.putSerializable("key0", owner);
                        bundle.putSerializable("key1", selectedIndices);
                        bundle.putSerializable("key2", deSelectedIndices);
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

    /**
     * Records the selection and calls onItemSelect. args[1] and args[2] are Integer section and
     * item indexes and args[3] a Boolean; the indexes are converted with toLuaIndex in place
     * before the callback runs, so the callback receives the same array.
     */
    final class SelectItemFunction extends Function {

        private CollectionWidget owner;

        SelectItemFunction() {
            super();
            owner = CollectionWidget.this;
        }

        @Override
        public final Object[] execute(final Object[] args) throws Exception {
            CollectionWidget segment = owner;

            int sectionIndex = (Integer) args[1];
            int itemIndex = (Integer) args[2];
            boolean selected = (Boolean) args[3];

            // The selection is stored even when no onItemSelect callback is set.
            segment.sectionIndex.selectedIndex = sectionIndex;
            segment.sectionIndex.focusedIndex = itemIndex;
            Object callback = CollectionWidget.super.getTable(KEY_ON_ITEM_SELECT);
            if (callback != LuaNil.nil) {
                args[1] = ValueUtils.toLuaIndex(sectionIndex);
                args[2] = ValueUtils.toLuaIndex(itemIndex);
                ((Function) callback).execute(args);
            }
            return null;
        }
    }

    /**
     * Adapter over sectionIndex that hands binding to bindWidgetData, item taps to
     * itemSelectFunction, and clears each holder's state tables when its view is detached or
     * recycled.
     */
    /**
     * Posts the callback stored under key in the scrollingEvents table, with this widget as its
     * argument; nothing happens when the table or the callback is absent.
     */
    private void postScrollingEvent(final String key) {
        final Object events = super.getTable(KEY_SCROLLING_EVENTS);
        if (!(events instanceof LuaTable)) {
            return;
        }
        final Object callback = ((LuaTable) events).getTable(key);
        if (callback == LuaNil.nil) {
            return;
        }
        final Message message = Message.obtain();
        message.what = 1;
        message.obj = callback;
        final Bundle bundle = new Bundle(1);
        bundle.putSerializable("key0", this);
        message.setData(bundle);
        KonyMain.getHandler().sendMessage(message);
    }

    /** Tells the script that the list reached its beginning or its end. */
    final class ReachingListenerImpl implements ReachingListener {
        private final CollectionWidget owner;

        ReachingListenerImpl(final CollectionWidget owner) {
            this.owner = owner;
        }

        @Override
        public final void onReachingBeginning(final int params) {
            owner.postScrollingEvent(KEY_ON_REACHING_BEGINNING);
        }

        @Override
        public final void onReachingEnd(final int params) {
            owner.postScrollingEvent(KEY_ON_REACHING_END);
        }
    }

    /**
     * The view's pull and push refresh: a released pull runs onPull, a released push onPush. The
     * refresh views show while the matching callback is set.
     */
    final class ScrollListenerImpl implements PullPushAnimator {
        private final CollectionWidget owner;

        ScrollListenerImpl(final CollectionWidget owner) {
            this.owner = owner;
        }

        @Override
        public final void startHeaderAnim() {
            owner.postScrollingEvent(KEY_ON_PULL);
        }

        @Override
        public final void startFooterAnim() {
            owner.postScrollingEvent(KEY_ON_PUSH);
        }

        @Override
        public final boolean isHeaderAnimating() {
            return owner.reachingBeginningEnabled;
        }

        @Override
        public final boolean isFooterAnimating() {
            return owner.reachingEndEnabled;
        }

        @Override
        public final boolean isHeaderVisible() {
            return owner.pullEnabled;
        }

        @Override
        public final boolean isFooterVisible() {
            return owner.pushEnabled;
        }

        @Override
        public final void stopAnimations() {
        }

        @Override
        public final void onTopEdgeReachedAnim() {
            owner.postScrollingEvent(KEY_ON_REACHING_BEGINNING);
        }

        @Override
        public final void onBottomEdgeReachedAnim() {
            owner.postScrollingEvent(KEY_ON_REACHING_END);
        }
    }

    /** Measures the view again once a new content size is stored in it. */
    final class ContentSizeUpdater implements Runnable {
        private final CollectionWidget owner;

        ContentSizeUpdater(final CollectionWidget owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            if (owner.collectionView != null) {
                owner.collectionView.requestLayout();
            }
        }
    }

    /** Redraws the item at a flat position after its selected flag changed. */
    final class SelectionRestoreRunnable implements Runnable {
        private final CollectionWidget owner;
        private final int position;

        SelectionRestoreRunnable(final CollectionWidget owner, final int position) {
            this.owner = owner;
            this.position = position;
        }

        @Override
        public final void run() {
            if (position != -1 && owner.adapter != null) {
                owner.adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Calls onItemDisplay for an item the layout manager shows: the widget, the section index
     * and the item index (script indexes).
     */
    final class ItemDisplayListener implements ScrollPositionListener {
        private final CollectionWidget owner;
        private final Function function;

        ItemDisplayListener(final CollectionWidget owner, final Function function) {
            this.owner = owner;
            this.function = function;
        }

        @Override
        public final void onScrollPosition(final int pos) {
            final int[] index = owner.sectionIndex.locateRowIndex(pos);
            if (index == null || index[1] == -1) {
                return;
            }
            final Message message = Message.obtain();
            message.what = 1;
            message.obj = function;
            final Bundle bundle = new Bundle(3);
            bundle.putSerializable("key0", owner);
            bundle.putSerializable("key1", (java.io.Serializable) ValueUtils.toLuaIndex(index[0]));
            bundle.putSerializable("key2", (java.io.Serializable) ValueUtils.toLuaIndex(index[1]));
            message.setData(bundle);
            KonyMain.getHandler().sendMessage(message);
        }
    }

    /** Gives the touches on the view to the widget's touch callbacks. */
    final class CollectionTouchListener implements View.OnTouchListener {
        private final CollectionWidget owner;

        CollectionTouchListener(final CollectionWidget owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onTouch(final View view, final android.view.MotionEvent event) {
            owner.handleDragEvent(event);
            // Not consumed, so the list still scrolls.
            return false;
        }
    }

    /** Gives the touches the view intercepts from its items to the widget's touch callbacks. */
    final class CollectionTouchInterceptor implements TouchInterceptor {
        private final CollectionWidget owner;

        CollectionTouchInterceptor(final CollectionWidget owner) {
            this.owner = owner;
        }

        @Override
        public final void onDragEvent(final android.view.MotionEvent event) {
            owner.handleDragEvent(event);
        }
    }

    final class ItemAdapter extends CollectionAdapter {

        private CollectionWidget owner;

        public ItemAdapter(final SectionIndex index, final LuaWidget widget) {
            super(index, widget);
            this.owner = CollectionWidget.this;
        }

        @Override
        public final void onBindViewHolder(
                final RecyclerView.ViewHolder holder, final int position) {
            this.bindHolder((CollectionAdapter.ItemViewHolder) holder, position);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            return super.createHolder(parent, viewType);
        }

        @Override
        public final void onViewAttachedToWindow(
                final RecyclerView.ViewHolder holder1) {

            CollectionAdapter.ItemViewHolder holder =
                    (CollectionAdapter.ItemViewHolder) holder1;

            super.onViewAttachedToWindow(holder);

            // Called before the idle check so an attach while idle still prepares the animator.
            owner.updateAnimation(holder, null);

            // Attach-time animation only happens while the list is scrolling.
            if (owner.collectionView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }


            if (owner.itemAnimator == null || holder.itemWidget == null ||
                    holder.itemWidget.hasAnimations()) return;

            KonyApplication.getLogger().log(0, "LuaCollectionView", "Animating in onViewAttachedToWindow is:holder clonebox is :" + holder.itemView);

            // The animation is skipped without an animator, without a bound widget, or when the
            // widget already has an animation.
            owner.itemAnimator.animateItem(null, holder);

        }

        @Override
        public final void onViewDetachedFromWindow(
                final RecyclerView.ViewHolder viewHolder) {
            CollectionAdapter.ItemViewHolder holder = (CollectionAdapter.ItemViewHolder) viewHolder;
            super.onViewDetachedFromWindow(holder);
            releaseHolder(holder);
        }

        @Override
        public final void onViewRecycled(
                final RecyclerView.ViewHolder viewHolder) {
            CollectionAdapter.ItemViewHolder holder = (CollectionAdapter.ItemViewHolder) viewHolder;
            super.onViewRecycled(holder);
            releaseHolder(holder);
        }

        @Override
        public final ItemViewHolder createHolder(final ViewGroup viewGroup,
                                                 final int viewType) {

            return super.createHolder(viewGroup, viewType);
        }

        /**
         * Clears the holder's tables and sets state to -1 so a reused holder does not replay an
         * earlier change; widgets with an animation also have their animations cleaned.
         */
        private void releaseHolder(ItemViewHolder item) {
            if (item != null && item.itemWidget != null && item.itemWidget.hasAnimations()) {
                item.itemWidget.cleanAnimations(true);
            }
            item.eventTable = null;
            item.propsTable = null;
            item.styleTable = null;
            item.extraTable = null;
            item.index = -1;
        }

        @Override
        public final void bindHolder(final ItemViewHolder row, int position) {

            // The base class binds the data first; the steps below only adjust view settings and
            // animation state.
            super.bindHolder(row, position);

            if (row.itemView instanceof AnimatedLayout) {
                AnimatedLayout view = (AnimatedLayout) row.itemView;
                view.setSegmentItem(true);
                // When autogrow is off, each animated item view is told the list's measured height
                // as its parent height.
                if (!dataSource.hasSelection) {
                    view.setParentHeight(owner.collectionView.getMeasuredHeight());
                }

            }

            ItemState item = dataSource.getItem(position);
            // Only for a holder that had no previous position: it takes the item's style table for
            // viewType 0, otherwise the event table, with state 0 or 2 to match.
            if (row.getOldPosition() == -1) {
                if (item.viewType == 0) {
                    row.styleTable = item.styleTable;
                    row.index = 0;
                } else {
                    row.eventTable = item.eventTable;
                    row.index = 2;
                }
            }

            // Bind-time animation only while scrolling, as on attach.
            if (owner.collectionView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }
            owner.updateAnimation(row, item);

            if (owner.itemAnimator == null || row.itemWidget == null) return;

            owner.itemAnimator.animateItem(null, row);

        }

        @Override
        protected final void applyProperties(final CollectionAdapter.ItemViewHolder holder1,
                                            final Hashtable map, final ContainerWidget rowTemplate)
        {
            owner.bindWidgetData(holder1, map, rowTemplate);
        }

        /**
         * Posts itemSelectFunction through KonyMain.getHandler() in a Message, with the widget, mode,
         * position and selected flag in the bundle and DropMultipleTaps set to true.
         */
        @Override
        protected final void onItemSelected(final int mode, final int position,
                                          final boolean selected)
        {
            final CollectionWidget segment = owner;
            final Function callback = segment.itemSelectFunction;

            final Message message = Message.obtain();
            message.what = 1;
            message.obj = callback;
            final Bundle bundle = new Bundle(4);
            bundle.putSerializable("key0", segment);
            bundle.putSerializable("key1", mode);
            bundle.putSerializable("key2", position);
            bundle.putSerializable("key3", selected);
            bundle.putSerializable("DropMultipleTaps", true);
            message.setData(bundle);

            KonyMain.getHandler().sendMessage(message);
        }
    }

}
