/*
 * Lets a web page run script functions and get their results back. invokeLua parses the JSON
 * arguments into a LuaTable, runs the function through HybridLuaBridge.invokeLuaFunction, and
 * returns the results as text made by listToString. invokeLuaAsync gives the same parsed arguments
 * to callLuaAsync; when the results arrive, it posts a ScriptEvalTask on the main looper that
 * carries the page function's name and the result text. Both paths share parseArgs and fromJson
 * for input and toTable for output, and they keep no state between calls.
 */
package com.solvavo.hybrid;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.solvavo.api.ui.HybridCallback;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The object a hybrid page reaches under the name KonyWeb gives it. The page calls a script
 * function by name with its arguments as a JSON array, either waiting for the results (as a
 * JavaScript argument list) or naming a page function that receives them later.
 */
public final class KonyHybridJSInterface {
    int mode;

    public KonyHybridJSInterface(int mode) {
        this.mode = mode;
    }

    @JavascriptInterface
    public String invokeLua(String functionName, String jsonArgs) {
        return HybridLuaBridge.listToString(toTable(HybridLuaBridge.invokeLuaFunction(functionName, parseArgs(jsonArgs))));
    }

    @JavascriptInterface
    public void invokeLuaAsync(String functionName, String jsonArgs, final String pageCallback) {
        HybridLuaBridge.callLuaAsync(new HybridCallback() {
            @Override
            public void onResult(Object[] results) {
                // Without a page function name the script call still runs, but its results are
                // dropped; otherwise the result text reaches the page on the main thread.
                if (pageCallback != null && pageCallback.length() > 0) {
                    new Handler(Looper.getMainLooper()).post(new ScriptEvalTask(KonyHybridJSInterface.this,
                            pageCallback, HybridLuaBridge.listToString(toTable(results))));
                }
            }
        }, functionName, parseArgs(jsonArgs));
    }

    /**
     * A null array gives an empty table. A null element becomes LuaNil.nil, so later positions
     * keep their place: {1, null, "a"} becomes the list 1, nil, "a".
     */
    private static LuaTable toTable(Object[] values) {
        LuaTable table = new LuaTable();
        if (values != null) {
            for (Object value : values) {
                table.list.add(value == null ? LuaNil.nil : value);
            }
        }
        return table;
    }

    /**
     * Empty or null text gives no arguments. Text that is not a JSON array, such as "hello" or
     * "{}", makes new JSONArray throw, and that text becomes the single argument.
     */
    private static LuaTable parseArgs(String jsonArgs) {
        if (jsonArgs == null || jsonArgs.length() == 0) {
            return new LuaTable();
        }
        try {
            return (LuaTable) fromJson(new JSONArray(jsonArgs));
        } catch (JSONException e) {
            LuaTable single = new LuaTable();
            single.list.add(jsonArgs);
            return single;
        }
    }

    /**
     * Recursive: arrays fill the table's list part in order, objects fill keyed entries through
     * setTable, and JSON null becomes LuaNil.nil. Strings and booleans pass through unchanged.
     */
    private static Object fromJson(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return LuaNil.nil;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            LuaTable table = new LuaTable();
            for (int i = 0; i < array.length(); i++) {
                table.list.add(fromJson(array.get(i)));
            }
            return table;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            LuaTable table = new LuaTable();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                table.setTable(key, fromJson(object.get(key)));
            }
            return table;
        }
        if (value instanceof Number) {
            // Every number becomes a Double, so the integer 3 reaches the script as 3.0.
            return Double.valueOf(((Number) value).doubleValue());
        }
        return value;
    }
}
