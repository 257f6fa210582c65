/*
 * Handles taps on rows that bindHolder made clickable. It finds the row's holder through the view
 * tag, toggles selection in modes 1 and 2, and reports the section and row to adapter.onItemClick.
 * With retainSelection it moves the highlight from the adapter's previous selectedHolder to the
 * tapped row. An IllegalStateException raised by these adapter calls is logged instead of
 * propagating.
 */
package app.layout;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.android.KonyApplication;

final class ItemClickListener implements View.OnClickListener {
    private RecyclerBaseAdapter adapter = null;

    ItemClickListener(RecyclerBaseAdapter recyclerBaseAdapter) {
        this.adapter = recyclerBaseAdapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            RecyclerBaseAdapter.ItemHolder itemHolder = (RecyclerBaseAdapter.ItemHolder) view.getTag();
            // The click event goes out before any selection change.
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            int mode = this.adapter.list.defaultMode;
            // Stays false in modes other than 1 and 2, so onItemClick then always receives false.
            boolean selected = false;
            int adapterPosition = itemHolder.getAdapterPosition();
            if (mode == 2 || mode == 1) {
                selected = this.adapter.toggleSelection(itemHolder);
                // Rebinding this position lets the row view reflect the toggled state.
                this.adapter.notifyItemChanged(adapterPosition);
            }
            // Taps on positions without a section and row mapping are not reported.
            int[] sectionIndices = this.adapter.list.toSectionIndices(adapterPosition);
            if (sectionIndices != null) {
                this.adapter.onItemClick(sectionIndices[0], sectionIndices[1], selected);
            }
            // On the first retained tap there is no previous holder, so the restore step below
            // just resets the tapped row to its own bound background before highlighting it.
            if (this.adapter.list.retainSelection && this.adapter.selectedHolder == null) {
                this.adapter.selectedHolder = itemHolder;
            }
            if (this.adapter.list.retainSelection) {
                // restore the previous row's background, then highlight the clicked row
                this.adapter.selectedHolder.itemView.setBackgroundDrawable(this.adapter.selectedHolder.currentDrawable);
                this.adapter.selectedHolder = itemHolder;
                if (this.adapter.list.focusBackground != null) {
                    // The focus skin is preferred over the pressed skin; with neither, the row
                    // keeps the restored currentDrawable.
                    itemHolder.itemView.setBackgroundDrawable(this.adapter.list.focusBackground.createDrawable());
                } else if (this.adapter.list.pressedBackground != null) {
                    itemHolder.itemView.setBackgroundDrawable(this.adapter.list.pressedBackground.createDrawable());
                }
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }
}
