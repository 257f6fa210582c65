/*
 * Extends a RecyclerView with three features: a pinned section header drawn over the rows,
 * pull-down and push-up refresh panels, and touch handling that shares gestures with parent views.
 * On each measure, updateStickyHeader asks the RowProvider for row types and row views, lays the
 * chosen row out as stickyView, and dispatchDraw paints it over the children while
 * dispatchTouchEvent gives it first claim on touches inside it. setPullListener builds the header
 * and footer panels and creates a PullPushHandler bound to this view. Touch events flow to that
 * handler, and the header and footer state, offset and reset methods move the panels by changing
 * their margins and label text. Most panel methods dereference the views and handler that
 * setPullListener creates, so it must run before them.
 */
package app.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ItemWidget;
import com.solvavo.api.ui.ViewStyle;

/**
 * Besides the list, the class implements several widget interfaces: isChecked reports the
 * wrap-height flag, and the start and end times are long values read from the app configuration.
 */
public class RecyclerSegView extends RecyclerView implements ItemWidget, PullPushView, Checkable, TimeRange {
    public static final int[] STATE_SELECTED = {16842913};
    public static final int[] STATE_PRESSED = {16842919};
    public static final int[] STATE_ENABLED = {16842910};
    private static final int[] STATE_FOCUSED = new int[]{16842908};
    /**
     * Set through setActionListener; dispatchTouchEvent does its touch-end bookkeeping only while
     * this is non-null.
     */
    ActionListener actionListener;
    private RowProvider rowProvider;
    /**
     * Gate for dispatchDraw and the result of each updateStickyHeader call: the sticky view is
     * painted only while this is true.
     */
    private boolean stickyVisible;
    /**
     * Row type of the row last laid out as stickyView, or -1 for none; onMeasure resets it to -1,
     * so the next update lays the sticky view out again.
     */
    private int stickyPosition = -1;
    private View stickyView;
    private LinearLayout headerContainer;
    private LinearLayout topPullLayout;
    private LinearLayout bottomPullContainer;
    private LinearLayout bottomPullLayout;
    private Drawable topDrawable;
    private Drawable bottomDrawable;
    private ViewStyle topBackground;
    private ViewStyle bottomBackground;
    /**
     * Animation target for edge and refresh callbacks; several pull methods dereference it without
     * a null check.
     */
    private PullPushAnimator pullListener;
    private ReorderController dragStateProvider;
    /**
     * Created by setPullListener; receives every touch in both intercept and onTouchEvent, and is
     * told the measured panel heights.
     */
    private PullPushHandler pullOffsetHelper;
    /**
     * Four-slot copy filled by setPaddingsArray.
     */
    private int[] paddings = new int[4];
    private boolean layoutApplied = false;
    /**
     * Single params object for this view, mutated by setMarginsArray, setHeight and setWrapHeight
     * and applied by applyLayoutParams or setHeight.
     */
    private LinearLayout.LayoutParams pullLayoutParams;
    /**
     * lastX and lastY hold the previous move position and downX and downY the gesture start; both
     * touch methods update lastX and lastY.
     */
    private float lastY;
    private float downY;
    private boolean wrapHeight = false;
    private float downX;
    private float lastX;
    private int touchSlop;
    /**
     * Last decoration added; divider checks cast it to DividerItemDecoration.
     */
    private RecyclerView.ItemDecoration itemDecoration = null;
    private TextView topTextView;
    private TextView bottomTextView;
    private RecyclerView.OnScrollListener scrollListener;
    boolean scrolling;
    /**
     * Count of leading rows that are not provider rows; subtracted from the first visible position
     * before the sticky lookup, and incremented by showTopPull for the header row.
     */
    int rowOffset = 0;
    /**
     * Removed by resetSticky.
     */
    RecyclerView.OnScrollListener defaultScrollListener = new PageScrollListener(this);
    /**
     * Sees every event that reaches onInterceptTouchEvent, before any other handling; cleared by
     * cleanup.
     */
    TouchInterceptor touchListener;
    /**
     * The four label texts start with these defaults, and the setters below replace them with
     * localized text.
     */
    private String pullText = "Pull to refresh";
    private String releaseText = "Release to refresh";
    private String pushText = "Push to refresh";
    private String bottomReleaseText = "Release to refresh";
    /**
     * Measured heights of the panels; a margin of minus this height shifts a panel out of view.
     */
    private int topPullHeight = 0;
    private int bottomPullHeight = 0;
    boolean unusedFlag = false;
    boolean touchDown = false;

    public RecyclerSegView(Context context) {
        super(context);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setDrawingCacheBackgroundColor(0);
        setFocusableInTouchMode(false);
        // Starts with a margin of 2 on every side; later setters edit this same object.
        this.pullLayoutParams = new LinearLayout.LayoutParams(-1, -1);
        this.pullLayoutParams.bottomMargin = 2;
        this.pullLayoutParams.rightMargin = 2;
        this.pullLayoutParams.topMargin = 2;
        this.pullLayoutParams.leftMargin = 2;
        // Device-scaled distance a finger must move before onInterceptTouchEvent treats it as a
        // drag.
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Attached for the life of the view; cleanup removes only scrollListener.
        addOnScrollListener(new ScrollBarListener(this));
    }

