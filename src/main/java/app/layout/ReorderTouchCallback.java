/*
 * Connects ItemTouchHelper drag-and-drop to a ReorderController. getMovementFlags asks the
 * controller whether the touched row may be dragged and remembers its position. onMove then
 * reports the target together with that remembered position. Swiping is disabled, so onSwiped is
 * never given work.
 */
package app.layout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class ReorderTouchCallback extends ItemTouchHelper.Callback {
    private ReorderController listener = null;
    /**
     * Updated each time getMovementFlags runs; -1 until then.
     */
    private int dragPosition = -1;

    public ReorderTouchCallback(ReorderController reorderController) {
        this.listener = reorderController;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Staying at 0 when there is no listener or onDragCheck refuses makes the row undraggable.
        int i = 0;
        if (this.listener != null) {
            this.dragPosition = viewHolder.getAdapterPosition();
            if (this.listener.onDragCheck(this.dragPosition)) {
                // 3 combines ItemTouchHelper.UP and DOWN, so only vertical drags are allowed.
                i = 3;
                // The phase 0 start and end calls fire back to back, with target -1, as soon as a
                // row is found draggable.
                this.listener.onDragStarted(0, this.dragPosition, -1);
                this.listener.onDragEnded(0, this.dragPosition, -1);
            }
        }
        return makeMovementFlags(i, 0);
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
        if (this.listener != null) {
            this.listener.onDragStarted(1, this.dragPosition, viewHolder2.getAdapterPosition());
            this.listener.onDragEnded(1, viewHolder.getAdapterPosition(), viewHolder2.getAdapterPosition());
        }
        // Returning true tells ItemTouchHelper the move was accepted; the adapter is not moved
        // here.
        return true;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }
}
