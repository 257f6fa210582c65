package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.layout.AnimatedLayout;

/**
 * LinearLayout for tab content; passes the height left below the tabs to
 * animated content when the widget sits in an animated layout.
 */
final class TabContentLayout extends LinearLayout {

    /** The tab metadata */
    private FlexContainer.TabInfo tabInfo = null;

    /**
     * Constructor.
     * 
     * @param info
     *            the tab.
     * @param context
     *            the android context.
     */
    TabContentLayout(FlexContainer.TabInfo info, Context context) {
        super(context);
        tabInfo = info;
    }

    /**
     * Is called when the tab layout is measured (before the tab is drawn).
     * 
     * @param widthSpec
     *            the widthSpec.
     * @param heightSpec
     *            the heightSpec.
     */
    @Override
    protected final void onMeasure(int widthSpec, int heightSpec) {
        // The adjustment is made only when the owning widget sits directly in an AnimatedLayout.
        if (tabInfo.owner.getParent() instanceof AnimatedLayout) {
            int n = getChildCount();

            for (int i = 0; i < n; i++) {
                View view = getChildAt(i);
                if (view instanceof AnimatedLayout) {
                    AnimatedLayout layout = (AnimatedLayout) view;
                    // sync the height of the anim layout
                    layout.setParentHeight(tabInfo.owner.getMeasuredHeight() - tabInfo.owner.tabHeight -
                            ViewStyle.dpToPx(6));
                    // request re-measure
                    layout.measure(widthSpec, heightSpec);
                }
            }
        }

        // Children are adjusted and measured before super measures this layout, so super sees the
        // updated sizes.
        super.onMeasure(widthSpec, heightSpec);
    }
}
