package app.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The script's flex container and flex scroll container: child widgets placed by their flex
 * properties in an AnimatedLayout, which scrolls its content in the scroll container. FlexContainerLib
 * serves its methods to the script.
 */
public class ScrollableWidget extends ContainerWidget {

    public static final String TYPE_FLEX_CONTAINER = "FlexContainer";
    public static final String TYPE_FLEX_SCROLL_CONTAINER = "FlexScrollContainer";

    static final String ATTR_LAYOUT_TYPE = "layouttype";
    static final String ATTR_SCROLL_DIRECTION = "scrolldirection";
    static final String ATTR_DEFAULT_UNIT = "defaultunit";

    private static final Handler UI_THREAD = new Handler(Looper.getMainLooper());

    /** The scrolling-events table and its pull, push and edge callbacks (WidgetEventSink). */
    static String scrollEventsKey = "scrollingevents";
    static String headerEventKey = "onpull";
    static String footerEventKey = "onpush";
    static String topEdgeEventKey = "onreachingbegining";
    static String bottomEdgeEventKey = "onreachingend";

    static {
        if (com.solvavo.android.KonyMain.usesCamelCaseApi()) {
            scrollEventsKey = "scrollingEvents";
            headerEventKey = "onPull";
            footerEventKey = "onPush";
            topEdgeEventKey = "onReachingBegining";
            bottomEdgeEventKey = "onReachingEnd";
        }
    }

    /** The pull header and push footer: shown, and running their animation. */
    boolean headerVisible;
    boolean footerVisible;
    boolean headerAnimating;
    boolean footerAnimating;

    /** The view holding the children's views. */
    public AnimatedLayout contentLayout;
    private final boolean scrolling;

