/*
 * Extends ListView into a sectioned list that maps each section's first row position to its title
 * and paints a floating header with the current title over the top rows. setSectionTitle and
 * shiftSections maintain that map, while the SectionIndexer lookups and updateHeader read it.
 * updateHeader runs from onLayout and, through DockScrollListener, on scroll, either pinning the
 * header at the top or sliding it up as the next section's first row arrives. The header exists
 * only between showHeader and hideHeader or clearSections, and is measured, laid out and drawn by
 * hand because it is never added as a child. applyAdapter requires a SectionAdapter, whose row
 * clicks return through DockItemClickListener to update selectedPosition, and that selection is
 * reapplied each time the list is attached to a window.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.layout.PaddedDrawable;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**@ignore
 */
public final class DockListView extends ListView implements SectionIndexer, TypedView, SegmentSelectable, SegmentLayoutSettings
{
    static public final int[] STATE_SELECTED_SET = { android.R.attr.state_selected };
    static public final int[] STATE_ENABLED_SET = { android.R.attr.state_enabled };
    static public final int[] STATE_PRESSED_SET = { android.R.attr.state_pressed };
    
    static
    {
        int[] focusedStateSet = { android.R.attr.state_focused };
        ViewStyle.dpToPx(10);
    }
    
    /**
     * Base type that applyAdapter requires; the list injects its click relay through
     * setItemClickListener, and subclasses can call that listener with a row position.
     */
    static abstract class SectionAdapter extends BaseAdapter
    {
        protected DockListView.ItemClickListener listener;
        
        public final void setItemClickListener(final DockListView.ItemClickListener listener)
        {
            this.listener = listener;
        }
        
        /**
         * Tag object that selectFromView reads from a row view, so any row passed there must carry
         * one as its tag.
         */
        class ViewHolder
        {
            protected int position;
        }
    }
        
    interface ItemClickListener
    {
        void onItemClicked(int position);
    }
        
    /**
     * Margins start at 2 px on each side and setOrder overrides them; initSegmentViews installs
     * this object as the list's layout params.
     */
    private LinearLayout.LayoutParams listParams;
    
    /**
     * The selector the list had before initSegmentViews replaced it, returned by
     * getDefaultSelector.
     */
    private Drawable defaultSelector;
        
    /**
     * Style slots filled through the settings setters: addChild sets the selector source,
     * removeChild the font source, setSelectedItem the header style, addRow the separator style
     * and removeRow the title style.
     */
    private ViewStyle selectorProvider;
    private ViewStyle fontProvider;
    private ViewStyle titleStyle;
    private ViewStyle headerStyle;
    private ViewStyle separatorStyle; 
        
    /**
     * Package-visible so DockItemClickListener can report clicks; while null, clicks only update
     * selectedPosition.
     */
    IndexedToggleListener clickListener;
        
    /**
     * -1 means nothing is selected, and onAttachedToWindow skips restoring a negative value.
     */
    int selectedPosition = -1;
        
    /**
     * Filled by setSizes, which throws if given more than four values and leaves the remaining
     * slots unchanged if given fewer.
     */
    private int[] paddings = new int[4]; // left, top, right, bottom
    /**
     * Makes initSegmentViews take effect only once.
     */
    private boolean initialized = false;
        
    private ItemClickListener itemClickListener = new DockItemClickListener(this);
    private SectionAdapter adapter;
        
    /**
     * Rows subtracted from the first visible position before header updates, see
     * DockScrollListener. While it is positive, onLayout leaves header placement to scroll events
     * and applyAdapter hides an existing header view.
     */
    int headerOffset = 0;
    /**
     * Maps a section's first row position to its title in insertion order. The lookups below walk
     * the keys in that order and expect them ascending, so titles should be set from the first
     * section to the last.
     */
    private LinkedHashMap<Integer, String> sections = new LinkedHashMap<Integer, String>();
    /**
     * Set by setOpaque; when true, attaching to a window scrolls back to selectedPosition.
     */
    private boolean scrollToSelection = true;
    
    /**
     * Decided by updateHeader; dispatchDraw paints the header only while this is true.
     */
    private boolean headerVisible;
    
