/*
 * Runs a registered script function with an id and a table as its two arguments, logging each call
 * at level 0; any exception is caught and its stack trace logged at level 2, so it never escapes
 * run.
 */
package com.solvavo.reactNative.bridge;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class KonyCallbackTask implements Runnable {

    private Function function;
    private String id;
    private LuaTable table;

    KonyCallbackTask(KonyReactNativeModule module, Function callback, String id, LuaTable table) {
        this.function = callback;
        this.id = id;
        this.table = table;
    }

    @Override
    public final void run() {
        try {
            KonyApplication.getLogger().log(0, KonyReactNativeModule.TAG, "Calling registered kony callback from reactnative ");
            function.execute(new Object[]{id, table});
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, KonyReactNativeModule.TAG, Log.getStackTraceString(e));
        }
    }
}
