/*
 * Runnable that asks the owner's adapter to redraw one position. It checks the owner's widget
 * state when it runs and acts only in the restore state.
 */
package app.layout;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;

final class NotifyItemTask implements Runnable {
    private LuaRecyclerSegUI owner;
    private int position;

    NotifyItemTask(LuaRecyclerSegUI o, int position) {
        this.owner = o;
        this.position = position;
    }

    @Override
    public final void run() {
        try {
            if (this.owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                this.owner.adapter.notifyItemChanged(this.position);
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
        }
    }
}
