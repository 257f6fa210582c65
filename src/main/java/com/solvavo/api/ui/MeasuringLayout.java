/*
 * A linear layout that, after its own measure pass, gives its measured height to each animated
 * child layout and measures that child again with the same specs. It does this only when the
 * owning pager's container view sits directly inside an animated layout. Otherwise it measures
 * like a plain LinearLayout.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.layout.AnimatedLayout;

final class MeasuringLayout extends LinearLayout {
  private PagerHost.TabController owner;

    MeasuringLayout(PagerHost.TabController owner, Context context) {
        super(context);
        this.owner = owner;
    }

    // Passes this layout's measured height on to animated children and re-measures them
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if ((owner.host.containerView.getParent() instanceof AnimatedLayout)) {
            int childcount = getChildCount();
            for (int index = 0; index < childcount; index++) {
                View child = getChildAt(index);
                if ((child instanceof AnimatedLayout)) {
                    ((AnimatedLayout) child).setParentHeight(getMeasuredHeight());
                    child.measure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
