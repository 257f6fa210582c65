/*
 * Runnable that, in the owner's restore state, scrolls the LinearLayoutManager to the stored
 * position with the divider height as the offset. The divider height is read when the task runs,
 * not when it is built.
 */
package app.layout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToOffsetTask implements Runnable {
    private LuaRecyclerSegUI owner;
    private int position;

    ScrollToOffsetTask(LuaRecyclerSegUI o, int position) {
        this.owner = o;
        this.position = position;
    }

    @Override
    public final void run() {
        if (this.owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            ((LinearLayoutManager) this.owner.mLayoutManager).scrollToPositionWithOffset(this.position, this.owner.divider.getDividerHeight());
        }
    }
}