    /**
     * Applies the shared params only on the first call; later edits to the same object take effect
     * when something else re-applies them or requests layout.
     */
    public final void applyLayoutParams() {
        if (!this.layoutApplied) {
            setLayoutParams(this.pullLayoutParams);
            this.layoutApplied = true;
        }
    }

    /**
     * Resets the row offset and sticky state, detaches the action scroll listener and focus
     * listener, and clears the drawables' callbacks so they stop referencing this view. Dropping
     * the pull containers and touch listener makes getTopPullView and getBottomPullView return
     * null afterwards.
     */
    public final void cleanup() {
        this.rowOffset = 0;
        resetSticky();
        if (this.scrollListener != null) {
            removeOnScrollListener(this.scrollListener);
        }
        setOnFocusChangeListener(null);
        clearDisappearingChildren();
        if (this.topDrawable != null) {
            this.topDrawable.setCallback(null);
        }
        if (this.bottomDrawable != null) {
            this.bottomDrawable.setCallback(null);
        }
        this.headerContainer = null;
        this.bottomPullContainer = null;
        this.touchListener = null;
    }

    /**
     * Calls the superclass setter directly.
     */
    public final void applyVisibility(int visible) {
        super.setVisibility(visible);
    }

    /**
     * Expects at least four entries in the order left, top, right, bottom; it only edits the
     * params and does not re-apply them.
     */
    public final void setMarginsArray(int[] size) {
        this.pullLayoutParams.leftMargin = size[0];
        this.pullLayoutParams.topMargin = size[1];
        this.pullLayoutParams.rightMargin = size[2];
        this.pullLayoutParams.bottomMargin = size[3];
    }

    /**
     * Copies entry by entry; more than four entries throws ArrayIndexOutOfBoundsException, and
     * fewer leave the remaining slots as they were.
     */
    public final void setPaddingsArray(int[] paddingsArray) {
        for (int i = 0; i < paddingsArray.length; i++) {
            this.paddings[i] = paddingsArray[i];
        }
    }

    /**
     * Re-applies the params right away, then posts a runnable so further layout work runs after
     * the current message completes.
     */
    public final void setHeight(int height) {
        this.pullLayoutParams.height = height;
        setLayoutParams(this.pullLayoutParams);
        post(new WidgetLayoutRunnable(this));
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        // Keeps the last decoration added. The bottom and scroll-state checks cast it to
        // DividerItemDecoration to read the divider height.
        this.itemDecoration = decor;
        super.addItemDecoration(decor);
    }

    /**
     * Measures the header panel and sets its top margin to minus its height; for example, a
     * 60-pixel panel gets margin -60 and sits just above the list. The header counts as a leading
     * row, so rowOffset grows by one and the sticky lookup skips it.
     */
    public final void showTopPull() {
        measurePullView(this.topPullLayout);
        this.topPullHeight = this.topPullLayout.getMeasuredHeight();
        if (this.pullOffsetHelper != null) {
            this.pullOffsetHelper.setHeaderHeight(this.topPullHeight);
        }
        setTopMargin(-this.topPullHeight);
        this.rowOffset++;
    }

    /**
     * Returns the header container, or null before setPullListener or after cleanup.
     */
    public final View getTopPullView() {
        return this.headerContainer != null ? this.headerContainer : null;
    }

    public final View getBottomPullView() {
        return this.bottomPullContainer != null ? this.bottomPullContainer : null;
    }

    /**
     * Measures the footer panel, hands its height to the handler as the footer threshold, shifts
     * it below by a negative bottom margin and sets the container's visibility to 4.
     */
    public final void hideBottomPull() {
        measurePullView(this.bottomPullLayout);
        this.bottomPullHeight = this.bottomPullLayout.getMeasuredHeight();
        if (this.pullOffsetHelper != null) {
            this.pullOffsetHelper.setFooterThreshold(this.bottomPullHeight);
        }
        setBottomMargin(-this.bottomPullHeight);
        this.bottomPullContainer.setVisibility(4);
    }

