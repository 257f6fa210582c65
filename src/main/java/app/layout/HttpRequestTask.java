/*
 * The Apache HttpClient twin of UrlConnHttpRequest: a script's HTTP request object (open2,
 * setRequestHeader2, send, abort, the response getters and onreadystatechange) whose requests go
 * through a client shared by all of them, with connectionManager as its connection manager.
 * reset() closes the idle connections and builds the client again, so that changed trust settings
 * apply. When a request ends, the upload object and the persistent handle are released on the VM
 * thread.
 */
package app.layout;

import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.UiThreadTask;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.MessageHandler;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * A script's request object: open2 must come before setRequestHeader2 and send, and each open2
 * clears the previous request's state so one object can be reused.
 */
public final class HttpRequestTask extends KonyJSObject implements Runnable {
    private static final String TAG = "KonyHttpRequest";
    /**
     * Shared by every request and made together with client the first time getClient runs, or the
     * first time after a reset.
     */
    static ClientConnectionManager connectionManager;
    private static DefaultHttpClient client;

    /**
     * Property names that getTable answers. When the runtime uses the camel-case API, the static
     * block renames three of them; "status" stays the same either way.
     */
    private static String statusKey = "status";
    private static String statusTextKey = "statustext";
    private static String readyStateKey = "readystate";
    private static String onReadyStateChangeKey = "onreadystatechange";

    static {
        if (KonyMain.usesCamelCaseApi()) {
            statusTextKey = "statusText";
            readyStateKey = "readyState";
            onReadyStateChangeKey = "onReadyStateChange";
        }
    }

    HttpRequestBase httpRequest;
    private final MessageHandler vmHandler;
    private final Hashtable<String, String> requestHeaders = new Hashtable<String, String>();
    private UploadRegistry upload;
    private String method;
    private String url;
    /**
     * True unless open2 is given false. It decides whether send runs the request on a new thread
     * or on the caller's thread.
     */
    private boolean async = true;
    private String credentials;
    private Object requestBody;
    /**
     * Volatile because abort clears it on the script's thread while run reads it on the request
     * thread. Once it is cleared, run drops the response.
     */
    private volatile boolean sent;
    /**
     * 0 before open2, 1 after it, 2 and 3 while an asynchronous response is handled, and 4 when
     * the request is done.
     */
    private int readyState;
    /**
     * -1 until a status line arrives, so a failed request still reports -1.
     */
    private int statusCode = -1;
    private String statusText;
    private String responseText;
    private Header[] responseHeaders;

    public HttpRequestTask(Object[] args, long handle) {
        this.vmHandler = KonyMain.getMessageHandler();
        this.persistentHandle = KonyJSVM.createPersistent(handle);
    }

    /**
     * Synchronized with reset so the client and its manager are built at most once between resets.
     */
    private static synchronized DefaultHttpClient getClient() {
        if (client == null) {
            connectionManager = ConnectionPool.createConnectionManager();
            client = ConnectionPool.createClient(connectionManager);
        }
        return client;
    }

    /**
     * Only the shared reference is cleared. A running request keeps the client it already got, and
     * the next getClient builds a new one.
     */
    public static synchronized void reset() {
        if (connectionManager != null) {
            new IdleConnectionCloser().run();
        }
        client = null;
    }

    public final void open2(String method, String requestUrl, Boolean isAsync, String username, String password) {
        this.method = method.toUpperCase();
        this.url = requestUrl;
        // A null isAsync counts as asynchronous. Credentials are kept only when both username and
        // password are given, as "user:pass".
        this.async = isAsync == null || isAsync;
        this.credentials = (username != null && password != null) ? username + ":" + password : null;
        // Clearing here lets one object start a new request. Setting readyState 1 fires the change
        // callback at once.
        this.requestHeaders.clear();
        this.responseText = null;
        this.responseHeaders = null;
        this.statusCode = -1;
        this.sent = false;
        this.readyState = 1;
        fireReadyStateChange();
    }

    public final void setRequestHeader2(String name, String value) {
        if (readyState != 1) {
            throw new LuaError(0, "InvalidStateError", "HttpRequest's setRequestHeader() called before HttpRequest's open()");
        }
        String old = requestHeaders.get(name);
        // Repeated names are joined like HTTP lists: setting "Accept" to "a" and then "b" sends
        // "Accept: a, b".
        requestHeaders.put(name, old == null ? value : old + ", " + value);
    }

    public final void send(Object data) {
        // Because sent stays true, a second send is rejected until open2 is called again.
        if (readyState != 1 || sent) {
            throw new LuaError(0, "InvalidStateError", "HttpRequest's send method called before HttpRequest's open");
        }
        // A LuaTable is encoded by BodyEncoder; other values are kept as given. Only a String
        // becomes an entity in run.
        this.requestBody = data instanceof LuaTable ? BodyEncoder.encode((LuaTable) data) : data;
        this.sent = true;
        if (async) {
            new Thread(this).start();
        } else {
            // Synchronous: the caller blocks, and ready-state callbacks run directly when the
            // caller is the VM thread.
            run();
        }
    }

    public final void abort() {
        // Only a request that has been built and sent can be aborted. Clearing sent first tells
        // run to drop any response it is still reading.
        if (httpRequest != null && sent) {
            sent = false;
            new Thread(new RequestAbortTask(this)).start();
        }
    }

