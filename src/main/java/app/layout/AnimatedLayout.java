package app.layout;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvavo.api.ui.PagedLayoutHost;
import com.solvavo.api.ui.StateListener;

import java.util.ArrayList;

/**
 * The flex layout: measures and places its children from their flex parameters (left, top, right,
 * bottom, centre, width, height, min and max) through FlexLayoutAlgorithm. The layout type picks
 * the algorithm: 1 flows the children vertically, 2 places them freely, 3 flows them horizontally.
 * As a scrolling container it scrolls its content by the extent of the children.
 */
public class AnimatedLayout extends ViewGroup implements LayoutContext, PagedLayoutHost {

    /** Layout types, as FlexLayoutAlgorithm.createForType takes them. */
    public static final int FLOW_VERTICAL = 1;
    public static final int FREE_FORM = 2;
    public static final int FLOW_HORIZONTAL = 3;

    /** Scroll directions of a scrolling container (layoutDirection). */
    public static final int SCROLL_NONE = 0;
    public static final int SCROLL_HORIZONTAL = 1;
    public static final int SCROLL_VERTICAL = 2;
    public static final int SCROLL_BOTH = 3;

    private int layoutType = FREE_FORM;
    private long defaultUnit = Dimens.DEFAULT;
    private int parentWidth;
    private int parentHeight;
    private int fixedParentHeight = -1;
    private int contentWidth;
    private int contentHeight;
    private boolean tracking;
    private boolean scrollable;
    private final ArrayList<View> trackedChildren = new ArrayList<>();
    /** The children in drawing order (by LayoutParams.layerIndex); rebuilt at the start of each ordering pass. */
    public final ArrayList<View> cachedViews = new ArrayList<>();
    /** Set while the layout is the content of a bottom sheet. */
    private boolean hostedInSheet;
    private boolean toastMode;
    private TouchListener touchListener;
    private ScrollListener scrollListener;
    private boolean header;
    private boolean footer;
    private boolean sticky;
    private boolean rowMode;
    private boolean segmentItem;
    private LayoutParams ownParams;

    /** Scroll direction when scrollable: SCROLL_HORIZONTAL, SCROLL_VERTICAL or SCROLL_BOTH. */
    public int layoutDirection = SCROLL_VERTICAL;
    /**
     * A scroll asked for before the first draw: 1 start, 2 end, 3 a target view, 4 a position;
     * PreDrawLayoutListener runs it.
     */
    public int pendingAction;
    public boolean pendingActionFlag;
    public View pendingTarget;
    public boolean pendingAnimate;
    public int pendingX;
    public int pendingY;
    /** True once PreDrawLayoutListener has run after the first layout. */
    public boolean layoutReady;
    public boolean keepPreDrawListener;
    /** Set by ClearChildrenTask once the owning container's children were torn down. */
    public boolean childrenCleared;
    /** The blur overlay drawn over this container, if any; scroll listeners redraw its view. */
    public com.solvavo.api.ui.BlurOverlayController blurOverlay;
    private boolean layoutChanged = true;
    /** 1 when this layout scrolls inside another scrolling layout (FormLayout.markNestedScrollable). */
    public int nestedFlag;

    // As a form's paged content (PagedLayoutHost): the pages, their listener and the form's mode.
    private int pageCount = 1;
    private int pageIndex;
    private boolean pagingMode;
    private boolean pagingEnabled = true;
    private boolean bounceEnabled = true;
    private boolean smoothScroll = true;
    private boolean fillViewport;
    private int formType;
    private StateListener pageListener;
    private ContentLayoutParams contentLayoutParams;
    private boolean recyclerMode;
    private Filter filter;

    /**
     * Global layout tracking (GlobalLayoutListener): while trackGlobalLayout is set, each global
     * layout of observedView updates layoutHelper and posts the settle and detach passes on
     * postingView.
     */
    boolean trackGlobalLayout;
    LayoutHelper layoutHelper;
    View observedView;
    View postingView;
    GlobalLayoutListener globalLayoutListener;
    boolean layoutPending;
    int layoutOffset;

    /** What a global layout of the observed view updates. */
    interface LayoutHelper {
        void updateLayout();
    }