    /**
     * Only a true flag changes the height, to -2; passing false leaves the last height in place.
     */
    public final void setWrapHeight(boolean flag) {
        this.wrapHeight = flag;
        if (this.wrapHeight) {
            this.pullLayoutParams.height = -2;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final boolean isChecked() {
        return this.wrapHeight;
    }

    @Override
    public final long getStartTime() {
        return AppConfig.getLong("SegUIWidth");
    }

    @Override
    public final long getEndTime() {
        return AppConfig.getLong("SegUIHeight");
    }

    /**
     * Drawing the sticky view after the children puts it over the rows, at the position its last
     * layout call gave it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.stickyVisible && this.stickyView != null) {
            drawChild(canvas, this.stickyView, getDrawingTime());
        }
    }

    public final void setRowProvider(RowProvider rowProvider) {
        this.rowProvider = rowProvider;
    }

    public final void setRowOffset(int offset) {
        this.rowOffset = offset;
    }

    public final void resetSticky() {
        this.stickyView = null;
        this.stickyPosition = -1;
        removeOnScrollListener(this.defaultScrollListener);
    }

    /**
     * A null row leaves the current sticky view as it is. For an AnimatedLayout row, the sticky
     * flag and this view's height are passed on before measuring.
     */
    private void layoutStickyView(View layout) {
        if (layout != null) {
            this.stickyView = layout;
        } else {
            return;
        }
        if (this.stickyView instanceof AnimatedLayout) {
            ((AnimatedLayout) this.stickyView).setSticky(true);
            ((AnimatedLayout) this.stickyView).setParentHeight(getMeasuredHeight());
        }
        // The row is measured with this view's width and a zero height spec, then laid out from
        // the top-left corner at its measured size.
        measureChild(this.stickyView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), 1073741824), MeasureSpec.makeMeasureSpec(0, 0));
        this.stickyView.layout(0, 0, this.stickyView.getMeasuredWidth(), this.stickyView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The whole height spec being 0 with a non-zero width spec makes the layout manager, which
        // must be a LinearPullLayoutManager, measure every child.
        if (this.wrapHeight && widthSpec != 0 && heightSpec == 0) {
            ((LinearPullLayoutManager) getLayoutManager()).measureAllChildren();
        }
        // Outside an AnimatedLayout, each axis whose spec mode is 0 takes the first child's
        // measured size and every other axis takes the spec size. For example, width mode 0 with a
        // 300-pixel-wide first child gives width 300; with no children it gives 0.
        if (!(getParent() instanceof AnimatedLayout) && getLayoutManager() != null) {
            int width = 0, height = 0;
            int mWidthMode = MeasureSpec.getMode(widthSpec);
            int mHeightMode = MeasureSpec.getMode(heightSpec);
            int mWidthSize = MeasureSpec.getSize(widthSpec);
            int mHeightSize = MeasureSpec.getSize(heightSpec);
            int childCount = getChildCount();
            if (childCount > 0) {
                if (mWidthMode == 0 || mHeightMode == 0) {
                    View child = getChildAt(0);
                    width = child.getMeasuredWidth();
                    height = child.getMeasuredHeight();
                }
            }
            setMeasuredDimension(mWidthMode == 0 ? width : mWidthSize, mHeightMode == 0 ? height : mHeightSize);
        }
        // Clearing the remembered type makes the update below lay the sticky row out again after
        // every measure.
        this.stickyPosition = -1;
        if (this.rowProvider != null) {
            // With the header row present (rowOffset 1) and first visible position 3, provider row
            // 2 is used; with no children the position is -1, which hides the header.
            updateStickyHeader(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() - this.rowOffset);
        }
    }

    /**
     * Uses the provider's row type as the position of a row's section header: when row i+1 reports
     * its own position, it starts a new section. In that case the current header is pushed up by
     * the incoming row; otherwise it stays pinned at the top. A next-row type of -1 hides it.
     */
    public final void updateStickyHeader(int i) {
        boolean nextStartsSection = false;
        // A negative index, such as the -1 given when the header row is first visible, hides the
        // header without touching stickyView.
        if (i < 0 || this.rowProvider == null) {
            this.stickyVisible = false;
            return;
        }
        int nextPosition = i + 1;
        // Only tested for zero; the next row's type is read from the provider regardless of how
        // many children exist.
        int rowCount = getChildCount();
        // The row type of the next row is read by row index, the same way as for the current row.
        // An empty child list gives -1, which hides the header.
        int nextRowStickyType = (nextPosition < 0 || rowCount == 0) ? -1 : this.rowProvider.getRowType(nextPosition);
        if (nextRowStickyType != -1 && nextPosition == nextRowStickyType) {
            nextStartsSection = true;
        }
        // 0: no sticky header, 1: header stays pinned, 2: next section pushes the header up
        switch (nextRowStickyType == -1 ? 0 : (nextStartsSection ? 2 : 1)) {
            case 0:
                this.stickyVisible = false;
                return;
            case 1:
                if (this.rowProvider != null) {
                    int originalPosition = this.rowProvider.getRowType(i);
                    // A new section type means another header row, so its view is fetched and laid
                    // out; the same type only needs its position checked.
                    if (this.stickyPosition != originalPosition) {
                        View forRow = this.rowProvider.getRowView(i);
                        if (forRow != null) {
                            layoutStickyView(forRow);
                        }
                    } else if (!(this.stickyView == null || this.stickyView.getTop() == 0)) {
                        this.stickyView.layout(0, 0, this.stickyView.getMeasuredWidth(), this.stickyView.getMeasuredHeight());
                    }
                    this.stickyPosition = originalPosition;
                    this.stickyVisible = true;
                    return;
                }
                return;
            case 2:
                if (this.rowProvider == null) {
                    return;
                }
                // When the push-up case is the first one seen, a sticky view is created for row i
                // so there is something to move.
                if (this.stickyView == null) {
                    View forRow2 = this.rowProvider.getRowView(i);
                    if (forRow2 != null) {
                        layoutStickyView(forRow2);
                        this.stickyVisible = true;
                    }
                }
                View firstChild = getChildAt(0);
                if (firstChild != null) {
                    int current = firstChild.getBottom();
                    int bottomLimit = this.stickyView != null ? this.stickyView.getHeight() : 0;
                    // When the first child's bottom rises above the sticky height, the header
                    // shifts up by the difference: height 50 and bottom 30 give top -20; bottom 70
                    // gives top 0.
                    int top = current < bottomLimit ? current - bottomLimit : 0;
                    int rowType = this.rowProvider.getRowType(i);
                    if (this.stickyPosition != rowType) {
                        View forRow3 = this.rowProvider.getRowView(i);
                        if (forRow3 != null) {
                            layoutStickyView(forRow3);
                        }
                    }
                    // Re-lays out only when the top actually changed, which keeps the layout calls
                    // per scroll step low.
                    if (!(this.stickyView == null || this.stickyView.getTop() == top)) {
                        this.stickyView.layout(0, top, this.stickyView.getMeasuredWidth(), this.stickyView.getMeasuredHeight() + top);
                    }
                    this.stickyPosition = rowType;
                    this.stickyVisible = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * A null style clears the background.
     */
    public final void setBackgroundDrawableFrom(ViewStyle background) {
        if (background != null) {
            setBackgroundDrawable(background.createBackground(true));
        } else {
            setBackgroundDrawable(null);
        }
    }

    /**
     * Default label look when no style is given: a resource text color, 14 scaled-pixel text, the
     * default typeface and a fixed light background color.
     */
    private void styleTextView(TextView label) {
        if (label != null) {
            label.setTextColor(getResources().getColor(17170444));
            label.setTextSize(14.0f);
            label.setTypeface(Typeface.DEFAULT, 0);
            label.setBackgroundColor(Color.argb(255, 234, 243, 248));
        }
    }

    /**
     * May run before setPullListener: the drawable is then only stored, and setPullListener
     * applies it when it builds the label. Because a background can change the panel's height, the
     * panel is re-measured and the handler gets the new height.
     */
    public final void setTopBackground(ViewStyle topStyle) {
        this.topBackground = topStyle;
        if (topStyle != null) {
            this.topDrawable = topStyle.createDrawable();
            applyTopBackground();
        } else {
            this.topDrawable = null;
            styleTextView(this.topTextView);
        }
        if (this.topPullLayout != null) {
            measurePullView(this.topPullLayout);
            this.topPullHeight = this.topPullLayout.getMeasuredHeight();
            if (this.pullOffsetHelper != null) {
                this.pullOffsetHelper.setHeaderHeight(this.topPullHeight);
            }
        }
    }

    /**
     * The footer counterpart of setTopBackground; the new height goes to the handler as the footer
     * threshold.
     */
    public final void setBottomBackground(ViewStyle bottomStyle) {
        this.bottomBackground = bottomStyle;
        if (bottomStyle != null) {
            this.bottomDrawable = bottomStyle.createDrawable();
            applyBottomBackground();
        } else {
            this.bottomDrawable = null;
            styleTextView(this.bottomTextView);
        }
        if (this.bottomPullLayout != null) {
            measurePullView(this.bottomPullLayout);
            this.bottomPullHeight = this.bottomPullLayout.getMeasuredHeight();
            if (this.pullOffsetHelper != null) {
                this.pullOffsetHelper.setFooterThreshold(this.bottomPullHeight);
            }
        }
    }

    /**
     * With a drawable, sets it and then the style's text color and remaining attributes; without
     * one, only the fixed light background color is set.
     */
    private void applyTopBackground() {
        if (this.topTextView != null) {
            if (this.topDrawable != null) {
                this.topTextView.setBackgroundDrawable(this.topDrawable);
                if (this.topBackground != null) {
                    this.topTextView.setTextColor(this.topBackground.getTextColor());
                    this.topBackground.applyTo(this.topTextView);
                    return;
                }
                return;
            }
            this.topTextView.setBackgroundColor(Color.argb(255, 234, 243, 248));
        }
    }

    private void applyBottomBackground() {
        if (this.bottomTextView != null) {
            if (this.bottomDrawable != null) {
                this.bottomTextView.setBackgroundDrawable(this.bottomDrawable);
                if (this.bottomBackground != null) {
                    this.bottomTextView.setTextColor(this.bottomBackground.getTextColor());
                    this.bottomBackground.applyTo(this.bottomTextView);
                    return;
                }
                return;
            }
            this.bottomTextView.setBackgroundColor(Color.argb(255, 234, 243, 248));
        }
    }

    /**
     * Builds header container, top layout and top label, then the footer's three views, each with
     * a fixed id and inflated from the application context. Each call replaces all six views and
     * the handler. The handler starts with the heights measured so far, 0 before showTopPull or
     * hideBottomPull, and with states 0 and 4.
     */
    public final void setPullListener(PullPushAnimator listener) {
        this.pullListener = listener;
        Context c = KonyMain.getAppContext();
        this.headerContainer = new LinearLayout(c);
        this.headerContainer.setId(549);
        this.headerContainer.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        this.topPullLayout = new LinearLayout(c);
        this.topPullLayout.setId(550);
        this.topPullLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        this.topTextView = new TextView(c);
        this.topTextView.setId(551);
        // This same params instance is given to the bottom label too, so both labels share one
        // object.
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(-1, -1);
        topParams.gravity = 16;
        this.topTextView.setLayoutParams(topParams);
        this.topTextView.setGravity(19);
        // Indents the label 25 pixels from the left, with 3 pixels above and below.
        this.topTextView.setPadding(25, 3, 0, 3);
        if (this.topDrawable != null) {
            applyTopBackground();
        } else {
            styleTextView(this.topTextView);
        }
        this.topPullLayout.addView(this.topTextView);
        this.headerContainer.addView(this.topPullLayout);
        this.bottomPullContainer = new LinearLayout(c);
        this.bottomPullContainer.setId(552);
        this.bottomPullContainer.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        this.bottomPullLayout = new LinearLayout(c);
        this.bottomPullLayout.setId(553);
        // Only the footer's inner layout gets a fixed background color; the header's has none.
        this.bottomPullLayout.setBackgroundColor(Color.argb(255, 234, 243, 248));
        this.bottomPullLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        this.bottomTextView = new TextView(c);
        this.bottomTextView.setId(554);
        this.bottomTextView.setLayoutParams(topParams);
        this.bottomTextView.setGravity(19);
        this.bottomTextView.setPadding(25, 3, 0, 3);
        if (this.bottomDrawable != null) {
            applyBottomBackground();
        } else {
            styleTextView(this.bottomTextView);
        }
        this.bottomPullLayout.addView(this.bottomTextView);
        this.bottomPullContainer.addView(this.bottomPullLayout);
        this.pullOffsetHelper = new PullPushHandler(this);
        this.pullOffsetHelper.setHeaderHeight(this.topPullHeight);
        this.pullOffsetHelper.setFooterThreshold(this.bottomPullHeight);
        this.pullOffsetHelper.setHeaderState(0);
        this.pullOffsetHelper.setFooterState(4);
    }

    /**
     * Measures a panel without a parent: width comes from getChildMeasureSpec with a zero parent
     * spec and no padding, a positive height becomes a fixed height spec, and any other height is
     * measured with a zero spec. Views without params are treated as -1 wide and -2 high.
     */
    private static void measurePullView(View layout) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(-1, -2);
        }
        int childWidthSpec = getChildMeasureSpec(0, 0, params.width);
        int height = params.height;
        if (height > 0) {
            layout.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(height, 1073741824));
        } else {
            layout.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, 0));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The touch listener and the pull handler see every event here, whether or not it is
        // intercepted.
        if (this.touchListener != null) {
            this.touchListener.onDragEvent(event);
        }
        float cur_y = event.getY();
        float cur_x = event.getX();
        if (this.pullOffsetHelper != null) {
            this.pullOffsetHelper.onTouchDown(event);
        }
        // A new press (action 0) stops any running pull animation.
        if (this.pullListener != null && event.getAction() == 0) {
            this.pullListener.stopAnimations();
        }
        switch (event.getAction()) {
            case 0:
                this.lastY = cur_y;
                this.downY = cur_y;
                this.lastX = cur_x;
                this.downX = cur_x;
                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
                break;
            case 2:
                // Totals are measured from the press point and the per-step deltas from the
                // previous move.
                int dy_tot = (int) Math.abs(cur_y - this.downY);
                int dx_tot = (int) Math.abs(cur_x - this.downX);
                int direction = (int) (cur_y - this.lastY);
                boolean canScrollFurther = canScrollFurther(direction);
                int dy = (int) Math.abs(cur_y - this.lastY);
                int dx = (int) Math.abs(cur_x - this.lastX);
                this.lastY = cur_y;
                this.lastX = cur_x;
                // A mostly horizontal drag lets the parent intercept again. For example, with slop
                // 16, a press at (0,0) and a move to (30,5) give dx_tot 30 > dy_tot 5 and dx 30 >
                // dy 5, so this view lets go.
                if (dx_tot > dy_tot && dx > dy && dx_tot > this.touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                // Vertical motion past the slop is taken only while the list can still scroll in
                // that direction; otherwise the superclass decides.
                if (dy_tot > this.touchSlop && canScrollFurther) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * A negative direction (finger moving up) asks whether rows remain below: an unseen item, or a
     * last child reaching past the padded bottom. A positive one asks the same about rows above,
     * and zero accepts either. An empty list, adapter or manager gives false.
     */
    private boolean canScrollFurther(int direction) {
        int childCount = getChildCount();
        if (childCount == 0 || getLayoutManager() == null || getAdapter() == null || getAdapter().getItemCount() == 0) {
            return false;
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int firstVisible = manager.findFirstVisibleItemPosition();
        int lastBottom = getChildAt(childCount - 1).getBottom();
        // One past the last visible index. With 20 items, first visible 15 and 5 children it is
        // 20, so scrolling down continues only if the last child overhangs the bottom.
        int lastVisible = firstVisible + childCount;
        int firstTop = getChildAt(0).getTop();
        if (direction < 0) {
            if (lastVisible < getAdapter().getItemCount() || lastBottom > getHeight() - getPaddingBottom()) {
                return true;
            }
            return false;
        } else if (direction > 0) {
            if (firstVisible > 0 || firstTop < getPaddingTop()) {
                return true;
            }
            return false;
        } else {
            return lastVisible < getAdapter().getItemCount() || lastBottom > getHeight() - getPaddingBottom()
                    || firstVisible > 0 || firstTop < getPaddingTop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pullListener != null && event.getAction() == 0) {
            this.pullListener.stopAnimations();
        }
        // While the reorder controller reports state 1, action 1 ends the drag with arguments 2,
        // -1 and -1.
        if (this.dragStateProvider != null && this.dragStateProvider.getDragState() == 1) {
            switch (event.getAction()) {
                case 1:
                    this.dragStateProvider.onDragEnded(2, -1, -1);
                    break;
            }
        }
        // With a pull handler present, every event goes to it and then to the superclass, and the
        // edge check below is skipped.
        if (this.pullOffsetHelper != null) {
            this.pullOffsetHelper.handleTouch(event);
        } else if (getAdapter() == null || getChildCount() <= 0) {
        } else {
            // The edge check applies only with no reorder controller, or with one in a state other
            // than 0 or 1; in states 0 and 1, events go straight to the superclass.
            if (this.dragStateProvider == null || !(this.dragStateProvider.getDragState() == 0 || this.dragStateProvider.getDragState() == 1)) {
                switch (event.getAction()) {
                    case 2:
                        if (getParent() != null) {
                            // Keeps lastX and lastY in step with onInterceptTouchEvent, which
                            // reads the same fields.
                            int direction = (int) (event.getY() - this.lastY);
                            this.lastX = event.getX();
                            this.lastY = event.getY();
                            boolean canScrollFurther = canScrollFurther(direction);
                            // At the edge this view releases the parent and refuses the move, so
                            // an enclosing scroller can take over.
                            if (!canScrollFurther) {
                                if (getParent() != null) {
                                    getParent().requestDisallowInterceptTouchEvent(false);
                                }
                                return false;
                            }
                            return super.onTouchEvent(event);
                        }
                        break;
                }
            } else {
                return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Forwards to the animator, if any, and writes a debug log entry.
     */
    @Override
    public final void onTopEdgeReached() {
        if (this.pullListener != null) {
            this.pullListener.onTopEdgeReachedAnim();
        }
        KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Reaching Begining callback");
    }

    @Override
    public final void onBottomEdgeReached() {
        if (this.pullListener != null) {
            this.pullListener.onBottomEdgeReachedAnim();
        }
        KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Reaching End callback");
    }

    @Override
    public final void refreshHeader() {
        if (this.pullListener != null) {
            this.pullListener.startHeaderAnim();
        }
    }

    @Override
    public final void refreshFooter() {
        if (this.pullListener != null) {
            this.pullListener.startFooterAnim();
        }
    }

    /**
     * Maps states 1, 2 and 3 to pull text, release text and a refreshing label; state 3 also logs
     * and sets the handler's header state back to 0. Any other state clears the label.
     */
    @Override
    public final void setHeaderState(int state) {
        String headerMessage = "";
        switch (state) {
            case 1:
                headerMessage = this.pullText;
                break;
            case 2:
                headerMessage = this.releaseText;
                break;
            case 3:
                headerMessage = "Refresh .. ";
                KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Pull to Refresh callback");
                this.pullOffsetHelper.setHeaderState(0);
                break;
        }
        this.topTextView.setText(headerMessage);
    }

    /**
     * Maps states 5, 6 and 7 the same way; state 7 sets the handler's footer state back to 4.
     * Other states clear the label.
     */
    @Override
    public final void setFooterState(int state) {
        String footermessage = "";
        switch (state) {
            case 5:
                footermessage = this.pushText;
                break;
            case 6:
                footermessage = this.bottomReleaseText;
                break;
            case 7:
                footermessage = "Refresh .. ";
                KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Push to Refresh callback");
                this.pullOffsetHelper.setFooterState(4);
                break;
        }
        this.bottomTextView.setText(footermessage);
    }

    /**
     * The offset is added to the panel's hidden margin with its sign flipped. With a 60-pixel
     * panel, diff -40 gives margin 40 - 60 = -20, so 40 pixels show.
     */
    @Override
    public final void setHeaderOffset(int diff) {
        if (this.pullListener.isHeaderVisible() && diff != 0) {
            KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " -------- diff value --- " + diff);
            int margin = (-diff) - this.topPullHeight;
            KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " -------- new margin value --- " + margin);
            setTopMargin(margin);
        }
    }

    /**
     * Sets all margins, leaving only the top non-zero, and re-applies them so the panel moves on
     * the next layout.
     */
    private void setTopMargin(int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.topPullLayout.getLayoutParams();
        params.setMargins(0, margin, 0, 0);
        this.topPullLayout.setLayoutParams(params);
        requestLayout();
    }

    /**
     * Unlike the header, the footer uses diff as the bottom margin directly.
     */
    @Override
    public final void setFooterPadding(int diff) {
        if (this.pullListener.isFooterVisible()) {
            setBottomMargin(diff);
        }
    }

    private void setBottomMargin(int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.bottomPullLayout.getLayoutParams();
        params.setMargins(0, 0, 0, margin);
        this.bottomPullLayout.setLayoutParams(params);
        requestLayout();
    }

    /**
     * First visible 0 returns getTopOffset. First visible 1 returns that offset only when the
     * divider height is 0 and the second child sits flush with the padded top; any divider (-1
     * without a decoration) or gap resets the header and returns 1. Any other position returns -1.
     */
    @Override
    public final int getPullState() {
        int state = -1;
        int firstChild = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        if (firstChild == 0) {
            return getTopOffset();
        }
        if (firstChild == 1) {
            int dividerHeight;
            if (this.itemDecoration != null) {
                dividerHeight = ((DividerItemDecoration) this.itemDecoration).getDividerHeight();
            } else {
                dividerHeight = -1;
            }
            View topView = getChildAt(1);
            if (dividerHeight != 0 || topView == null || topView.getTop() - getPaddingTop() != 0) {
                resetHeaderView();
                state = 1;
            } else {
                state = getTopOffset();
            }
        }
        return state;
    }

    /**
     * With the header shown, gives -1 when there is no second child, else 0. Otherwise gives the
     * first child's distance below the padded top: top 12 with padding 8 gives 4.
     */
    private int getTopOffset() {
        if (this.pullListener.isHeaderVisible()) {
            if (getChildAt(1) == null) {
                return -1;
            }
            return 0;
        }
        View topView = getChildAt(0);
        if (topView != null) {
            return topView.getTop() - getPaddingTop();
        }
        return 0;
    }

    /**
     * With the header hidden, the first child must sit flush at the padded top. With it shown,
     * either row 0 is fully visible or the second child sits flush.
     */
    @Override
    public final boolean isAtTop() {
        boolean top = false;
        if (!this.pullListener.isHeaderVisible()) {
            View topView = getChildAt(0);
            if (topView != null && topView.getTop() - getPaddingTop() == 0) {
                top = true;
            }
        } else if (((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
            return true;
        } else {
            View topView2 = getChildAt(1);
            if (topView2 != null && topView2.getTop() - getPaddingTop() == 0) {
                top = true;
            }
        }
        return top;
    }

    /**
     * Child count plus first visible position equals the item count when the last item is on
     * screen: for example, 10 items, first visible 6 and 4 children. With the footer shown, its
     * container's visibility is set to 0 either at once or, one row short, after the flush check.
     */
    @Override
    public final boolean isAtBottom() {
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int lastReached = manager.getChildCount() + manager.findFirstVisibleItemPosition();
        int totalItems = manager.getItemCount();
        if (lastReached == totalItems) {
            if (!this.pullListener.isFooterVisible()) {
                return checkBottomReached();
            }
            this.bottomPullContainer.setVisibility(0);
            return true;
        } else if (!this.pullListener.isFooterVisible() || lastReached != totalItems - 1) {
            return false;
        } else {
            return checkBottomReached();
        }
    }

    /**
     * The last child's bottom plus the divider height (-1 without a decoration) must equal the
     * manager's height exactly.
     */
    private boolean checkBottomReached() {
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        View bottomLastView = manager.getChildAt(manager.getChildCount() - 1);
        if (bottomLastView == null) {
            return false;
        }
        int dividerHeight;
        if (this.itemDecoration != null) {
            dividerHeight = ((DividerItemDecoration) this.itemDecoration).getDividerHeight();
        } else {
            dividerHeight = -1;
        }
        if (bottomLastView.getBottom() + dividerHeight != manager.getHeight()) {
            return false;
        }
        if (this.pullListener.isFooterVisible()) {
            this.bottomPullContainer.setVisibility(0);
        }
        return true;
    }

    /**
     * Height of the first child on screen, or -1 with no children.
     */
    @Override
    public final int getHeaderHeight() {
        View topView = getChildAt(0);
        if (topView != null) {
            return topView.getHeight();
        }
        return -1;
    }

    /**
     * Hides the panel by its current height plus its measured height: 60 and 60 give margin -120.
     * If the header is shown and the first row is taller than the measured panel while row 0 is
     * first visible, the list scrolls back to row 0.
     */
    @Override
    public final void resetHeaderView() {
        setTopMargin(-(this.topPullLayout.getHeight() + this.topPullHeight));
        if (!this.pullListener.isHeaderVisible()) {
            return;
        }
        if (getHeaderHeight() > this.topPullHeight && ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() == 0) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPosition(0);
        }
    }

    @Override
    public final void resetFooterView() {
        // Sets the container's visibility to 4 after the margin change.
        setBottomMargin(-(this.bottomPullLayout.getHeight() + this.bottomPullHeight));
        this.bottomPullContainer.setVisibility(4);
    }

    /**
     * Null keeps the default; otherwise the text goes through the localization manager as a
     * one-element argument array, and a null result also restores the default. The next three
     * setters follow the same rule.
     */
    public final void setPullText(String text) {
        if (text != null) {
            String resolvedText = (String) I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{text});
            if (resolvedText != null && resolvedText.length() >= 0) {
                this.pullText = resolvedText;
                return;
            }
        }
        this.pullText = "Pull to refresh";
    }

    public final void setPushText(String text) {
        if (text != null) {
            String resolvedText = (String) I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{text});
            if (resolvedText != null && resolvedText.length() >= 0) {
                this.pushText = resolvedText;
                return;
            }
        }
        this.pushText = "Push to refresh";
    }

    public final void setReleaseText(String text) {
        if (text != null) {
            String resolvedText = (String) I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{text});
            if (resolvedText != null && resolvedText.length() >= 0) {
                this.releaseText = resolvedText;
                return;
            }
        }
        this.releaseText = "Release to refresh";
    }

    public final void setBottomReleaseText(String text) {
        if (text != null) {
            String resolvedText = (String) I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{text});
            if (resolvedText != null && resolvedText.length() >= 0) {
                this.bottomReleaseText = resolvedText;
                return;
            }
        }
        this.bottomReleaseText = "Release to refresh";
    }

    /**
     * Replaces any earlier scroll listener, so only one WidgetScrollListener is attached at a
     * time.
     */
    public final void setActionListener(ActionListener listener) {
        this.actionListener = listener;
        if (this.scrollListener != null) {
            removeOnScrollListener(this.scrollListener);
        }
        this.scrollListener = new WidgetScrollListener(this);
        addOnScrollListener(this.scrollListener);
    }

    /**
     * Touches that land on the sticky view and that it handles stop there, so the rows beneath
     * never see them; action 1 redraws to clear its pressed look. Everything else goes to the
     * superclass first.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.stickyView != null) {
            // Adds the scroll offset to put the touch point in the same coordinates as the sticky
            // view's hit rectangle.
            final int touchX = ((int) ev.getX()) + getScrollX();
            final int touchY = ((int) ev.getY()) + getScrollY();
            final Rect bounds = new Rect();
            this.stickyView.getHitRect(bounds);
            if (bounds.contains(touchX, touchY)) {
                boolean handled = this.stickyView.dispatchTouchEvent(ev);
                if (handled) {
                    switch (ev.getAction()) {
                        case 1:
                            invalidate();
                            break;
                    }
                    return handled;
                }
            }
        }
        boolean ret = super.dispatchTouchEvent(ev);
        if (this.actionListener == null) {
            return ret;
        }
        // Action 0 sets touchDown, and touchDown decides whether actions 1 and 3 send the
        // touch-end event.
        switch (ev.getAction()) {
            case 0:
                this.touchDown = true;
                break;
            case 1:
            case 3:
                if (!(this.actionListener == null || this.touchDown)) {
                    this.actionListener.invokeAction(LuaRecyclerSegUI.TOUCH_END);
                    break;
                }
        }
        return ret;
    }

    public final void setDragStateProvider(ReorderController provider) {
        this.dragStateProvider = provider;
    }

    /**
     * Measures with this view's measured width, which is 0 before the first measure; a null row
     * gives 0.
     */
    public final int measureViewHeight(View rowView) {
        int retHeight = 0;
        if (rowView != null) {
            measureChild(rowView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), 1073741824), MeasureSpec.makeMeasureSpec(0, 0));
            retHeight = rowView.getMeasuredHeight();
        }
        return retHeight;
    }

    @Override
    public final String getViewTypeName() {
        return "KonyRecyclerView";
    }

    /**
     * Receives named events from this view.
     */
    public interface ActionListener {
        void invokeAction(String eventName);
    }

    /**
     * getRowType returns a row's section header position, or -1 when there is none; getRowView
     * returns the view to pin for a row, and a null view leaves the header unchanged.
     */
    public interface RowProvider {
        int getRowType(int position);

        View getRowView(int position);
    }
}
