package com.solvavo.hybrid;

import com.solvavo.api.ui.HybridCallback;
import com.solvavo.vm.LuaTable;

/** Calls the script function named eventId with the list part of data, then hands its results to the callback. */
final class LuaCallbackTask implements Runnable {
    private final LuaTable data;
    private final String eventId;
    private final HybridCallback callback;

    LuaCallbackTask(LuaTable data, String eventId, HybridCallback callback) {
        this.data = data;
        this.eventId = eventId;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onResult(HybridLuaBridge.invokeLuaFunction(eventId, data));
    }
}
