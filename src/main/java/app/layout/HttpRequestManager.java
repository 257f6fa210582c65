/*
 * Runs requests one after another on a thread of its own through UrlServiceInvoker and reports
 * each end to a copy of the request's HttpRequestCallback on that thread. The options' "method"
 * chooses GET or POST (POST when absent).
 */
package app.layout;

import android.content.Context;

import com.solvavo.android.KonyApplication;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpRequestManager {
    private static final String TAG = "HttpRequestManager";
    private static HttpRequestManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private HttpRequestManager() {
    }

    public static synchronized HttpRequestManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        return instance;
    }

    /**
     * params iterates Map.Entry pairs sent as parameters; headers (may be null) are sent as they
     * are; options are UrlServiceInvoker's options.
     */
    public void sendRequest(final String url, final Iterator params, final Hashtable<Object, Object> headers,
            final Hashtable<Object, Object> options, Context context, final HttpRequestCallback callback) {
        final UrlServiceInvoker invoker = new UrlServiceInvoker(url);
        if (options != null) {
            invoker.setOptions(options);
        }
        while (params != null && params.hasNext()) {
            Map.Entry entry = (Map.Entry) params.next();
            invoker.addParam(entry.getKey(), entry.getValue());
        }
        invoker.setRequestHeaders(headers);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpRequestCallback result = callback != null ? callback.copy() : null;
                try {
                    invoker.execute();
                    Object[] response = UrlServiceInvoker.processResponse(invoker);
                    if (result != null) {
                        Object body = response[0];
                        result.onSuccess(body instanceof byte[] ? new String((byte[]) body) : (String) body,
                                (HashMap<String, Object>) response[1]);
                    }
                } catch (ServiceException e) {
                    if (result != null) {
                        if (invoker.isAborted()) {
                            result.onCancel(e.getErrorCode());
                        } else {
                            result.onError(e.getErrorCode(), e.getErrorMessage(), e.getData());
                        }
                    }
                } catch (Exception e) {
                    KonyApplication.getLogger().log(2, TAG, "" + e);
                    if (result != null) {
                        result.onError(1000, "Unknown Error while connecting", null);
                    }
                } finally {
                    invoker.close();
                }
            }
        });
    }
}
