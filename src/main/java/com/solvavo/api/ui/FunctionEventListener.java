/*
 * Sends the Lua function of a context menu entry to the main handler when the entry is clicked.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class FunctionEventListener implements ContextMenuListener {
    private LuaForm form;

    FunctionEventListener(LuaForm r) {
        this.form = r;
    }

    @Override
    public final void onItemClick(ContextMenuEntry entry) {
        // An entry whose callback is nil is ignored.
        if (entry.callback != LuaNil.nil) {
            Message msg = Message.obtain();
            // The message carries what 1, the function in obj and the form under key0.
            // TableCallbackListener sends messages of the same shape.
            msg.what = 1;
            // A callback that is not nil but not a Function makes this cast throw.
            msg.obj = (Function) entry.callback;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", this.form);
            msg.setData(bundle);
            KonyMain.getMainHandler().sendMessage(msg);
        }
    }
}
