/*
 * Deferred refresh of the widget's content layout; the refresh happens only if the widget's widgetState
 * equals KONY_WIDGET_RESTORE at run time.
 */
package app.layout;

import com.solvavo.api.ui.LuaWidget;

final class RestoreRefreshAltTask implements Runnable {
    private ScrollableWidget scrollableWidget;

    RestoreRefreshAltTask(ScrollableWidget scrollableWidget) {
        this.scrollableWidget = scrollableWidget;
    }

    @Override
    public final void run() {
        if (this.scrollableWidget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.scrollableWidget.contentLayout.refresh();
        }
    }
}
