/*
 * Deferred task that captures a child widget, its data and an index, then applies them through
 * applyWidgetData; nothing happens unless the widget's widgetState equals KONY_WIDGET_RESTORE when it
 * runs.
 */
package app.layout;

import com.solvavo.api.ui.LuaWidget;

final class WidgetDataRunnable implements Runnable {
    private ScrollableWidget scrollableWidget;
    private LuaWidget widget;
    private Object data;
    private int index;

    WidgetDataRunnable(ScrollableWidget scrollableWidget, LuaWidget luaWidget, Object data, int index) {
        this.scrollableWidget = scrollableWidget;
        this.widget = luaWidget;
        this.data = data;
        this.index = index;
    }

    @Override
    public final void run() {
        if (this.scrollableWidget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.scrollableWidget.applyWidgetData(this.widget, this.data, this.index);
        }
    }
}
