package com.solvavo.hybrid;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;

public final class HybridUtils {
    private HybridUtils() {
    }

    /**
     * A table as a JavaScript literal: an array for a table with only a list part, else an object
     * (list items under their 1-based index). quote 2 writes strings in single quotes, otherwise
     * double quotes.
     */
    public static String tableToString(LuaTable table, int quote) {
        StringBuilder out = new StringBuilder();
        boolean array = table.map == null || table.map.isEmpty();
        out.append(array ? "[" : "{");
        boolean first = true;
        int size = table.list == null ? 0 : table.list.size();
        for (int i = 0; i < size; i++) {
            if (!first) {
                out.append(",");
            }
            first = false;
            if (!array) {
                out.append(quoted(String.valueOf(i + 1), quote)).append(":");
            }
            out.append(valueToString(table.list.get(i), quote));
        }
        if (!array) {
            for (Enumeration keys = table.map.keys(); keys.hasMoreElements(); ) {
                Object key = keys.nextElement();
                if (!first) {
                    out.append(",");
                }
                first = false;
                out.append(quoted(key.toString(), quote)).append(":").append(valueToString(table.map.get(key), quote));
            }
        }
        out.append(array ? "]" : "}");
        return out.toString();
    }

    private static String valueToString(Object value, int quote) {
        if (value == null || value instanceof LuaNil) {
            return "null";
        }
        if (value instanceof LuaTable) {
            return tableToString((LuaTable) value, quote);
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return quoted(value.toString(), quote);
    }

    private static String quoted(String value, int quote) {
        char q = quote == 2 ? '\'' : '"';
        StringBuilder out = new StringBuilder(value.length() + 2).append(q);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == q || c == '\\') {
                out.append('\\').append(c);
            } else if (c == '\n') {
                out.append("\\n");
            } else if (c == '\r') {
                out.append("\\r");
            } else {
                out.append(c);
            }
        }
        return out.append(q).toString();
    }

    /**
     * Script text made safe for a javascript: URL, which the web view percent-decodes: mode 0
     * escapes only '%', any other mode also spaces and line ends.
     */
    public static String encode(String script, int mode) {
        if (script == null) {
            return null;
        }
        String out = script.replace("%", "%25");
        if (mode != 0) {
            out = out.replace(" ", "%20").replace("\n", "%0A").replace("\r", "%0D");
        }
        return out;
    }
}
