package app.layout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class OrientedLayoutManager extends RecyclerView.LayoutManager {
    boolean laidOut = false;

    abstract int getLayoutChildCount();
    abstract int getVisibleCount();
    abstract int getScrollOffset();
    abstract boolean canScrollForward();
    abstract boolean canScrollBackward();
    abstract boolean isHorizontal();
    abstract boolean isVertical();
    abstract void detachChildView(View view);
    abstract boolean isScrolling();
    abstract boolean hasCompletedLayout();
    public boolean smoothScrollEnabled;
    abstract void scrollToStart();
    abstract void resetState();
    abstract void setActionListener(CollectionWidget.ActionListener actionListener);
    abstract void setItemListener(CollectionWidget.ItemListener listener);
    abstract void onRangeInserted(int start, int count);
    abstract void onRangeRemoved(int start, int count);
    abstract void onAnimateAdd(long param1, long param2);
    abstract void onAnimateRemove(long param1, long param2);
    abstract void onAnimateMove(long param1, long param2);

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        this.laidOut = true;
        super.onLayoutCompleted(state);
    }
}
