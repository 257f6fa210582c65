/*
 * Implements PullPushAnimator for the owner's recycler by turning edge-reached and pull or push
 * events into Lua callbacks. Each of the four event methods reads the owner's scrolling-events
 * table and looks up its own key there. Only if both are present does it record the active edge on
 * the owner and post a message carrying the callback and the owner to the application handler. The
 * four boolean queries report the owner's callback flags, and stopAnimations resets activeEdge to
 * NONE.
 */
package app.layout;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class ViewEventDispatcher implements PullPushAnimator {
    private LuaRecyclerSegUI owner;

    ViewEventDispatcher(LuaRecyclerSegUI o) {
        this.owner = o;
    }

    @Override
    public final void onTopEdgeReachedAnim() {
        // The scrolling-events table is optional; a nil table or a nil onReachingBeginning entry
        // makes the event a no-op.
        Object table = this.owner.getTable(LuaRecyclerSegUI.scrollingEventsKey);
        if (table != LuaNil.nil) {
            Object topPullReached = ((LuaTable) table).getTable(LuaRecyclerSegUI.onReachingBeginningKey);
            if (topPullReached != LuaNil.nil) {
                // activeEdge is set before posting, so it already marks the start edge when the
                // handler processes the message.
                this.owner.activeEdge = LuaRecyclerSegUI.SCROLL_EVENT_START;
                // The message has what 1, the callback in obj, and the owner under "key0" in its
                // data bundle. putSerializable requires the owner to be Serializable.
                Message message = Message.obtain();
                message.what = 1;
                message.obj = topPullReached;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.owner);
                message.setData(bundle);
                KonyMain.getHandler().sendMessage(message);
            }
        }
    }

    @Override
    public final void onBottomEdgeReachedAnim() {
        Object table = this.owner.getTable(LuaRecyclerSegUI.scrollingEventsKey);
        if (table != LuaNil.nil) {
            Object bottomPushReached = ((LuaTable) table).getTable(LuaRecyclerSegUI.onReachingEndKey);
            if (bottomPushReached != LuaNil.nil) {
                // Same message shape as the top edge, using the onReachingEnd entry and marking
                // the end edge.
                this.owner.activeEdge = LuaRecyclerSegUI.SCROLL_EVENT_END;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = bottomPushReached;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.owner);
                message.setData(bundle);
                KonyMain.getHandler().sendMessage(message);
            }
        }
    }

    @Override
    public final void startHeaderAnim() {
        Object table = this.owner.getTable(LuaRecyclerSegUI.scrollingEventsKey);
        if (table != LuaNil.nil) {
            Object headerStart = ((LuaTable) table).getTable(LuaRecyclerSegUI.onPullKey);
            if (headerStart != LuaNil.nil) {
                // Pull start uses the onPull entry and marks the start edge, like reaching the
                // beginning.
                this.owner.activeEdge = LuaRecyclerSegUI.SCROLL_EVENT_START;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = headerStart;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.owner);
                message.setData(bundle);
                KonyMain.getHandler().sendMessage(message);
            }
        }
    }

    @Override
    public final void startFooterAnim() {
        Object table = this.owner.getTable(LuaRecyclerSegUI.scrollingEventsKey);
        if (table != LuaNil.nil) {
            Object footerStart = ((LuaTable) table).getTable(LuaRecyclerSegUI.onPushKey);
            if (footerStart != LuaNil.nil) {
                // Push start uses the onPush entry and marks the end edge.
                this.owner.activeEdge = LuaRecyclerSegUI.SCROLL_EVENT_END;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = footerStart;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.owner);
                message.setData(bundle);
                KonyMain.getHandler().sendMessage(message);
            }
        }
    }

    @Override
    public final boolean isHeaderAnimating() {
        // Header and footer animation are reported from the reaching-beginning and reaching-end
        // callback flags.
        return this.owner.hasReachingBeginningCallback;
    }

    @Override
    public final boolean isFooterAnimating() {
        return this.owner.hasReachingEndCallback;
    }

    @Override
    public final boolean isHeaderVisible() {
        // Header and footer visibility reflect the pull and push callback flags.
        return this.owner.hasPullCallback;
    }

    @Override
    public final boolean isFooterVisible() {
        return this.owner.hasPushCallback;
    }

    @Override
    public final void stopAnimations() {
        this.owner.activeEdge = LuaRecyclerSegUI.NONE;
    }
}
