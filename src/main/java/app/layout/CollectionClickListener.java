package app.layout;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.ViewStyle;

/**
 * The click handler of a collection's items: selection modes 1 and 2 toggle the item's selected
 * flag, the section and item reach onItemSelected, and with retainSelection the clicked item keeps
 * the focus skin.
 */
final class CollectionClickListener implements View.OnClickListener {
    private final CollectionAdapter adapter;

    CollectionClickListener(CollectionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        try {
            CollectionAdapter.ItemViewHolder holder = (CollectionAdapter.ItemViewHolder) view.getTag();
            // Event type 1 is TYPE_VIEW_CLICKED.
            view.sendAccessibilityEvent(1);
            int mode = this.adapter.dataSource.baseOffset;
            int position = holder.getAdapterPosition();
            boolean selected = false;
            if (mode == 2 || mode == 1) {
                selected = this.adapter.toggleSelection(holder);
                this.adapter.notifyItemChanged(position);
            }
            int[] indices = this.adapter.dataSource.locateRowIndex(position);
            // Section headers and footers (item index -1) are not reported.
            if (indices != null && indices[1] != -1) {
                this.adapter.onItemSelected(indices[0], indices[1], selected);
            }
            // retainSelection is kept in hasFooters.
            if (this.adapter.dataSource.hasFooters) {
                CollectionAdapter.ItemViewHolder previous = this.adapter.lastFocusedHolder;
                if (previous != null && previous != holder) {
                    previous.itemView.setBackgroundDrawable(previous.currentStateDrawable);
                }
                this.adapter.lastFocusedHolder = holder;
                ViewStyle focusSkin = this.adapter.resolveFocusSkin(holder);
                if (focusSkin != null) {
                    holder.itemView.setBackgroundDrawable(focusSkin.createDrawable());
                }
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }
}
