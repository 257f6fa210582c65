/*
 * Turns Lua table contents into JavaScript argument text and routes hybrid events into Lua.
 * listToString and escapeJSString build a comma-separated argument string for script code.
 * callLuaAsync hands an event to KonyMain as a LuaCallbackTask. invokeLuaFunction looks a Lua
 * function up by name and calls it directly.
 */
package com.solvavo.hybrid;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.HybridCallback;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class HybridLuaBridge {
    // Joins the list part of the table into a comma-separated argument list,
    // quoting strings and writing nil as null.
    static String listToString(LuaTable table) {
        // A null table yields an empty argument list rather than failing.
        if(table == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int size = table.list.size();
        for(int i = 0; i < size; i++) {
            Object item = table.list.get(i);
            // Nested tables go through HybridUtils.tableToString; strings are escaped and
            // single-quoted. For the list ["a", nil, 3] the result is 'a',null,3, with commas only
            // between items.
            if(item instanceof LuaTable) {
                builder.append(HybridUtils.tableToString((LuaTable) item, 2));
            } else if(item instanceof String || item instanceof StringBuffer) {
                builder.append("'");
                builder.append(escapeJSString(item.toString()));
                builder.append("'");
            } else if(item instanceof LuaNil) {
                builder.append("null");
            } else {
                builder.append(item);
            }
            if(i < size - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    private static String escapeJSString(String value) {
        StringBuilder out = new StringBuilder(value.length() + 16);
        for(int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch(c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default:
                    if(c < 0x20 || c == '<' || c == '>') {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    public static void callLuaAsync(HybridCallback callback, String eventID, LuaTable eventData) {
        // A call with a null event ID or null callback is dropped without notice. Otherwise the
        // work is queued as a task instead of running on the caller's thread.
        if(eventID != null && callback != null) {
            KonyMain.postTask(new LuaCallbackTask(eventData, eventID, callback));
        }

    }

    public static Object[] invokeLuaFunction(String eventID, LuaTable eventData) {
        // Returns null when no function is registered under this name.
        Function function = KonyMain.getScriptEngine().getFunction(eventID);
        if(function != null) {
            Object[] dataToFunction = null;
            // Only the list part of the table becomes positional arguments, in order. With no
            // table, the function gets a null argument array.
            if(eventData != null) {
                dataToFunction = new Object[eventData.list.size()];

                for(int i = 0; i < eventData.list.size(); ++i) {
                    dataToFunction[i] = eventData.list.get(i);
                }
            }

            try {
                return function.execute(dataToFunction);
            } catch (Exception e) {
                // Any failure in the Lua call is logged with its stack trace, and the caller gets
                // null, the same as for a missing function.
                KonyApplication.getInstance().log(2, "KonyHybridLuaInterface", Log.getStackTraceString(e));
            }
        }

        return null;
    }
}
