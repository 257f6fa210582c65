/*
 * Deferred task holding a value and an index; when run it calls restoreWithValue with them, and
 * skips the call unless the widget's widgetState equals KONY_WIDGET_RESTORE at that moment.
 */
package app.layout;

import com.solvavo.api.ui.LuaWidget;

final class RestoreWithValueTask implements Runnable {
    private ScrollableWidget scrollableWidget;
    private Object value;
    private int index;

    RestoreWithValueTask(ScrollableWidget scrollableWidget, Object value, int index) {
        this.scrollableWidget = scrollableWidget;
        this.value = value;
        this.index = index;
    }

    @Override
    public final void run() {
        if (this.scrollableWidget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.scrollableWidget.restoreWithValue(this.value, this.index);
        }
    }
}
