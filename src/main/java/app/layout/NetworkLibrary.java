/*
 * The kony.net library: a service invoked asynchronously over UrlServiceInvoker and
 * AsyncUrlConnInvoker, network availability (NetworkState), the integrity check of requests
 * (IntegrityValidator) and the client certificate and host name verification (SslSocketFactory).
 *
 * invokeServiceAsync(url, params, callback, options, headers): params' entries are sent as the
 * request's parameters, options are the invoker's ("method": "get" or "post", "timeout" in
 * seconds, "disableIntegrityCheck"), headers are sent as they are; callback(status, result) hears
 * every stage on the VM thread (see ServiceCallback).
 */
package app.layout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.NetworkState;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Map;

public final class NetworkLibrary implements Library {
    private static final String[] methodNames = {"invokeServiceAsync", "isNetworkAvailable", "setIntegrityCheck",
            "removeIntegrityCheck", "loadClientCertificate", "setHostnameVerification"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] args) {
        switch (methodIndex) {
            case 0:
                invokeServiceAsync(args);
                break;
            case 1:
                // 1 Wi-Fi, 2 mobile, 3 (also when not given) either
                int type = args.length > 0 && args[0] instanceof Number ? ((Number) args[0]).intValue() : NetworkState.ANY;
                return new Object[]{Boolean.valueOf(NetworkState.isNetworkAvailable(type))};
            case 2:
                IntegrityValidator.configure(args);
                break;
            case 3:
                IntegrityValidator.reset();
                break;
            case 4:
                if (args.length < 1) {
                    throw new LuaError(101, "Error", "Invalid number of arguments for kony.net.loadClientCertificate()");
                }
                return new Object[]{Boolean.valueOf(SslSocketFactory.loadClientCertificate(args[0]))};
            case 5:
                SslSocketFactory.setHostnameVerification(args);
                break;
        }
        return null;
    }

    private static void invokeServiceAsync(Object[] args) {
        if (args.length < 1 || !(args[0] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid arguments for kony.net.invokeServiceAsync()");
        }
        UrlServiceInvoker invoker = new UrlServiceInvoker((String) args[0]);
        if (args.length > 3 && args[3] instanceof LuaTable) {
            invoker.setOptions(((LuaTable) args[3]).map);
        }
        if (args.length > 4 && args[4] instanceof LuaTable) {
            invoker.setRequestHeaders(((LuaTable) args[4]).map);
        }
        if (args.length > 1 && args[1] instanceof LuaTable) {
            for (Object entry : ((LuaTable) args[1]).map.entrySet()) {
                invoker.addParam(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
            }
        }
        Function callback = args.length > 2 && args[2] instanceof Function ? (Function) args[2] : null;
        new AsyncUrlConnInvoker(invoker, KonyMain.getMessageHandler(),
                callback != null ? new ServiceCallback(callback) : null).start();
    }

    @Override
    public final String getNameSpace() {
        return "kony.net";
    }
}
