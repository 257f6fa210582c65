/*
 * Abstract layout manager that declares the offset, pull, scroll-direction, listener and insert or
 * remove hooks used by the collection view. It also records whether a layout pass has completed.
 */
package app.layout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class OrientedLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Becomes true at the first completed layout and is never reset in this class.
     */
    boolean laidOut = false;

    abstract int getContentOffsetX();
    abstract int getContentOffsetY();
    abstract int getLayoutMode();
    abstract boolean canPullHorizontal();
    abstract boolean canPullVertical();
    abstract boolean canScrollLeft();
    abstract boolean canScrollUp();
    abstract void detachChildView(View view);
    abstract boolean canScrollRight();
    abstract boolean canScrollDown();
    /**
     * Public flag for callers; nothing in this class reads it.
     */
    public boolean smoothScrollEnabled;
    abstract void onConfigChanged();
    abstract void resetLayout();
    abstract void setReachingListener(CollectionWidget.ReachingListener listener);
    abstract void setItemDisplayListener(CollectionWidget.ScrollPositionListener listener);
    abstract void onItemsInserted(int start, int count);
    abstract void onItemsRemoved(int start, int count);
    abstract void setReachingBeginningOffset(long param1, long param2);
    abstract void setReachingEndOffset(long param1, long param2);
    abstract void setContentOffset(long param1, long param2);

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        this.laidOut = true;
        super.onLayoutCompleted(state);
    }
}
