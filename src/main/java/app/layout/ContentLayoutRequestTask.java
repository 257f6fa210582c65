/*
 * Deferred task asking the widget's content layout for a new layout pass; it is skipped unless widgetState
 * equals KONY_WIDGET_RESTORE at run time.
 */
package app.layout;

import com.solvavo.api.ui.LuaWidget;

final class ContentLayoutRequestTask implements Runnable {
    private ScrollableWidget scrollableWidget;

    ContentLayoutRequestTask(ScrollableWidget scrollableWidget) {
        this.scrollableWidget = scrollableWidget;
    }

    @Override
    public final void run() {
        if (this.scrollableWidget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.scrollableWidget.contentLayout.requestLayout();
        }
    }
}
