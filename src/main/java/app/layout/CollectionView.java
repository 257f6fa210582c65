/*
 * A RecyclerView subclass that clips its content to a size read from a LuaTable, pins a sticky
 * item over the list, draws bitmap snapshots of pull panels at either end, and decides per drag
 * whether the parent or the list handles the gesture. onMeasure parses the table's width and
 * height, resolves them against the parent, passes the result to the SegmentLayoutManager and then
 * recomputes the sticky state. dispatchDraw applies the clips and draws the sticky view after the
 * children. The pull-offset callbacks build up four offsets and panel drawables that onDraw
 * paints, and onLayoutStarted and onLayoutFinished clear them again. measurePullViews reads this
 * view's measured size and the panels set through setTopHeaders and setBottomHeaders, so it needs
 * both of those in place first.
 */
package app.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.layout.AnimatedLayout.Dimens;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ItemWidget;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.vm.LuaTable;

/**
 * Several interface methods here map onto this view's own state: the four offset getters return
 * the pull offsets, isChecked returns the wrap-content flag, the time getters read AppConfig, and
 * the boolean scroll queries forward to the OrientedLayoutManager.
 */
public class CollectionView extends RecyclerView implements ItemWidget, PullOffsets, Checkable, TimeRange {

    /**
     * The state set for the selected state
     */
    public static final int[] STATE_SELECTED = new int[]{
            android.R.attr.state_selected};

    /**
     * The state set for the enabled state
     */
    public static final int[] STATE_ENABLED = new int[]{
            android.R.attr.state_enabled};

    /**
     * The state set for the pressed state
     */
    public static final int[] STATE_PRESSED = new int[]
            {android.R.attr.state_pressed};

    static {
        (new int[1])[0] = android.R.attr.state_focused;
    }


    /**
     * Widget property table; while it is non-null, onMeasure reads its "width" and "height"
     * entries and dispatchDraw clips to the size resolved from them.
     */
    private LuaTable table;

    /**
     * Does not request a layout, so the new table takes effect at the next measure pass.
     */
    public final void setTable(LuaTable table){
        this.table = table;
    }

    // Supplies the sticky item views and their ids
    public interface ItemProvider {
        /**
         * updateSticky treats -1 as "no sticky item at this position" and compares the returned
         * ids to decide whether the pinned view must be replaced.
         */
        int getItemId(int position);
        /**
         * The returned view is measured and laid out by showStickyView; a null result leaves the
         * current sticky view unchanged.
         */
        View getItemView(int position);
    }

    /**
     * Four slots; setPaddingValues copies into it index by index, so an input longer than four
     * entries throws ArrayIndexOutOfBoundsException.
     */
    private int[] paddingValues = new int[4];
    /**
     * Guards applyLayoutParams so the stored params are handed to the view at most once; nothing
     * in this class sets it back to false.
     */
    private boolean layoutApplied = false;

    /**
     * Later calls to setMargins or setWrapContent only change the shared layoutParams object and
     * are not reapplied here once the flag is set.
     */
    public final void applyLayoutParams(){
        if(layoutApplied)
            return;
        setLayoutParams(layoutParams);
        layoutApplied = true;
    }
    /**
     * Drops the listeners, sticky state, pull panels, snapshot drawables and touch handler; the
     * OffsetScrollListener added in the constructor stays registered.
     */
    public final void cleanup(){
        scrollOffset = 0;
        // resetSticky also removes stickyScrollListener.
        resetSticky();
        // scrollListener exists only after setActionListener has run.
        if(scrollListener!=null)
            removeOnScrollListener(scrollListener);
        setOnFocusChangeListener(null);
        clearDisappearingChildren();
        activeTopView = null;
        activeBottomView = null;
        topDrawable = null;
        bottomDrawable = null;
        topHeader = null;
        topFooter = null;
        bottomHeader = null;
        bottomFooter = null;
        touchHandler = null;
    }

    public final void setVisibilityInternal(int visible){
        super.setVisibility(visible);
    }

    /**
     * Created in the constructor as MATCH_PARENT with 2 px margins on every side; the margin,
     * height and wrap-content setters all change this one instance.
     */
    private LinearLayout.LayoutParams layoutParams;

    /**
     * Expects at least four entries in left, top, right, bottom order, and does not call
     * setLayoutParams, so the change shows only when the params are applied again.
     */
    public final void setMargins(int[] margins){
        layoutParams.leftMargin = margins[0];
        layoutParams.topMargin = margins[1];
        layoutParams.rightMargin = margins[2];
        layoutParams.bottomMargin = margins[3];
    }

    /**
     * Copies padding.length entries starting at index 0, so a shorter array leaves the remaining
     * slots as they were.
     */
    public final void setPaddingValues(int[] padding){
        for(int i=0; i<padding.length; i++){
            paddingValues[i] = padding[i];
        }
    }

    /**
     * Unlike setMargins, this reapplies the params at once, then posts a RemeasureRunnable so it
     * runs on the UI thread after the current message.
     */
    public final void setHeight(int height){
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        post(new RemeasureRunnable(this));
    }

    @Override
    public void addItemDecoration(ItemDecoration decoration) {
        super.addItemDecoration(decoration);
    }

