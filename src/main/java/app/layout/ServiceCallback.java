/*
 * Hands each stage of a service invoked through kony.net.invokeServiceAsync to the script's
 * callback, on the VM thread: callback(status, result). The progress stages (100 started, 200
 * sent, 300 aborted) give no result; 400 gives the request's data (responsecode, url, headers,
 * cookies, integrityStatus) with the response text under "response"; 500 gives the data with
 * errorCode and errorMessage. An error the callback raises is logged.
 */
package app.layout;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Map;

final class ServiceCallback extends ResponseCallback {
    private final Function callback;

    ServiceCallback(Function callback) {
        this.callback = callback;
    }

    @Override
    protected void onSuccess(String message, HashMap<String, Object> data) {
        LuaTable result = toTable(data);
        result.setTable("response", message);
        call(400, result);
    }

    @Override
    protected void onError(int errorCode, String message, HashMap<String, Object> data) {
        LuaTable result = toTable(data);
        result.setTable("errorCode", Double.valueOf(errorCode));
        result.setTable("errorMessage", message);
        call(500, result);
    }

    @Override
    protected void onProgress(int status) {
        call(status, LuaNil.nil);
    }

    @Override
    protected ResponseCallback copy() {
        return new ServiceCallback(this.callback);
    }

    private void call(int status, Object result) {
        try {
            this.callback.execute(new Object[]{Double.valueOf(status), result});
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "ServiceInvAsyncURLConn", Log.getStackTraceString(e));
        }
    }

    /** Numbers become Doubles and maps tables, as scripts see them; null entries are left out. */
    private static LuaTable toTable(Map<?, ?> data) {
        LuaTable table = new LuaTable();
        if (data != null) {
            for (Map.Entry<?, ?> entry : data.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Number) {
                    value = Double.valueOf(((Number) value).doubleValue());
                } else if (value instanceof Map) {
                    value = toTable((Map<?, ?>) value);
                }
                table.setTable(entry.getKey(), value);
            }
        }
        return table;
    }
}
