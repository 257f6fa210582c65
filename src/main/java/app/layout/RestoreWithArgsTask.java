/*
 * Deferred task that replays restoreWithArgs with the captured arguments, but only if the widget's
 * widgetState still equals KONY_WIDGET_RESTORE when it runs; otherwise it does nothing.
 */
package app.layout;

import com.solvavo.api.ui.LuaWidget;

final class RestoreWithArgsTask implements Runnable {
    private ScrollableWidget scrollableWidget;
    private Object[] args;

    RestoreWithArgsTask(ScrollableWidget scrollableWidget, Object[] args) {
        this.scrollableWidget = scrollableWidget;
        this.args = args;
    }

    @Override
    public final void run() {
        if (this.scrollableWidget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.scrollableWidget.restoreWithArgs(this.args);
        }
    }
}
