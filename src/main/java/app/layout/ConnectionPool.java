/*
 * The Apache HttpClient twin of UrlServiceInvoker: one service request (GET with the parameters in
 * the query, or a form POST) through a client shared by all requests, whose connection manager is
 * connectionManager. https goes through SslSocketFactory's socket factory; reset() builds the client
 * again so that changed trust settings apply. readResult turns a finished request into the body
 * and the result map (responsecode, url, headers), or a ServiceException with the same error codes
 * as UrlServiceInvoker.
 */
package app.layout;

import android.net.Uri;

import com.solvavo.android.KonyApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class ConnectionPool {
    private static final String TAG = "ServiceInvoker";
    /**
     * Created together with the client in getClient and used nowhere else in this class. reset
     * leaves it in place but clears client, so the next getClient builds a new manager and a new
     * client.
     */
    static ClientConnectionManager connectionManager;
    private static DefaultHttpClient client;

    private final String url;
    // 1 = GET, 0 = POST
    private int requestMethod = 0;
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();
    private final Hashtable<String, String> headers = new Hashtable<String, String>();
    HttpRequestBase request;
    /**
     * Volatile because abort sets it on the caller's thread while isAborted may read it from
     * another thread.
     */
    private volatile boolean aborted;
    /**
     * status and errorCode stay -1 until execute sets one of them. readResult counts a call as a
     * success only when errorCode is still -1 and status is 200 or 304.
     */
    private int status = -1;
    private int errorCode = -1;
    private String errorMessage;
    private byte[] body;
    private HashMap<Object, Object> responseHeaders;

    public ConnectionPool(String url) {
        this.url = url;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addParam(Object key, Object value) {
        // A null value is kept as a pair with a null value rather than being skipped.
        params.add(new BasicNameValuePair(key.toString(), value != null ? value.toString() : null));
    }

    /** A client over a pooled manager; https through SslSocketFactory. */
    static DefaultHttpClient createClient(ClientConnectionManager manager) {
        DefaultHttpClient httpClient = new DefaultHttpClient(manager);
        int timeout = AppConfig.getConnectTimeout();
        // The settings are in seconds, and -1 means not set, which falls back to 180000 ms. For
        // example, HttpConnectTimeout=30 gives 30000 ms.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout != -1 ? timeout * 1000 : 180000);
        timeout = AppConfig.getReadTimeout();
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout != -1 ? timeout * 1000 : 180000);
        return httpClient;
    }

    static ClientConnectionManager createConnectionManager() {
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemes.register(new Scheme("https", SslSocketFactory.getSocketFactory(), 443));
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager(schemes);
        // Caps the pooled connections across all hosts at HttpMaxConnections, which defaults to 5.
        manager.setMaxTotal(AppConfig.getMaxConnections());
        return manager;
    }

    /**
     * Synchronized so that requests starting at the same time on different threads share one
     * lazily built client instead of each making its own.
     */
    private static synchronized DefaultHttpClient getClient() {
        if (client == null) {
            connectionManager = createConnectionManager();
            client = createClient(connectionManager);
        }
        return client;
    }

    /** Closes the idle connections and builds the client again on its next use. */
    public static synchronized void reset() {
        if (connectionManager != null) {
            new PoolIdleConnectionCloser().run();
        }
        // With client null, the next request goes through getClient again, which makes a new
        // scheme registry and so takes SslSocketFactory's socket factory afresh.
        client = null;
    }

    public void execute() {
        try {
            if (requestMethod == 1) {
                StringBuilder fullUrl = new StringBuilder(url);
                if (params.size() > 0) {
                    fullUrl.append(url.indexOf('?') < 0 ? '?' : '&');
                }
                for (NameValuePair param : params) {
                    fullUrl.append(Uri.encode(param.getName())).append('=').append(Uri.encode(param.getValue())).append('&');
                }
                request = new HttpGet(fullUrl.toString());
            } else {
                HttpPost post = new HttpPost(url);
                if (params.size() > 0) {
                    // The parameters are sent as a UTF-8 form body. With no parameters the POST is
                    // sent without an entity.
                    post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                }
                request = post;
            }
        } catch (Exception e) {
            errorCode = 1005;
            errorMessage = "Invalid input url";
            return;
        }
        // Headers are applied only after the GET or POST exists. setHeader replaces any earlier
        // header with the same name.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        try {
            HttpResponse response = getClient().execute(request);
            status = response.getStatusLine().getStatusCode();
            responseHeaders = new HashMap<Object, Object>();
            // A response header that appears more than once keeps only its last value, since each
            // put on the same name overwrites the one before.
            for (Header header : response.getAllHeaders()) {
                responseHeaders.put(header.getName(), header.getValue());
            }
            // The whole body is read into memory at once.
            body = response.getEntity() != null ? EntityUtils.toByteArray(response.getEntity()) : null;
        } catch (SocketTimeoutException e) {
            errorCode = 1015;
            errorMessage = "Cannot find host";
        } catch (UnknownHostException e) {
            errorCode = 1016;
            errorMessage = "Cannot connect to host";
        } catch (IOException e) {
            KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
            errorCode = 1000;
            errorMessage = "Unknown Error while connecting";
        }
    }

    public void abort() {
        aborted = true;
        // RequestAborter runs on its own new thread, so abort returns as soon as that thread is
        // started.
        new Thread(new RequestAborter(this)).start();
    }

    public boolean isAborted() {
        return aborted;
    }

    public void close() {
        if (request != null) {
            // Hands the connection back to the pool. It does nothing when execute failed before a
            // request was built.
            request.releaseConnection();
        }
    }

    private HashMap<String, Object> getResultMap() {
        HashMap<String, Object> result = new HashMap<String, Object>();
        // Holds the HTTP status when a response arrived, otherwise the local error code. The value
        // is stored as a Double.
        result.put("responsecode", Double.valueOf(status != -1 ? status : errorCode));
        result.put("url", url);
        if (responseHeaders != null) {
            result.put("headers", responseHeaders);
        }
        return result;
    }

    public static Object[] readResult(ConnectionPool call) throws ServiceException {
        if (call.errorCode == -1 && (call.status == 200 || call.status == 304)) {
            // The body is turned into text with the platform's default charset.
            return new Object[] { call.body != null ? new String(call.body) : null, call.getResultMap() };
        }
        int code = call.errorCode;
        String message = call.errorMessage;
        if (code == -1) {
            // For example, 302 or 503 becomes 1001, while 201 keeps 201 as its code with no
            // message. A call that never got a status (-1) falls into the status < 300 branch and
            // keeps code -1.
            if (call.status >= 300 && call.status < 400 || call.status > 500) {
                code = 1001;
                message = "Service unavailable. Please try later";
            } else if (call.status < 300) {
                code = call.status;
            } else if (call.status == 408) {
                code = 1014;
                message = "Request Timed out";
            } else if (call.status == 405) {
                code = 1007;
                message = "Invalid method provided";
            } else if (call.status == 500) {
                code = 1000;
                message = "Unknown Error while connecting";
            } else {
                code = 1012;
                message = "Request Failed";
            }
        }
        ServiceException e = new ServiceException(code, message);
        // The error carries the same map as a success, so the caller still sees the url and any
        // response headers.
        e.setData(call.getResultMap());
        throw e;
    }
}
