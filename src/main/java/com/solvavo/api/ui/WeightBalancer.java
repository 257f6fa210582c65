/*
 * Keeps a SegmentItem's child weights summing to 1 by adding a blank filler View that takes the
 * leftover weight. Every child must use LinearLayout.LayoutParams.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

public final class WeightBalancer {
    private SegmentItem layout;
    private View view;

    public WeightBalancer(final SegmentItem layout) {
        this.layout = layout;
    }

    public final void balanceWeights() {
        final int childCount = this.layout.getChildCount();
        float n = 0.0f;
        for (int i = 0; i < childCount; ++i) {
            // The filler is skipped so that its previous weight is not counted.
            if (this.view != this.layout.getChildAt(i)) {
                n += ((LinearLayout.LayoutParams)this.layout.getChildAt(i).getLayoutParams()).weight;
            }
        }
        // A filler is kept only when the other weights total strictly between 0 and 1. For
        // example, 0.3 + 0.4 = 0.7 gives the filler 0.3, while a total of 0 or 1.2 removes it.
        if (!(n > 0.0f && n < 1.0f)) {
            if (this.view != null) {
                this.layout.removeView(this.view);
            }
            this.view = null;
            return;
        }
        if (this.view == null) {
            this.view = new View(this.layout.getContext());
        }
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        params.weight = 1.0f - n;
        if (this.view != null) {
            // Removing and then re-adding moves the filler to the end and gives it the new params.
            this.layout.removeView(this.view);
            this.layout.addView(this.view, params);
        }
    }
}
