package app.layout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Updates the sticky section header as the list scrolls.
 */
final class PageScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerSegView segView;

    PageScrollListener(RecyclerSegView recyclerSegView) {
        this.segView = recyclerSegView;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        super.onScrolled(recyclerView, i, i2);
        // rowOffset is subtracted so leading rows such as a list header do not count. For example,
        // first visible 5 with offset 1 gives item 4.
        this.segView.updateStickyHeader(((LinearLayoutManager) this.segView.getLayoutManager()).findFirstVisibleItemPosition() - this.segView.rowOffset);
    }
}