    public AnimatedLayout(Context context) {
        super(context);
        setClipChildren(true);
        setChildrenDrawingOrderEnabled(true);
        getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this));
    }

    // ----------------------------------------------------------------- settings

    public final void setLayoutType(int type) {
        this.layoutType = type;
        requestLayout();
    }

    public final int getLayoutType() {
        return this.layoutType;
    }

    /** The layout type; FlexLayoutAlgorithm picks its algorithm by it. */
    public final int getDirection() {
        return this.layoutType;
    }

    /** The unit a dimension without its own unit is read in. */
    public final void setDefaultUnit(long unit) {
        this.defaultUnit = unit;
        requestLayout();
    }

    public final void setScrollable(boolean scrollable, int direction) {
        this.scrollable = scrollable;
        this.layoutDirection = direction;
        requestLayout();
    }

    public final boolean isScrollable() {
        return this.scrollable;
    }

    /** A height the children resolve against in place of the measured one (rows, sticky views). */
    public final void setParentHeight(int height) {
        this.fixedParentHeight = height;
    }

    /** Set when the layout is a toast's content view, which has no parent to measure against. */
    public final void setToastMode(boolean toastMode) {
        this.toastMode = toastMode;
    }

    public final void setHeader(boolean header) {
        this.header = header;
    }

    public final void setFooter(boolean footer) {
        this.footer = footer;
    }

    public final void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public final void setRowMode(boolean rowMode) {
        this.rowMode = rowMode;
    }

    public final void setSegmentItem(boolean segmentItem) {
        this.segmentItem = segmentItem;
    }

    /** The flex parameters of this layout when no flex layout places it (a row of a list). */
    final void setOwnParams(LayoutParams params) {
        this.ownParams = params;
    }

    /** A row of a segment or collection is as wide (else the whole width) and high as its template sets. */
    private int rowSpec(long value, int spec, int reference, boolean fill) {
        if (value == Dimens.NONE || value == Dimens.PREFERRED) {
            return fill ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec), MeasureSpec.EXACTLY) : spec;
        }
        return MeasureSpec.makeMeasureSpec(Math.max(0, (int) Dimens.resolve(value, this.defaultUnit, reference)), MeasureSpec.EXACTLY);
    }

    /** Measures and draws the children again (a restored container). */
    public final void refresh() {
        requestLayout();
        invalidate();
    }

    public final void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public final void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    // ----------------------------------------------------------------- paged content of a form

    /** With flex mode the content scrolls in its own direction. */
    @Override
    public final void setFlexMode(boolean flexMode) {
        setScrollable(flexMode, this.layoutDirection);
    }

    /** LinearLayout.HORIZONTAL or VERTICAL: the direction the content scrolls in. */
    @Override
    public final void setOrientation(int orientation) {
        this.layoutDirection = orientation == LinearLayout.HORIZONTAL ? SCROLL_HORIZONTAL : SCROLL_VERTICAL;
        requestLayout();
    }

    @Override
    public final void setPagingMode(boolean pagingMode) {
        this.pagingMode = pagingMode;
    }

    public final boolean isPagingMode() {
        return this.pagingMode;
    }

    @Override
    public final void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public final int getPageCount() {
        return this.pageCount;
    }

    /** Scrolls to the page: pages are as wide (or high) as this layout, in its direction. */
    @Override
    public final void setPageIndex(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= this.pageCount) {
            return;
        }
        this.pageIndex = pageIndex;
        if (this.layoutDirection == SCROLL_HORIZONTAL) {
            moveToPosition(pageIndex * getWidth(), 0, this.smoothScroll);
        } else {
            moveToPosition(0, pageIndex * getHeight(), this.smoothScroll);
        }
    }

    public final int getPageIndex() {
        return this.pageIndex;
    }

    @Override
    public final void setPageListener(StateListener listener) {
        this.pageListener = listener;
    }

    @Override
    public final void setFormType(int type) {
        this.formType = type;
    }

    @Override
    public final void setClipping(boolean clip) {
        setClipChildren(clip);
    }

    @Override
    public final void setSmoothScroll(boolean smooth) {
        this.smoothScroll = smooth;
    }

    @Override
    public final void setBounceEnabled(boolean enabled) {
        this.bounceEnabled = enabled;
    }

    @Override
    public final void setOverscrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    @Override
    public final void setFillViewport(boolean fill) {
        this.fillViewport = fill;
    }

    @Override
    public final void setScrollbarVisible(boolean visible) {
        setVerticalScrollBarEnabled(visible);
        setHorizontalScrollBarEnabled(visible);
    }

    @Override
    public final void setContentLayoutParams(ContentLayoutParams params) {
        this.contentLayoutParams = params;
        requestLayout();
    }

    /** The recycler mode of a form's content and the filter its rows go through. */
    public final void setFilter(boolean recyclerMode, Filter filter) {
        this.recyclerMode = recyclerMode;
        this.filter = filter;
    }

    @Override
    public final void addChildView(View child) {
        addView(child);
    }

    @Override
    public final void addChildView(View child, ViewGroup.LayoutParams params) {
        addView(child, params);
    }

    @Override
    public final void addViewAt(View child, int index) {
        addView(child, index);
    }

    @Override
    public final void addViewAt(View child, int index, ViewGroup.LayoutParams params) {
        addView(child, index, params);
    }

    @Override
    public final void removeChildView(View child) {
        removeView(child);
    }

    /** The layout scrolls its children itself: it is its own pages container and scroll view. */
    @Override
    public final ViewGroup getPagesContainer() {
        return this;
    }

    @Override
    public final ViewGroup getParentContainer() {
        return this;
    }

    @Override
    public final void scrollTo(long scrollX, long scrollY, boolean smooth) {
        moveToPosition((int) scrollX, (int) scrollY, smooth);
    }

    /** Scrolls to the child at the position. */
    @Override
    public final void scrollToPosition(long position) {
        moveToTarget(getChildAt((int) position), this.smoothScroll);
    }

    @Override
    public final void setPageBounds(int left, int top) {
        moveToPosition(left, top, false);
    }

    @Override
    public final void clearPages() {
        moveToStart(false);
    }

    @Override
    public final void refreshPages() {
        moveToEnd(false);
    }

    /** The flex parameters of this layout itself, as its container places it. */
    public final LayoutParams getFlexParams() {
        if (getLayoutParams() instanceof LayoutParams) {
            return (LayoutParams) getLayoutParams();
        }
        if (this.ownParams == null) {
            this.ownParams = new LayoutParams(0, 0);
        }
        return this.ownParams;
    }

    public final LayoutParams getLayoutParamsInternal() {
        return getFlexParams();
    }

    // ----------------------------------------------------------------- LayoutContext

    @Override
    public int[] getChildBounds(View child, LayoutParams params) {
        int widthSpec = params.bounds.width != 0 ? params.bounds.width
                : MeasureSpec.makeMeasureSpec(this.parentWidth, MeasureSpec.AT_MOST);
        int heightSpec = params.bounds.height != 0 ? params.bounds.height
                : MeasureSpec.makeMeasureSpec(this.parentHeight, MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
        return new int[] { child.getMeasuredWidth(), child.getMeasuredHeight() };
    }

    @Override
    public int getParentWidth() {
        return this.parentWidth;
    }

    @Override
    public int getParentHeight() {
        return this.parentHeight;
    }

    /** The default unit of the children's dimensions. */
    @Override
    public long getDefaultUnit() {
        return this.defaultUnit;
    }

    public final long getMetrics() {
        return this.defaultUnit;
    }

    @Override
    public int getContentTop() {
        return this.parentWidth;
    }

    @Override
    public int getParentBottom() {
        return this.parentHeight;
    }

    public final int getLayoutWidth() {
        return this.parentWidth;
    }

    public final int getLayoutHeight() {
        return this.parentHeight;
    }

    /** Width of the laid out content (the extent of the children). */
    public final int getContentWidth() {
        return this.contentWidth;
    }

    public final int getContentHeight() {
        return this.contentHeight;
    }

    public final void setHostedInSheet(boolean hosted) {
        this.hostedInSheet = hosted;
    }

    /** Lets a bottom sheet holding the layout take part in its scrolling. */
    public final void setSheetScrolling(boolean enabled) {
        setNestedScrollingEnabled(enabled);
    }

    /** Children draw by layerIndex, lowest first; equal layers keep their child order. */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        if (drawingPosition == 0 || this.cachedViews.size() != childCount) {
            this.cachedViews.clear();
            for (int i = 0; i < childCount; i++) {
                this.cachedViews.add(getChildAt(i));
            }
            java.util.Collections.sort(this.cachedViews, (a, b) -> Integer.compare(layerOf(a), layerOf(b)));
        }
        int index = indexOfChild(this.cachedViews.get(drawingPosition));
        return index >= 0 ? index : drawingPosition;
    }

    private static int layerOf(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        return params instanceof LayoutParams ? ((LayoutParams) params).layerIndex : 0;
    }

    public final boolean isTracking() {
        return this.tracking;
    }

    /** The part of the observed view's window covered (by the keyboard); 0 without a view. */
    final int computeLayoutOffset() {
        if (this.observedView == null) {
            return 0;
        }
        android.graphics.Rect visible = new android.graphics.Rect();
        this.observedView.getWindowVisibleDisplayFrame(visible);
        return this.observedView.getRootView().getHeight() - visible.bottom;
    }

    /** With force set, the next layout pass measures again instead of using the cached size. */
    public final void setForceMeasure(boolean force) {
        if (force) {
            forceLayout();
        }
    }

    /** Redraws the child at index, the view of widget (IndexedRedrawRunnable). */
    public final void redrawWidgetAt(com.solvavo.api.ui.LuaWidget widget, int index) {
        View child = getChildAt(index);
        if (child != null) {
            child.invalidate();
        }
    }

    /** Lays the child at index, the view of widget, out again (IndexedRefreshRunnable). */
    public final void refreshWidgetAt(com.solvavo.api.ui.LuaWidget widget, int index) {
        View child = getChildAt(index);
        if (child != null) {
            child.requestLayout();
        }
    }

    /** Lays view, the view of widget, out again (InvalidateWidgetRunnable). */
    public final void refreshWidget(com.solvavo.api.ui.LuaWidget widget, View view) {
        if (view != null) {
            view.requestLayout();
        }
        requestLayout();
    }

    /** Records a child placed in the current pass; the list is cleared at each measure. */
    public final void trackChild(View child) {
        this.trackedChildren.add(child);
    }

    // ----------------------------------------------------------------- measure and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if ((this.segmentItem || this.rowMode) && !(getLayoutParams() instanceof LayoutParams)) {
            widthMeasureSpec = rowSpec(getFlexParams().width, widthMeasureSpec, MeasureSpec.getSize(widthMeasureSpec), true);
            heightMeasureSpec = rowSpec(getFlexParams().height, heightMeasureSpec,
                    this.fixedParentHeight >= 0 ? this.fixedParentHeight : MeasureSpec.getSize(heightMeasureSpec), false);
        }
        this.parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.parentHeight = this.fixedParentHeight >= 0 ? this.fixedParentHeight : MeasureSpec.getSize(heightMeasureSpec);
        this.trackedChildren.clear();
        this.tracking = false;

        FlexLayoutAlgorithm.createForType(this.layoutType).measureChildren(this);
        this.tracking = true;

        int right = 0;
        int bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(params.bounds.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(params.bounds.height, MeasureSpec.EXACTLY));
            right = Math.max(right, params.bounds.x + params.bounds.width + params.bounds.rightMargin);
            bottom = Math.max(bottom, params.bounds.y + params.bounds.height + params.bounds.bottomMargin);
        }
        this.contentWidth = right;
        this.contentHeight = bottom;
        setMeasuredDimension(sizeFor(widthMeasureSpec, right), sizeFor(heightMeasureSpec, bottom));
        this.layoutChanged = true;
    }

    private static int sizeFor(int spec, int content) {
        switch (MeasureSpec.getMode(spec)) {
        case MeasureSpec.EXACTLY:
            return MeasureSpec.getSize(spec);
        case MeasureSpec.AT_MOST:
            return Math.min(content, MeasureSpec.getSize(spec));
        default:
            return content;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            FlexBounds bounds = ((LayoutParams) child.getLayoutParams()).bounds;
            child.layout(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params.layoutListener != null) {
                params.layoutListener.doLayout();
            }
        }
    }

    /** True when a measure pass ran since the last applyLayout. */
    public final boolean hasLayoutChanged() {
        return this.layoutChanged;
    }

    /** Keeps the scroll position inside the new content after a layout pass. */
    public final void applyLayout(boolean changed) {
        if (changed) {
            scrollTo(clampX(getScrollX()), clampY(getScrollY()));
        }
        this.layoutChanged = false;
    }

    /** The pre-draw pass is over: the pending scroll, if any, has run. */
    public final void onPreDrawFinished(int unused) {
        this.pendingAction = 0;
        this.pendingTarget = null;
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams ? new LayoutParams((LayoutParams) p) : new LayoutParams(0, 0);
    }

    // ----------------------------------------------------------------- scrolling

    private int clampX(int x) {
        if (!this.scrollable || this.layoutDirection == SCROLL_VERTICAL) {
            return 0;
        }
        return Math.max(0, Math.min(x, this.contentWidth - getWidth()));
    }

    private int clampY(int y) {
        if (!this.scrollable || this.layoutDirection == SCROLL_HORIZONTAL) {
            return 0;
        }
        return Math.max(0, Math.min(y, this.contentHeight - getHeight()));
    }

    /** Scrolls to the start of the content. */
    public final void moveToStart(boolean animate) {
        scrollTo(0, 0);
    }

    public final void moveToEnd(boolean animate) {
        scrollTo(clampX(Integer.MAX_VALUE), clampY(Integer.MAX_VALUE));
    }

    /** Scrolls so the child's top left corner is at the top left of the visible area. */
    public final void moveToTarget(View target, boolean animate) {
        if (target != null && target.getParent() == this) {
            scrollTo(clampX(target.getLeft()), clampY(target.getTop()));
        }
    }

    public final void moveToPosition(int x, int y, boolean animate) {
        scrollTo(clampX(x), clampY(y));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollListener != null) {
            this.scrollListener.scrollWidgetsIntoView();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.touchListener != null) {
            this.touchListener.onTouch(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    /** Drops the children and listeners when the widget goes away. */
    public final void cleanup() {
        removeAllViews();
        this.trackedChildren.clear();
        this.touchListener = null;
        this.scrollListener = null;
        this.pendingTarget = null;
    }

    // ----------------------------------------------------------------- nested types

    /** Told of each touch reaching the layout. */
    public interface TouchListener {
        void onTouch(MotionEvent event);
    }

    /** Told when the content scrolled, so the children can report where they are on screen. */
    public interface ScrollListener {
        void scrollWidgetsIntoView();
    }

    /** Told when a child was placed. */
    public interface LayoutListener {
        void doLayout();
    }

    /** The filter a form's content in recycler mode is given (FormLayout.setRecyclerMode). */
    public interface Filter {
    }

    /** Layout parameters of a form's content layout inside its scroll view. */
    public static class ContentLayoutParams extends FrameLayout.LayoutParams {
        public ContentLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /** The resolved frame of a child: position, size and the margins of the flow layouts. */
    public static final class FlexBounds {
        public int x;
        public int y;
        public int width;
        public int height;
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;
    }

    /** The child's resolved position as distances from the parent's edges and centre. */
    public static final class ResolvedFrame {
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int centerX;
        public int centerY;
    }

    /** The sizes a single child was last measured with. */
    public static final class FlexMeasureCache {
        public int width;
        public int height;
        public int minWidth;
        public int maxWidth;
        public int minHeight;
        public int maxHeight;
    }

    /**
     * The flex parameters of a child. Each dimension is a Dimens value; Dimens.NONE marks one that
     * is not set and Dimens.PREFERRED a size taken from the child's own measure.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams implements FlexParams {
        public long left = Dimens.NONE;
        public long top = Dimens.NONE;
        public long right = Dimens.NONE;
        public long bottom = Dimens.NONE;
        public long centerX = Dimens.NONE;
        public long centerY = Dimens.NONE;
        public long width = Dimens.NONE;
        public long height = Dimens.NONE;
        public long minWidth = Dimens.NONE;
        public long maxWidth = Dimens.NONE;
        public long minHeight = Dimens.NONE;
        public long maxHeight = Dimens.NONE;
        public FlexBounds bounds = new FlexBounds();
        public FlexMeasureCache measureCache;
        public ResolvedFrame parentBounds;
        public LayoutListener layoutListener;
        /** Drawing layer among the siblings: higher layers draw above lower ones. */
        public int layerIndex;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            this.left = source.left;
            this.top = source.top;
            this.right = source.right;
            this.bottom = source.bottom;
            this.centerX = source.centerX;
            this.centerY = source.centerY;
            this.width = source.width;
            this.height = source.height;
            this.minWidth = source.minWidth;
            this.maxWidth = source.maxWidth;
            this.minHeight = source.minHeight;
            this.maxHeight = source.maxHeight;
            this.layoutListener = source.layoutListener;
            this.layerIndex = source.layerIndex;
        }

        @Override
        public void setDimension(int which, Number value, long unit) {
            long v = unit == -1L ? value.longValue() : Dimens.encode(value.doubleValue(), unit);
            switch (which) {
                case LEFT: this.left = v; break;
                case TOP: this.top = v; break;
                case RIGHT: this.right = v; break;
                case BOTTOM: this.bottom = v; break;
                case CENTER_X: this.centerX = v; break;
                case CENTER_Y: this.centerY = v; break;
                case WIDTH: this.width = v; break;
                case HEIGHT: this.height = v; break;
                case MIN_WIDTH: this.minWidth = v; break;
                case MAX_WIDTH: this.maxWidth = v; break;
                case MIN_HEIGHT: this.minHeight = v; break;
                default: this.maxHeight = v; break;
            }
        }

        @Override
        public Object getDimension(int which, long unit, View parent) {
            long[] values = {this.left, this.top, this.right, this.bottom, this.centerX, this.centerY, this.width,
                    this.height, this.minWidth, this.maxWidth, this.minHeight, this.maxHeight};
            long value = values[which];
            if (unit == -1L) {
                return Long.valueOf(value);
            }
            if (value == Dimens.NONE) {
                return Double.valueOf(Double.NaN);
            }
            boolean horizontal = which == LEFT || which == RIGHT || which == CENTER_X || which == WIDTH
                    || which == MIN_WIDTH || which == MAX_WIDTH;
            int reference = parent == null ? 0 : horizontal ? parent.getWidth() : parent.getHeight();
            long defaultUnit = parent instanceof AnimatedLayout ? ((AnimatedLayout) parent).getMetrics() : Dimens.DEFAULT;
            return Double.valueOf(Dimens.toPixels(value, defaultUnit, reference));
        }

        @Override
        public void setLayer(int layer) {
            this.layerIndex = layer;
        }
    }

    /**
     * A dimension in one long: the float value in the high 32 bits and the unit in the low bits.
     * Unit 0 means the container's default unit.
     */
    public static final class Dimens {
        /** Not set: the bits of Double.NaN. */
        public static final long NONE = 9221120237041090560L;
        /** The child's preferred size. */
        public static final long PREFERRED = -2L;
        public static final long UNIT_DP = 268435456L;
        public static final long UNIT_PERCENT = 536870912L;
        public static final long UNIT_PX = 805306368L;
        private static final long UNIT_MASK = 805306368L;
        /** The unit used when a container sets none. */
        public static final long DEFAULT = UNIT_DP;

        private Dimens() {
        }

        public static long encode(Double value, long unit) {
            return ((long) Float.floatToIntBits(value.floatValue()) << 32) | (unit & UNIT_MASK);
        }

        public static long unitOf(long value) {
            return value & UNIT_MASK;
        }

        public static float valueOf(long value) {
            return Float.intBitsToFloat((int) (value >>> 32));
        }

        /** Reads "10dp", "50%", "3px", a plain number (default unit) or "preferred"; else NONE. */
        public static long parse(String text) {
            if (text == null) {
                return NONE;
            }
            String s = text.trim().toLowerCase();
            if (s.equals("preferred")) {
                return PREFERRED;
            }
            long unit = 0L;
            if (s.endsWith("dp")) {
                unit = UNIT_DP;
                s = s.substring(0, s.length() - 2);
            } else if (s.endsWith("%")) {
                unit = UNIT_PERCENT;
                s = s.substring(0, s.length() - 1);
            } else if (s.endsWith("px")) {
                unit = UNIT_PX;
                s = s.substring(0, s.length() - 2);
            }
            try {
                return encode(Double.valueOf(s.trim()), unit);
            } catch (NumberFormatException e) {
                return NONE;
            }
        }

        /** A script value: a string as parse(String) reads it, a number in the default unit. */
        public static long parse(Object value) {
            if (value instanceof Number) {
                return encode(((Number) value).doubleValue(), 0L);
            }
            if (value instanceof String) {
                return parse((String) value);
            }
            return NONE;
        }

        public static long parseValue(Object value) {
            return parse(value);
        }

        /** Pixels of a dimension: a percentage of reference, dp scaled by the screen density. */
        public static float toPixels(long value, long defaultUnit, int reference) {
            if (value == NONE) {
                return 0f;
            }
            if (value == PREFERRED) {
                return reference;
            }
            long unit = unitOf(value);
            if (unit == 0L) {
                unit = unitOf(defaultUnit) != 0L ? unitOf(defaultUnit) : DEFAULT;
            }
            float number = valueOf(value);
            if (unit == UNIT_PERCENT) {
                return number * reference / 100f;
            }
            if (unit == UNIT_DP) {
                return number * Resources.getSystem().getDisplayMetrics().density;
            }
            return number;
        }

        public static float resolve(long value, long defaultUnit, int reference) {
            return toPixels(value, defaultUnit, reference);
        }
    }

    /** Holds a snapshot of a flex layout as its only child (FlexLayoutAlgorithm reads its time). */
    public static class DrawingCacheView extends ViewGroup {
        public DrawingCacheView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = 0;
            int height = 0;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                child.measure(widthMeasureSpec, heightMeasureSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (getChildCount() > 0) {
                getChildAt(0).layout(0, 0, r - l, b - t);
            }
        }
    }
}