    /** The key of the click handler FlexClickListener runs. */
    static final String clickHandlerKey = com.solvavo.android.KonyMain.usesCamelCaseApi() ? "onClick" : "onclick";
    /** The touch start and end handlers the touch listeners report; null when not set. */
    public Object touchStartHandler;
    public Object touchEndHandler;
    /** Gesture detectors (GestureHandle) and pinch detectors (ScaleGestureHandle), by kind and then by id. */
    public final SparseArray<SparseArray<Object>> gestureHandlers = new SparseArray<>();
    public final SparseArray<SparseArray<Object>> touchHandlers = new SparseArray<>();
    /** The view that gives the click's haptic feedback (the content layout once built). */
    public View hapticView;
    /** Run once the queue is idle after the children were cleared: lays out the emptied content. */
    final MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            if (contentLayout != null) {
                contentLayout.refresh();
            }
            return false;
        }
    };

    public ScrollableWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        this(widget, layout, platform, false);
    }

    /** A flex container, or with scrolling set a flex scroll container. */
    public ScrollableWidget(LuaTable widget, LuaTable layout, LuaTable platform, boolean scrolling) {
        super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
        this.scrolling = scrolling;
        init(widget, layout, platform);
    }

    /** A copy of another container's properties (a clone). */
    protected ScrollableWidget(ScrollableWidget source) {
        super(source, com.solvavo.api.ui.CopyMode.allEntries());
        this.scrolling = source.scrolling;
    }

    @Override
    public String getType() {
        return this.scrolling ? TYPE_FLEX_SCROLL_CONTAINER : TYPE_FLEX_CONTAINER;
    }

    // ----------------------------------------------------------------- the view

    /** Builds the layout with the children's views on first use. */
    @Override
    public View getWidget() {
        if (this.contentLayout == null) {
            this.contentLayout = new AnimatedLayout(com.solvavo.android.KonyApplication.getAppContext());
            this.widgetView = this.contentLayout;
            this.hapticView = this.contentLayout;
            this.contentLayout.setLayoutType(layoutTypeOf(super.getTable(ATTR_LAYOUT_TYPE)));
            this.contentLayout.setDefaultUnit(getDefaultUnitSize());
            if (this.scrolling) {
                this.contentLayout.setScrollable(true, scrollDirectionOf(super.getTable(ATTR_SCROLL_DIRECTION)));
                this.contentLayout.setScrollListener(new ChildScrollLocationListener(this));
            }
            setWidgetID(this.contentLayout);
            // until a parent places it (a list's row, its pinned header) the view fills the width
            this.contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setFlexLayoutParams();
            this.widgetState = KONY_WIDGET_RESTORE;
            for (int i = 0; i < this.children.size(); i++) {
                attachView(this.children.get(i), i);
            }
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible instanceof Boolean) {
                this.contentLayout.setVisibility(toVisibility((Boolean) visible));
            }
        }
        return this.contentLayout;
    }

    private static int layoutTypeOf(Object value) {
        if (value instanceof Number) {
            int type = ((Number) value).intValue();
            if (type >= AnimatedLayout.FLOW_VERTICAL && type <= AnimatedLayout.FLOW_HORIZONTAL) {
                return type;
            }
        }
        return AnimatedLayout.FREE_FORM;
    }

    private static int scrollDirectionOf(Object value) {
        if (value instanceof Number) {
            int direction = ((Number) value).intValue();
            if (direction >= AnimatedLayout.SCROLL_NONE && direction <= AnimatedLayout.SCROLL_BOTH) {
                return direction;
            }
        }
        return AnimatedLayout.SCROLL_VERTICAL;
    }

    /** flexParams from the container's properties: its view's own ones while no flex layout places it (a row). */
    @Override
    public void setFlexLayoutParams() {
        this.flexParams = flexParamsOf(this);
        if (this.contentLayout != null) {
            this.contentLayout.setOwnParams((AnimatedLayout.LayoutParams) this.flexParams);
        }
        super.setFlexLayoutParams();
    }

    /** The flex parameters of a child, read from its properties. */
    static AnimatedLayout.LayoutParams flexParamsOf(LuaWidget child) {
        AnimatedLayout.LayoutParams params = new AnimatedLayout.LayoutParams(0, 0);
        params.left = AnimatedLayout.Dimens.parse(child.getTable(ATTR_WIDGET_LEFT));
        params.top = AnimatedLayout.Dimens.parse(child.getTable(ATTR_WIDGET_TOP));
        params.right = AnimatedLayout.Dimens.parse(child.getTable(ATTR_WIDGET_RIGHT));
        params.bottom = AnimatedLayout.Dimens.parse(child.getTable(ATTR_WIDGET_BOTTOM));
        params.centerX = AnimatedLayout.Dimens.parse(child.getTable(ATTR_WIDGET_CENTERX));
        params.centerY = AnimatedLayout.Dimens.parse(child.getTable(ATTR_WIDGET_CENTERY));
        params.width = AnimatedLayout.Dimens.parse(child.getTable(ATTR_WIDGET_WIDTH));
        params.height = AnimatedLayout.Dimens.parse(child.getTable(ATTR_WIDGET_HEIGHT));
        params.minWidth = AnimatedLayout.Dimens.parse(child.getTable(ATTR_WIDGET_MIN_WIDTH));
        params.maxWidth = AnimatedLayout.Dimens.parse(child.getTable(ATTR_WIDGET_MAX_WIDTH));
        params.minHeight = AnimatedLayout.Dimens.parse(child.getTable(ATTR_WIDGET_MIN_HEIGHT));
        params.maxHeight = AnimatedLayout.Dimens.parse(child.getTable(ATTR_WIDGET_MAX_HEIGHT));
        return params;
    }

    private void attachView(LuaWidget child, int index) {
        View view = child.getWidget();
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setLayoutParams(flexParamsOf(child));
        this.contentLayout.addView(view, Math.min(index, this.contentLayout.getChildCount()));
    }

    /** Runs a change of the views on the UI thread, once the views exist. */
    private void onViews(Runnable change) {
        if (this.contentLayout == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            change.run();
        } else {
            UI_THREAD.post(change);
        }
    }

    // ----------------------------------------------------------------- children (FlexContainerLib)

    /** add and addAll: args[0] is this container, then widgets or arrays of widgets. */
    public final void addWidgets(Object[] args) {
        for (int i = 1; i < args.length; i++) {
            if (args[i] instanceof LuaWidget) {
                addWidgetAt(args[i], this.children.size());
            } else if (args[i] instanceof LuaTable) {
                ArrayList<?> list = new ArrayList<>(((LuaTable) args[i]).list);
                for (Object item : list) {
                    if (item instanceof LuaWidget) {
                        addWidgetAt(item, this.children.size());
                    }
                }
            }
        }
    }

    /** Inserts the widget at a 0-based index (clamped to the children); it leaves any former parent. */
    public final void addWidgetAt(Object widget, int index) {
        if (!(widget instanceof LuaWidget)) {
            return;
        }
        final LuaWidget child = (LuaWidget) widget;
        LuaWidget former = child.getParent();
        if (former instanceof ContainerWidget) {
            ((ContainerWidget) former).getChildWidgets().remove(child);
        }
        final int at = Math.max(0, Math.min(index, this.children.size()));
        this.children.add(at, child);
        child.setParent(this);
        onViews(() -> attachView(child, at));
    }

    public final void removeWidget(Object widget, Object unused) {
        if (widget instanceof LuaWidget && this.children.remove(widget)) {
            detach((LuaWidget) widget);
        }
    }

    /** Removes the child at a 0-based index; gives it, or nothing for an index out of range. */
    public final Object[] removeWidgetAt(int index) {
        if (index < 0 || index >= this.children.size()) {
            return null;
        }
        LuaWidget child = this.children.remove(index);
        detach(child);
        return new Object[] { child };
    }

    private void detach(final LuaWidget child) {
        child.setParent(null);
        final View view = child.widgetView;
        onViews(() -> {
            if (view != null && view.getParent() == this.contentLayout) {
                this.contentLayout.removeView(view);
            }
        });
    }

    // The views' side of add, addAt and replaceAt, replayed by the restore tasks once the
    // container is restored.

    /** Attaches the views of the widgets in args (as addWidgets takes them) that are children. */
    final void restoreWithArgs(Object[] args) {
        for (int i = 1; i < args.length; i++) {
            if (args[i] instanceof LuaWidget) {
                restoreWithValue(args[i], this.children.indexOf(args[i]));
            } else if (args[i] instanceof LuaTable) {
                for (Object item : new ArrayList<>(((LuaTable) args[i]).list)) {
                    restoreWithValue(item, this.children.indexOf(item));
                }
            }
        }
    }

    /** Attaches the view of the child value at index. */
    final void restoreWithValue(Object value, int index) {
        if (this.contentLayout != null && value instanceof LuaWidget && index >= 0) {
            attachView((LuaWidget) value, index);
        }
    }

    /** Puts the view of widget at index in place of the view of data, the widget it replaced. */
    final void applyWidgetData(LuaWidget widget, Object data, int index) {
        if (this.contentLayout == null) {
            return;
        }
        if (data instanceof LuaWidget) {
            View old = ((LuaWidget) data).widgetView;
            if (old != null && old.getParent() == this.contentLayout) {
                this.contentLayout.removeView(old);
            }
        }
        restoreWithValue(widget, index);
    }

    /** The children as a script array. */
    public final Object[] getWidgets() {
        return new Object[] { childrenTable() };
    }

    /** Puts the widget in place of the child at index; gives the child it replaced. */
    public final Object[] replaceWidgetAt(Object widget, int index) {
        if (!(widget instanceof LuaWidget) || index < 0 || index >= this.children.size()) {
            return null;
        }
        Object[] removed = removeWidgetAt(index);
        addWidgetAt(widget, index);
        return removed;
    }

    public final void removeAll() {
        while (!this.children.isEmpty()) {
            removeWidgetAt(this.children.size() - 1);
        }
    }

    /** The unit of the children's dimensions without one: "dp", "%" or "px". */
    public final void setDefaultUnit(Object unit) {
        super.setTable(ATTR_DEFAULT_UNIT, unit);
        final long size = getDefaultUnitSize();
        onViews(() -> this.contentLayout.setDefaultUnit(size));
    }

    /** Reads the children's flex properties again and lays them out. */
    public final void forceLayout() {
        final ArrayList<LuaWidget> snapshot = new ArrayList<>(this.children);
        onViews(() -> {
            for (LuaWidget child : snapshot) {
                View view = child.widgetView;
                if (view != null && view.getParent() == this.contentLayout) {
                    view.setLayoutParams(flexParamsOf(child));
                }
            }
            this.contentLayout.requestLayout();
        });
    }

    /** A property set on the container for a component (UserWidget) that wraps it. */
    public final void setProperty(Object key, Object value) {
        setTable(key, value);
    }

    /** Takes the position properties of a table (left, top, width...) and lays the container out by them. */
    public final void applyLayout(Object position) {
        if (position instanceof LuaTable) {
            for (Object key : ((LuaTable) position).map.keySet()) {
                setTable(key, ((LuaTable) position).map.get(key));
            }
        }
        updateFlexLayout();
    }

    /**
     * Runs one of the container's script methods by its FlexContainerLib id (add, setvisibility,
     * addat, remove, removeat, widgets, replaceat, addAll, removeAll, setDefaultUnit, forceLayout,
     * scrollToBeginning, scrollToEnd, scrollToWidget, setContentOffset) with its two arguments.
     */
    public final Object invokeWidgetMethod(int methodId, Object param, Object callback) {
        Object[] result = null;
        switch (methodId) {
            case 0:
            case 7:
                addWidgets(new Object[] { this, param });
                break;
            case 1:
                setVisibility(Boolean.TRUE.equals(param) || "true".equals(String.valueOf(param)));
                break;
            case 2:
                addWidgetAt(param, callback instanceof Number ? ((Number) callback).intValue() : this.children.size());
                break;
            case 3:
                removeWidget(param, null);
                break;
            case 4:
                result = param instanceof Number ? removeWidgetAt(((Number) param).intValue()) : null;
                break;
            case 5:
                result = getWidgets();
                break;
            case 6:
                result = callback instanceof Number ? replaceWidgetAt(param, ((Number) callback).intValue()) : null;
                break;
            case 8:
                removeAll();
                break;
            case 9:
                setDefaultUnit(param);
                break;
            case 10:
                forceLayout();
                break;
            case 11:
                scrollToBeginning(param instanceof Number ? ((Number) param).intValue() : 0);
                break;
            case 12:
                scrollToEnd(param instanceof Number ? ((Number) param).intValue() : 0);
                break;
            case 13:
                scrollToWidget(param, callback);
                break;
            case 14:
                setContentOffset(param, callback);
                break;
            default:
                break;
        }
        return result != null && result.length > 0 ? result[0] : null;
    }

    /** The container's own view takes its flex properties again. */
    public final void updateFlexLayout() {
        final View view = this.widgetView;
        onViews(() -> {
            if (view != null && view.getParent() instanceof AnimatedLayout) {
                view.setLayoutParams(flexParamsOf(this));
            }
        });
    }

    public final void updateLayoutBounds() {
        onViews(() -> this.contentLayout.requestLayout());
    }

    /** Forgets the measured children, so the next layout measures them anew. */
    public final void clearLayoutCache() {
        onViews(() -> this.contentLayout.cachedViews.clear());
    }

    public final void refreshFlexLayout() {
        updateFlexLayout();
        forceLayout();
    }

    public final void destroy() {
        cleanup();
    }

    /** Adds the widget as the last child; gives it back. */
    public final LuaWidget attachChild(LuaWidget widget) {
        addWidgetAt(widget, this.children.size());
        return widget;
    }

    // ----------------------------------------------------------------- scrolling

    /** Scrolls now once the layout has been drawn; before that the layout keeps the move for its first draw. */
    public final void scrollToBeginning(final int duration) {
        onViews(() -> {
            AnimatedLayout layout = this.contentLayout;
            if (layout.layoutReady) {
                layout.moveToStart(duration > 0);
            } else {
                layout.pendingAction = 1;
                layout.pendingActionFlag = duration > 0;
            }
        });
    }

    public final void scrollToEnd(final int duration) {
        onViews(() -> {
            AnimatedLayout layout = this.contentLayout;
            if (layout.layoutReady) {
                layout.moveToEnd(duration > 0);
            } else {
                layout.pendingAction = 2;
                layout.pendingActionFlag = duration > 0;
            }
        });
    }

    /** Scrolls until the child's top left corner shows at the top left. */
    public final void scrollToWidget(Object widget, final Object animate) {
        if (!(widget instanceof LuaWidget) || !this.children.contains(widget)) {
            return;
        }
        final LuaWidget child = (LuaWidget) widget;
        onViews(() -> {
            AnimatedLayout layout = this.contentLayout;
            if (layout.layoutReady) {
                layout.moveToTarget(child.widgetView, Boolean.TRUE.equals(animate));
            } else {
                layout.pendingAction = 3;
                layout.pendingTarget = child.widgetView;
                layout.pendingAnimate = Boolean.TRUE.equals(animate);
            }
        });
    }

    /** offset is a table {x, y} of dimensions ("10dp", "50%", numbers in the default unit). */
    public final void setContentOffset(Object offset, final Object animate) {
        if (!(offset instanceof LuaTable)) {
            return;
        }
        final long x = AnimatedLayout.Dimens.parse(((LuaTable) offset).getTable("x"));
        final long y = AnimatedLayout.Dimens.parse(((LuaTable) offset).getTable("y"));
        final long unit = getDefaultUnitSize();
        onViews(() -> {
            AnimatedLayout layout = this.contentLayout;
            int px = (int) AnimatedLayout.Dimens.toPixels(x, unit, layout.getContentWidth());
            int py = (int) AnimatedLayout.Dimens.toPixels(y, unit, layout.getContentHeight());
            if (layout.layoutReady) {
                layout.moveToPosition(px, py, Boolean.TRUE.equals(animate));
            } else {
                layout.pendingAction = 4;
                layout.pendingX = px;
                layout.pendingY = py;
                layout.pendingAnimate = Boolean.TRUE.equals(animate);
            }
        });
    }

    /**
     * executeOnParent(name, args...): runs the function stored under name on the nearest parent
     * of args[0] that has one, with the remaining arguments.
     */
    public static Object[] executeOnParent(Object[] args) {
        if (args.length < 2 || !(args[0] instanceof LuaWidget) || !(args[1] instanceof String)) {
            return null;
        }
        Object[] rest = new Object[args.length - 2];
        System.arraycopy(args, 2, rest, 0, rest.length);
        for (LuaWidget parent = ((LuaWidget) args[0]).getParent(); parent != null; parent = parent.getParent()) {
            Object function = parent.getTable(args[1]);
            if (function instanceof Function) {
                try {
                    return ((Function) function).execute(rest);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return null;
    }

    // ----------------------------------------------------------------- events

    /** The function stored under key, or nil when there is none. */
    public final Object fetchEventHandler(String key) {
        Object handler = super.getTable(key);
        return handler instanceof Function ? handler : LuaNil.nil;
    }

    /**
     * After a scroll (ChildScrollLocationListener): runs the child's onScrollWidgetPosition handler, if it
     * has one, with the child and its view's position on the screen (x, y in pixels).
     */
    public final void raiseWidgetScrollLocationOnScreen(LuaWidget child) {
        View view = child.widgetView;
        Object handler = child.getTable(com.solvavo.android.KonyMain.usesCamelCaseApi() ? "onScrollWidgetPosition" : "onscrollwidgetposition");
        if (view == null || !(handler instanceof Function)) {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // the scroll is heard on the UI thread: the handler runs on the VM thread (message 1)
        android.os.Message message = android.os.Message.obtain();
        message.what = 1;
        message.obj = handler;
        android.os.Bundle bundle = new android.os.Bundle(3);
        bundle.putSerializable("key0", child);
        bundle.putSerializable("key1", Double.valueOf(location[0]));
        bundle.putSerializable("key2", Double.valueOf(location[1]));
        message.setData(bundle);
        com.solvavo.android.KonyMain.getHandler().sendMessage(message);
    }

    // ----------------------------------------------------------------- LuaWidget

    @Override
    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(visible));
        final int visibility = toVisibility(visible);
        onViews(() -> this.contentLayout.setVisibility(visibility));
    }

    @Override
    public void setEnabled(boolean enabled) {
        onViews(() -> this.contentLayout.setEnabled(enabled));
    }

    @Override
    public void setFocus() {
        onViews(() -> this.contentLayout.requestFocus());
    }

    @Override
    public int getWidth() {
        return this.contentLayout != null ? this.contentLayout.getWidth() : 0;
    }

    @Override
    public void setWidth(int width) {
        super.setTable(ATTR_WIDGET_WIDTH, width + "px");
    }

    @Override
    public void setHeight(int height) {
        super.setTable(ATTR_WIDGET_HEIGHT, height + "px");
    }

    @Override
    public void setWeight() {
    }

    @Override
    public Hashtable getProperties() {
        return this.map;
    }

    @Override
    public Object getProperty(String name) {
        return super.getTable(name);
    }

    @Override
    public void setFontColor(Object[] colors) {
    }

    @Override
    public void handleOrientationChange(int orientation) {
        forceLayout();
        for (LuaWidget child : this.children) {
            child.handleOrientationChange(orientation);
        }
    }

    /** A copy of this container with copies of its children (children that cannot be cloned are left out). */
    @Override
    public LuaWidget createClone() {
        ScrollableWidget clone = new ScrollableWidget(this);
        for (LuaWidget child : this.children) {
            LuaWidget copy = child.createClone();
            if (copy != null) {
                clone.children.add(copy);
                copy.setParent(clone);
            }
        }
        return clone;
    }

    @Override
    public void cleanup() {
        for (LuaWidget child : this.children) {
            child.cleanup();
        }
        if (this.contentLayout != null) {
            this.contentLayout.cleanup();
        }
        this.contentLayout = null;
        super.cleanup();
    }
}
