package app.layout;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The segment's layout manager while it wraps its rows (autogrow, autoHeight): a vertical
 * LinearLayoutManager whose measureAllChildren, called from RecyclerSegView.onMeasure with an
 * unbounded height, sizes the list to the total height of its rows. While the segment has a pull
 * header, the adapter's first row is the top pull view, whose height does not count.
 */
final class LinearPullLayoutManager extends LinearLayoutManager {
    private final RecyclerSegView view;
    private boolean pullHeaderEnabled;

    LinearPullLayoutManager(RecyclerSegView view) {
        super(view.getContext());
        this.view = view;
    }

    void setPullHeaderEnabled(boolean enabled) {
        this.pullHeaderEnabled = enabled;
    }

    void measureAllChildren() {
        int height = getPaddingTop() + getPaddingBottom();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (getPosition(child) == 0 && this.pullHeaderEnabled) {
                continue;
            }
            measureChildWithMargins(child, 0, 0);
            height += getDecoratedMeasuredHeight(child);
        }
        setMeasuredDimension(this.view.getMeasuredWidth(), height);
    }
}