    /**
     * Floating header that is not a child view: showHeader creates it, hideHeader drops it, and
     * onMeasure, onLayout and updateHeader size and place it.
     */
    private View headerView;
    private int headerWidth;
    private int headerHeight;
    
    /**
     * Installed by initSegmentViews and showHeader, removed by hideHeader.
     */
    private AbsListView.OnScrollListener scrollListener = new DockScrollListener(this);
    
    public DockListView(Context context) 
    {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setClipChildren(false);
        setMinimumHeight(ViewStyle.dpToPx(320));
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        // A transparent cache colour hint lets the list's own background show through while
        // scrolling instead of a solid fill.
        setCacheColorHint(Color.TRANSPARENT);
        
        // Kept apart from the AbsListView params set above; initSegmentViews swaps these in.
        listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        listParams.rightMargin = listParams.bottomMargin = listParams.leftMargin = listParams.topMargin = 2;
    }
    
    public final void applyAdapter(final Object adapter)
    {
        // Throws ClassCastException unless the object is a SectionAdapter.
        this.adapter = (DockListView.SectionAdapter) adapter;
        // Row clicks then reach DockItemClickListener, which updates selectedPosition and notifies
        // the change handler.
        this.adapter.setItemClickListener(itemClickListener);
        
        /* Hiding the header before 
         * setting the adapter on to the list.
         */
        if (this.headerOffset > 0 && this.headerView != null)
            this.headerView.setVisibility(View.GONE);
        super.setAdapter(this.adapter);
    }
    
    @Override
    public final void setChangeHandler(final IndexedToggleListener listener)
    {
        this.clickListener = listener;
    }
        
