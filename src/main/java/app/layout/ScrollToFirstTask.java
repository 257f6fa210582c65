/*
 * Runnable that, while the owner is in the restore state, scrolls the owner's layout manager so
 * that positions[0] sits at the given offset. Only the first array element is read, and an empty
 * array throws. The layout manager must be a LinearLayoutManager or the cast fails.
 */
package app.layout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToFirstTask implements Runnable {
    private LuaRecyclerSegUI owner;
    private int[] positions;
    private int offset;

    ScrollToFirstTask(LuaRecyclerSegUI o, int[] positions, int offset) {
        this.owner = o;
        this.positions = positions;
        this.offset = offset;
    }

    @Override
    public final void run() {
        if (this.owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            ((LinearLayoutManager) this.owner.mLayoutManager).scrollToPositionWithOffset(this.positions[0], this.offset);
        }
    }
}
