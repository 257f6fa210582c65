package app.layout;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list of segment rows. Its adapter, when it is a RowAdapter, also gives a row by position
 * alone, which PendingScroll measures to place a row one row's height below the top.
 */
class SegmentListView extends ListView {
    /** The adapter set through setAdapter when it is a RowAdapter; null otherwise. */
    RowAdapter adapter;

    /** An adapter that builds a row from its position alone. */
    abstract static class RowAdapter extends BaseAdapter {
        final View getView(int position) {
            return getView(position, null, null);
        }
    }

    SegmentListView(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        super.setAdapter(listAdapter);
        this.adapter = listAdapter instanceof RowAdapter ? (RowAdapter) listAdapter : null;
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }
}
