/*
 * On each scroll, passes the first visible adapter position minus the view's rowOffset to
 * updateStickyHeader. Scroll state changes get only the default handling.
 */
package app.layout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class PageScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerSegView segView;

    PageScrollListener(RecyclerSegView recyclerSegView) {
        this.segView = recyclerSegView;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The cast requires a LinearLayoutManager. Example: first visible position 5 with
        // rowOffset 1 passes 4; with no visible item the manager returns NO_POSITION (-1), giving
        // -1 minus rowOffset.
        this.segView.updateStickyHeader(((LinearLayoutManager) this.segView.getLayoutManager()).findFirstVisibleItemPosition() - this.segView.rowOffset);
    }
}
