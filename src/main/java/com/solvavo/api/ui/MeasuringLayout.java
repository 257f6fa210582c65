package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.layout.AnimatedLayout;

final class MeasuringLayout extends LinearLayout {
  private PagerHost.TabController owner;

    MeasuringLayout(PagerHost.TabController paramTabController, Context context) {
        super(context);
        owner = paramTabController;
    }

    // Passes this layout's measured height on to animated children and re-measures them
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if ((owner.host.containerView.getParent() instanceof AnimatedLayout)) {
            int childcount = getChildCount();
            for (int index = 0; index < childcount; index++) {
                View localView = getChildAt(index);
                if ((localView instanceof AnimatedLayout)) {
                    AnimatedLayout localAnimatedLayout = (AnimatedLayout) localView;
                    localAnimatedLayout.setParentHeight(getMeasuredHeight());
                    localView.measure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