    public final void refresh()
    {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
        
    /**
     * Stays -1 until a click, setColumnCount or selectFromView sets it.
     */
    public final int getSelectedIndex()
    {
        return selectedPosition;
    }
        
    /**
     * Selects a row position. The accepted range runs from 0 to getCount() inclusive, and without
     * an adapter any non-negative value is accepted; with 5 rows, -1 and 6 are ignored and 5
     * passes.
     */
    @Override
    public final void setColumnCount(final int position)
    {
        if (position < 0)
            return;
                
        if (adapter != null && position > adapter.getCount())
            return;
            
        // Scrolls first and then stores the position so onAttachedToWindow can apply it again
        // later.
        selectPosition(position);        
        selectedPosition = position;
    }
        
    @Override
    public final void initSegmentViews()
    {
        // Without this guard, a second call would record the custom selector as defaultSelector
        // and reinstall the params.
        if (initialized)
            return;
                
        this.setLayoutParams(listParams);
        this.setBackgroundDrawable(new PaintDrawable(android.graphics.Color.TRANSPARENT));
        
        // Captured before any custom selector is set so the platform default stays retrievable.
        defaultSelector = this.getSelector();
        if (selectorProvider != null)
            this.setSelector(selectorProvider.createFocusBackground());
            
        // Scroll events then drive updateHeader through DockScrollListener.
        this.setOnScrollListener(scrollListener);
            
        initialized = true;
    }
        
    /**
     * Clears sections and hides the header, which also detaches the scroll listener, then drops
     * the other listeners; the adapter and selectedPosition are kept.
     */
    @Override
    public final void cleanup()
    {
        this.clearSections();
        this.setOnItemClickListener(null);
        this.setOnItemSelectedListener(null);
        this.setOnFocusChangeListener(null);
        this.clearDisappearingChildren();
    }
        
    @Override
    public final View getSegmentView()
    {
        return this;
    }
        
    /**
     * The value goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE.
     */
    @Override
    public final void setRowCount(final int visibility)
    {
        super.setVisibility(visibility);
    }
    
    @Override
    public final void setMode(final int mode)
    {
        // NO-OP
    }
        
    @Override
    public final int[] getSelectedIndices()
    {
        return null;
    }
        
    @Override
    public final View getFocusedView()
    {
        return null;
    }
        
    @Override
    public final View[] getSelectedViews()
    {
        return null;
    }
        
    @Override
    public final void setFocus()
    {
        // Touch-mode focusability is enabled only around requestFocus, so the list can take focus
        // even in touch mode without later touches focusing it.
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }
        
    @Override
    public final void clearSelection()
    {
        // NO-OP
    }
        
    @Override
    public final void removeAllRows()
    {
            
    }
        
    @Override
    public final void onExpand()
    {
            
    }
        
    @Override
    public final void onCollapse()
    {
            
    }
        
    /**
     * Updates only selectedPosition, with no scrolling and no change-handler call.
     */
    public final void selectFromView(final View source)
    {
        selectedPosition = ((SectionAdapter.ViewHolder)source.getTag()).position;
    }
        
    @Override
    public final void setPrevButtonVisible(final boolean enabled)
    {
            
    }
        
    @Override
    public final void setNextButtonVisible(final boolean enabled)
    {
    }
        
    @Override
    public final void removeItemAt(final int selectedIndex, final int toggleState)
    {
            
    }

    @Override
    public final void addViewWithParams(final View source, final int selectedIndex, final int toggleState, final WidgetSlot slot)
    {
    }
        
    @Override
    public final void addViewAt(final View source, final int selectedIndex, final WidgetSlot slot)
    {
        
    }
        
    @Override
    public final void setFlags(final boolean displayAll, final boolean checkBound)
    {
            
    }
        
    @Override
    public final void setUnselectedLabel(final String selectDrawable)
    {
            
    }
        
    @Override
    public final void setSelectedLabel(final String deselectDrawable)
    {
            
    }
        
    @Override
    public final void setMargins(final int[] value)
    {
            
    }
        
    /**
     * Expects at least four values ordered left, top, right, bottom, and throws with fewer. A zero
     * keeps the current margin, so {5,0,5,0} on the defaults gives left 5, top 2, right 5, bottom
     * 2.
     */
    @Override
    public final void setOrder(final int[] value)
    {
        for (int i = 0; i < value.length; i++)
        {
            KonyApplication.getInstance().log(0, "KonySegUIDockListView", "PageView margin = " + value[i]);
        }
        
        if (value[0] != 0)
            listParams.leftMargin = value[0];
        if (value[1] != 0)
            listParams.topMargin = value[1];
        if (value[2] != 0)
            listParams.rightMargin = value[2];
        if (value[3] != 0)
            listParams.bottomMargin = value[3];
    }
        
    @Override
    public final void setSizes(final int[] value)
    {
        for (int i = 0; i < value.length; i++)
            paddings[i] = value[i];
    }
        
    /**
     * Read only by initSegmentViews, so the selector takes effect only if this is called before
     * that first initialisation.
     */
    @Override
    public final void addChild(final ViewStyle provider)
    {
        this.selectorProvider = provider;
    }
        
    @Override
    public final void removeChild(final ViewStyle provider)
    {
        this.fontProvider = provider;
    }
        
    public final ViewStyle getFontProvider()
    {
        return fontProvider;
    }
        
    public final ViewStyle getSelectorProvider()
    {
        return selectorProvider;
    }
        
    public final ViewStyle getTitleStyle()
    {
        return this.titleStyle;
    }
        
    public final Drawable getDefaultSelector()
    {
        return this.defaultSelector;
    }
        
    /**
     * Used when showHeader or createHeaderView builds a HeaderView; header views that already
     * exist keep their old style.
     */
    @Override
    public final void setSelectedItem(final ViewStyle style)
    {
        headerStyle = style;
    }
        
    /**
     * Height is given in dp and converted to pixels; color is a packed ARGB int.
     */
    @Override
    public final void setDividerValues(final int height, final int color)
    {
        setDivider(new ColorDrawable(color));
        setDividerHeight(ViewStyle.dpToPx(height));
    }
        
    @Override
    public final void addRow(final ViewStyle style)
    {
        separatorStyle = style; 
    }
        
    public final ViewStyle getSeparatorStyle()
    {
        return separatorStyle;
    }
    
    /**
     * The header is not a child, so it is measured by hand with the list's own specs, and its size
     * is cached for onLayout and updateHeader.
     */
    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null)
        {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }
    
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) 
    {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null)
        {
            // Pinned to the top-left at its measured size; updateHeader may shift it afterwards.
            headerView.layout(0, 0, headerWidth, headerHeight);
            // With a header offset, only scroll events, which subtract that offset, move the
            // header; otherwise each layout refreshes it from the first visible row.
            if (this.headerOffset <= 0)
                updateHeader(this.getFirstVisiblePosition());
        }
    }
    
    @Override
    protected final void dispatchDraw(final Canvas canvas) 
    {
        // Drawing the header after the rows paints it on top of them.
        super.dispatchDraw(canvas);
        if (headerVisible && headerView != null)
            drawChild(canvas, headerView, getDrawingTime());
    }
    
    /**
     * Treats its argument as a row position and returns the largest section start at or below it,
     * or 0 if none. With starts {0,4,9}: 6 gives 4, 9 gives 9, 12 gives 9. An empty map gives 0.
     */
    @Override
    public final int getPositionForSection(final int inSection)
    {
        int previousHeaderPosition = 0;
        int sectionHeaderPosition = 0;
        for (int index : sections.keySet())
        {
            sectionHeaderPosition = index;
            if (inSection == sectionHeaderPosition)
                return sectionHeaderPosition;
            // As soon as we cross the inSection, we break out
            else if (inSection < sectionHeaderPosition)
                return previousHeaderPosition;
            else // i.e. if (inSection > sectionHeaderPosition)
                previousHeaderPosition = sectionHeaderPosition;
        }
        return previousHeaderPosition;
    }
        
    /**
     * Returns the ordinal of the section containing the position, 0 for an empty map, and -1
     * before the first start. With starts {0,4,9}: 6 gives 1 and 11 gives 2; with starts {2,5}, 1
     * gives -1.
     */
    @Override
    public final int getSectionForPosition(final int fromPosition)
    {
        Set<Integer> sectionSet = sections.keySet();
        int length = sectionSet.size();
        if (length <= 0)
            return 0;
        Integer[] sectionArray = sectionSet.toArray(new Integer[length]);
        int i;
        for (i = 0; i < length - 1; i++)
        {
            if (fromPosition >= sectionArray[i] && fromPosition < sectionArray[i + 1])
                return (i);
        }
        // After the loop i is the last ordinal, whose section is open-ended.
        if (fromPosition >= sectionArray[i])
            return (i);
        return -1;
    }

    /**
     * Re-putting an existing start replaces its title but keeps its place in the iteration order.
     */
    @Override
    public final void setSectionTitle(final String title, final int startIndex)
    {
        sections.put(startIndex, title);
    }
    
    /**
     * Moves the start positions of all sections after the first startIndex+1 by offset. With
     * starts {0,4,9}, startIndex 0 and offset 2, mode 0 gives {0,6,11} and mode 1 gives {0,2,7}.
     * Starts that land on the same key keep only the later title.
     */
    public final void shiftSections(final int startIndex,
            final int offset,
            final int mode)
    {
        int correctedOffset = offset;
        if (sections.size() > 0)
        {   
        // Mode 1 always shifts downward: a positive offset is negated and any other offset becomes
        // 0, so nothing moves.
        if (mode == 1)
        {
            if (correctedOffset > 0)
                correctedOffset = -correctedOffset;
            else
                correctedOffset = 0;
        }
            Set<Map.Entry<Integer, String>> sectionSet = sections.entrySet();
            int length = sectionSet.size();
                if (length <= 0)
                    return;
            // Entries are copied out before the clear so the map can be rebuilt in the same order.
            Map.Entry<Integer, String>[] sectionArray = new Map.Entry[length]; 
            sectionSet.toArray(sectionArray);
            sections.clear();
            
            for (int i=0; i < length; i++)
            {
                // Compares the entry's ordinal, not its row position: with startIndex 1, the first
                // two sections stay put and later ones move.
                if (i >= startIndex + 1)
                    sections.put(sectionArray[i].getKey() + correctedOffset, sectionArray[i].getValue());
                else
                    sections.put(sectionArray[i].getKey(), sectionArray[i].getValue());
            }
        }
    }
    
    public final void clearSections()
    {
        if (sections != null)
            sections.clear();
        hideHeader();
    }
    
    public final void setHeaderOffset(final int count)
    {
        this.headerOffset = count;
    }
    
    /**
     * Builds a fresh header view on each call with the current header style and reinstalls the
     * scroll listener. The header stays undrawn until updateHeader sets headerVisible.
     */
    public final void showHeader()
    {
        headerView = new HeaderView(KonyMain.getAppContext());
        ((HeaderView)headerView).applyStyle(headerStyle);
        if (headerView != null)
            setFadingEdgeLength(0);
        setOnScrollListener(scrollListener);
    }
    
    /**
     * With no header view, updateHeader, onLayout and dispatchDraw skip header work. Scroll
     * callbacks stop until showHeader runs again.
     */
    public final void hideHeader()
    {
        headerView = null;
        setOnScrollListener(null);
    }
    
    // This returns the number of sections
    public final int getHeaderCount()
    {
        if (sections != null)
            return sections.size();
        else
            return 0;
    }
    
    /**
     * Keeps header and content view references in package-visible fields and sets only full-width,
     * wrap-content layout params on itself.
     */
    final class HeaderContainer extends LinearLayout
    {
        HeaderView header;
        View content;
        private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        public HeaderContainer(final Context context)
        {
            super(context);
            setLayoutParams(params);
        }
    }
    
    /**
     * Horizontal layout holding one title TextView, used for the floating header and by
     * createHeaderView.
     */
    final class HeaderView extends LinearLayout
    {
        private PaddedDrawable headerBackground;
        private TextView titleView;
        
        public HeaderView(Context context)
        {
            super(context);
            LinearLayout.LayoutParams params;
            params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            titleView = new TextView(context);
            titleView.setLayoutParams(params);
            this.setLayoutParams(params);
            this.addView(titleView);
            this.setGravity(Gravity.CENTER_VERTICAL);
        }
        
        final void setTitle(final String title)
        {
            titleView.setText(title);
        }
        
        /**
         * With a style, the title takes the style's look over a transparent background, and the
         * container uses the style's background only when it is a PaddedDrawable, otherwise none.
         * Without a style, it falls back to bold white 10 dp sans-serif text on blue.
         */
        final void applyStyle(final ViewStyle style)
        {
            Drawable d;
            
            if (style != null)
            {
                if (titleView != null)
                {
                    titleView.setBackgroundColor(0);
                    style.applyTo(titleView);
                }
                d = style.createBackground(true);
                headerBackground = (d instanceof PaddedDrawable) ? (PaddedDrawable) d : null;
            }
            else if (titleView != null)
            {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewStyle.dpToPx(10));
                titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                titleView.setTextColor(Color.WHITE);
                headerBackground = new PaddedDrawable(android.graphics.Color.BLUE);
            }
            setBackgroundDrawable(headerBackground);
        }
    }
    
    /**
     * Builds a standalone HeaderView with the current header style; applyTitle sets its text.
     */
    public final View createHeaderView()
    {
        HeaderView view = new HeaderView(KonyMain.getAppContext());
        view.applyStyle(headerStyle);
        return view;
    }
    
    private static void setHeaderTitle(View view, String title)
    {
        HeaderView header = (HeaderView) view;
        header.setTitle(title);
    }
    
    /**
     * The view must be a HeaderView, otherwise the cast throws.
     */
    public static void applyTitle(View view, String title)
    {
        HeaderView header = (HeaderView) view;
        header.setTitle(title);
    }
    
    /**
     * Returns null when no section starts exactly at the resolved position. With starts {2,5},
     * position 1 resolves to 0 and yields null.
     */
    public final String getSectionTitle(final int position)
    {
        return sections.get(getPositionForSection(position));
    }
    
    /**
     * True only when a section starts exactly at this position.
     */
    public final boolean hasSection(final int position)
    {
        return sections.keySet().contains(position);
    }
    
    /**
     * Decides whether and where the floating header is drawn for the given first visible row;
     * callers pass it already reduced by headerOffset.
     */
    public final void updateHeader(final int firstVisibleItem)
    {
        if (headerView == null)
            return;
        
        // A negative firstVisibleItem means nothing is supposed to be visible
        if (firstVisibleItem < 0 || sections.size() <= 0)
        {
            headerVisible = false;
            return;
        }
        
        int mode = 0; // NONE
        int nextItem = firstVisibleItem + 1;
        // Hides the header when the list is empty or the row after the first visible one lies
        // before the first section start.
        if (nextItem < 0 || getCount() == 0 || getSectionForPosition(nextItem) == -1) 
        {
            mode = 0;
        }
        else
        {
            // This next section is simply to get the index for the section that is 
            // visible after the user has scrolled
            
            int out = 0;
            // Turns the ordinal from getSectionForPosition into that section's start position.
            // With starts {0,4,9} and nextItem 6, the ordinal is 1, so out becomes 4.
            for (Integer keyValue : sections.keySet())
            {
                if (out == getSectionForPosition(nextItem))
                {
                    out = keyValue;
                    break;
                }
                out ++;
            }
            
            // Mode 2 applies when the next row starts a section, so the current header must slide
            // away; otherwise it is mode 1. With starts {0,4,9}, first visible 2 gives mode 1 and
            // first visible 3 gives mode 2.
            if (out == -1 || nextItem != out)
                mode = 1;
            else
                mode = 2;
        }
        
        // Mode 1 shows the header at the top, mode 2 pushes it up
        // when the next section header reaches it
        switch (mode)
        {
            case 0: // Show nothing
                {
                    headerVisible = false;
                    break;
                }
                
            case 1:
                // Show the title of the section containing firstVisibleItem
                setHeaderTitle(headerView, sections.get(getPositionForSection(firstVisibleItem)));
                // Re-lays the header only when mode 2 left it shifted.
                if (headerView.getTop() != 0) 
                    headerView.layout(0, 0, headerWidth, headerHeight);
                headerVisible = true;
                break;
                    
            case 2:
                {
                    // The top on-screen row is the last row of the outgoing section; with no
                    // child, headerVisible is left as it was.
                    View topChild = getChildAt(0);
                    if (topChild != null) 
                    {
                        int sectionBottom = topChild.getBottom();
                        int sectionHeight = headerView.getHeight();
                        // The header's top follows that row's bottom once it is less than the
                        // header height. A bottom of 30 with height 40 gives top -10, lifting the
                        // header 10 px; a bottom of 40 or more keeps it at 0.
                        int sectionTop = (sectionBottom < sectionHeight) ? (sectionBottom - sectionHeight) : 0;
                        // Setting the position to get the correct title
                        setHeaderTitle(headerView, sections.get(getPositionForSection(firstVisibleItem)));
                        if (headerView.getTop() != sectionTop) 
                            headerView.layout(0, sectionTop, headerWidth, headerHeight + sectionTop);
                        headerVisible =  true;
                    }
                }
                break;
        }
    }
    
    @Override
    public final void removeRow(final ViewStyle style)
    {
        titleStyle = style;
    }
    
    /**
     * Only stores the flag that onAttachedToWindow checks.
     */
    @Override
    public final void setOpaque(final boolean value)
    {
        this.scrollToSelection = value;
    }
    
    @Override
    protected final void onAttachedToWindow() 
    {
        super.onAttachedToWindow();
        // Reapplies a stored selection on every attach, including one stored by setColumnCount
        // while detached.
        if (scrollToSelection && selectedPosition >= 0)
            this.selectPosition(selectedPosition);
    }
    
    /**
     * Takes focus in touch mode first. With sections, the row is placed headerHeight px below the
     * top so the floating header does not cover it; headerHeight stays 0 until a header has been
     * measured.
     */
    private void selectPosition(final int index)
    {
        this.requestFocusFromTouch();
            
        if (this.sections.size() <= 0)
        {
            this.setSelection(index);
            return;
        }
            
        this.setSelectionFromTop(index, headerHeight);
    }
        
    @Override
    public final String getViewTypeName()
    {
        return "KonySegUIDockListView";
    }
    
    @Override
    public final void setSelectedState(final boolean value)
    {
    }
    
    @Override
    public final void setHighlightSelection(final boolean value)
    {
    }
    
    @Override
    public final void setToggleCallback(final SegmentSelectable.SelectionCallback callback)
    {
    }
    
    @Override
    public final Object[] getSections()
    {
        return null;
    }
}
