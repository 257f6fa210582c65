/*
 * Segment widget that shows rows as swipeable pages in a SwipePagerView, with an optional row of
 * ImageView dots beneath it. Most setters only store values such as margins, padding, skins and
 * labels, and show() applies them once when it adds the pager and dot row as children.
 * PageChangeListener keeps currentPage, the lit dot and selectedView in step with the pager. The
 * programmaticScroll flag is raised before code-driven scrolls and cleared on idle or by a touch
 * move, which keeps those scrolls from reaching the position listener. The number of dots comes
 * from screen width, margins, padding and dot drawable widths, capped by maxIndicators.
 */
package app.layout;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ItemWidget;
import com.solvavo.api.ui.ViewStyle;

import java.util.LinkedHashMap;

/**
 * Segment view that shows its rows as swipeable pages, with an optional row
 * of page indicators below the pager.
 */
public final class SegPageView extends LinearLayout implements ItemWidget, TimeRange,
        SectionedListView, PositionCallbacks {

    /**
     * Base adapter for the pages; keeps the selected position and the labels.
     */
    abstract class PageAdapter extends PagerAdapter {
        /**
         * -1 means no selected page. It is written by setItemMap, scrollTo and
         * scrollToPosition, and onPageSelected compares it with the new page.
         */
        protected int selectedPosition = -1;
        protected boolean selectionEnabled;
        /**
         * Labels are copied from the outer view when the adapter is built; later changes arrive
         * through setFirstLabel and setSecondLabel.
         */
        protected String firstLabel = SegPageView.this.firstLabel;
        protected String secondLabel = SegPageView.this.secondLabel;

        public PageAdapter() {
        }

        /**
         * Marks the given view as selected and notifies the page listener.
         */
        public void onItemSelected(View view, int section, int index, boolean fromUser) {

            /* Maintain selection if it is enabled */
            if (selectionEnabled) {
                // Only one view is highlighted at a time: the previously selected view, shared
                // through the outer selectedView field, is cleared before the new one is marked.
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                view.setSelected(true);
                selectedView = view;
            }

            // The page listener is told about every selection, whether or not highlighting is
            // enabled.
            if( pageListener != null) {
                pageListener.onPageSelected(section, index, fromUser);
            }
        }

        public void setFirstLabel(String label) {
            firstLabel = label;
        }

        public void setSecondLabel(String label) {
            secondLabel = label;
        }
    }

    /**
     * Touch Interceptor to monitor drags on this control
     */
    private TouchInterceptor touchListener;

    private Context context;
    public ViewPager pager;
    /**
     * Layout params for this view in its parent. Margins come from setMargins and height from
     * setHeight; SwipePagerView reads the height and indicatorCount() reads the margins.
     */
    LayoutParams containerParams;
    /**
     * Read by SwipePagerView.onMeasure: when false and the height is wrap-content, the pager sizes
     * itself to its first page.
     */
    boolean matchHeight;
    /**
     * Zero height with weight 1, so the pager takes whatever vertical space the dot row leaves.
     */
    private LayoutParams pagerParams;
    private Rect padding;
    private PageAdapter adapter;
    private SectionedList dataSource;
    private PageChangeListener pageChangeListener;
    private int mode;
    /**
     * True while a scroll started by this code is running. PageChangeListener consumes it on idle
     * and SwipePagerView clears it when the user drags, so only user scrolls reach scrollListener.
     */
    boolean programmaticScroll;
    private PageSelectionListener pageListener;
    private String secondLabel;
    private String firstLabel;
    private PositionListener scrollListener;
    /**
     * Page currently shown, updated in onPageSelected; it is also the index of the dot drawn as
     * active.
     */
    private int currentPage;
    private boolean selectionEnabled;
    /**
     * Cap on the dot count. While it stays 0, indicatorCount() returns at most 0, so no dots are
     * created.
     */
    private int maxIndicators;
    /**
     * Page view currently highlighted, shared with PageAdapter. It is cleared when the adapter
     * changes, when selection is disabled, or when the selected page is far from the current one.
     */
    View selectedView;

    private LinearLayout indicatorRow;
    private IndicatorClickListener indicatorClickListener;
    /**
     * Number of dots the row should hold; refreshIndicators keeps it in step, and it bounds every
     * dot index lookup.
     */
    private int indicatorCount;
    /**
     * Horizontal padding on each side of a dot, evaluated once at class load; it is also part of
     * the per-dot width in indicatorCount().
     */
    private static final int dotPadding = ViewStyle.dpToPx(5);
    private Drawable activeIndicator;
    private Drawable inactiveIndicator;

    /**
     * Set by show() so the pager and dot row are added only once.
     */
    private boolean attached;

    @Override
    public final int getMode() {
        return mode;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    public final void setCurrentPage(int idx) {
        // Negative indices become 0 and the jump is not animated. programmaticScroll is raised
        // only when the item actually changes, so a no-op call leaves the flag down.
        if (idx < 0)
            idx = 0;
        if (pager.getCurrentItem() != idx) {
            programmaticScroll = true;
            pager.setCurrentItem(idx, false);
        }
    }

    @Override
    public final void setOnItemListener(PageSelectionListener listener) {
        pageListener = listener;
    }

    /**
     *
     * @param matchHeight - If 'true', we expand to parent height. otherwise we
     *            use a dynamic height adjusting to first page
     */
    public SegPageView(Context context, boolean matchHeight) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        // The pager keeps a reference back to this view so it can read matchHeight and
        // containerParams and clear programmaticScroll.
        pager = new SwipePagerView(this, context, context);
        pageChangeListener = new PageChangeListener();
        pager.setOnPageChangeListener(pageChangeListener);
        // Height follows matchHeight and width always fills the parent; these params take effect
        // only in show() or setHeight().
        containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                matchHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        this.matchHeight =matchHeight;
        pagerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        // Default dot images, replaced by setActiveIndicator and setInactiveIndicator.
        activeIndicator = KonyMain.loadDrawable("page_indicator_active.png");
        inactiveIndicator = KonyMain.loadDrawable("page_indicator_inactive.png");
    }

    /**
     * Attach the data source.
     */
    public final void setDataSource(SectionedList source) {
        dataSource = source;
    }

    private ViewStyle focusSkin;

    public final ViewStyle getFocusSkin() {
        return focusSkin;
    }

    private ViewStyle selectedSkin;

    public final ViewStyle getSelectedSkin() {
        return selectedSkin;
    }

    private ViewStyle normalSkin;

    public final ViewStyle getNormalSkin() {
        return normalSkin;
    }

    private ViewStyle disabledSkin;

    public final ViewStyle getDisabledSkin() {
        return disabledSkin;
    }

    @Override
    public final void setIcon(ViewStyle iconSkin) {
        // setIcon stores the focus skin returned by getFocusSkin. The setters below map the same
        // way to the selected, normal and disabled skins.
        focusSkin = iconSkin;
    }

    @Override
    public final void setDefaultBackground(ViewStyle defaultSkin) {
        selectedSkin = defaultSkin;
    }

    @Override
    public final void setFooterBackground(ViewStyle selectedSkin) {
        normalSkin = selectedSkin;
    }

    @Override
    public final void setSelectedBackground(ViewStyle disabledSkin) {
        this.disabledSkin = disabledSkin;
    }
    
    @Override
    public final void invalidateLayout() {
    }

    @Override
    public final void setHeaderBackground(ViewStyle skin) {
        // The only skin setter that changes this view's own background; a null skin removes it.
        setBackgroundDrawable((null != skin) ? skin.getDrawable(true) : null);
    }

    @Override
    public final void setBackground(ViewStyle skin) {
    }

    @Override
    public final void setFocus() {
    }

    @Override
    public final void setSeparator(int thickness, int color) {
    }

    @Override
    public final void setMargins(int[] margins) {
        // Array order is left, top, right, bottom, and it needs at least four entries. Margins
        // take effect at the next setLayoutParams from show() or setHeight(), and they shrink the
        // dot count computed later.
        containerParams.leftMargin = margins[0];
        containerParams.topMargin = margins[1];
        containerParams.rightMargin = margins[2];
        containerParams.bottomMargin = margins[3];
    }

    @Override
    public final void setPadding(int[] paddings) {
        // Applied as view padding in show() and subtracted from the width available for dots.
        padding = new Rect(paddings[0], paddings[1], paddings[2], paddings[3]);
    }

    @Override
    public final void setViewVisibility(int visibility) {
        int height = visibility;
        // The value goes to setVisibility, so callers pass VISIBLE, INVISIBLE or GONE.
        super.setVisibility(height);
    }

    @Override
    public final void setHeight(int height) {
        // Any height other than wrap-content also turns off the pager's first-page sizing, which
        // checks this value.
        containerParams.height = height;
        /* Apply new height immediately */
        setLayoutParams(containerParams);
    }

    @Override
    public final void addHeaderView(View header) {
    }

    @Override
    public final void addFooterView(View footer) {
    }

    @Override
    public final View getContentView() {
        return this;
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final void onAttach() {
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final int getSelectedIndex() {
        return 0;
    }

    @Override
    public final String getViewTypeName() {
        return "KonySegUIPageView";
    }
    
    @Override
    public final void setInteractive(boolean interactive) {
        // The flag is mirrored onto the adapter because onItemSelected reads the adapter's copy.
        // Turning it off also clears any existing highlight.
        this.selectionEnabled = interactive;
        if (adapter != null) {
            adapter.selectionEnabled = interactive;
        }
        if (!interactive && selectedView != null) {
            selectedView.setSelected(false);
            selectedView = null;
        }
    }

    public final void setAdapter(PageAdapter pageAdapter) {
        // The old adapter's views are gone, so the highlight reference is dropped. The new
        // adapter's selectionEnabled starts false, so setInteractive must follow setAdapter for
        // highlighting to work.
        selectedView = null;
        adapter = pageAdapter;
        pager.setAdapter(adapter);
    }

    @Override
    public final void show() {
        // Later calls do nothing. The pager is added first so an existing dot row sits below it; a
        // dot row created after this point is added by setIndicatorsVisible.
        if (attached) {
            return;
        }
        /* Update layout params */
        setLayoutParams(containerParams);
        if (null != padding)
            setPadding(padding.left, padding.top, padding.right, padding.bottom);
        addView(pager, pagerParams);
        if(indicatorRow != null) {
            addView(indicatorRow);
        }
        attached = true;
    }

    @Override
    public final void cleanup() {
        // Only the drag listener is released; the pager, adapter and dots stay.
        touchListener = null;
    }

    public final void removeAll() {
        // Dot views are removed but the row itself stays. With indicatorCount at 0, the next
        // refreshIndicators rebuilds the full set. The pager's page is not changed.
        if(indicatorRow != null) {
            indicatorRow.removeAllViews();
        }
        indicatorCount = 0;
        currentPage = 0;
    }

    @Override
    public final void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public final void setPlaceholderText(String placeholderText) {
        firstLabel = placeholderText;
        if (null != adapter) {
            adapter.setFirstLabel(placeholderText);
        }
    }

    @Override
    public final void setEmptyText(String emptyText) {
        secondLabel = emptyText;
        if (null != adapter) {
            adapter.setSecondLabel(emptyText);
        }
    }

    @Override
    public final void setItemMap(LinkedHashMap<Integer, Object> items) {
        // Only in mode 1, and only the value of the first entry in insertion order is used; that
        // value must be an Integer. For keys 3 and 5 mapped to 7 and 2, selectedPosition becomes 7
        // and the keys are ignored.
        if (null != adapter && null != items && !items.isEmpty()) {
            if (mode == 1) {
                for(Integer key : items.keySet()) {
                    adapter.selectedPosition = (Integer)items.get(key);
                    break;
                }
            }
        }
    }

    final class PageChangeListener implements ViewPager.OnPageChangeListener {
        private SegPageView outer = SegPageView.this;

        @Override
        public final void onPageScrollStateChanged(int state) {
            // currentPage was already updated by onPageSelected when idle is reached. A
            // code-driven scroll only consumes the flag; any other scroll, including a dot tap,
            // reports the page.
            if(state == ViewPager.SCROLL_STATE_IDLE) {
                if(outer.programmaticScroll) {
                    outer.programmaticScroll = false;
                    return;
                }
                /* Scroll was not started programmatically */
                if(outer.scrollListener != null) {
                    outer.scrollListener.onPosition(outer.currentPage);
                }
            }
        }

        @Override
        public final void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public final void onPageSelected(int position) {
            if (outer.indicatorRow != null) {
                // Pages can outnumber dots, so each dot index is bounds-checked. With 6 dots,
                // moving from page 2 to page 8 dims dot 2 and lights none.
                if (outer.currentPage < outer.indicatorCount)
                    ((ImageView) outer.indicatorRow.getChildAt(outer.currentPage)).setImageDrawable(outer.inactiveIndicator);
                if (position < outer.indicatorCount)
                    ((ImageView) outer.indicatorRow.getChildAt(position)).setImageDrawable(outer.activeIndicator);
            }

            if (outer.selectionEnabled ) {
                // The highlight reference is dropped once the selected page is more than half the
                // pager's child count away. For example, 3 children, selected page 2 and new page
                // 5 give a distance of 3, which exceeds 1. The adapter must be set whenever
                // selection is enabled.
                int childCount = outer.pager.getChildCount();
               if(Math.abs(outer.adapter.selectedPosition - position) > (childCount / 2)) {
                   outer.selectedView = null;
               }
            }
            // Updated last so the dot code above still sees the previous page.
            outer.currentPage = position;
        }
    }

    final class IndicatorClickListener implements View.OnClickListener {
        private SegPageView outer = SegPageView.this;
        
        @Override
        public final void onClick(View view) {
            // The tag is the page index stored by addIndicators. programmaticScroll is not raised,
            // so the animated scroll is reported to scrollListener like a swipe.
            final int page = (Integer) view.getTag();
            
            outer.pager.setCurrentItem(page, true);
        }
    }

    @Override
    public final void scrollTo(int sectionNumber, int rowIndex) {
        // Nothing happens without a data source or when getFlatIndex returns -1. The selected
        // position is recorded even when no scroll is needed, and the adapter must exist if
        // selection is enabled.
        if (null != dataSource) {
            int scrollIndex = dataSource.getFlatIndex(sectionNumber, rowIndex);
            if (scrollIndex != -1) {
                if(selectionEnabled) {
                    adapter.selectedPosition = scrollIndex;
                }
                /* Scroll only if different from current position */
                if (scrollIndex != pager.getCurrentItem()) {
                    programmaticScroll = true;
                    pager.setCurrentItem(scrollIndex, true);
                }
            }
        }
    }

    @Override
    public final void setItemRange(int sectionNumber, int rowIndex) {
       // Behaves exactly as scrollTo.
       scrollTo(sectionNumber, rowIndex);
    }

    @Override
    public final long getStartTime() {
        // Both time values are read from AppConfig under the keys shown; nothing is computed here.
        return AppConfig.getLong("SegUIWidth");
    }

    @Override
    public final long getEndTime() {
        return AppConfig.getLong("SegUIHeight");
    }

    @Override
    public final void setDragListener(TouchInterceptor dragListener) {
        touchListener = dragListener;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // The drag listener sees every touch event before normal dispatch, including events a
        // child later consumes; dispatch always continues.
        if (null != touchListener)
            touchListener.onDragEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public static final int[] ENABLED_STATE = {android.R.attr.state_enabled};
    public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
    public static final int[] FOCUSED_STATE = {android.R.attr.state_focused};
    public static final int[] SELECTED_STATE = {android.R.attr.state_selected};

    static String TAG = "KonySegUIPageView";

    private int indicatorCount() {
        // Uses the screen width, not this view's width. Each dot takes its intrinsic width plus
        // dotPadding on both sides. With a 1080 px screen, no margins or padding, 10 px dotPadding
        // and 20 px inactive dots, 1080 / 40 gives 27.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float activeWidth = activeIndicator.getIntrinsicWidth();
        float inActiveWidth = inactiveIndicator.getIntrinsicWidth();
         int indicatorCount = (int) ((metrics.widthPixels - (containerParams.leftMargin + containerParams.rightMargin) - ((padding != null)? (padding.left+padding.right) : 0)) / (dotPadding * 2 + inActiveWidth));
        // When the active dot is at least twice as wide as the inactive one, that many slots are
        // given up. A 40 px active dot gives extra 2, so 27 becomes 25, and a maxIndicators of 10
        // then returns 10.
        int extra = (int) Math.floor(activeWidth/inActiveWidth);
        if( extra > 1)
            indicatorCount -= extra;
        return (indicatorCount > maxIndicators) ? maxIndicators : indicatorCount;
    }

    public final void setIndicatorsVisible(boolean visible) {
        if(visible) {
            if(indicatorRow == null) {
                // The listener is created before addIndicators, which attaches it to each dot.
                indicatorClickListener = new IndicatorClickListener();
                indicatorRow = new LinearLayout(context);
                indicatorRow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                indicatorRow.setLayoutParams(params);int vPad = ViewStyle.dpToPx(2);
                indicatorRow.setPadding(0, vPad, 0, vPad);

                // The count uses the margins, padding, drawables and maxIndicators set so far.
                // Setters called later refresh the row themselves.
                indicatorCount = indicatorCount();
                addIndicators(indicatorCount);
                if(currentPage < indicatorCount) {
                    ((ImageView)indicatorRow.getChildAt(currentPage)).setImageDrawable(activeIndicator);
                }
                // Before show() the row is only built and show() adds it. Hiding removes and
                // discards the row, so showing again builds a fresh one.
                if(attached && indicatorRow != null) {
                    addView(indicatorRow);
                }
            }
        } else {
            if(indicatorRow != null) {
                removeView(indicatorRow);
            }
            indicatorRow = null;
            indicatorClickListener = null;
        }
    }

    private void refreshIndicators() {
        // Requires indicatorRow to exist. Dots are appended or removed from the end: going from 8
        // to 5 removes the last 3 children, and if the row holds fewer children than the
        // difference, all of them are removed.
        int oldCount = indicatorCount;
        int newCount = indicatorCount();
        if (newCount != oldCount) {
            if (newCount > oldCount) {
                addIndicators(newCount - oldCount);
            } else if (newCount < oldCount) {
                int delta = oldCount - newCount;
                int childCount = indicatorRow.getChildCount();
                if (delta <= childCount) {
                    indicatorRow.removeViews(childCount - delta, delta);
                } else {
                    indicatorRow.removeViews(0, childCount);
                }
            }
            indicatorCount = newCount;
            int total = indicatorRow.getChildCount();
            for (int j = 0; j < total; j++) {
                indicatorRow.getChildAt(j).setContentDescription(j + 1 + " slash " + total);
            }
        }
    }
    
    private void addIndicators(int count) {
        // Tags continue from the existing child count, so appended dots map to the following
        // pages. The content description counts within this batch: adding 3 to a row of 5 gives
        // tags 5, 6, 7 and descriptions 1 slash 3 to 3 slash 3, which refreshIndicators then
        // renumbers across the whole row.
        int index = indicatorRow.getChildCount();
        for (int ii = 0; ii < count; ii++) {
            ImageView indicator = new ImageView(context);
            indicator.setImageDrawable(inactiveIndicator);
            indicator.setPadding(dotPadding, 0, dotPadding, 0);
            indicator.setTag(index);
            indicator.setOnClickListener(indicatorClickListener);
            indicator.setContentDescription(ii+1+" slash "+count);
            indicatorRow.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            index += 1;
        }
    }
    
    public final void setActiveIndicator(Object skinSource) {
        // null restores the bundled default image, a String names an image to load, and any other
        // value is turned into a drawable by ViewStyle.
        if (skinSource == null || skinSource instanceof String) {
            activeIndicator = KonyMain.loadDrawable(skinSource == null ? "page_indicator_active.png"
                    : (String)skinSource);
        } else {
            activeIndicator = ViewStyle.fromObject(skinSource);
        }

        if(indicatorRow != null) {
            // A new width can change how many dots fit, so the row is resized before the current
            // dot is repainted.
            refreshIndicators();
            if (currentPage < indicatorRow.getChildCount()) {
                ((ImageView) (indicatorRow.getChildAt(currentPage))).setImageDrawable(activeIndicator);
            }
        }
    }
    
    public final void setInactiveIndicator(Object skinSource) {
        if (skinSource == null || skinSource instanceof String) {
            inactiveIndicator = KonyMain.loadDrawable(skinSource == null ? "page_indicator_inactive.png"
                    : (String)skinSource);
        } else {
            inactiveIndicator = ViewStyle.fromObject(skinSource);
        }

        if(indicatorRow != null) {
            // After the row is resized, every dot except the current one is repainted with the new
            // drawable.
            refreshIndicators();
            for (int j = 0; j < indicatorCount; j++)
                if (j != currentPage)
                    ((ImageView) (indicatorRow.getChildAt(j))).setImageDrawable(inactiveIndicator);
        }
    }

    public final void setMaxIndicators(int maxIndicators) {
        // If the row already exists it is resized to the new cap; otherwise the cap is used when
        // setIndicatorsVisible builds it.
        this.maxIndicators = maxIndicators;
        if(indicatorRow != null) {
            refreshIndicators();
            if (currentPage < indicatorCount) {
                ((ImageView) (indicatorRow.getChildAt(currentPage))).setImageDrawable(activeIndicator);
            }
        }
    }

    public final void setPositionListener(PositionListener positionListener) {
        scrollListener = positionListener;
    }

    public final void scrollToPosition(int index) {
        // Works like scrollTo but takes a page index directly; -1 is ignored.
        if (index != -1) {
            if (selectionEnabled) {
                adapter.selectedPosition = index;
            }
            /* Scroll only if different from current position */
            if (index != pager.getCurrentItem()) {
                programmaticScroll = true;
                pager.setCurrentItem(index, true);
            }
        }
    }
}
