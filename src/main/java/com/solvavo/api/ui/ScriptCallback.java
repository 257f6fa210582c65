package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import java.io.Serializable;

/**
 * Runs a widget's script callback on the VM thread: message 1 of the looper with the callback and
 * its arguments key0..keyN, as the text area's watcher sends them.
 */
final class ScriptCallback {

    private ScriptCallback() {
    }

    /** Sends callback(args...); a callback that is null or nil is not sent. */
    static void post(Object callback, Object... args) {
        if (callback == null || callback == LuaNil.nil) {
            return;
        }
        Message message = Message.obtain();
        message.what = 1;
        message.obj = callback;
        Bundle bundle = new Bundle(args.length + 2);
        for (int i = 0; i < args.length; i++) {
            bundle.putSerializable("key" + i, (Serializable) args[i]);
        }
        bundle.putSerializable("hideProgress", true);
        bundle.putSerializable("keepVKBOpen", true);
        message.setData(bundle);
        KonyMain.getHandler().sendMessage(message);
    }
}
