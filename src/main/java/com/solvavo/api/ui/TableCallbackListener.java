/*
 * Connects pull and push edge events of a scrolling view to Lua callbacks in the form's table
 * under ANIM_STATE_KEY. Each event method reads one callback key and, if it is set, sends it to
 * the main handler with the form as its argument. The state queries only report whether those keys
 * are set.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.layout.PullPushAnimator;

final class TableCallbackListener implements PullPushAnimator {
    private LuaForm form;

    TableCallbackListener(LuaForm r) {
        this.form = r;
    }

    @Override
    public final void onTopEdgeReachedAnim() {
        // The event is dropped when the form has no callback table or the table has no entry under
        // this key.
        Object callbacks = this.form.getTable(LuaForm.ANIM_STATE_KEY);
        if (callbacks != LuaNil.nil) {
            // Reaching the top edge fires the HEADER_SHOW_KEY callback.
            Object callback = ((LuaTable) callbacks).getTable(LuaForm.HEADER_SHOW_KEY);
            if (callback != LuaNil.nil) {
                Message msg = Message.obtain();
                // Every message has the same shape: what 1, the callback in obj and the form under
                // key0, as FunctionEventListener sends.
                msg.what = 1;
                msg.obj = callback;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.form);
                msg.setData(bundle);
                KonyMain.getMainHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public final void onBottomEdgeReachedAnim() {
        Object callbacks = this.form.getTable(LuaForm.ANIM_STATE_KEY);
        if (callbacks != LuaNil.nil) {
            // Reaching the bottom edge fires the FOOTER_SHOW_KEY callback.
            Object callback = ((LuaTable) callbacks).getTable(LuaForm.FOOTER_SHOW_KEY);
            if (callback != LuaNil.nil) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = callback;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.form);
                msg.setData(bundle);
                KonyMain.getMainHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public final void stopAnimations() {
    }

    @Override
    public final void startHeaderAnim() {
        Object callbacks = this.form.getTable(LuaForm.ANIM_STATE_KEY);
        if (callbacks != LuaNil.nil) {
            // Starting the header animation fires the HEADER_HIDE_KEY callback, not the show
            // callback used at the top edge.
            Object callback = ((LuaTable) callbacks).getTable(LuaForm.HEADER_HIDE_KEY);
            if (callback != LuaNil.nil) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = callback;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.form);
                msg.setData(bundle);
                KonyMain.getMainHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public final void startFooterAnim() {
        Object callbacks = this.form.getTable(LuaForm.ANIM_STATE_KEY);
        if (callbacks != LuaNil.nil) {
            // Starting the footer animation fires the FOOTER_HIDE_KEY callback.
            Object callback = ((LuaTable) callbacks).getTable(LuaForm.FOOTER_HIDE_KEY);
            if (callback != LuaNil.nil) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = callback;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.form);
                msg.setData(bundle);
                KonyMain.getMainHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public final boolean isHeaderAnimating() {
        Object callbacks = this.form.getTable(LuaForm.ANIM_STATE_KEY);
        // True only when a HEADER_SHOW_KEY callback is set; nothing is checked about a running
        // animation.
        if (callbacks == LuaNil.nil || ((LuaTable) callbacks).getTable(LuaForm.HEADER_SHOW_KEY) == LuaNil.nil) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean isFooterAnimating() {
        Object callbacks = this.form.getTable(LuaForm.ANIM_STATE_KEY);
        // True only when a FOOTER_SHOW_KEY callback is set.
        if (callbacks == LuaNil.nil || ((LuaTable) callbacks).getTable(LuaForm.FOOTER_SHOW_KEY) == LuaNil.nil) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean isHeaderVisible() {
        Object callbacks = this.form.getTable(LuaForm.ANIM_STATE_KEY);
        // True only when a HEADER_HIDE_KEY callback is set, the same key startHeaderAnim fires.
        if (callbacks == LuaNil.nil || ((LuaTable) callbacks).getTable(LuaForm.HEADER_HIDE_KEY) == LuaNil.nil) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean isFooterVisible() {
        Object callbacks = this.form.getTable(LuaForm.ANIM_STATE_KEY);
        // True only when a FOOTER_HIDE_KEY callback is set, the same key startFooterAnim fires.
        if (callbacks == LuaNil.nil || ((LuaTable) callbacks).getTable(LuaForm.FOOTER_HIDE_KEY) == LuaNil.nil) {
            return false;
        }
        return true;
    }
}
