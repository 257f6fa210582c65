package app.layout;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The collection's minLineSpace and minItemSpace: an item decoration that puts the line space
 * after each item along the scroll axis and the item space after it across. StickyLayoutManager
 * calls beforeLayout and afterLayout on each layout pass; the spaces, given as dimension strings
 * such as "10dp", are resolved against the manager's size there.
 */
final class LayoutCallback extends RecyclerView.ItemDecoration {
    /** 1 scrolls horizontally, as in StickyLayoutManager; taken from the manager on each pass. */
    private int orientation;
    private long minLineSpace = 0L;
    private long minItemSpace = 0L;
    private int lineSpacePx = 0;
    private int itemSpacePx = 0;

    LayoutCallback(int orientation) {
        this.orientation = orientation;
    }

    void setMinLineSpace(String value) {
        this.minLineSpace = AnimatedLayout.Dimens.parse(value);
    }

    void setMinItemSpace(String value) {
        this.minItemSpace = AnimatedLayout.Dimens.parse(value);
    }

    void beforeLayout(StickyLayoutManager manager) {
        this.orientation = manager.getLayoutMode();
    }

    void afterLayout(StickyLayoutManager manager) {
        boolean horizontal = this.orientation == 1;
        int along = horizontal ? manager.getWidth() : manager.getHeight();
        int across = horizontal ? manager.getHeight() : manager.getWidth();
        this.lineSpacePx = toPixels(this.minLineSpace, along);
        this.itemSpacePx = toPixels(this.minItemSpace, across);
    }

    private static int toPixels(long value, int reference) {
        if (value == 0L || value == AnimatedLayout.Dimens.NONE) {
            return 0;
        }
        return (int) AnimatedLayout.Dimens.toPixels(value, AnimatedLayout.Dimens.UNIT_DP, reference);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (this.orientation == 1) {
            outRect.set(0, 0, this.lineSpacePx, this.itemSpacePx);
        } else {
            outRect.set(0, 0, this.itemSpacePx, this.lineSpacePx);
        }
    }
}
