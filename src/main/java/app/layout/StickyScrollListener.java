/*
 * On every scroll, passes the first visible position minus the owner's scrollOffset to
 * updateSticky. Scroll-state changes only reach the superclass.
 */
package app.layout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class StickyScrollListener extends RecyclerView.OnScrollListener {
    private CollectionView owner;

    StickyScrollListener(CollectionView cui) {
        this.owner = cui;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The owner's layout manager must be a LinearLayoutManager or the cast fails. Example:
        // first visible position 5 with scrollOffset 2 calls updateSticky(3).
        owner.updateSticky(((LinearLayoutManager) owner.getLayoutManager()).findFirstVisibleItemPosition() - owner.scrollOffset);
    }
}