    @Override
    public final void run() {
        try {
            // method was upper-cased in open2, so "get" also matches. Any other method returns at
            // once, and the finally block still moves to state 4.
            if (method.equals("GET")) {
                httpRequest = new HttpGet(url);
            } else if (method.equals("HEAD")) {
                httpRequest = new HttpHead(url);
            } else if (method.equals("DELETE")) {
                httpRequest = new HttpDelete(url);
            } else if (method.equals("PUT") || method.equals("POST")) {
                HttpPost post = method.equals("POST") ? new HttpPost(url) : null;
                HttpPut put = post == null ? new HttpPut(url) : null;
                // A String body is sent as form-urlencoded; any other body sends PUT or POST with
                // no entity.
                if (requestBody instanceof String) {
                    StringEntity entity = new StringEntity((String) requestBody,
                            ContentType.APPLICATION_FORM_URLENCODED);
                    if (post != null) {
                        post.setEntity(entity);
                    } else {
                        put.setEntity(entity);
                    }
                }
                httpRequest = post != null ? post : put;
            } else {
                return;
            }
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                httpRequest.setHeader(header.getKey(), header.getValue());
            }
            if (credentials != null) {
                // Basic authentication: "user:pass" in Base64 without line breaks, so "a:b" is
                // sent as "Basic YTpi".
                httpRequest.setHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
            }
            HttpResponse response = getClient().execute(httpRequest);
            statusCode = response.getStatusLine().getStatusCode();
            statusText = response.getStatusLine().getReasonPhrase();
            responseHeaders = response.getAllHeaders();
            // The body is read in full here. If abort cleared sent meanwhile, the response is
            // dropped and only the finally block runs.
            String text = response.getEntity() != null ? EntityUtils.toString(response.getEntity()) : null;
            if (!sent) {
                return;
            }
            // Only asynchronous requests report states 2 and 3; a synchronous request goes from 1
            // straight to 4. responseText is set afterwards, so callbacks for states 2 and 3 see
            // it as null.
            if (async) {
                readyState = 2;
                fireReadyStateChange();
                readyState = 3;
                fireReadyStateChange();
            }
            responseText = text;
        } catch (Exception e) {
            // Any failure is only logged. status stays -1 unless a status line arrived before the
            // failure.
            KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
        } finally {
            // This runs on every path: it frees the connection, ends at readyState 4 with a single
            // callback, and hands cleanup to the VM thread while the persistent handle is still
            // set.
            if (httpRequest != null) {
                httpRequest.releaseConnection();
            }
            if (readyState != 4) {
                readyState = 4;
                fireReadyStateChange();
            }
            if (persistentHandle != 0) {
                vmHandler.post(new RequestFinishTask(this));
            }
            requestBody = null;
        }
    }

    private void fireReadyStateChange() {
        // The callback is read from the script object at each change, so a handler set after open2
        // is still called.
        Object callback = getTable(onReadyStateChangeKey);
        if (callback == null || callback == LuaNil.nil) {
            return;
        }
        // Off the VM thread, the callback is posted to that thread and this thread waits for it,
        // so states are reported in order before the next one is set.
        if (Thread.currentThread() != vmHandler.getThread()) {
            UiThreadTask task = new UiThreadTask(new RequestCallbackTask(this, callback));
            vmHandler.post(task);
            task.waitForCompletion();
        } else {
            new RequestCallbackTask(this, callback).run();
        }
    }

    public final String getResponseHeader(String name) {
        if (responseHeaders != null) {
            for (Header header : responseHeaders) {
                if (header.getName().equalsIgnoreCase(name)) {
                    return header.getValue();
                }
            }
        }
        return null;
    }

    public final LuaTable getAllResponseHeaders() {
        if (responseHeaders == null) {
            return null;
        }
        LuaTable headers = new LuaTable();
        for (Header header : responseHeaders) {
            // A missing key reads as LuaNil.nil. Repeated header names are joined with ", ", the
            // same way request headers are.
            Object old = headers.getTable(header.getName());
            headers.setTable(header.getName(), old == LuaNil.nil ? header.getValue() : old + ", " + header.getValue());
        }
        return headers;
    }

    @Override
    public final Object getTable(Object key) {
        if (statusKey.equals(key)) {
            // status comes back as an Integer, while readyState comes back as a Double.
            return statusCode;
        }
        if (statusTextKey.equals(key)) {
            return statusText;
        }
        if (readyStateKey.equals(key)) {
            return Double.valueOf(readyState);
        }
        if ("responseText".equals(key) || "response".equals(key)) {
            return responseText;
        }
        if ("upload".equals(key)) {
            // Made on first read and then kept, so the script always gets the same upload object;
            // disposeUpload releases it when the request ends.
            if (upload == null) {
                upload = UploadRegistry.create();
            }
            return upload;
        }
        return super.getTable(key);
    }

    // The tasks posted to the VM thread when a request ends: release the upload object, then
    // clear the persistent handle once it is disposed.
    static void disposeUpload(HttpRequestTask task) {
        if (task.upload != null) {
            task.upload.dispose();
        }
    }

    /**
     * Stores the handle and returns it unchanged.
     */
    static long setHandleAfterFinish(HttpRequestTask task, long handle) {
        task.persistentHandle = handle;
        return handle;
    }

    static long setHandleAfterReset(HttpRequestTask task, long handle) {
        task.persistentHandle = handle;
        return handle;
    }
}
