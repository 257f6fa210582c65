/*
 * Runs the registered headless-mode callback on the looper thread with the parameter table as its
 * only argument.
 */
package com.solvavo.android;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class HeadlessCallbackTask implements Runnable {
    private Function callback;
    private LuaTable table;

    HeadlessCallbackTask(Function function, LuaTable luaTable) {
        callback = function;
        table = luaTable;
    }

    @Override
    public final void run() {

        try {
            KonyApplication.getLogger().log(0, StartupInitializer.TAG, "Calling registered headless mode library callback ");
            callback.execute(new Object[]{table});
        } catch (Exception ex) {
            KonyApplication.getLogger().log(2, StartupInitializer.TAG, ex.getMessage());
        }
    }
}
