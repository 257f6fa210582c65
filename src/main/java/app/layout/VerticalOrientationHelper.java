/*
 * Gives RecyclerView's orientation-neutral layout arithmetic its vertical meaning. The main axis
 * is height, top and bottom padding and offsetChildrenVertical; the other axis is width with left
 * and right padding. Child measurements use the layout manager's decorated sizes plus the item's
 * margins.
 */
package app.layout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class VerticalOrientationHelper extends OrientationHelper {
    VerticalOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager, (byte) 0);
    }

    @Override
    public final int getEndAfterPadding() {
        return mLayoutManager.getHeight() - mLayoutManager.getPaddingBottom();
    }

    @Override
    public final int getEnd() {
        // Includes the bottom padding, unlike getEndAfterPadding.
        return mLayoutManager.getHeight();
    }

    @Override
    public final void offsetChildren(int amount) {
        mLayoutManager.offsetChildrenVertical(amount);
    }

    @Override
    public final int getStartAfterPadding() {
        return mLayoutManager.getPaddingTop();
    }

    @Override
    public final int getStartAfterPaddingOther() {
        return mLayoutManager.getPaddingLeft();
    }

    @Override
    public final int getDecoratedMeasurement(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                view.getLayoutParams();
        // A decorated height of 48 with margins 4 and 6 gives 58.
        return mLayoutManager.getDecoratedMeasuredHeight(view) + params.topMargin
                + params.bottomMargin;
    }

    @Override
    public final int getDecoratedMeasurementInOther(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                view.getLayoutParams();
        return mLayoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin
                + params.rightMargin;
    }

    @Override
    public final int getDecoratedEnd(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                view.getLayoutParams();
        // Start takes away the top margin and end adds the bottom one, so end minus start matches
        // getDecoratedMeasurement.
        return mLayoutManager.getDecoratedBottom(view) + params.bottomMargin;
    }

    @Override
    public final int getDecoratedStart(View view) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                view.getLayoutParams();
        return mLayoutManager.getDecoratedTop(view) - params.topMargin;
    }

    @Override
    public final int getTotalSpace() {
        // A height of 800 with padding 16 and 24 leaves 760 for laying out children.
        return mLayoutManager.getHeight() - mLayoutManager.getPaddingTop()
                - mLayoutManager.getPaddingBottom();
    }

    @Override
    public final int getTotalSpaceInOther() {
        // A width of 400 less paddings of 8 and 8 gives 384 across.
        return mLayoutManager.getWidth() - mLayoutManager.getPaddingLeft()
                - mLayoutManager.getPaddingRight();
    }
}
