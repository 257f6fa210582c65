/*
 * Runnable that calls the owner's refreshList only if the owner's widget state is the restore
 * state at the moment it runs.
 */
package app.layout;

import com.solvavo.api.ui.LuaWidget;

final class RefreshTask implements Runnable {
    private LuaRecyclerSegUI owner;

    RefreshTask(LuaRecyclerSegUI o) {
        this.owner = o;
    }

    @Override
    public final void run() {
        if (this.owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.owner.refreshList();
        }
    }
}
