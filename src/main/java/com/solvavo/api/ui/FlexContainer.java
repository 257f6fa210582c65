package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.layout.AppConfig;
import app.layout.PaddedDrawable;
import app.layout.TimeRange;

import com.solvavo.android.KonyMain;

import java.lang.reflect.Method;
import java.util.ArrayList;

/*
 * Android FlexContainer (tabs).
 */
public final class FlexContainer extends LinearLayout implements TabHost.OnTabChangeListener, TabWidgetInterface,
        ItemWidget, TimeRange {
    /** Default tab height */
    private static final int DEFAULT_TAB_HEIGHT = ViewStyle.dpToPx(64);
    /** TabHost instance */
    private TabHost tabHost = null;
    /** Tabs meta data */
    private ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    /** True if the content is in a paged scroller */
    boolean pagedContent = false;
    /** Selected Style */
    ViewStyle selectedStyle = null;
    /** Normal Style */
    ViewStyle normalStyle = null;
    /** Pressed Style */
    ViewStyle pressedStyle = null;
    /** Selected state drawable with rounded top corners */
    private Drawable selectedDrawable = null;
    /** Normal state drawable with rounded top corners */
    private Drawable normalDrawable = null;
    /** Pressed state drawable with rounded top corners */
    private Drawable pressedDrawable = null;
    /** Selected state drawable for the tab line */
    private Drawable selectedStateDrawable = null;
    /** Pressed state drawable for the tab line */
    private Drawable pressedStateDrawable = null;
    /** State aware drawable for the tab line background */
    private StateListDrawable tabStateDrawable = null;
    /** True if the tab widget is styled. */
    private boolean styled = false;
    /** The current selected tab index */
    private int currentTab = 0;
    /** the pending tab selection */
    int pendingTab = 0;
    /** Resource id of the tab line */
    int tabLineId = 0;
    /** Layout resource id of the tab host */
    private int tabLayoutId = 0;
    /** Tab content provider init listener */
    ContentInitListener initListener = null;
    /** Tab click listener. */
    TabClickListener clickListener = null;
    /** The tab height */
    int tabHeight = DEFAULT_TAB_HEIGHT;
    /** The tab state listener */
    private StateListener stateListener = null;
    /** Layout parameters */
    LayoutParams layoutParams;
    /**
     * True if the height of the tab widget was explicitly set and should not be
     * scaled to fit the content
     */
    private boolean heightOverride;
    /**
     * True if the tab content is wrapped in a scroller -- i.e. it should not be
     * automatically scaled (or "stretched" to fill the tab's height.
     */
    boolean contentForced = false;

    public FlexContainer(Context context, ContentInitListener initListener, TabClickListener clickListener) {
        super(context);

        pagedContent = false;
        this.initListener = initListener;
        this.clickListener = clickListener;
        layoutParams = new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // getIdentifier returns 0 when no "tabview" layout exists in the app package, so that
        // layout must be shipped with the app.
        tabLayoutId = context.getResources().getIdentifier("tabview", "layout", context.getPackageName());
        tabHost = (TabHost) View.inflate(KonyMain.getActContext(), tabLayoutId, null);
        // TabHost.setup() must run before any addTab call, because it looks up the tab widget and
        // content frame inside the inflated layout.
        tabHost.setup();
        addView(tabHost);
        tabHost.setOnTabChangedListener(this);
        tabLineId = context.getResources().getIdentifier("tabline", "id", context.getPackageName());
        // On SDK level 3 and below the tab line is collapsed from the start, whatever styling is
        // applied later.
        if (KonyMain.mSDKVersion <= Build.VERSION_CODES.CUPCAKE) {
            // hide the tab line on very old SDK versions
            setTabLineVisible(false);
        }
    }

    /**
     * Sets the tab height.
     * 
     * @param height
     *            the height to use, in dp.
     */
    public final void setTabHeight(int height) {
        tabHeight = ViewStyle.dpToPx(height);
    }

    /* (non-Javadoc)
     * @see com.solvavo.api.ui.TabWidgetInterface#setTabVisibility(int)
     */
    @Override
    public final void setTabVisibility(int visibility) {
        setVisibility(visibility);
    }

    /* (non-Javadoc)
     * @see com.solvavo.api.ui.TabWidgetInterface#setCurrentTabs(int[])
     */
    @Override
    public final void setCurrentTabs(int[] currentTabs) {
        // An empty array is ignored, and only the first index is used because this widget has a
        // single row of tabs.
        if (currentTabs.length > 0) {
            currentTab = currentTabs[0];
            tabHost.setCurrentTab(currentTabs[0]);
        }
    }

    /**
     * @see com.solvavo.api.ui.TabWidgetInterface#getCurrentTabs()
     */
    @Override
    public final int[] getCurrentTabs() {
        // The index is read back from the TabHost so that the cached currentTab follows selections
        // made by touch.
        currentTab = tabHost.getCurrentTab();
        return new int[] { currentTab };
    }

    /**
     * Sets the widget's weight.
     * 
     * @see LinearLayout.LayoutParams#weight
     * @param weight
     *            The weight.
     */
    @Override
    public final void setWeight(float weight) {
        // A width of 0 together with a weight lets the parent LinearLayout split its free space by
        // weight. These params take effect only when applyLayoutParams or setMargins is called.
        layoutParams.width = 0;
        layoutParams.weight = weight;
    }

    /**
     * Sets the visibility of the tab line.
     * 
     * @param visible
     *            true if the line should be shown.
     */
    private void setTabLineVisible(boolean visible) {
        // The visible height of 6dp is the same amount TabContentLayout subtracts when it computes
        // the height left for content.
        View tabline = tabHost.findViewById(tabLineId);

        if (visible) {
            tabline.getLayoutParams().height = ViewStyle.dpToPx(6);
            tabline.setVisibility(View.VISIBLE);
        } else {
            tabline.getLayoutParams().height = 0;
            tabline.setVisibility(View.INVISIBLE);
        }

        requestLayout();
    }

    /**
     * Resolve the styles and create the required drawables.
     * 
     * @param selectedStyle
     * @param normalStyle
     * @param pressedStyle
     */
    public final void resolveStyles(ViewStyle selectedStyle, ViewStyle normalStyle, ViewStyle pressedStyle) {

        boolean valid = true;

        this.selectedStyle = selectedStyle;
        this.normalStyle = normalStyle;
        this.pressedStyle = pressedStyle;

        // At least two of the three styles are required. A missing one is copied from another:
        // pressed comes from selected, selected comes from pressed, and normal comes from pressed.
        // For example, passing (null, normal, pressed) makes selected equal to pressed.
        if (selectedStyle == null || normalStyle == null || pressedStyle == null) {
            // check whether we have at least two defined
            if ((selectedStyle == null || normalStyle == null)
                    && (selectedStyle == null || pressedStyle == null) && (normalStyle == null || pressedStyle == null)) {
                valid = false;
            } else {
                // back-fill so we have all styles
                if (selectedStyle != null && normalStyle != null)
                    this.pressedStyle = selectedStyle;
                else if (pressedStyle != null && normalStyle != null)
                    this.selectedStyle = pressedStyle;
                else if (pressedStyle != null && selectedStyle != null)
                    this.normalStyle = pressedStyle;
            }
        }

        // With fewer than two styles the default look is kept. Any drawables built by an earlier
        // call stay in their fields.
        if (!valid) {
            // use the default style
            styled = false;
            setTabLineVisible(false);
            return;
        }

        styled = true;

        if (this.selectedStyle != null) {
            selectedDrawable = createTopRoundedDrawable(this.selectedStyle);
            selectedStateDrawable = createSquareDrawable(this.selectedStyle);
        }

        if (this.normalStyle != null) {
            normalDrawable = createTopRoundedDrawable(this.normalStyle);
        }

        if (this.pressedStyle != null) {
            pressedDrawable = createTopRoundedDrawable(this.pressedStyle);
            pressedStateDrawable = createSquareDrawable(this.pressedStyle);
        }

        View tabline = tabHost.findViewById(tabLineId);
        tabStateDrawable = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, so the pressed entry must
        // come before the broader enabled entry.
        tabStateDrawable.addState(PRESSED_ENABLED_STATE_SET, pressedStateDrawable);
        tabStateDrawable.addState(ENABLED_STATE_SET, selectedStateDrawable);

        // The tab line takes the square-cornered drawables, while the tabs themselves take the
        // top-rounded ones.
        tabline.setBackgroundDrawable(tabStateDrawable);
    }

    /* (non-Javadoc)
     * @see com.solvavo.api.ui.TabWidgetInterface#setStyles(com.solvavo.api.ui.ViewStyle, com.solvavo.api.ui.ViewStyle, com.solvavo.api.ui.ViewStyle)
     */
    @Override
    public final void setStyles(ViewStyle selected, ViewStyle normal, ViewStyle pressed) {
        resolveStyles(selected, normal, pressed);

        // Only tabs added so far are restyled. Tabs added later get their backgrounds in addTab or
        // addTabWithIndicator.
        int n = tabs.size();
        for (int i = 0; i < n; i++) {
            // make a state aware tab drawable
            tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(createTabBackground());
        }
    }

    /**
     * Create a drawable with the top-left and top-right corners rounded, if the
     * drawable is a PaddedDrawable.
     * 
     * @param style
     *            The style.
     * @return The drawable.
     */
    private static Drawable createTopRoundedDrawable(ViewStyle style) {
        Drawable d = style.createDrawable(true);
        int corner = style.getCornerRadius();

        if (corner != 0 && d instanceof PaddedDrawable) {
            PaddedDrawable padded = (PaddedDrawable) d;
            // Corner radii are x,y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. The first four values round only the top edge.
            padded.setCornerRadii(new float[] { corner, corner, corner, corner, 0, 0, 0, 0 });
        }

        return d;
    }

    /**
     * Creates a drawable with square corners if the style has a corner radius.
     * 
     * @param style
     * @return the drawable.
     */
    private static Drawable createSquareDrawable(ViewStyle style) {
        Drawable d = style.createDrawable(true);
        int corner = style.getCornerRadius();

        if (corner != 0 && d instanceof PaddedDrawable) {
            PaddedDrawable padded = (PaddedDrawable) d;
            // All eight radii are zero, so a rounded style still gives square corners where the
            // drawable meets the tab line.
            padded.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        }

        return d;
    }

    /**
     * Apply the saved layout parameters.
     */
    @Override
    public final void applyLayoutParams() {
        setLayoutParams(layoutParams);
    }

    /* (non-Javadoc)
     * @see com.solvavo.api.ui.TabWidgetInterface#getSelectedView()
     */
    @Override
    public final View getSelectedView() {
        // make sure the tab view is up to date
        currentTab = tabHost.getCurrentTab();
        tabHost.setCurrentTab(currentTab);
        return this;
    }

    /**
     * Creates a state-aware background for the tab.
     * 
     * @return the background.
     */
    private StateListDrawable createTabBackground() {
        StateListDrawable d = new StateListDrawable();

        // The first matching entry wins. Pressed states come first, then selected and focused, and
        // the plain enabled state catches the rest. The same drawable instances are used by every
        // tab.
        d.addState(PRESSED_FOCUSED_STATE_SET, pressedDrawable);
        d.addState(PRESSED_ENABLED_STATE_SET, pressedDrawable);
        d.addState(SELECTED_STATE_SET, selectedDrawable);
        d.addState(FOCUSED_STATE_SET, selectedDrawable);
        d.addState(ENABLED_STATE_SET, normalDrawable);
        d.addState(ENABLED_SELECTED_STATE_SET, selectedDrawable);

        return d;
    }

    /**
     * Adds a tab using the setIndicator() method to set the tab's indicator.
     * 
     * @param info
     *            The tab info structure.
     * @param spec
     *            The tab spec for the tab.
     */
    private void addTabWithIndicator(TabInfo info, TabHost.TabSpec spec) {
        Drawable label;

        if (info.icon instanceof String) {
            label = KonyMain.loadDrawable((String) info.icon);
        } else {
            label = ViewStyle.fromObject(info.icon);
        }

        tabHost.addTab(spec.setIndicator(info.name, label));

        // The tab just added is always the last child of the TabWidget, at index count - 1.
        int tabCount = tabHost.getTabWidget().getChildCount();
        View tabView = tabHost.getTabWidget().getChildAt(tabCount - 1);
        tabView.getLayoutParams().height = tabHeight;

        if (styled) {
            tabView.setBackgroundDrawable(createTabBackground());
        }
    }

    /**
     * Add a tab to the tabhost.
     * 
     * @param info
     *            The tab metadata.
     */
    public final void addTab(TabInfo info) {
        tabs.add(info);
        // The TabInfo is also the content factory, so its contentProvider must be set before the
        // tab's content is first created.
        TabHost.TabSpec spec = tabHost.newTabSpec(info.tag).setContent(info);

        // check for styling. only style if we have a styled tabview
        if (styled) {
            // A View indicator is used only when styled and above SDK level 3. setIndicator(View)
            // is looked up by reflection, and any failure falls back to a text-and-icon indicator.
            if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
                // create a TabIndicatorView in our code and use it via
                // reflection (if possible)
                TabIndicatorView tabView = new TabIndicatorView(KonyMain.getActContext(), info);
                try {
                    Method m = spec.getClass().getMethod("setIndicator", View.class);
                    m.invoke(spec, tabView);
                    tabHost.addTab(spec);
                } catch (Exception e) {
                    // revert to the "normal" way of adding tabs
                    addTabWithIndicator(info, spec);
                }
            } else {
                // in the old way, the Drawable is sent to the TabHost
                addTabWithIndicator(info, spec);
            }
        } else {
            addTabWithIndicator(info, spec);
        }

        // for handling the case when the "tab" is clicked but the view still
        // handles the event and no
        // tab is selected
        int tabCount = tabHost.getTabWidget().getChildCount();
        // The index recorded is the tab's position at the time it was added. It would no longer
        // match if tabs were ever reordered.
        tabHost.getTabWidget().getChildAt(tabCount - 1).setOnTouchListener(new TabTouchListener(tabCount - 1));
    }

    /* (non-Javadoc)
     * @see com.solvavo.api.ui.TabWidgetInterface#removeTabAt(int)
     */
    @Override
    public final void removeTabAt(int index) {
    }

    /**
     * Apply the layout parameters and margins.
     * 
     * @param margins
     *            The margin values.
     */
    @Override
    public final void setMargins(int[] margins) {
        LayoutUtils.applyMargins(margins, this, layoutParams);
        setLayoutParams(layoutParams);
    }

    /**
     * Set the common widget paddings.
     * 
     * @param padding
     *            The paddings array (left, top, right, bottom)
     */
    @Override
    public final void setPaddings(int[] padding) {
        super.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    /**
     * Cleanup non-inherent memory or resources.
     */
    @Override
    public final void cleanup() {
        // cleanup the tab views before anything else
        if (tabHost != null && styled) {
            if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
                for (int i = 0; i < tabs.size(); i++) {
                    View v = tabHost.getTabWidget().getChildAt(i);
                    if (v instanceof TabIndicatorView) {
                        ((TabIndicatorView) v).cleanup();
                    } else {
                        break;
                    }
                }
            }
        }

        if (tabStateDrawable != null) {
            tabStateDrawable.setCallback(null);
            tabStateDrawable = null;
        }

        if (selectedStateDrawable != null) {
            selectedStateDrawable.setCallback(null);
            ViewStyle.releaseDrawable(selectedStateDrawable);
            selectedStateDrawable = null;
        }

        if (pressedStateDrawable != null) {
            pressedStateDrawable.setCallback(null);
            ViewStyle.releaseDrawable(pressedStateDrawable);
            pressedStateDrawable = null;
        }

        if (selectedDrawable != null) {
            selectedDrawable.setCallback(null);
            ViewStyle.releaseDrawable(selectedDrawable);
            selectedDrawable = null;
        }

        if (normalDrawable != null) {
            normalDrawable.setCallback(null);
            ViewStyle.releaseDrawable(normalDrawable);
            normalDrawable = null;
        }

        if (pressedDrawable != null) {
            pressedDrawable.setCallback(null);
            ViewStyle.releaseDrawable(pressedDrawable);
            pressedDrawable = null;
        }

        // Once this runs, tabs and tabHost are null, so the widget must not be reused after
        // cleanup.
        if (tabs != null) {
            tabs.clear();
            tabs = null;
        }

        if (tabHost != null) {
            tabHost.setBackgroundDrawable(null);
            removeAllViews();
            tabHost = null;
        }
    }

    /**
     * Called when a tab is selected
     * 
     * @param tag
     *            The tag of the selected tab.
     */
    @Override
    public final void onTabChanged(String tag) {
        if (stateListener != null) {
            // getCurrentTabs also refreshes the cached currentTab before the listener is told
            // about the change.
            stateListener.updateState(WidgetStateKeys.SELECTED_TABS, getCurrentTabs());
        }
    }

    /**
     * Requests focus for the widget.
     */
    @Override
    public final void setFocus() {
        // Focus is allowed in touch mode just long enough for requestFocus to succeed in touch
        // mode, then the previous setting is restored.
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.setFocusableInTouchMode(false);
    }

    /**
     * Updates the drawables when styles are changed.
     */
    @Override
    public final void refreshStyles() {
        // This reruns with the stored styles, which were already back-filled by the previous
        // resolve.
        resolveStyles(selectedStyle, normalStyle, pressedStyle);

        if (tabHost != null && styled) {
            if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
                // Every tab indicator gets the new background, whichever way it was added.
                for (int i = 0; i < tabs.size(); i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(createTabBackground());
                }
            }
        }
    }

    /**
     * Set the visibility of the tab line.
     * 
     * @param value
     *            True if the line should be visible.
     */
    @Override
    public final void setLineVisible(boolean value) {
        setTabLineVisible(value);
    }

    /**
     * Set the height of the widget.
     * 
     * @param height
     *            the height.
     */
    @Override
    public final void setHeight(int height) {
        // Setting heightOverride makes tab content created from now on get wrapped in a
        // ScrollContainer.
        heightOverride = true;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        // The relayout is posted so that it runs after the current message, once the new params
        // are in place.
        post(new RelayoutTask(this));
    }

    /**
     * Set the listener for state changes.
     * 
     * @param stateListener
     */
    @Override
    public final void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * @see app.layout.TimeRange#getStartTime()
     */
    @Override
    public final long getStartTime() {
        return AppConfig.getLong("TabWidth");
    }

    /**
     * @see app.layout.TimeRange#getEndTime()
     */
    @Override
    public final long getEndTime() {
        return AppConfig.getLong("TabHeight");
    }

    //
    // TabInfo describes a tab. contains a tag, composite name and icon, and index
    //
    public final class TabInfo implements TabHost.TabContentFactory {
        final com.solvavo.api.ui.FlexContainer owner = com.solvavo.api.ui.FlexContainer.this;
        private String tag = null;
        private String name = null;
        private Object icon = null;
        private int index = 0;
        TabContentProvider contentProvider;

        TabInfo(String tag, String name, Object icon, int index) {
            this.tag = tag;
            this.name = name;
            this.icon = icon;
            this.index = index;
        }

        /**
         * Factory method to create tab content.
         * 
         * @return A view.
         * @param tag
         *            The tag.
         */
        @Override
        public final View createTabContent(String tag) {
            View content = contentProvider.getItemView();
            // The TabContentLayout passes the remaining height to animated children when it is
            // measured.
            LinearLayout layout = new TabContentLayout(this, KonyMain.getActivityContext());
            View target = layout;

            layout.addView(content);

            // wrap the content in a scroller when forced, when the height was
            // set explicitly, or when paged content does not scroll by itself
            if (contentForced || heightOverride
                    || (pagedContent && !contentProvider.requiresScroll())) {
                ScrollContainer scroller = new ScrollContainer(KonyMain.getActContext());
                target = scroller;
                scroller.setScrollContainer(true);
                scroller.setScrollDirection(ScrollableBox.SCROLL_VERTICAL);
                scroller.setLayoutParams(new ViewPager.LayoutParams());
                scroller.addView(layout);
            }

            if (initListener != null) {
                // The listener gets the index stored in TabInfo, not the position of the tab in
                // the TabWidget.
                initListener.initialize(index);
            }

            return target;
        }
    }

    //
    // TabWidget won't handle a click on a view within its children. This
    // will trap the click
    //
    final class TabTouchListener implements View.OnTouchListener {
        private FlexContainer owner = FlexContainer.this;
        private int index;

        public TabTouchListener(int index) {
            this.index = index;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // Only ACTION_UP reports a click. Returning false leaves the event to the TabWidget,
            // so tab selection still happens.
            if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                owner.clickListener.onIndexChanged(index);
            }

            return false;
        }
    }

    /**
     * A TabView with a bit more flexibility.
     */
    final class TabIndicatorView extends RelativeLayout {
        /** background drawable */
        private StateListDrawable stateDrawable = null;
        /** icon drawable */
        private Drawable iconDrawable = null;
        /** owning widget */
        private FlexContainer owner;

        /**
         * Constructor.
         * 
         * @param context
         *            The context.
         * @param info
         *            The tab metadata.
         */
        public TabIndicatorView(Context context, TabInfo info) {
            super(context);
            owner = FlexContainer.this;

            // A width of 0 with a weight of 1 makes all indicators share the row width equally, at
            // the configured tab height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewStyle.dpToPx(0),
                    tabHeight, 1.0f);

            setLayoutParams(lp);

            if (info.icon != null) {
                // do we have an icon to set?
                if (info.icon instanceof String) {
                    iconDrawable = KonyMain.loadDrawable((String) info.icon);
                } else {
                    iconDrawable = ViewStyle.fromObject(info.icon);
                }

                ImageView icon = new ImageView(KonyMain.getActContext());
                icon.setImageDrawable(iconDrawable);

                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                iconParams.addRule(CENTER_HORIZONTAL);

                addView(icon, iconParams);
            }

            if (info.name != null && !info.name.equals("")) {
                RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                labelParams.addRule(ALIGN_PARENT_BOTTOM);
                labelParams.addRule(CENTER_HORIZONTAL);

                TextView label = new TextView(KonyMain.getActContext());
                // The id android.R.id.title is what drawableStateChanged and setTabTitle use to
                // find this label again.
                label.setId(android.R.id.title);
                label.setText(info.name);
                if (normalStyle != null) {
                    normalStyle.applyTo(label);
                }
                label.setSingleLine();
                // Marquee ellipsizing needs single-line, horizontally scrolling text.
                label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                label.setHorizontallyScrolling(true);

                addView(label, labelParams);
            }

            stateDrawable = createTabBackground();
            setBackgroundDrawable(stateDrawable);
        }

        @Override
        protected final void drawableStateChanged() {
            super.drawableStateChanged();

            View tv = findViewById(android.R.id.title);

            if (tv != null) {
                // apply the text style matching the current state
                if (owner.pressedStyle != null && isPressed()) {
                    owner.pressedStyle.applyTo((TextView) tv);
                } else if (owner.selectedStyle != null && isSelected()) {
                    owner.selectedStyle.applyTo((TextView) tv);
                } else if (owner.normalStyle != null) {
                    owner.normalStyle.applyTo((TextView) tv);
                }
            }

            // Only the current tab forwards its drawable state to the tab line, so the line
            // follows the selected tab's pressed state.
            if (owner.tabHost.getCurrentTabView() == this) {
                // if 'this' view is selected, apply state change to the tab line
                // as well.
                owner.tabHost.findViewById(owner.tabLineId).getBackground().setState(getDrawableState());
            }
        }

        /**
         * Releases the drawables of the view.
         */
        public final void cleanup() {
            // Only callbacks are cleared here. The shared state drawables are released in
            // FlexContainer.cleanup.
            if (stateDrawable != null) {
                stateDrawable.setCallback(null);
                stateDrawable = null;
            }

            if (iconDrawable != null) {
                iconDrawable.setCallback(null);
                iconDrawable = null;
            }

            setBackgroundDrawable(null);
        }
    }

    /**
     * Updates the tab title
     * 
     * @param title
     * @param index
     */
    @Override
    public final void setTabTitle(String title, int index) {
        // Only titles in indicators that carry android.R.id.title are updated. Other indicators
        // are left unchanged.
        View tabView = tabHost.getTabWidget().getChildTabViewAt(index);

        if (tabView.findViewById(android.R.id.title) != null) {
            ((TextView) tabView.findViewById(android.R.id.title)).setText(title);
        }
    }

    /**
     * Not supported; does nothing.
     * 
     * @param title
     */
    @Override
    public final void setTitle(String title) {
    }

    /**
     * Forces the tab content into a scroll container.
     */
    @Override
    public final void forceContent() {
        contentForced = true;
    }

    @Override
    public final String getViewTypeName() {
        return "KonyTabWidget";
    }

    @Override
    public final void onAttach() {
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
    }

    /** Selects the tab at index. */
    @Override
    public final void setIndex(int index) {
        setCurrentTabs(new int[] { index });
    }

    /** Sets the width and height (bounds[0], bounds[1]) of the widget. */
    @Override
    public final void setBounds(int[] bounds) {
        layoutParams.width = bounds[0];
        layoutParams.height = bounds[1];
        setLayoutParams(layoutParams);
    }

    /** Whether the user can switch tabs. */
    @Override
    public final void setSelectable(boolean selectable) {
        if (tabHost != null) {
            tabHost.getTabWidget().setEnabled(selectable);
        }
    }

    @Override
    public final void setAccessibility(String desc, int visible) {
        setContentDescription(desc);
        setImportantForAccessibility(visible);
    }

    /** The measured width and height. */
    @Override
    public final int[] getSize() {
        return new int[] { getMeasuredWidth(), getMeasuredHeight() };
    }

    @Override
    public final View getContainer() {
        return this;
    }

}
