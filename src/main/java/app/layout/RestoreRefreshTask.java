/*
 * Deferred task that calls refresh on the widget's content layout, skipped unless widgetState equals
 * KONY_WIDGET_RESTORE when it runs.
 */
package app.layout;

import com.solvavo.api.ui.LuaWidget;

final class RestoreRefreshTask implements Runnable {
    private ScrollableWidget scrollableWidget;

    RestoreRefreshTask(ScrollableWidget scrollableWidget) {
        this.scrollableWidget = scrollableWidget;
    }

    @Override
    public final void run() {
        if (this.scrollableWidget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.scrollableWidget.contentLayout.refresh();
        }
    }
}
