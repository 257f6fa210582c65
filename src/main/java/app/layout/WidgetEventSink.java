/*
 * Bridges the pull/push animator to script callbacks: each animation hook looks up a handler under
 * a fixed key inside the widget's scroll-events table and, if one exists, posts it as a Message
 * together with the widget. The visibility and animation queries read flags kept on the widget, so
 * the animator decides what to run from the widget's own state.
 */
package app.layout;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class WidgetEventSink implements PullPushAnimator {
    private ScrollableWidget scrollableWidget;

    WidgetEventSink(ScrollableWidget scrollableWidget) {
        this.scrollableWidget = scrollableWidget;
    }

    /**
     * Does nothing, so no message is posted when animations stop.
     */
    @Override
    public final void stopAnimations() {
    }

    /**
     * Posts only when both the scroll-events table and its header entry are present (not
     * LuaNil.nil); otherwise the call is a silent no-op.
     */
    @Override
    public final void startHeaderAnim() {
        Message message;
        Object table = this.scrollableWidget.getTable(ScrollableWidget.scrollEventsKey);
        if (table != LuaNil.nil) {
            Object table2 = ((LuaTable) table).getTable(ScrollableWidget.headerEventKey);
            if (table2 != LuaNil.nil) {
                // The message carries what = 1, the handler table as obj, and the widget under
                // bundle key key0 via putSerializable, so any receiver finds the handler in obj
                // and the widget in the data bundle.
                message = Message.obtain();
                message.what = 1;
                message.obj = table2;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.scrollableWidget);
                message.setData(bundle);
                KonyMain.getHandler().sendMessage(message);
            }
        }
    }

    /**
     * Same steps as the header hook, but keyed by footerEventKey.
     */
    @Override
    public final void startFooterAnim() {
        Message message;
        Object table = this.scrollableWidget.getTable(ScrollableWidget.scrollEventsKey);
        if (table != LuaNil.nil) {
            Object table2 = ((LuaTable) table).getTable(ScrollableWidget.footerEventKey);
            if (table2 != LuaNil.nil) {
                message = Message.obtain();
                message.what = 1;
                message.obj = table2;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.scrollableWidget);
                message.setData(bundle);
                KonyMain.getHandler().sendMessage(message);
            }
        }
    }

    /**
     * Same steps, keyed by topEdgeEventKey.
     */
    @Override
    public final void onTopEdgeReachedAnim() {
        Message message;
        Object table = this.scrollableWidget.getTable(ScrollableWidget.scrollEventsKey);
        if (table != LuaNil.nil) {
            Object table2 = ((LuaTable) table).getTable(ScrollableWidget.topEdgeEventKey);
            if (table2 != LuaNil.nil) {
                message = Message.obtain();
                message.what = 1;
                message.obj = table2;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.scrollableWidget);
                message.setData(bundle);
                KonyMain.getHandler().sendMessage(message);
            }
        }
    }

    /**
     * Same steps, keyed by bottomEdgeEventKey.
     */
    @Override
    public final void onBottomEdgeReachedAnim() {
        Message message;
        Object table = this.scrollableWidget.getTable(ScrollableWidget.scrollEventsKey);
        if (table != LuaNil.nil) {
            Object table2 = ((LuaTable) table).getTable(ScrollableWidget.bottomEdgeEventKey);
            if (table2 != LuaNil.nil) {
                message = Message.obtain();
                message.what = 1;
                message.obj = table2;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.scrollableWidget);
                message.setData(bundle);
                KonyMain.getHandler().sendMessage(message);
            }
        }
    }

    /**
     * These four getters read the widget's flags on each call, so changes made on the widget are
     * seen at once.
     */
    @Override
    public final boolean isFooterVisible() {
        return this.scrollableWidget.footerVisible;
    }

    @Override
    public final boolean isHeaderVisible() {
        return this.scrollableWidget.headerVisible;
    }

    @Override
    public final boolean isFooterAnimating() {
        return this.scrollableWidget.footerAnimating;
    }

    @Override
    public final boolean isHeaderAnimating() {
        return this.scrollableWidget.headerAnimating;
    }
}
