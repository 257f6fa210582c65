/*
 * Turns a script table given to an HTTP request's send into a form body: each key and value,
 * URL-encoded in UTF-8, as name=value pairs joined by '&'. Array entries use their 1-based index
 * as the name.
 */
package app.layout;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;

public final class BodyEncoder {
    private BodyEncoder() {
    }

    public static String encode(LuaTable table) {
        StringBuilder body = new StringBuilder();
        try {
            if (table.list != null) {
                for (int i = 0; i < table.list.size(); i++) {
                    append(body, String.valueOf(i + 1), table.list.get(i));
                }
            }
            if (table.map != null) {
                Enumeration keys = table.map.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    append(body, key, table.map.get(key));
                }
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return body.toString();
    }

    private static void append(StringBuilder body, Object key, Object value) throws UnsupportedEncodingException {
        if (value == null || value == LuaNil.nil) {
            return;
        }
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(URLEncoder.encode(key instanceof Double ? String.valueOf(((Double) key).longValue()) : key.toString(), "UTF-8"));
        body.append('=');
        body.append(URLEncoder.encode(value.toString(), "UTF-8"));
    }
}
