package app.layout;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The gaps of a grid or list collection: minLineSpace between lines and minItemSpace between the
 * items of a line, given as size strings ("10dp", "5%") and resolved against the layout
 * manager's size before each layout; each item is offset by them as an item decoration.
 */
final class LayoutCallback extends RecyclerView.ItemDecoration {
    private long lineSpace = AnimatedLayout.Dimens.NONE;
    private long itemSpace = AnimatedLayout.Dimens.NONE;
    private int lineSpacePx;
    private int itemSpacePx;
    /** Orientation of the last layout: 1 lays lines out as columns (horizontal scrolling). */
    private int orientation;

    /** defaultSpace: the gap in pixels until a space is set. */
    LayoutCallback(int defaultSpace) {
        this.lineSpacePx = defaultSpace;
        this.itemSpacePx = defaultSpace;
    }

    final void setMinLineSpace(String value) {
        this.lineSpace = AnimatedLayout.Dimens.parse(value);
    }

    final void setMinItemSpace(String value) {
        this.itemSpace = AnimatedLayout.Dimens.parse(value);
    }

    /** Resolves the gaps against the manager's size: line gaps along the scrolling axis. */
    final void beforeLayout(StickyLayoutManager manager) {
        boolean horizontal = manager.getOrientation() == 1;
        int along = horizontal ? manager.getWidth() : manager.getHeight();
        int across = horizontal ? manager.getHeight() : manager.getWidth();
        if (this.lineSpace != AnimatedLayout.Dimens.NONE) {
            this.lineSpacePx = (int) AnimatedLayout.Dimens.resolve(this.lineSpace, AnimatedLayout.Dimens.UNIT_DP, along);
        }
        if (this.itemSpace != AnimatedLayout.Dimens.NONE) {
            this.itemSpacePx = (int) AnimatedLayout.Dimens.resolve(this.itemSpace, AnimatedLayout.Dimens.UNIT_DP, across);
        }
    }

    final void afterLayout(StickyLayoutManager manager) {
        this.orientation = manager.getOrientation();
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
