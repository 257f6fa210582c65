/*
 * Relays a row click from the list's adapter back to the list. It stores the clicked position as
 * the selection and, if a change handler is set, logs it and reports it as toggled on.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;

final class DockItemClickListener implements DockListView.ItemClickListener
{
    private DockListView list;
    
    DockItemClickListener(final DockListView list)
    {
        this.list = list;
    }
    
    @Override
    public final void onItemClicked(final int position)
    {
        this.list.selectedPosition = position;
        if (this.list.clickListener != null)
        {
            KonyApplication.getInstance().log(0, "KonySegUIDockListView", "Click position = " + this.list.selectedPosition);
            this.list.clickListener.onIndexedToggle(this.list.selectedPosition, true);
        }
    }
}
