package app.layout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sizes and offsets of a layout manager's children along one axis; StickyLayoutManager picks
 * HorizontalOrientationHelper or VerticalOrientationHelper by its orientation. "Other" names the
 * cross axis.
 */
abstract class OrientationHelper {
    protected final RecyclerView.LayoutManager mLayoutManager;

    OrientationHelper(RecyclerView.LayoutManager layoutManager, byte unused) {
        this.mLayoutManager = layoutManager;
    }

    public abstract int getEndAfterPadding();

    public abstract int getEnd();

    public abstract void offsetChildren(int amount);

    public abstract int getStartAfterPadding();

    public abstract int getStartAfterPaddingOther();

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getDecoratedEnd(View view);

    public abstract int getDecoratedStart(View view);

    public abstract int getTotalSpace();

    public abstract int getTotalSpaceInOther();

    /** No size is recorded between layout passes, so the space has not changed. */
    public int getTotalSpaceChange() {
        return 0;
    }
}