    /**
     * Pull panels for the start and end sides; measurePullViews measures a pair only when both its
     * header and footer are non-null, and offsetChildStart and offsetChildEnd pick which one of a
     * pair is active.
     */
    private AnimatedLayout topHeader;
    private AnimatedLayout topFooter;
    private AnimatedLayout bottomHeader;
    private AnimatedLayout bottomFooter;

    public CollectionView(Context context) {
        super(context);
        // Fading edges and overscroll glow are turned off, so the pull-panel snapshots are the
        // only edge effects drawn.
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setClipChildren(true);
        setDrawingCacheBackgroundColor(0);
        // These default params carry 2 px margins until setMargins replaces them.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = 2;
        layoutParams.rightMargin = 2;
        layoutParams.topMargin = 2;
        layoutParams.leftMargin = 2;
        // Scales the system touch slop by screen density: above 320 dpi it is halved, from 241 to
        // 320 dpi it is multiplied by 0.4, and at 240 dpi or less by 0.3. Example: a scaled slop
        // of 16 px at 320 dpi gives (int) 6.4 = 6.
        Context context1 = getContext();
        final ViewConfiguration configuration = ViewConfiguration.get(context1);
        int densityDpi = context1.getResources().getDisplayMetrics().densityDpi;
        // This first value is overwritten by each branch below.
        touchSlop = configuration.getScaledTouchSlop();
        context1.getResources().getDisplayMetrics();
        if (densityDpi > 320) {
            touchSlop = (int) (configuration.getScaledTouchSlop() * 0.5);
        } else {
            context1.getResources().getDisplayMetrics();
            if (densityDpi <= 320
            ) {
                context1.getResources().getDisplayMetrics();
                if (densityDpi > 240
                ) {
                    touchSlop = (int) (configuration.getScaledTouchSlop() * 0.4);
                } else {
                    touchSlop = (int) (configuration.getScaledTouchSlop() * 0.3);
                }
            } else {
                touchSlop = (int) (configuration.getScaledTouchSlop() * 0.3);
            }
        }
        // Registered once per instance and not removed by cleanup.
        addOnScrollListener(new OffsetScrollListener(this));
    }

    /**
     * Only stores the panels; measurePullViews must run afterwards to size them and create the
     * PullController.
     */
    public final void setTopHeaders(final AnimatedLayout header, final AnimatedLayout footer){
        topHeader = header;
        topFooter = footer;
    }
    public final void setBottomHeaders(final AnimatedLayout header, final AnimatedLayout footer){
        bottomHeader = header;
        bottomFooter = footer;
    }

    private boolean wrapContent = false;

    /**
     * Returns the horizontal start-side offset built up by onItemInserted.
     */
    @Override
    public final int getLastVisiblePosition() {
        return leftOffset;
    }

    /**
     * Returns the vertical start-side offset built up by onChildAttached.
     */
    @Override
    public final int getPullState() {
        return topOffset;
    }

    /**
     * Returns the horizontal end-side offset built up by onItemRemoved.
     */
    @Override
    public final int getEntryCount() {
        return rightOffset;
    }

    /**
     * Returns the vertical end-side offset built up by onChildDetached.
     */
    @Override
    public final int getFirstVisiblePosition() {
        return bottomOffset;
    }

