/*
 * Deferred task that selects position in a SegmentListView with a top offset equal to one row's
 * height. The row is fetched from the list's adapter and measured at the list's exact width with
 * unbounded height. It does nothing when there is no adapter, no row, or no measured width yet.
 */
package app.layout;

import android.view.View;

final class PendingScroll implements Runnable {
    private int position;
    private SegmentListView listView;

    PendingScroll(SegmentListView listView, int position) {
        this.listView = listView;
        this.position = position;
    }

    @Override
    public final void run() {
        int visibleCount = listView.getCount() - listView.getChildCount();
        // The row index is capped at item count minus child count. For example, 20 items and 5
        // children cap a position of 18 at 15.
        int targetPos = (position <= visibleCount) ? position : visibleCount;
        View row = null;
        if (listView.adapter != null) {
            row = listView.adapter.getView(targetPos);
        }
        if (row != null && listView.getMeasuredWidth() > 0) {
            int width = View.MeasureSpec.makeMeasureSpec(listView.getMeasuredWidth(),
                    View.MeasureSpec.EXACTLY);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            listView.measureChild(row, width, height);
            listView.setSelectionFromTop(position, row.getMeasuredHeight());
        }
    }
}
