/*
 * Converts the stored table with LuaTableConverter and passes the result as the only argument to
 * the React Native callback, on whichever thread runs it.
 */
package com.solvavo.reactNative.bridge;

import com.facebook.react.bridge.Callback;
import com.solvavo.vm.LuaTable;

final class ResultCallbackTask implements Runnable {

    private LuaTable table;
    private Callback callback;

    ResultCallbackTask(LuaTable t, Callback callback) {
        this.table = t;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Object obj = LuaTableConverter.toWritable(this.table);
        callback.invoke(obj);
    }
}