    /**
     * Passing false only clears the flag and leaves the height as it was; neither case calls
     * setLayoutParams.
     */
    public final void setWrapContent(boolean wrapContent){
        this.wrapContent = wrapContent;
        if(wrapContent){
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Reports the wrap-content flag set by setWrapContent.
     */
    @Override
    public final boolean isChecked() {
        return wrapContent;
    }

    /**
     * Each call reads the value from AppConfig again; nothing is cached here.
     */
    @Override
    public final long getStartTime() {
       return AppConfig.getLong("SegUIWidth");
    }

    @Override
    public final long getEndTime() {
        return AppConfig.getLong("SegUIHeight");
    }


    /**
     * Encoded dimensions from Dimens.parse, refreshed on every onMeasure while a table is set.
     */
    private long widthDimension;
    private long heightDimension;
    /**
     * Pixel sizes resolved against the parent's measured size; they are also the clip rectangle in
     * dispatchDraw.
     */
    private int contentWidth;
    private int contentHeight;

    /**
     * Clips are applied before super.dispatchDraw so they affect every child, and the sticky view
     * is drawn last so it covers the scrolled items beneath it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 9221120237041090560L marks an unset dimension
        if(table != null && widthDimension != 9221120237041090560L && heightDimension != 9221120237041090560L){
            canvas.clipRect(new Rect(0, 0, contentWidth, contentHeight));
        }
        // For a selector background, the drawable for the current state is used, so a
        // PaddedDrawable inside a StateListDrawable still supplies its clip path.
        Drawable background = getBackground();
        if(background!=null && (background instanceof StateListDrawable))
            background = background.getCurrent();
        if(background!=null && (background instanceof PaddedDrawable)){
            Path paddedPath = ((PaddedDrawable) background).getPath();
            // If clipPath throws, the exception is swallowed and drawing goes on without the path
            // clip.
            try {
                canvas.clipPath(paddedPath);
            } catch(Exception e){
                //Do Nothing
            }
        }
        super.dispatchDraw(canvas);
        if (stickyVisible && stickyView != null)
            drawChild(canvas, stickyView, getDrawingTime());
    }

    private boolean layoutPassed = false;

    /**
     * Set by setActionListener; dispatchTouchEvent sends touch-end actions to it.
     */
    ActionListener actionListener;
    private OnScrollListener scrollListener;

    public interface ActionListener{

        void invokeAction(final String action);
    }

    private DragStateController dragHelper;

    boolean hasPendingLayout;

    /**
     * Setting stickyItemId to -1 makes the next updateSticky fetch a fresh view; stickyVisible is
     * left as it is, but dispatchDraw needs a non-null stickyView, so nothing is drawn.
     */
    public final void resetSticky() {
        stickyView = null;
        stickyItemId = -1;
        removeOnScrollListener(stickyScrollListener);
    }

    /**
     * Measures the item at this view's exact width and an unspecified height so it takes its
     * natural height, then lays it out at the top edge. It relies on this view having been
     * measured; before that the width is 0.
     */
    private void showStickyView(final View view) {
        if (view == null)
            return;
        stickyView = view;
        if(stickyView instanceof AnimatedLayout){
            ((AnimatedLayout) stickyView).setSticky(true);
            ((AnimatedLayout) stickyView).setParentHeight(getMeasuredHeight());
        }
        measureChild(stickyView,
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView.getMeasuredHeight());
    }

    /**
     * With a table, the content size is resolved before super.onMeasure so the layout manager
     * already has it during the measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(table!=null && table!=null){
            widthDimension = Dimens.parse(table.getTable("width"));
            heightDimension = Dimens.parse(table.getTable("height"));
            // This runs only when both dimensions were parsed as set; the parent must be a View
            // and the layout manager a SegmentLayoutManager, or the casts throw.
            if(widthDimension!=9221120237041090560L && heightDimension!=9221120237041090560L){
                contentWidth = (int) Dimens.resolve(widthDimension, Dimens.DEFAULT, ((View)getParent()).getMeasuredWidth());
                contentHeight = (int) Dimens.resolve(heightDimension, Dimens.DEFAULT, ((View)getParent()).getMeasuredHeight());
                ((SegmentLayoutManager)getLayoutManager()).setContentSize(contentWidth, contentHeight);
            }
        }
        // super.onMeasure runs first, and the block below may then overwrite its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Outside an AnimatedLayout, an EXACTLY or AT_MOST dimension takes the spec size, and an
        // UNSPECIFIED one takes the first child's measured size, or 0 with no children. Example:
        // width EXACTLY 1080, height UNSPECIFIED, first child 1080x200 gives 1080x200.
        if(!(getParent() instanceof AnimatedLayout) && getLayoutManager()!=null) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int width = 0;
            int height = 0;
            if (getChildCount() > 0 && (widthMode == MeasureSpec.UNSPECIFIED ||
                    heightMode == MeasureSpec.UNSPECIFIED)) {
                final View view = getChildAt(0);
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
            }

            final int measuredWidth = widthMode == MeasureSpec.UNSPECIFIED ? width : widthSize;
            final int measuredHeight = heightMode == MeasureSpec.UNSPECIFIED ? height : heightSize;
            setMeasuredDimension(measuredWidth, measuredHeight);
        }

        // Resetting the id makes updateSticky treat the pinned item as changed and show its view
        // again. The first visible position is taken relative to scrollOffset, which requires a
        // LinearLayoutManager. With no children it is -1, and updateSticky then hides the sticky
        // view.
        stickyItemId = -1;
        if(itemProvider!=null){
            final int firstItemVisibility = ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition() - scrollOffset;
            updateSticky(firstItemVisibility);
        }
    }

    /**
     * Outcomes of updateSticky: hide the sticky view, pin it at the top, or slide it up as the
     * next sticky item pushes in.
     */
    private static final int STICKY_NONE = 0;
    private static final int STICKY_TOP = 1;
    private static final int STICKY_FLOATING = 2;

    /**
     * Looks at the item after the first visible one. Example with scrollOffset 0 and first visible
     * 4: adapterPosition is 5; if getItemId(5) returns 5 the state is FLOATING, if it returns 2 it
     * is TOP, and -1 gives NONE. A negative input or no provider hides the sticky view straight
     * away.
     */
    public final void updateSticky(int firstItemVisibility) {
        if(firstItemVisibility<0 || itemProvider == null ){
            stickyVisible = false;
            return;
        }
        int state = STICKY_NONE;
        final int adapterPosition = firstItemVisibility + 1;
        // Needs at least one laid-out child; otherwise the state stays NONE and the sticky view is
        // hidden.
        if (adapterPosition >= 0 && getChildCount() != 0 && adapterPosition >= 0 ) {
            int stickyItemId = itemProvider.getItemId(scrollOffset+adapterPosition);
            if (stickyItemId != -1 && adapterPosition == stickyItemId) {
                state = STICKY_FLOATING;
            } else if (stickyItemId != -1) {
                state = STICKY_TOP;
            }
        }
        switch (state) {
            case STICKY_FLOATING:
                // Item is pinned
                if (itemProvider == null)
                    return;
                // On the first floating pass no sticky view exists yet, so one is fetched for the
                // first visible position.
                if (stickyView == null) {
                    final View itemView = itemProvider.getItemView(firstItemVisibility);
                    if (itemView != null) {
                        showStickyView(itemView);
                        stickyVisible = true;
                    }
                }
                // The sticky view's offset is measured from the bottom edge of the first attached
                // child.
                final View first = getChildAt(0);
                if (first != null) {
                    float headerTop = 0;
                    final int top = first.getBottom();
                    // slide the currently pinned item with the next one
                    headerTop = top < (stickyView != null ? stickyView.getHeight() : 0) ? top
                            - (stickyView != null ? stickyView.getHeight() : 0) : 0;

                    int stickyId = itemProvider.getItemId(
                            firstItemVisibility);
                    // A different id means a new section has reached the top, so its view replaces
                    // the pinned one.
                    if (this.stickyItemId != stickyId) {
                        final View itemView = itemProvider.getItemView(firstItemVisibility);
                        if (itemView != null)
                            showStickyView(itemView);
                    }
                    // It is laid out again only when its top actually changed, which avoids a
                    // layout on every scroll step.
                    if (stickyView != null
                            && stickyView.getTop() != headerTop) {
                        stickyView.layout(0, (int) headerTop, stickyView.getMeasuredWidth(), (int) (headerTop + stickyView.getMeasuredHeight()));
                    }
                    this.stickyItemId = stickyId;
                    stickyVisible = true;

                }
                return;
            case STICKY_TOP:
                if (itemProvider == null)
                    return;
                int stickyId = itemProvider.getItemId(
                        firstItemVisibility);
                // In the TOP state the view is replaced when the id changes; otherwise it is moved
                // back to top 0 in case a FLOATING pass had shifted it.
                if (this.stickyItemId != stickyId) {
                    final View itemView = itemProvider.getItemView(firstItemVisibility);
                    if (itemView != null) {
                        showStickyView(itemView);
                    }
                } else if (stickyView != null && stickyView.getTop() != 0) {
                    stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView.getMeasuredHeight());
                }
                this.stickyItemId = stickyId;
                stickyVisible = true;

                return;
            case STICKY_NONE:

                // The sticky view is kept and only hidden, so it can be shown again without
                // fetching it.
                stickyVisible = false;
                return;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The drawable set here is what dispatchDraw checks for a StateListDrawable or PaddedDrawable
     * clip path.
     */
    public final void setThemeBackground(final ViewStyle background){
        if(background==null){
            setBackgroundDrawable(null);
        } else {
            setBackgroundDrawable(background.createDrawable(true));
        }
    }

    private PullPushAnimator pullCallback;

    /**
     * Each call adds another PreDrawListener; earlier ones are not removed.
     */
    public final void setPullCallback(PullPushAnimator callback){
        this.pullCallback = callback;
        getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
    }

    /**
     * Created by measurePullViews. While it is non-null, onTouchEvent forwards events to it
     * instead of running its own parent/child arbitration.
     */
    public PullController pullController;

    /**
     * Creates a new PullController on each call and sizes the panels from this view's measured
     * size. In layout mode 2 the panels are full-width with a height defaulting to "50dp"; in mode
     * 1 they are full-height with a width defaulting to "50dp". The footer of each pair is
     * measured with its header's pixel size. The start-side thresholds come from the top header,
     * and the end-side limits from the bottom header.
     */
    public final void measurePullViews(){
        final int orientation = ((OrientedLayoutManager)getLayoutManager()).getLayoutMode();
        pullController = new PullController(this, orientation);
        if(orientation == 2){
            if(topHeader!=null && topFooter!=null){
                AnimatedLayout.LayoutParams topHeaderParams = topHeader.getLayoutParamsInternal();
                // A height left as the unset marker falls back to 50dp, and this is written back
                // into the header's own params.
                if(topHeaderParams.height==9221120237041090560L)
                    topHeaderParams.height = Dimens.parse("50dp");
                topHeaderParams.width = Dimens.parse("100%");
                // The resolved header height also sizes the footer below, so the footer's own
                // height setting is not used in this measure.
                int heightPx = (int) Dimens.resolve(topHeaderParams.height, 805306368L, getMeasuredHeight());
                topHeader.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY));
                topHeaderParams = topFooter.getLayoutParamsInternal();
                if(topHeaderParams.height==9221120237041090560L)
                    topHeaderParams.height = Dimens.parse("50dp");
                topHeaderParams.width = Dimens.parse("100%");
                topFooter.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY));
                pullController.horizontalScrollThreshold = topHeader.getMeasuredWidth();
                pullController.verticalScrollThreshold = topHeader.getMeasuredHeight();
                // Resets the controller's start-side state to 0, the same value offsetChildStart
                // restores in its case 3.
                pullController.setSwipeState(0);

            }
            if(bottomHeader!=null && bottomFooter!=null){
                AnimatedLayout.LayoutParams bottomHeaderParams = bottomHeader.getLayoutParamsInternal();
                if(bottomHeaderParams.height==9221120237041090560L)
                    bottomHeaderParams.height = Dimens.parse("50dp");
                bottomHeaderParams.width = Dimens.parse("100%");
                int heightPx = (int) Dimens.resolve(bottomHeaderParams.height, 805306368L, getMeasuredHeight());
                bottomHeader.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY));
                bottomHeaderParams = bottomFooter.getLayoutParamsInternal();
                if(bottomHeaderParams.height==9221120237041090560L)
                    bottomHeaderParams.height = Dimens.parse("50dp");
                bottomHeaderParams.width = Dimens.parse("100%");
                bottomFooter.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY));
                pullController.horizontalScrollLimit = bottomHeader.getMeasuredWidth();
                pullController.verticalScrollLimit = bottomHeader.getMeasuredHeight();
                // Resets the end-side state to 4, the same value offsetChildEnd restores in its
                // case 7.
                pullController.setScrollState(4);

            }
        } else if(orientation == 1){
            if(topHeader!=null && topFooter!=null){
                AnimatedLayout.LayoutParams topHeaderParams = topHeader.getLayoutParamsInternal();
                if(topHeaderParams.width==9221120237041090560L)
                    topHeaderParams.width = Dimens.parse("50dp");
                topHeaderParams.height = Dimens.parse("100%");
                // Same steps as the mode-2 branch with the axes swapped: the width is resolved and
                // the height fills this view.
                int widthPx = (int) Dimens.resolve(topHeaderParams.width, 805306368L, getMeasuredWidth());
                topHeader.measure(MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                topHeaderParams = topFooter.getLayoutParamsInternal();
                if(topHeaderParams.width==9221120237041090560L)
                    topHeaderParams.width = Dimens.parse("50dp");
                topHeaderParams.height = Dimens.parse("100%");
                topFooter.measure(MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                pullController.horizontalScrollThreshold = topHeader.getMeasuredWidth();
                pullController.verticalScrollThreshold = topHeader.getMeasuredHeight();
                pullController.setSwipeState(0);

            }
            if(bottomHeader!=null && bottomFooter!=null){
                AnimatedLayout.LayoutParams bottomHeaderParams = bottomHeader.getLayoutParamsInternal();
                if(bottomHeaderParams.width==9221120237041090560L)
                    bottomHeaderParams.width = Dimens.parse("50dp");
                bottomHeaderParams.height = Dimens.parse("100%");
                int widthPx = (int) Dimens.resolve(bottomHeaderParams.width, 805306368L, getMeasuredWidth());
                bottomHeader.measure(MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                bottomHeaderParams = bottomFooter.getLayoutParamsInternal();
                if(bottomHeaderParams.width==9221120237041090560L)
                    bottomHeaderParams.width = Dimens.parse("50dp");
                bottomHeaderParams.height = Dimens.parse("100%");
                bottomFooter.measure(MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                pullController.horizontalScrollLimit = bottomHeader.getMeasuredWidth();
                pullController.verticalScrollLimit = bottomHeader.getMeasuredHeight();
                pullController.setScrollState(4);

            }
        }
    }

    /**
     * Package-private; when set, it sees every intercepted event before any other handling.
     */
    TouchInterceptor touchHandler;

    public final void setDragHelper(DragStateController dragHelper){
        this.dragHelper = dragHelper;
    }

    /**
     * Set from ACTION_DOWN in onInterceptTouchEvent and read by both touch methods, so
     * onTouchEvent's deltas depend on the intercept having seen the down event.
     */
    private float downX;
    private float downY;
    private float lastY;
    private float lastX;
    private int touchSlop;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The touch handler, the pull controller and the pull callback each get the event before
        // the intercept decision below.
        if(touchHandler !=null){
            touchHandler.onDragEvent(e);
        }
        float y = e.getY();
        float x = e.getX();
        if(pullController!=null){
            pullController.onTouchDown(e);
        }
        if(pullCallback!=null){
            if(e.getAction() == MotionEvent.ACTION_DOWN)
                pullCallback.stopAnimations();
        }
        // getAction() is not masked, so multi-pointer actions that carry a pointer index match
        // neither case.
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Totals run from the down point, and the cur values from the previous move. A
                // drag counts toward an axis only when both the total and the latest step favour
                // it and the total passes touchSlop. Example with slop 12: from down (100,100),
                // previous (118,104) to now (130,105) gives dx 30, dy 5, curDx 12, curDy 1, so it
                // is horizontal.
                int dy = (int) Math.abs(y - downY);
                int dx = (int) Math.abs(x - downX);
                int curDy = (int) Math.abs(y - lastY);
                int curDx = (int) Math.abs(x - lastX);
                int layoutMode = ((OrientedLayoutManager)getLayoutManager()).getLayoutMode();
                boolean pullVertical = ((OrientedLayoutManager)getLayoutManager()).canPullVertical();
                boolean pullHorizontal = ((OrientedLayoutManager)getLayoutManager()).canPullHorizontal();
                // In mode 2 a horizontal drag is handed to the parent, and a vertical drag past
                // the slop is intercepted when horizontal pulling is allowed.
                if (layoutMode == 2 && (dx > dy && curDx > curDy) && dx > touchSlop) {
                    ((ViewGroup) getParent())
                            .requestDisallowInterceptTouchEvent(false);
                    return false;
                } else if(layoutMode == 2 && dy > touchSlop && pullHorizontal){
                    return true;
                } else if (layoutMode == 1 && (dy > dx && curDy > curDx) && dy > touchSlop) {
                    ((ViewGroup) getParent())
                            .requestDisallowInterceptTouchEvent(false);
                    return false;
                } else if(layoutMode == 1 && dx > touchSlop && pullVertical ){
                    return true;
                } else if(layoutMode == 3){
                    int segtype = ((SegmentLayoutManager)getLayoutManager()).scrollDirection;
                    if((dx > dy && curDx > curDy) && dx > touchSlop && segtype == 2){
                        ((ViewGroup) getParent())
                                .requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else if((dy > dx && curDy > curDx) && dy > touchSlop && segtype == 3){
                        ((ViewGroup) getParent())
                                .requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                // The last position is updated only when no branch returned early.
                lastY = y;
                lastX = x;
                break;
            }
            // On a down event the parent is blocked from intercepting until a later move decides
            // the axis.
            case MotionEvent.ACTION_DOWN: {
                lastY = y;
                downY = y;
                lastX = x;
                downX = x;
                ((ViewGroup) getParent())
                        .requestDisallowInterceptTouchEvent(true);
                break;
            }
        }

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(pullCallback!=null){
            if(e.getAction() == MotionEvent.ACTION_DOWN)
                pullCallback.stopAnimations();
        }
        // The drop notification goes out before the pull controller or RecyclerView sees the
        // ACTION_UP.
        if(dragHelper!=null && dragHelper.getDragState() == 1 && e.getAction() == MotionEvent.ACTION_UP){
            dragHelper.onItemsMoved(2, -1, -1);
        }
        // With a pull controller present, the event goes to it and then to RecyclerView; none of
        // the arbitration below runs.
        if(pullController!=null)
            pullController.onTouchEvent(e);
        else if (getAdapter()!=null && getChildCount()>0){

            // Drag states 0 and 1 skip arbitration so item dragging keeps the gesture.
            if (dragHelper != null && (dragHelper.getDragState() == 0 || dragHelper.getDragState() == 1)) {
                return super.onTouchEvent(e);
            }

            if (e.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
                float y = e.getY();
                float x = e.getX();
                int dy = (int) Math.abs(y - downY);
                int dx = (int) Math.abs(x - downX);
                int curDy = (int) Math.abs(e.getY() - lastY);
                int curDx = (int) Math.abs(e.getX() - lastX);
                // With no layout manager or no items, the gesture is handed to the parent and not
                // consumed.
                if (getChildCount() == 0 || getLayoutManager()==null || getAdapter()==null || getAdapter().getItemCount()==0) {
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                final int layoutMode = ((OrientedLayoutManager)getLayoutManager()).getLayoutMode();
                // In mode 2 the parent gets the gesture when it is horizontal-dominant or when
                // canPullHorizontal is false.
                if(layoutMode == 2){
                    boolean pullVertical = ((OrientedLayoutManager)getLayoutManager()).canPullHorizontal();
                    if ((dx > dy && curDx > curDy) && dx > touchSlop || !pullVertical) {
                        ((ViewGroup) getParent())
                                .requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                } else if(layoutMode == 1){
                    // In mode 1 the parent gets the gesture when it is vertical-dominant or when
                    // canPullVertical is false.
                    boolean pullVertical = ((OrientedLayoutManager)getLayoutManager()).canPullVertical();
                    if ((dy > dx && curDy > curDx) && dy > touchSlop || !pullVertical) {
                        ((ViewGroup) getParent())
                                .requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                } else if(layoutMode == 3){
                    int segtype = ((SegmentLayoutManager)getLayoutManager()).scrollDirection;
                    if(segtype==2){
                        // The sign of the latest vertical step is used: positive while the finger
                        // moves down. The parent gets the gesture on a horizontal drag, or when
                        // the step direction matches a true canSegmentScrollUp or
                        // canSegmentScrollDown.
                        int dylm = (int) (y - lastY);
                        if (((dx > dy && curDx > curDy) && dx > touchSlop) ||
                                (dylm > 0 && ((SegmentLayoutManager) getLayoutManager()).canSegmentScrollUp())
                                || (dylm < 0 && ((SegmentLayoutManager) getLayoutManager()).canSegmentScrollDown())) {
                            ((ViewGroup) getParent())
                                    .requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else if(segtype==3){
                        // The horizontal counterpart: the parent gets vertical drags, or the
                        // gesture when the step direction matches a true canSegmentScrollLeft or
                        // canSegmentScrollRight.
                        int dxlm = (int) (x - lastX);
                        if (((dy > dx && curDy > curDx) && dy > touchSlop) || (dxlm>0 && ((SegmentLayoutManager)getLayoutManager()).canSegmentScrollLeft()) || (dxlm<0 && ((SegmentLayoutManager)getLayoutManager()).canSegmentScrollRight())) {
                            ((ViewGroup) getParent())
                                    .requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    } else {
                        // For other directions the axis dominance and the matching segment
                        // capability must both hold before the parent gets the gesture.
                        int dxlm = (int) (x - lastX);
                        if(((dx > dy && curDx > curDy) && dx > touchSlop)&& ((dxlm>0 && ((SegmentLayoutManager)getLayoutManager()).canSegmentScrollLeft()) || (dxlm<0 && ((SegmentLayoutManager)getLayoutManager()).canSegmentScrollRight()))){
                            ((ViewGroup) getParent())
                                    .requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                        int dylm = (int) (y - lastY);
                        if (((dy > dx && curDy > curDx) && dy > touchSlop) && ((dylm > 0 && ((SegmentLayoutManager)getLayoutManager()).canSegmentScrollUp()) || (dylm < 0 && ((SegmentLayoutManager)getLayoutManager()).canSegmentScrollDown()))) {
                            ((ViewGroup) getParent())
                                    .requestDisallowInterceptTouchEvent(false);
                            return false;
                        }
                    }

                }
                // Updated only after a move that the list keeps.
                lastX = e.getX();
                lastY = e.getY();
            }
        }

        return super.onTouchEvent(e);
    }

    @Override
    public final void onScrollStarted(){
        if(pullCallback!=null)
            pullCallback.startHeaderAnim();
    }

    @Override
    public final void onScrollStopped(){
        if(pullCallback!=null)
            pullCallback.startFooterAnim();
    }

    /**
     * Panel whose snapshot is drawn at the start edge; chosen by offsetChildStart and defaulted to
     * topHeader on the first offset.
     */
    private View activeTopView;

    @Override
    public final void offsetChildStart(final int state) {
        switch (state) {
            case 1:
                activeTopView = topHeader;
                break;
            case 2:
                activeTopView = topFooter;
                break;
            case 3:
                KonyApplication.getLogger().log(0, "KonyCollectionView"," Pull to Refresh callback");
                pullController.setSwipeState(0);
                break;
        }
    }

    private View activeBottomView;

    @Override
    public final void offsetChildEnd(final int state) {
        switch (state) {
            case 5:
                activeBottomView = bottomHeader;
                break;
            case 6:
                activeBottomView = bottomFooter;
                break;
            case 7:
                KonyApplication.getLogger().log(0, "KonyCollectionView"," Push to Refresh callback");
                pullController.setScrollState(4);
                break;
        }
    }

    /**
     * The start offsets grow in onChildAttached and onItemInserted and are zeroed in
     * onLayoutStarted; the end offsets grow in onChildDetached and onItemRemoved and are zeroed in
     * onLayoutFinished.
     */
    int topOffset = 0;
    private int bottomOffset = 0;
    int leftOffset = 0;
    private int rightOffset = 0;

    @Override
    public final void onChildAttached(final int yDelta) {
        if(pullCallback.isHeaderVisible() && yDelta!=0){
            if (activeTopView == null) {
                activeTopView = topHeader;
            }
            topOffset += yDelta;
            activeTopView.layout(0, 0, activeTopView.getMeasuredWidth(), activeTopView.getMeasuredHeight());
            // A new BitmapDrawable is built from the drawing cache for every delta.
            activeTopView.setDrawingCacheEnabled(true);
            final Bitmap topViewCache = activeTopView.getDrawingCache(true);
            topDrawable = new BitmapDrawable(KonyMain.getAppContext()
                    .getResources(), topViewCache);
            final int viewHeight = activeTopView.getMeasuredHeight();
            final int viewWidth = activeTopView.getMeasuredWidth();
            if (topOffset <= viewHeight)
                topDrawable.setBounds(0, topOffset - viewHeight, viewWidth,
                        topOffset);
            else {
                topDrawable.setBounds(0, 0, viewWidth, viewHeight);
            }
            requestLayout();
        }
    }

    @Override
    public final void onItemInserted(final int xDelta) {
        if(pullCallback.isHeaderVisible() && xDelta!=0){
            if (activeTopView == null) {
                activeTopView = topHeader;
            }
            leftOffset += xDelta;
            activeTopView.layout(0, 0, activeTopView.getMeasuredWidth(), activeTopView.getMeasuredHeight());
            activeTopView.setDrawingCacheEnabled(true);
            final Bitmap topViewCache = activeTopView.getDrawingCache(true);
            topDrawable = new BitmapDrawable(KonyMain.getAppContext()
                    .getResources(), topViewCache);
            final int viewHeight = activeTopView.getMeasuredHeight();
            final int viewWidth = activeTopView.getMeasuredWidth();
            if (leftOffset <= viewWidth) {
                topDrawable.setBounds(leftOffset - viewWidth, 0,
                        leftOffset, viewHeight);
            }
            else {
                topDrawable.setBounds(0, 0, viewWidth, viewHeight);
            }
            requestLayout();
        }
    }

    @Override
    public final void onChildDetached(final int yDelta) {
        if (pullCallback.isFooterVisible() && yDelta != 0) {
            if (activeBottomView == null) {
                activeBottomView = bottomHeader;
            }
            bottomOffset += yDelta;
            activeBottomView.layout(0, 0, activeBottomView.getMeasuredWidth(), activeBottomView.getMeasuredHeight());

            activeBottomView.setDrawingCacheEnabled(true);
            final Bitmap bottomViewCache = activeBottomView.getDrawingCache(
                    true);
            bottomDrawable = new BitmapDrawable(KonyMain.getAppContext()
                    .getResources(), bottomViewCache);
            final int viewHeight = activeBottomView.getMeasuredHeight();
            final int viewWidth = activeBottomView.getMeasuredWidth();
            if (bottomOffset <= viewHeight) {
                bottomDrawable.setBounds(0, getMeasuredHeight()
                        - bottomOffset, viewWidth, getMeasuredHeight() - bottomOffset
                        + viewHeight);

            } else {
                bottomDrawable.setBounds(0, getMeasuredHeight()
                        - viewHeight, viewWidth, getMeasuredHeight());
            }
            if(getLayoutManager() instanceof SegmentLayoutManager){
                requestLayout();
                return;
            }
            offsetChildrenVertical(-yDelta);
        }
    }

    @Override
    public final void onItemRemoved(final int xDelta) {
        if(pullCallback.isFooterVisible() && xDelta!=0){
            if (activeBottomView == null) {
                activeBottomView = bottomHeader;
            }
            rightOffset += xDelta;
            activeBottomView.layout(0, 0, activeBottomView.getMeasuredWidth(), activeBottomView.getMeasuredHeight());
            activeBottomView.setDrawingCacheEnabled(true);
            final Bitmap bottomViewCache = activeBottomView.getDrawingCache(
                    true);
            bottomDrawable = new BitmapDrawable(KonyMain.getAppContext()
                    .getResources(), bottomViewCache);
            final int viewHeight = activeBottomView.getMeasuredHeight();
            final int viewWidth = activeBottomView.getMeasuredWidth();
            if (rightOffset <= viewWidth) {
                bottomDrawable.setBounds(getMeasuredWidth()
                        - rightOffset, 0, getMeasuredWidth() - rightOffset
                        + viewWidth, viewHeight);

            } else {
                bottomDrawable.setBounds(getMeasuredWidth()
                        - viewWidth, 0, getMeasuredWidth(), viewHeight);
            }
            if(getLayoutManager() instanceof SegmentLayoutManager){
                requestLayout();
                return;
            }
            offsetChildrenHorizontal(-xDelta);
        }
    }

    @Override
    public final String getViewTypeName() {
        return "KonyCollectionView";
    }



    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getAdapter()!=null) {
            CollectionAdapter adapter = (CollectionAdapter) getAdapter();
            if(adapter!=null) {
                adapter.cleanupAnimations();
                getRecycledViewPool().clear();
                ((OrientedLayoutManager)getLayoutManager()).onConfigChanged();
            }
        }
    }

    @Override
    public final boolean isHorizontal() {
        return ((OrientedLayoutManager) getLayoutManager()).canScrollUp();
    }

    @Override
    public final boolean isVertical() {
        return ((OrientedLayoutManager) getLayoutManager()).canScrollLeft();
    }

    @Override
    public final boolean isScrolling() {
        return ((OrientedLayoutManager) getLayoutManager()).canScrollDown();
    }

    @Override
    public final boolean hasCompletedLayout() {
        return ((OrientedLayoutManager) getLayoutManager()).canScrollRight();
    }

    /**
     * Snapshot of the active start panel, painted in onDraw; null while no start panel is shown.
     */
    private Drawable topDrawable;

    private Drawable bottomDrawable;

    @Override
    public final void onLayoutStarted() {
        if (activeTopView != null) {
            activeTopView.layout(0, 0, 0, 0);
            leftOffset = 0;
            topOffset = 0;
            activeTopView = null;
            topDrawable = null;
            requestLayout();
        }
    }

    @Override
    public final void onLayoutFinished() {
        if (getLayoutManager() instanceof StickyLayoutManager) {
            offsetChildrenVertical(bottomOffset);
            offsetChildrenHorizontal(rightOffset);
        }
        if (activeBottomView != null) {
            activeBottomView.layout(0, 0, 0, 0);
            rightOffset = 0;
            bottomOffset = 0;
            activeBottomView = null;
            bottomDrawable = null;
            requestLayout();
        }
    }


    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (topDrawable != null) {
            topDrawable.draw(c);
        }
        if(bottomDrawable !=null){
            bottomDrawable.draw(c);
        }
    }

    /**
     * Package-private; subtracted from the first visible position in onMeasure, added back for the
     * sticky id lookup, and reset to 0 by cleanup.
     */
    int scrollOffset = 0;
    private boolean stickyVisible;
    private View stickyView;
    /**
     * -1 means no sticky item is pinned.
     */
    private int stickyItemId = -1;
    /**
     * Sticky handling in onMeasure and updateSticky runs only while this is non-null.
     */
    private ItemProvider itemProvider;
    OnScrollListener stickyScrollListener = new StickyScrollListener(this);

    /**
     * Set on ACTION_DOWN; touch-end actions are sent only while it is false.
     */
    boolean clicked = false;

    /**
     * Each call registers a new ActionScrollListener; the field keeps only the latest one, which
     * is the one cleanup removes.
     */
    public final void setActionListener(final ActionListener listener){
        this.actionListener = listener;
        scrollListener = new ActionScrollListener(this);
        addOnScrollListener(scrollListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (stickyView != null) {
            int x = (int) event.getX() + getScrollX();
            int y = (int) event.getY() + getScrollY();

            Rect rect = new Rect();
            stickyView.getHitRect(rect);
            if (rect.contains(x, y)) {
                // Let the sticky view handle touches that land on it
                boolean consumed = stickyView.dispatchTouchEvent(event);
                if (consumed) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        invalidate();
                    }
                    return consumed;
                }
            }
        }
        boolean ret = super.dispatchTouchEvent(event);
        // Without an action listener, the plain dispatch result is returned.
        if(actionListener==null)
            return ret;
        switch (event.getAction()){
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                // Sent on both ACTION_UP and ACTION_CANCEL, after the normal dispatch has run.
                if(actionListener!=null && !clicked)
                    actionListener.invokeAction(LuaRecyclerSegUI.TOUCH_END);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                clicked = true;
                break;
            }
        }
        return ret;
    }
}
