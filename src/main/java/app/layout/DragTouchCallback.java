/*
 * Drag reordering for a collection. ItemTouchHelper asks for movement flags, then reports each
 * step and the selection changes, and each of these is passed on to the shared
 * DragStateController.
 */
package app.layout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reordering by dragging for a collection (enableReordering): items, not section headers or
 * footers, are dragged in every direction; the drag's start (0), each step (1) and its end (2) go
 * to the widget's DragStateController, which moves the data and records the drop.
 */
final class DragTouchCallback extends ItemTouchHelper.Callback {
    private final DragStateController controller;

    DragTouchCallback(DragStateController controller) {
        this.controller = controller;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A position the controller does not count as visible gets no flags, so it can never be
        // dragged.
        if (!this.controller.isPositionVisible(viewHolder.getAdapterPosition())) {
            return 0;
        }
        int directions = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe directions are 0, so a swipe never starts.
        return makeMovementFlags(directions, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Returning false refuses a drop onto a position that is not visible, so the item stays
        // where it is. On a move, onItemsChanged is called before onItemsMoved.
        if (!this.controller.isPositionVisible(to)) {
            return false;
        }
        this.controller.onItemsChanged(1, from, to);
        this.controller.onItemsMoved(1, from, to);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // ItemTouchHelper also calls this with the idle state and a null holder when the drag
        // ends. The check makes only the start of a drag reach the controller.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            int position = viewHolder.getAdapterPosition();
            this.controller.onItemsMoved(0, position, position);
            this.controller.onItemsChanged(0, position, -1);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs once the dragged view settles. The end is reported with -1 as its target.
        this.controller.onItemsChanged(2, viewHolder.getAdapterPosition(), -1);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
