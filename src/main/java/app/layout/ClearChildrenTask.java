/*
 * Deferred teardown of the widget's child views: unless widgetState is KONY_WIDGET_BACKUP, it empties the
 * content layout, detaches and cleans up each captured child, then schedules the widget's idle
 * handler and marks the layout as cleared.
 */
package app.layout;

import android.os.Looper;
import android.os.MessageQueue;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;

final class ClearChildrenTask implements Runnable {
    private ScrollableWidget scrollableWidget;
    private ArrayList widgets;

    ClearChildrenTask(ScrollableWidget scrollableWidget, ArrayList widgets) {
        this.scrollableWidget = scrollableWidget;
        this.widgets = widgets;
    }

    @Override
    public final void run() {
        LuaWidget luaWidget;
        if (this.scrollableWidget.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        this.scrollableWidget.contentLayout.removeAllViews();
        for (int i = 0; i < this.widgets.size(); i++) {
            luaWidget = (LuaWidget) this.widgets.get(i);
            // A child is detached only if this widget is still its parent and XI does not hold it;
            // the listener reset and cleanup run for every child regardless.
            if (luaWidget.getParent() == this.scrollableWidget && !this.scrollableWidget.children.contains(luaWidget)) {
                luaWidget.setParent(null);
            }
            luaWidget.updateHeightChangeListener(null);
            luaWidget.cleanup();
        }
        this.widgets.clear();
        MessageQueue myQueue = Looper.myQueue();
        if (myQueue != null) {
            myQueue.addIdleHandler(this.scrollableWidget.idleHandler);
        }
        this.scrollableWidget.contentLayout.childrenCleared = true;
    }
}
