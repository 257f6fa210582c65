package com.solvavo.reactNative.bridge;

import android.os.Handler;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.ReactNativeLib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

public class KonyReactNativeModule extends ReactContextBaseJavaModule {

    public static String TAG = "KonyReactNativeModule";

    /**
     * React Native callbacks waiting for a result, keyed by id.
     */
    private static Hashtable<String, Callback> pendingCallbacks = new Hashtable<>();

    public KonyReactNativeModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "reactNative";
    }


    @ReactMethod
    public void invokeKonyCallback(String id, ReadableMap reactNativeTable) {

        KonyApplication.getLogger().log(0, TAG, "invokeKonyCallback() is called");

        if (id == null) {
            KonyApplication.getLogger().log(2, TAG, "id parameter is null");
            return;
        } else if (ReactNativeLib.callback == null) {
            KonyApplication.getLogger().log(2, TAG, "Kony callback is not registered");
            return;
        }
        LuaTable luaTable = new LuaTable();

        /**
         * This code converts the js table parameter to a kony lua table.
         */
        if (reactNativeTable != null) {
            HashMap table = reactNativeTable.toHashMap();
            Set<String> keys = table.keySet();
            for (String key : keys) {
                luaTable.setTable(key, table.get(key));
            }
        }

        Function callback = ReactNativeLib.callback;
        Handler handler = KonyMain.getHandler();
        Runnable task = new KonyCallbackTask(this, callback, id, luaTable);
        handler.post(task);
    }

    /**
     * Registers a React Native callback under the given id, to be invoked
     * later by sendResultToReactNative.
     */
    @ReactMethod
    public void setCallback(String id, Callback callback) {

        KonyApplication.getLogger().log(0, TAG, "setCallback() is called");
        if (id == null) {
            KonyApplication.getLogger().log(2, TAG, "id parameter is null");
            return;
        } else if (callback == null) {
            KonyApplication.getLogger().log(2, TAG, "callback parameter is null");
            return;
        }

        /**
         * Stores all pending callbacks from javascript.
         * A callback gets removed from the hashtable when its result is sent.
         */
        synchronized (pendingCallbacks) {
            pendingCallbacks.put(id, callback);
        }
    }

    /**
     * Sends the table to the React Native callback registered for the id,
     * removing that callback.
     *
     * @param id, unique identifier of the callback registered from
     *            react-native
     */
    public static void sendResultToReactNative(String id, LuaTable table) {
        if(id != null) {
            Callback callback;
            synchronized (pendingCallbacks) {
                callback = pendingCallbacks.remove(id);
            }
            if (callback != null) {
                /**
                 * Converts a kony table to a javascript table and
                 * invoke the callback with the javascript table as a parameter on the js side.
                 */
                Runnable task = new ResultCallbackTask(table, callback);
                new Thread(task).start();
            } else {
                KonyApplication.getLogger().log(2, TAG, "no callback set for the id = " + id);
            }
        }
    }
}
