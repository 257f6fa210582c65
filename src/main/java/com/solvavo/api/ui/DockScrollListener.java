/*
 * Feeds each scroll event to the list's updateHeader, first subtracting the list's header offset
 * from the first visible position; a negative result hides the floating header.
 */
package com.solvavo.api.ui;

import android.widget.AbsListView;

final class DockScrollListener implements AbsListView.OnScrollListener
{
    private DockListView list;
    
    DockScrollListener(final DockListView list)
    {
        this.list = list;
    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, final int newScrollState)
    {
        
    }
    
    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
    {
        list.updateHeader(firstVisibleItem - list.headerOffset);
    }
}
