/*
 * Draws a divider below each row, or to the right of each column when mOrientation isn't 1.
 * getItemOffsets reserves a matching gap, so rows are pushed apart by the divider thickness and
 * onDraw paints into that gap. Color and thickness can be changed after construction. Thickness
 * starts at 1 dp converted to pixels.
 */
package app.layout;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.ViewStyle;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    /**
     * 1 selects horizontal dividers under rows; any other value selects vertical dividers beside
     * columns.
     */
    private int mOrientation = 1;
    private int dividerHeight = ViewStyle.dpToPx(1);

    public DividerItemDecoration(int i) {
        // Starts with a fixed default color until setDividerColor replaces the drawable.
        this.divider = new ColorDrawable(-7829368);
    }

    public final void setDividerColor(int i) {
        // A new drawable each time is fine because onDraw sets its bounds again before every draw.
        this.divider = new ColorDrawable(i);
    }

    public final void setDividerHeight(int i) {
        this.dividerHeight = i;
    }

    public final int getDividerHeight() {
        return this.dividerHeight;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        int top;
        int bottom;
        if (this.mOrientation == 1) {
            int childCount = recyclerView.getChildCount();
            if (childCount != 0) {
                int paddingLeft = recyclerView.getPaddingLeft();
                int width = recyclerView.getWidth() - recyclerView.getPaddingRight();
                for (int i = 0; i < childCount; i++) {
                    View childAt = recyclerView.getChildAt(i);
                    // Children with zero height get no divider.
                    if (childAt.getHeight() != 0) {
                        // Example: child bottom 300, bottomMargin 8, dividerHeight 2 gives bounds
                        // from y 308 to 310 across the padded width.
                        bottom = childAt.getBottom() + ((RecyclerView.LayoutParams) childAt.getLayoutParams()).bottomMargin;
                        top = this.dividerHeight + bottom;
                        this.divider.setBounds(paddingLeft, bottom, width, top);
                        this.divider.draw(canvas);
                    }
                }
                return;
            }
            return;
        }
        int paddingTop = recyclerView.getPaddingTop();
        int height = recyclerView.getHeight() - recyclerView.getPaddingBottom();
        int childCount2 = recyclerView.getChildCount();
        for (int i2 = 0; i2 < childCount2; i2++) {
            View childAt2 = recyclerView.getChildAt(i2);
            // The column branch starts at the child's right edge plus its right margin and spans
            // the padded height; its width comes from the drawable's intrinsic height, not from
            // dividerHeight.
            top = childAt2.getRight() + ((RecyclerView.LayoutParams) childAt2.getLayoutParams()).rightMargin;
            bottom = this.divider.getIntrinsicHeight() + top;
            this.divider.setBounds(top, paddingTop, bottom, height);
            this.divider.draw(canvas);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public final void getItemOffsets(Rect rect, int i, RecyclerView recyclerView) {
        // The reserved side must match the drawing branch so the gap sits where onDraw paints the
        // divider.
        if (this.mOrientation == 1) {
            rect.set(0, 0, 0, this.dividerHeight);
        } else {
            rect.set(0, 0, this.dividerHeight, 0);
        }
    }
}
