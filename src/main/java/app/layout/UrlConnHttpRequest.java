/*
 * Implements an XMLHttpRequest-style object for the script VM on top of HttpURLConnection. Scripts
 * call open2, may add headers and listeners, then call send. send encodes the body and runs
 * executeRequest either on a new worker thread (through run) or inline. executeRequest configures
 * the connection, adds optional integrity headers, writes POST/PUT bodies, follows 301/302/303/307
 * redirects by calling itself again, classifies and reads the response, and moves readyState
 * toward DONE. Events and the onreadystatechange callback are handed to the VM message handler's
 * thread. When the caller is another thread, it waits for each one, so the worker and script code
 * share readyState, sent and the response fields in a fixed order.
 */
package app.layout;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.OSLib;
import com.solvavo.api.ui.UiThreadTask;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Runnable is the entry point of the async worker thread. ProgressListener receives multipart
 * upload progress, and ConnectionListener lets a lost network abort the request.
 */
public final class UrlConnHttpRequest extends KonyJSObject
    implements Runnable, ProgressHttpEntity.ProgressListener, ConnectionListener
{
    /**
     * readyState values; 0 is the unsent state, which getTable also exposes as UNSENT.
     */
    private static final int OPENED = 1;
    private static final int HEADERS_RECEIVED = 2;
    private static final int LOADING = 3;
    private static final int DONE = 4;
    /**
     * Labels produced by detectResponseType. The rest of the class compares them with ==, which
     * holds because string literals are interned.
     */
    private static final String HTTP_RESPONSE_TYPE_RAWDATA = "rawdata";
    private static final String HTTP_RESPONSE_TYPE_TEXT = "text";
    private static final String HTTP_RESPONSE_TYPE_JSON = "json";
    private static final String HTTP_RESPONSE_TYPE_DOCUMENT = "document";

    /**
     * 0 after construction and OPENED after open2. HEADERS_RECEIVED and LOADING are set only for
     * async requests, and DONE when executeRequest ends; the worker thread writes it and script
     * callbacks read it.
     */
    private int readyState;
    /**
     * Computed once in the static initializer and applied to every connection by
     * configureConnection.
     */
    private static String userAgent;
    private static boolean keepAlive;
    private static boolean expectContinue;
    /**
     * Script-visible property names that getTable compares by reference against interned keys, so
     * they must stay string literals; the static block swaps in camel-case spellings.
     */
    private static String timeoutKey = "timeout";
    private static String statusKey  = "status";
    private static String statusTextKey = "statustext";
    private static String responseTypeKey = "responsetype";
    private static String responseKey = "response";
    private static String readyStateKey = "readystate";
    private static String onReadyStateChangeKey = "onreadystatechange";
    private static String disableIntegrityCheckKey = "disableIntegrityCheck";
    private static String integrityStatusKey       = "integrityStatus";
    /**
     * Header name to combined value. open2 clears it, and a redirect to another host replaces it
     * with an empty table.
     */
    private Hashtable<String, String> requestHeaders;
    private List<NameValuePair> formParams;
    private String url;
    private URL requestUrl;
    private String method;
    private Boolean async = true;
    private String username;
    private String password;
    private String responseText;
    private KonyJSONString jsonResponse;
    /**
     * Created lazily by getTable from the response stream of a rawdata response. rawBytesOwned
     * records that this object created it, and setJSObject reads that flag to decide whether to
     * disconnect.
     */
    private ImageData rawBytes = null;
    private String responseType;
    /**
     * Replaced on every executeRequest call, including each redirect hop, so it always refers to
     * the latest hop.
     */
    private HttpURLConnection connection = null;
    private UploadRegistry upload = null;
    private boolean loadStartFired = false;
    private boolean progressFired = false;
    /**
     * Event name to registered functions, filled both by addEventListener and by assigning
     * on<event> properties through setTable.
     */
    private Hashtable<String, ArrayList<Function>> eventListeners = new Hashtable<String, ArrayList<Function>>();
    /**
     * True from send until executeRequest finishes. abort clears it, and executeRequest checks it
     * after configuring and after writing the body so that an aborted request stops early.
     */
    private boolean sent = false;
    private Object requestBody;
    /**
     * Text decoded once from rawBytes for the responseText key, so that repeated reads do not
     * consume the stream again.
     */
    private String responseTextCache;
    /**
     * Values in seconds from the constructor's options table. configureConnection applies them
     * last, so they override both the app config and the timeout property.
     */
    private Integer connectTimeoutSeconds = null;
    private Integer readTimeoutSeconds = null;
    private boolean rawBytesOwned = false;

    private boolean multipart;
    /**
     * Set just before configureConnection and later overwritten with the elapsed milliseconds for
     * the performance event.
     */
    private long startTimeMillis;

    /**
     * Handler whose thread runs script callbacks; postCallback and fireReadyStateChange compare
     * the current thread against it.
     */
    private com.solvavo.vm.MessageHandler vmHandler = null;
    private boolean hasCookie;
    /**
     * Volatile so that a value written by the worker is visible to other threads; getStatusCode
     * reports -1 until it becomes true.
     */
    private volatile boolean responseReceived = false;

    /**
     * Cached response code; getResponseStream uses it to choose between the error stream and the
     * input stream.
     */
    private int statusCode;
    /**
     * Per-request validator copy. It is null when none is configured, when the host does not
     * match, or when the disableIntegrityCheck property is true.
     */
    private IntegrityValidator integrity = null;

    
    static    {
        // The camel-case key names apply only when KonyMain.usesCamelCaseApi() is true; otherwise the lower-case
        // defaults stay.
        if(KonyMain.usesCamelCaseApi())
        {
            timeoutKey = "timeout";
            statusKey  = "status";
            statusTextKey = "statusText";
            responseTypeKey = "responseType";
            responseKey = "response";
            readyStateKey = "readyState";
            onReadyStateChangeKey = "onReadyStateChange";
        }
        // The user agent ends with the first element of the device info array.
        Object[] buildVersion = OSLib.getDeviceInfo();
        userAgent = "URLConnection/android/" + buildVersion[0].toString();
        expectContinue = true;
        keepAlive = AppConfig.isKeepAliveEnabled();
        // http.maxConnections is the standard system property that limits kept-alive connections
        // per destination; it is set once, before this class opens any connection.
        String maxConnections = AppConfig.getMaxConnections() + "";
        System.setProperty("http.maxConnections", maxConnections);
        // Overwrites the true assigned above, so the config value decides whether POST/PUT
        // requests carry an Expect header.
        expectContinue = AppConfig.isExpectContinueEnabled();
        integrityStatusKey = "integrityStatus";
    }

    /**
     * Registers with the current activity context as a connection listener so that a lost network
     * aborts the request. Optional per-request timeouts come from the first argument when it is a
     * table; for example, timeoutIntervalForRequest 30 becomes a 30000 ms connect timeout later.
     */
    public UrlConnHttpRequest(Object[] args, long J)
    {
        readyState = 0;
        requestHeaders =new Hashtable<String, String>();
        formParams = new ArrayList<NameValuePair>();
        this.vmHandler = KonyMain.getMessageHandler();
        this.persistentHandle = KonyJSVM.createPersistent(J);
        KonyMain iContext = KonyMain.getActContext();
        if(iContext!=null)
            iContext.addConnectionListener((ConnectionListener)this);

        if(args.length > 0 && args[0] instanceof LuaTable)
        {
            LuaTable requestParams = (LuaTable) args[0];
            Object timeout = LuaValues.toNumber(requestParams.getTable("timeoutIntervalForRequest"), 1);
            // intValue truncates fractions, so 2.9 seconds becomes 2, which configureConnection
            // turns into 2000 ms.
            connectTimeoutSeconds = timeout != null ? Integer.valueOf(((Double)timeout).intValue()) : null;

            timeout = LuaValues.toNumber(requestParams.getTable("timeoutIntervalForResource"), 1);
            readTimeoutSeconds = timeout != null ? Integer.valueOf(((Double)timeout).intValue()) : null;
        }

        this.readyState = 0;
        this.fireSimpleEvent("readystatechange");
    }

    /**
     * Resets state left by an earlier request on this object, parses the URL, stores credentials
     * and moves to OPENED, firing readystatechange, loadstart and the onreadystatechange callback.
     * A malformed URL throws a LuaError before readyState changes, though the method has already
     * been stored.
     */
    public final void open2(final String method, String requestUrl, Boolean isAsync, String username, String password)
    {
        // Integrity reset
        this.integrity           = null;
        this.responseText        = null;
        this.jsonResponse        = null;
        this.responseTextCache   = null;
        KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "open invoked on TID = " +Thread.currentThread().getId() + " requestUrl = " + requestUrl);
        this.loadStartFired = false;
        if (this.rawBytes != null) {
            this.rawBytes.clear();
            this.rawBytes = null;
            this.rawBytesOwned = false;
        }
        this.method = method;
        // Interned so that executeRequest can compare it to "GET", "POST" and the others by
        // reference.
        this.method = this.method.intern();
        this.url = requestUrl;
        try
        {
            this.requestUrl = new URL(this.url);
        }
        catch (MalformedURLException e)
        {
            throw new LuaError(0, "Syntax Error", "Invalid Url for HttpRequest.open()");
        }
        this.async = isAsync;
        this.username = username;
        this.password = password;
        // Headers from the previous request are dropped here, while registered event listeners are
        // kept.
        this.requestHeaders.clear();
        KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "isAsync = " + isAsync + " requestUrl = " + this.requestUrl);
        this.readyState = OPENED;
        this.fireSimpleEvent("readystatechange");
        this.fireSimpleEvent("loadstart");
        fireReadyStateChange();
    }
    
    /**
     * Allowed only in OPENED. A repeated name is joined with a comma: setting Accept to a and then
     * b gives "a, b".
     */
    public final void setRequestHeader2(final String name, final String value)
    {
        if (readyState != OPENED)
            throw new LuaError(0, "InvalidStateError","HttpRequest's setRequestHeader() called before HttpRequest's open()");
        String newValue = this.requestHeaders.get(name);
        if (newValue == null)
            newValue = value;
        else
            newValue += ", " + value;
        this.requestHeaders.put(name, newValue);
    }
    
    public final void addEventListener(final String type, final Object listener)
    {
        // Non-function listeners and, below, unknown event names are ignored without error; adding
        // the same function twice makes it run twice.
        if(!(listener instanceof Function))
            return;
        // Interned so that the == comparisons against event literals below work.
        String event = type.intern();
        Function func = (Function)listener;
        if(event == "loadstart" || event == "progress" || event == "load" || event == "loadend" ||
           event == "readystatechange" || event == "timeout" || event == "error" || event == "abort")
        {
            ArrayList<Function> listeners = eventListeners.get(event);
            if(listeners == null)
            {
                listeners = new ArrayList<Function>();
                eventListeners.put(event, listeners);
            }
            listeners.add(func);
        }
    }

    /**
     * Removes only the first matching entry, so a function that was added twice stays registered
     * once.
     */
    public final void removeEventListener(final String type, final Object listener)
    {
        ArrayList<Function> listeners = eventListeners.get(type);
        if(listeners != null)
            listeners.remove(listener);
    }

    /**
     * Builds the event table passed to listeners. Only loadstart, progress and load carry length
     * fields; onProgress(512, 2048) gives lengthComputable true, loaded 512 and total 2048, while
     * a total of 0 or less reports lengthComputable false with zeros.
     */
    private static LuaTable createProgressEvent(String type, long loaded, long total)
    {
        type = type.intern();

        LuaTable evt = new LuaTable();
        evt.setTable("type", type);
        if ("loadstart" == type  || "progress" == type || "load" == type) {
            if (total > 0) {
                evt.setTable("lengthComputable", true);
                evt.setTable("loaded", loaded);
                evt.setTable("total",  total);
            } else {
                evt.setTable("lengthComputable", false);
                evt.setTable("loaded", 0);
                evt.setTable("total",  0);
            }
        }
        return evt;
    }

    private void fireSimpleEvent(String type)
    {
        // Passes zero lengths, so progress events raised this way always report lengthComputable
        // false.
        this.fireEvent(type, 0, 0);
    }

    /**
     * Notifies the object's own listeners first, then listeners on the upload registry if one has
     * been created. Each delivery goes through postCallback, which waits for the callback when
     * called off the VM thread.
     */
    private void fireEvent(String type, long loaded, long total)
    {
        KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", " raising eventlistener callback event type ::" + type);
        ArrayList<Function> listeners = eventListeners.get(type);
        if(listeners != null && listeners.size() > 0)
        {
            LuaTable evt = createProgressEvent(type, loaded, total);
            for(Object lstnr : listeners)
            {
                postCallback(lstnr, evt);
            }
        }
        // Uses super.getTable so that the lookup does not create the upload registry the way this
        // class's getTable does.
        Object ulable = super.getTable("upload");
        if(ulable != null && ulable != LuaNil.nil)
        {
            listeners = ((UploadRegistry)ulable).getListeners(type);
            if(listeners != null && listeners.size() > 0)
            {
                LuaTable evt = createProgressEvent(type, loaded, total);
                for(Object lstnr : listeners)
                {
                    postCallback(lstnr, evt);
                }
            }
        }
    }

    /**
     * Calls the function stored under onReadyStateChangeKey with the request as its only argument.
     * setTable does not also register that key as a listener, so the function is called once per
     * state change.
     */
    private void fireReadyStateChange()
    {
        Object onReadyState = this.getTable(onReadyStateChangeKey);
        if (onReadyState != LuaNil.nil) {
            // Callbacks must run on the VM thread; from other threads the task is posted and
            // waitForCompletion waits for it. On the VM thread it runs inline and exceptions are only logged.
            if (Thread.currentThread() != vmHandler.getThread()) {
                UiThreadTask vmTask = new UiThreadTask(new UrlConnCallbackTask(
                    this, onReadyState));
                vmHandler.post(vmTask);
                vmTask.waitForCompletion();
            } else {
                try {
                    ((Function)onReadyState).execute(
                        new Object[] {this});
                } catch(Exception e) {
                    KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Packs the callback into a message with what = 1 and puts the request and event into a bundle
     * as serializable values under "this" and "key0", for the JavaScript VM's message handling to
     * run.
     */
    private void postCallback(Object callback, LuaTable evt)
    {
        if(callback != LuaNil.nil)
        {
            Message m = Message.obtain();
            m.what = 1;
            m.obj = callback;
            Bundle bnd = new Bundle(2);
            bnd.putSerializable("this", this);
            bnd.putSerializable("key0", evt);
            m.setData(bnd);
            // Off the VM thread the message is posted and waited for. On the VM thread it is
            // handled directly, which avoids posting to the same thread and then waiting on it.
            if (Thread.currentThread () != vmHandler.getThread ()) {
                UiThreadTask vmTask = new UiThreadTask (new UrlConnMessageTask(this, m));
                vmHandler.post (vmTask);
                vmTask.waitForCompletion ();
            } else {
                try {
                    new KonyJavaScriptVM().handleMessage(m);
                } catch(Exception e) {
                    KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Leaves the connection open for rawdata responses because getTable reads their body later
     * from getResponseStream. In every case it unregisters the connection listener.
     */
    private void close()
    {
        if(this.responseType != "rawdata")
        {
            if(this.connection != null)
            {
                this.connection.disconnect();
            }
        }
        KonyMain context = KonyMain.getActContext();
        if(context != null)
            context.removeConnectionListener((ConnectionListener)this);
    }

    /**
     * On the main looper thread it aborts directly. Elsewhere it aborts on a new thread, and only
     * when a connection exists.
     */
    public final void abortAsync()
    {
        if(Thread.currentThread() == KonyMain.getHandler().getLooper().getThread())
            abort();
        else if(this.connection != null)
            new Thread(new UrlConnAbortTask(this)).start();
    }

    /**
     * Acts only for async requests that hold a connection. Clearing sent makes executeRequest's
     * later sent checks stop the request, and the abort event goes to listeners.
     */
    public final void abort()
    {
        if(this.async && this.connection != null)
        {
            connection.disconnect();
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "abort disconnect called on a previous connection on TID = " +Thread.currentThread().getId() + " requestUrl = " + requestUrl);
            sent = false;

            fireSimpleEvent("abort");
        }
    }

    /**
     * Worker-thread entry for async send. abort first disconnects any connection still held from
     * an earlier request, which also clears sent, so sent is set again before the request runs.
     */
    @Override
    public final void run()
    {
        this.abort();
        this.sent = true;
        this.executeRequest(this.requestBody);
    }

    /**
     * Requires OPENED and no send in progress. A RequestParams with file parts or an ImageData
     * makes the request multipart, a LuaTable is encoded by BodyEncoder, and anything else is
     * stored as is.
     */
    public final void send(Object data)
    {
        KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "send invoked on TID = " +Thread.currentThread().getId() + " requestUrl = " + this.url);
        // After a request completes readyState is DONE, so open2 must run again before the next
        // send.
        if(this.readyState != 1)
            throw new LuaError(0, "InvalidStateError","HttpRequest's send method called before HttpRequest's open");
        if(this.sent)
            throw new LuaError(0, "InvalidStateError","HttpRequest's send method called without HttpRequest's open");
        if(this.rawBytes != null) {
            this.rawBytes.clear();
            this.rawBytes = null;
            this.rawBytesOwned = false;
        }

        this.requestBody = data;
        this.multipart = false;
        if(data instanceof RequestParams)
        {
            RequestParams params = (RequestParams) data;
            Hashtable<String,ImageData> files = params.getFileParts();
            if((files != null) && (files.size() > 0))
            {
                this.multipart = true;
            }
        }
        else if(data instanceof ImageData)
            this.multipart = true;
        else if(data instanceof LuaTable)
            this.requestBody = BodyEncoder.encode((LuaTable)data);
        // Set before the worker starts, so a second send issued before the thread runs is
        // rejected.
        this.sent = true;
        if(this.async)
        {
            new Thread(this).start();
        }
        else
        {
            this.sent = true;
            this.executeRequest(this.requestBody);
        }
    }

    @Override
    public final void onProgress(final long loaded, final long total)
    {
        if(total > 0)
        {
            fireEvent("progress", loaded, total);
            this.progressFired = true;
        }
    }

    /**
     * Applies caching, credentials, method, timeouts, TLS, connection headers, integrity
     * selection, user headers and cookies. A false result, from a bad URI, an unsupported method
     * on the connection, or a cleared sent flag, makes executeRequest return; its finally block
     * then ends in DONE.
     */
    private boolean configureConnection(final String requestUrl)
    {
        StringBuffer url = new StringBuffer(requestUrl);
        URI getURI = null;
        // Turns off HttpURLConnection caching and asks servers and proxies for a fresh answer.
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setUseCaches(false);
        if(this.username != null && this.password != null)
        {
            String userNameAndPassWord = this.username + ":" + this.password;
            // Sent only when both username and password are set. For user "user" and password "pw"
            // the header is "Basic dXNlcjpwdw=="; NO_WRAP keeps the value on one line.
            String b64Credentials = "Basic " + Base64.encodeToString(userNameAndPassWord.getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", b64Credentials);
        }        
        KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "" + url.toString());
        try
        {
            getURI = new URI(url.toString());
            // Any method other than these five keeps the connection's default, and executeRequest
            // later returns before connecting for it.
            if(method.equals("DELETE"))
            {
                connection.setRequestMethod("DELETE");
            }
            else if (method.equals("GET"))
            {
                connection.setRequestMethod("GET");
            }
            else if (method.equals("HEAD"))
            {
                connection.setRequestMethod("HEAD");
            }
            else if (method.equals("POST"))
            {
                connection.setRequestMethod("POST");
            }
            else if (method.equals("PUT"))
            {
                connection.setRequestMethod("PUT");
            }
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "http request method is " + method);
        }
        catch (URISyntaxException e)
        {
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "" + e.getMessage());
            return false;
        }
        catch (ProtocolException error)
        {
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "" + error.getMessage());
            return false;
        }

        //  Conn Timeout  Mapping
        int timeout = AppConfig.getConnectTimeout();

        if(timeout != -1)
        {
            connection.setConnectTimeout( (int) (timeout * 1000));
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "setConnectionParams : request timeout set using netconfig : setConnectTimeout :: " + timeout);
        }
        //  Read Timeout Mapping
        timeout = AppConfig.getReadTimeout();
        if(timeout != -1)
        {
            connection.setReadTimeout( (int) (timeout * 1000));
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "setConnectionParams : resource timeout set using netconfig : setReadTimeout :: " + timeout);
        }

        // Timeout set on the request object applies to both connect and read
        if (super.getTable(timeoutKey) != LuaNil.nil) {
            // The timeout property is used in milliseconds, unlike the other values, and 180000 is
            // the fallback when it cannot be converted. With a config connect timeout of 60, a
            // timeout property of 5000 and timeoutIntervalForRequest 10, connect ends at 10000 ms
            // and read at 5000 ms, because the last write wins.
            timeout = 180000;
            Object val = LuaValues.toNumber(super.getTable(timeoutKey), 1);
            if(val != null) timeout = ((Double) val).intValue();
            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "setTimeout :: setReadTimeout & setConnectTimeout :: " + timeout);
        }
        if(this.connectTimeoutSeconds != null)
        {
            connection.setConnectTimeout(this.connectTimeoutSeconds.intValue() * 1000);
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "setConnectionParams : timeoutIntervalForRequest : setConnectTimeout :: " + this.connectTimeoutSeconds);
        }
        if(this.readTimeoutSeconds != null)
        {
            connection.setReadTimeout(this.readTimeoutSeconds.intValue() * 1000);
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "setConnectionParams : timeoutIntervalForResource : setReadTimeout :: " + this.readTimeoutSeconds);
        }
        KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "setConnectionParams : connect timeout set :: " + connection.getConnectTimeout() + " :: URL :: " + connection.getURL().toString());
        KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "setConnectionParams : read timeout set :: " + connection.getReadTimeout() + " :: URL :: " + connection.getURL().toString());

        // If the URL Scheme is HTTPS, set SSL layer properties
        if(getURI.toString().startsWith("https://")) {
            SslSocketConfig.configure((HttpsURLConnection)connection);
            ((HttpsURLConnection) connection).setSSLSocketFactory(SslSocketConfig.getSocketFactory());
        }
        if(keepAlive) {
            connection.setRequestProperty("Connection", "Keep-Alive");
        } else {
            connection.setRequestProperty("Connection", "close");
        }
        connection.setRequestProperty("User-Agent", userAgent);
        // The Expect header is added only for POST and PUT, and only when the config enables it.
        if ( expectContinue && (method.equals("POST") || method.equals("PUT")) ) {
            connection.setRequestProperty("Expect", "100-continue");
        }


        // A fresh copy per request, dropped when its host rule does not match the request host or
        // when the script sets disableIntegrityCheck to true.
        this.integrity = IntegrityValidator.copyInstance();
        if (this.integrity != null &&
	    !this.integrity.matchesHost(this.requestUrl.getHost())) {
            this.integrity = null;
	}
        if (this.integrity != null) {
            Object ud = LuaValues.toBoolean(super.getTable(disableIntegrityCheckKey));
            if (ud != null && (Boolean) ud) this.integrity = null;
        }

        if (AppConfig.isGzipEnabled())
        {
        // HttpURLConnection decodes gzip on its own only when the caller does not set
        // Accept-Encoding, so getResponseStream unwraps gzip and deflate bodies itself.
        connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
        }
        
        // Headers Section
        boolean cookieSet = false;
        if(requestHeaders.size() > 0)
        {
            Enumeration<String> list = requestHeaders.keys();
            String strName, strValue;
            while(list.hasMoreElements())
            {
                strName = list.nextElement();
                strValue = requestHeaders.get(strName);
                KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "Header Set is -- Name = " +  strName + " Value = "+ strValue + " :: URL :: " + requestUrl);

                // For multipart bodies the caller's Content-Type is skipped, because
                // executeRequest adds the entity's multipart type with its boundary.
                if (multipart && strName.equalsIgnoreCase("Content-Type")) {
                    continue;
                }
                connection.setRequestProperty(strName, (String)requestHeaders.get(strName));
                if(strName.equals("Cookie"))
                    cookieSet = true;
            }
        }
        // When the script set a Cookie header, hasCookie is set and CookieJar.applyCookies runs
        // for the request URI.
        if(cookieSet)
        {
            hasCookie = true;
            CookieJar.applyCookies(getURI);
        }
        else
            hasCookie = false;

        // abort may have cleared sent while the connection was being configured.
        if (!this.sent)
            return false;

        if (EventListener.isActive())
        {
            EventListener.dispatchHashEvent(this.url, (Hashtable)null, (String)null);
        }
        // Automatic redirects are off so that executeRequest handles 301/302/303/307 itself,
        // including dropping credentials across hosts and switching 303 to GET.
        connection.setInstanceFollowRedirects(false);

        return true;
    }

    /**
     * Performs one request hop and calls itself again for redirects. Its finally block always
     * leaves the request in DONE, posts the finish task while a persistent handle exists, and
     * clears sent; afterwards the form pairs and stored body are released.
     */
    private void executeRequest(Object formData)
    {
        byte[] bytes = null;
        OutputStream os = null;

        if(url == null)
            return;
        try
        {
            this.requestUrl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            throw new LuaError(0, "Syntax Error","Invalid Url for HttpRequest.open() " + url);
        }

        // Installs a process-wide default CookieHandler with the store chosen for this URL.
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        CookieStore cookieStore = CookieJar.getCookieStore(requestUrl.toString());
        CookieHandler.setDefault(new CookieJar(cookieStore, CookiePolicy.ACCEPT_ORIGINAL_SERVER));

        os = null;
        HttpEntity reqEntity = null;
        // Cleared before each hop so that getStatusCode reports -1 until this hop's response
        // arrives.
        connection = null;
        responseReceived = false;
        MultipartBodyBuilder builder = null;
        // Set by the failure paths, so the finally block fires timeout or error instead of load.
        String failureEvent = null;
        try
        {
        try
        {
            connection = (HttpURLConnection)requestUrl.openConnection();
        }
        catch (Exception e1)
        {
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "HttpURLConnection.openConnection failed");
            KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e1));
            failureEvent = "error";
            // Returning inside the try still runs the finally block, which completes the request
            // with the error event.
            return;
        }

        // A null connection returns without setting failureEvent, so the finally block reports
        // load.
        if (connection == null) {
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "HttpURLConnection.openConnection failed");
            return;
        }
        startTimeMillis = System.currentTimeMillis();
        if(!configureConnection(url))
        {
            return;
        }
            String requestValidation = null;
            // Body-less methods sign the empty-body marker. The header value has the form
            // nonce;validation.
            if (method == "GET" || method == "HEAD" || method == "DELETE") {
                if (this.integrity != null) {
                    requestValidation = this.integrity.
                        createRequestValidationFor(IntegrityValidator.getEmptyBodyMarker());
                    connection.setRequestProperty(this.integrity.getHeaderName(), this.integrity.getNonce()+";"+requestValidation);
                }
            }
            else if (method == "POST" || method == "PUT") {
                // Setting doOutput makes the connection send a body, which is written after
                // connect().
                hasCookie = false;
                // The output stream is opened after connect() for every POST and PUT.
                connection.setDoOutput(true);
                // A String body is sent as is and RequestParams pairs are URL-encoded; any other
                // type leaves formParams null, so no bytes are written.
                if (formData != null && !multipart) {
                    String formParams = null;
                    if (formData instanceof String) {
                        formParams = (String) formData;
                    } else if (formData instanceof RequestParams) {
                        RequestParams params = (RequestParams) formData;
                        this.formParams = params.getPairs();
                        int length = this.formParams.size();
                        if (length > 0) {
                            formParams = encodeFormParams(this.formParams);
                        }
                    }
                    bytes = LuaValues.toBytes(formParams);
                    // The digest covers the exact bytes written later; a zero-length body uses the
                    // empty-body marker instead.
                    if (this.integrity != null) {
                        int length = 0;
                        String digest = IntegrityValidator.getEmptyBodyMarker();
                        if (bytes != null) length = bytes.length;
                        else length = 0;
                        if (length != 0) digest = this.integrity.digestHex(bytes);
                        KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "Post contentLength = "+length);
                        requestValidation = this.integrity.createRequestValidationFor(digest);
                        connection.setRequestProperty(this.integrity.getHeaderName(), this.integrity.getNonce()+";"+requestValidation);
                    }
                }
                else if(formData != null)
                {
                    // Multipart bodies are built from the params or the single file.
                    // ProgressHttpEntity reports write progress to onProgress, and chunked mode
                    // with chunk length 0 uses the default chunk size instead of buffering the
                    // whole body.
                    builder = new MultipartBodyBuilder();
                    if(formData instanceof RequestParams)
                        builder.setParams((RequestParams) formData);
                    else
                        builder.setSingleFile((ImageData) formData);

                    reqEntity = new ProgressHttpEntity(builder.buildMultipartEntity(), this);
                    connection.setDoOutput(true);
                    connection.setChunkedStreamingMode(0);
                    // The entity's content type carries the multipart boundary that the caller's
                    // own Content-Type would not have.
                    connection.addRequestProperty(reqEntity.getContentType().getName(),
                    reqEntity.getContentType().getValue());
                    
                    if (this.integrity != null) {

                       // Multipart requests use a validation without a body digest.
                       requestValidation = this.integrity.createRequestValidation();

                       KonyApplication.getLogger().log(0,"KonyHttpRequestURLConn", "MultiPart =  true");
                       connection.setRequestProperty(this.integrity.getHeaderName(), this.integrity.getNonce()+";"+requestValidation);
                     }

                }
                else if (this.integrity != null)
                 {
                    KonyApplication.getLogger().log(0,"KonyHttpRequestURLConn", "formData is null ");
                    // POST or PUT with no body signs the empty-body marker, like the body-less
                    // methods.
                    requestValidation = this.integrity.
                        createRequestValidationFor(IntegrityValidator.getEmptyBodyMarker());
                    connection.setRequestProperty(this.integrity.getHeaderName(), this.integrity.getNonce()+";"+requestValidation);
                }
            }
            else {
                // Other methods are not sent; the request only completes
                return;
            }

           if (this.integrity != null) {
		KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "integrity req header = " +this.integrity.getHeaderName() + " value = " +this.integrity.getNonce()+";"+requestValidation);
              }

            // Public key pinning is checked right after connecting, before any request body is
            // written.
            connection.connect();
            if (connection instanceof HttpsURLConnection && PublicKeyPinningManager.isPinningEnabled()) {
                PublicKeyPinningManager publicKeyPinningManager = new PublicKeyPinningManager();
                publicKeyPinningManager.verifyConnection((HttpsURLConnection) connection);
            }

            // The body is written, flushed and closed before the response code is read.
            if (method == "POST" || method == "PUT") {
                os = connection.getOutputStream();
                if(multipart)
                {
                    if(reqEntity != null) {
                        reqEntity.writeTo(os);
                    } else {
                        KonyApplication.getLogger().log(0,"KonyHttpRequestURLConn","MultipartEntitiy is null !! ");
                    }
                }
                else if (bytes != null) {
                    os.write(bytes);
                }
                os.flush();
                LuaValues.closeQuietly(os);
            }

            // An abort during the body write ends the request here, and the finally block
            // completes it.
            if (!sent)
                return;

            responseReceived = true;

            if(connection != null)
            {
                // A read timeout or network failure while waiting for the answer goes to the
                // catches below; getStatusCode would only log it.
                connection.getResponseCode();
                // Also stores the code in the status property; it is only read here after
                // getResponseCode above has succeeded.
                statusCode = getStatusCode();
                if (EventListener.isActive()) {
                    try {
                        // startTimeMillis becomes the elapsed milliseconds from opening the
                        // connection to receiving the response.
                        startTimeMillis = System.currentTimeMillis() - startTimeMillis;
                        JSONObject perfObj = new JSONObject();
                        perfObj.put("httpcode", statusCode);
                        perfObj.put("resptime", startTimeMillis);
                        EventListener.dispatchEvent(this.url, null, perfObj);
                    } catch (Exception e) {
                        KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e));
                    }
                }
                // 4xx and 5xx responses fire error but are still read, so listeners then also get
                // load and loadend.
                if(statusCode >= 400 && statusCode <= 599)
                {
                    this.fireSimpleEvent("error");
                }
                // Redirects are followed manually
                if(statusCode != HttpURLConnection.HTTP_MOVED_PERM &&
               statusCode != HttpURLConnection.HTTP_MOVED_TEMP &&
               statusCode != HttpURLConnection.HTTP_SEE_OTHER && 
               statusCode != 307 )
                {
                //	Trigger readyStateChange callback to set readyState to HEADERS_RECEIVED
                    if(async)
                    {
                    // Sync requests skip HEADERS_RECEIVED and LOADING and go from OPENED straight
                    // to DONE.
                    this.readyState = HEADERS_RECEIVED;
                    this.fireSimpleEvent("readystatechange");
                    this.fireReadyStateChange();
                    }
                    // The type decides whether the body is read now or left on the connection for
                    // getTable.
                    responseType = detectResponseType(connection);
                    // Rawdata bodies are not read here, so only the response nonce header is
                    // validated.
                    if(responseType == "rawdata")
                    {
                        // Redirect responses other than 304 are not validated
		        if (this.integrity != null && this.integrity.isValidateResp() &&
		            (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED || statusCode < 300 || statusCode > 309)) {
			    KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "HTTP_RESPONSE_TYPE_RAWDATA case");
				String nonce = getResponseHeader(this.integrity.getHeaderName());
				this.integrity.validateResponseNonce(nonce);
                        }
                    }
                    else {
                       // Every other type is read whole and checked against the header value;
                       // responseText then decodes the bytes with the platform default charset.
                       bytes = IntegrityValidator.readAllQuietly(getResponseStream());
		        String inTransitH = null;
		        if (this.integrity != null && this.integrity.isValidateResp() &&
		            (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED || statusCode < 300 || statusCode > 309)) {
			    inTransitH = getResponseHeader(this.integrity.getHeaderName());
				if (bytes != null) {
					KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "response contentLength = " + bytes.length);
                    		}else{
                    			KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "response is Empty " );
                    		}
                    			if (inTransitH != null) {
                       				KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "Checksum Byte array Length = " + inTransitH.length());
                    			}else{
                       				KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "response Checksum is Empty " );
                    			}
                      			this.integrity.validateResponseBody(inTransitH, bytes);				    
		        }
                        if(bytes != null)
                            responseText = new String(bytes);
                    }
                    // Without a response body only the final DONE events are raised
                    if(responseType == "rawdata" || bytes != null)
                    {
                        //Trigger readyStateChange callback to set readyState to LOADING
                        if(async)
                        {
                        this.readyState = LOADING;
                        // open2 fires loadstart and resets loadStartFired, so on the first pass
                        // only progress is raised here. Later passes raise loadstart and progress
                        // together, and neither is raised when upload progress was already
                        // reported.
                        if(!this.progressFired) {
                            if(!this.loadStartFired) {
                                this.fireSimpleEvent("progress");
                                this.loadStartFired = true;
                            } else {
                                this.fireSimpleEvent("loadstart");
                                this.fireSimpleEvent("progress");
                            }
                        }                   
                        this.fireReadyStateChange();
                        this.fireSimpleEvent("readystatechange");
                        }
                        // An abort while the body was read drops the response and disconnects; the
                        // finally block then moves to DONE.
                        if(!this.sent) {
                            if(this.connection != null)
                                this.connection.disconnect();
                            this.responseText = null;
                            if (this.rawBytes != null) {
                                this.rawBytes.clear();
                                this.rawBytes = null;
                                this.rawBytesOwned = false;
                            }
                        } else {
                            //Trigger readyStateChange callback to set readyState to DONE
                            this.readyState = DONE;
                            this.fireSimpleEvent("load");
                            this.fireSimpleEvent("loadend");
                            this.fireReadyStateChange();
                            this.fireSimpleEvent("readystatechange");
                            // persistentHandle is the persistent VM handle; the reset task is posted only while
                            // it is nonzero, and close() then unregisters the connection listener.
                            if (this.readyState == DONE && this.persistentHandle != 0) {
                                this.vmHandler.post(new UrlConnResetTask(this));
                                close();
                            }
                        }
                    }
                }
                else 
                {
                    //REDIRECTION
			    String location = getResponseHeader("Location");
			    String location1 = getResponseHeader("location");
			    // The exact-case Location header wins, and the lower-case lookup is the fallback.
			    location = (location == null ? location1 : location);
                    KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "Redirection Location = " + location);
                try {
                    new URL(location);
                } catch (MalformedURLException me) {
                    String path = requestUrl.getPath();
                    if (!path.equals("")) {
                        int ix = url.indexOf(path, url.indexOf("://") + 3);
                        //Keep the part of the old URL before its path and append the relative location
                        location = url.substring(0,ix) + location;
                    } else {
                        //Path was empty. So simply concatenate the old URL with the new path.
                        location = url + location;
                    }
                }
                // The old hop's connection is closed before the next hop opens its own.
                connection.disconnect();
                // A redirect to another host drops the credentials and all script headers so they
                // are not sent there; the host comparison ignores case.
                if (!new URL(location).getHost().equalsIgnoreCase(requestUrl.getHost())) {
                    this.username = null;
                    this.password = null;
                    this.requestHeaders = new Hashtable<String, String>();
                }
                url = location;
                // Only 303 switches to GET; 301, 302 and 307 keep the original method and body.
                if (statusCode == HttpURLConnection.HTTP_SEE_OTHER) {
                        method = "GET";
                }
                   // The nested call runs its own finally block, which sets DONE and clears sent;
                   // this call's finally then sees DONE and does not fire the completion events
                   // again.
                   executeRequest(this.requestBody);
                }
            }
            if(responseText != null)
            {
                // Logs the headers only when a text body was read. Index 0 of HttpURLConnection's
                // header list is the status line, which has a null key and is skipped.
                Map<String,List<String>> headers = connection.getHeaderFields();
                int headerCount = 0;
                String headerName = null;
                String headerValue = null;

                if(headers != null)
                {
                    headerCount = headers.size();
                    for(int i=0;connection.getHeaderField(i) != null;i++)
                    {
                        headerName = connection.getHeaderFieldKey(i);
                        headerValue = connection.getHeaderField(i);
                        if((headerName == null) || (headerValue == null))
                        {
                            continue;
                        }
                        KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "Response Header - Name  = "+headerName+" Value = "+headerValue + " :: URL :: " +connection.getURL().toString());
                    }
                    
                }
            }
        }
        catch(SocketTimeoutException e)
        {
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "SocketTimeoutException = " + e.getMessage());
            failureEvent = "timeout";
        }
        catch(IOException e)
        {
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "" + e.getMessage());
            failureEvent = "error";
        }
        catch(Exception e)
        {
            // Other exceptions are only logged; failureEvent stays null, so the finally block
            // reports load.
            KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e));
        }
        finally
        {
            // Closes the output stream again in case an exception skipped the normal close after
            // the write.
            LuaValues.closeQuietly(os);
            // Ensures every exit path, including failures caught above and early returns, ends in
            // DONE with load (or timeout/error after a failure) and loadend, so script callbacks
            // always see completion.
            if(this.readyState != DONE) {
                this.readyState = DONE;
                this.fireSimpleEvent(failureEvent != null ? failureEvent : "load");
                this.fireSimpleEvent("loadend");
                this.fireReadyStateChange();
                this.fireSimpleEvent("readystatechange");
            }
            // The finish task and close run while the persistent handle is nonzero; the builder's
            // streams are closed and sent is cleared for the next open2 and send.
            if(this.persistentHandle != 0) {
                this.vmHandler.post(new UrlConnFinishTask(this));
                this.close();
            }
            if(builder != null)
                builder.closeStreams();
            this.sent = false;
        }
        // The caller's RequestParams pairs are cleared once the request finishes, so the same
        // object carries no pairs on a later send.
        if(formData != null && formData instanceof RequestParams)
        {
            RequestParams params = (RequestParams) formData;
            params.clearPairs();
        }
        this.formParams = null;
        this.requestBody = null;
    }

    // The tasks posted to the VM thread when a request ends: release the upload object, then
    // clear the persistent handle once it is disposed.
    static void disposeUpload(UrlConnHttpRequest request) {
        // upload is set only after a script reads the upload property through getTable, so there
        // is often nothing to dispose.
        if (request.upload != null) {
            request.upload.dispose();
        }
    }

    /**
     * Stores the handle given by the posted task; configureConnection and executeRequest only post
     * work while persistentHandle is nonzero.
     */
    static long setHandleAfterFinish(UrlConnHttpRequest request, long handle) {
        request.persistentHandle = handle;
        return handle;
    }

    /**
     * Same as setHandleAfterFinish, used after the reset task posted when the request reaches
     * DONE.
     */
    static long setHandleAfterReset(UrlConnHttpRequest request, long handle) {
        request.persistentHandle = handle;
        return handle;
    }

    /**
     * Encodes pairs as UTF-8 form data. [(a, "1 2"), (b, null)] becomes "a=1+2&b=": URLEncoder
     * turns the space into +, and a null value leaves an empty value.
     */
    private static String encodeFormParams(List<NameValuePair> formParams) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair param: formParams)
        {
            if (first)  first = false;
            else result.append("&");
            String name = param.getName();
            String value = param.getValue();
            if (name == null)  continue;
            result.append(URLEncoder.encode(name, "UTF-8"));
            result.append("=");
            if (value != null) result.append(URLEncoder.encode(value, "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Reads the response message on every call and stores it under the statusText key. The result
     * is null when there is no connection or the read fails.
     */
    private String getStatusMessage(){
        String msg = null;
        if(connection !=null)
        {
            try
            {
                msg = connection.getResponseMessage();
            }
            catch (Exception e)
            {
                KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e));
            }
        }
        super.setTable(statusTextKey, msg);
        return msg;
    }

    /**
     * Returns -1 before a response has arrived on the current connection and 0 when reading the
     * code fails; otherwise it also stores the code under the status key.
     */
    private int getStatusCode(){
        if(connection != null && responseReceived)
        {
            int code = 0;
            try
            {
                code = connection.getResponseCode();
            }
            catch (Exception e)
            {
                KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e));
            }
            super.setTable(statusKey, code);
            return code;
        }
        return -1;
    }

    /**
     * Codes of 400 or more, or negative codes, read the error stream, which may be null; others
     * read the input stream. statusCode is 0 before any response, which selects the input stream.
     * Any failure returns null.
     */
    private InputStream getResponseStream()
    {
        InputStream instream = null;
        if(connection != null)
        {
            try
            {
                if(statusCode >=400 || statusCode <0) {
                    instream = connection.getErrorStream();
                }
                else
                    instream = connection.getInputStream();
                String contentEncoding = connection.getHeaderField("Content-Encoding");
                // gzip and deflate bodies, as advertised in configureConnection, are unwrapped.
                if ((contentEncoding != null) && contentEncoding.equalsIgnoreCase("gzip")) {
                    instream  = new GZIPInputStream(instream);
                } else if ((contentEncoding != null) && contentEncoding.equalsIgnoreCase("deflate")) {
                    instream  = new InflaterInputStream(instream);
                }
            }
            catch (Exception e)
            {
                KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "" + e.getMessage());
                return null;
            }

        }
        return instream;
    }

    /**
     * Matches substrings in a fixed order, and the first match wins. "application/json;
     * charset=utf-8" gives json, "text/html" gives document, and a missing type or "image/png"
     * gives rawdata; a null connection gives an empty string.
     */
    public static String detectResponseType(HttpURLConnection connection) {

        String responseType = "";
        String contentType = "";
        if (connection == null)
            return responseType;

        contentType = connection.getContentType();

        if (contentType == null) {
            responseType =  HTTP_RESPONSE_TYPE_RAWDATA;
        } else if (contentType.contains("application/text") || contentType.contains("text/plain")) {
            responseType =  HTTP_RESPONSE_TYPE_TEXT;
        } else if (contentType.contains("application/json")) {
            responseType =  HTTP_RESPONSE_TYPE_JSON;
        } else if (contentType.contains("application/xml") || contentType.contains("text/xml")
                  || contentType.contains("text/html") || contentType.contains("application/rss+xml")) {
            responseType =  HTTP_RESPONSE_TYPE_DOCUMENT;
        } else {
            responseType =  HTTP_RESPONSE_TYPE_RAWDATA;
        }
        return responseType;
    }

    /**
     * Needs a connection from executeRequest; the lookup is passed to HttpURLConnection as is.
     */
    public final String getResponseHeader(String strName)
    {
        return connection.getHeaderField(strName);
        }

    /**
     * Builds a table of header names to values, joining repeated names with ", ", so two
     * Set-Cookie headers a=1 and b=2 become "a=1, b=2". The status line at index 0 has no key and
     * is skipped.
     */
    public final LuaTable getAllResponseHeaders()
    {
        Map<String, List<String>> headers = connection.getHeaderFields();
        int headerCount = 0;
        String headerName = null;
        String headerValue = null;
        
        if (headers != null) {
            headerCount = headers.size();
            LuaTable hashMap = new LuaTable();
        for(int i=0 ;connection.getHeaderField(i) != null;i++)
        {
                headerValue = connection.getHeaderField(i);
                headerName = connection.getHeaderFieldKey(i);
            if(headerName == null || headerValue == null)
            {
                continue;
            }
            Object val = hashMap.getTable(headerName);
                if(val == LuaNil.nil || val==null) hashMap.setTable(headerName, headerValue);
            else hashMap.setTable(headerName, ((String)val).concat(", "+headerValue) );
        }
            return hashMap;
        }// if(headers != null)
        return null;
        }

    @Override
    public final void setTable(Object key, Object value)
    {
        super.setTable(key, value);
        // The key must be a String, or this cast throws after the value is already stored. Each
        // on<event> property, except the one fireReadyStateChange calls directly, also registers
        // its function as a listener, so assigning it twice registers it twice.
        String event = ((String)key).intern();
        // In lower-case mode onReadyStateChangeKey is "onreadystatechange", so that branch is
        // skipped. In camel-case mode the lower-case name registers a listener, and the
        // "onReadyStateChange" function is called by fireReadyStateChange.
        if(event == "onloadstart")
            addEventListener("loadstart", value);
        else if(event == "onprogress")
            addEventListener("progress", value);
        else if(event == "onload")
            addEventListener("load", value);
        else if(event == "onloadend")
            addEventListener("loadend", value);
        else if(event == "onreadystatechange" && event != onReadyStateChangeKey)
            addEventListener("readystatechange", value);
        else if(event == "ontimeout")
            addEventListener("timeout", value);
        else if(event == "onerror")
            addEventListener("error", value);
        else if(event == "onabort")
            addEventListener("abort", value);
    }

    /**
     * Serves computed properties by comparing the interned key by reference with the key fields
     * and literals; any other key falls through to the stored table.
     */
    @Override
    public final Object getTable(Object Key)
    {
        String key = ((String)Key).intern();
        if(key == statusKey)
            return getStatusCode();
        if(key == statusTextKey)
            return getStatusMessage();
        // Before any response, responseType is null and the value the script assigned is returned.
        if(key == responseTypeKey)
            if(responseType == null)
                return super.getTable(key);
            else
                return responseType;
        if(key == responseKey)
        {
            // There is no response before the first connection. JSON is wrapped lazily from
            // responseText and cached in jsonResponse until open2 clears it.
            if(connection == null)
                return null;
            if (responseType == HTTP_RESPONSE_TYPE_JSON)
            {
                if(jsonResponse == null && responseText != null)
                    jsonResponse = new KonyJSONString(responseText, null);
                return jsonResponse;
            }
            else if (responseType == HTTP_RESPONSE_TYPE_RAWDATA)
            {
                // The raw bytes object is created on the first read from the still-open response
                // stream and marked as owned by this request.
                if (rawBytes == null) {
                    InputStream ins = getResponseStream();
                    if (ins == null) {
                        return null;
                    }
                    rawBytes = (ImageData)KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{ins, 1006});
                    rawBytesOwned = true;
                }
                return rawBytes;
            }
            else
                return this.responseText;
        }
        // Numbers go to the script as Double, as the state constants below do.
        if(key == readyStateKey)
            return new Double(this.readyState);

        // 0 is reported when no integrity validator applies to the request.
        if(key == integrityStatusKey) {
            if (this.integrity != null) return  this.integrity.getResult();
            else return new Integer(0);
        }
        if (key == "responseText") {
            // Rawdata text is decoded from rawBytes once and cached, so later reads return the
            // same string without touching the stream.
            if (responseType == HTTP_RESPONSE_TYPE_RAWDATA) {
                if (responseTextCache != null) {
                    return responseTextCache;
                } else if (rawBytes == null) {
                    InputStream ins = getResponseStream();
                    if (ins == null) return null;
                    rawBytes = (ImageData)KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{ins, 1006});
                    rawBytesOwned = true;
                }
                responseTextCache = rawBytes.readStreamText();
                return responseTextCache;
            }
            return this.responseText;
        }
        if(key == "upload")
        {
            // The upload registry is created on the first read and stored, and from then on
            // fireEvent also notifies its listeners.
            Object upload = super.getTable("upload");
            if(upload != null && upload != LuaNil.nil)
                return upload;
            else
            {
                this.upload = UploadRegistry.create();
                super.setTable("upload", this.upload);
                return this.upload;
            }
        }
        if(key == "DONE")
            return new Double(4);
        if(key == "LOADING")
            return new Double(3);
        if(key == "HEADERS_RECEIVED")
            return new Double(2);
        if(key == "OPENED")
            return new Double(1);
        if(key == "UNSENT")
            return new Double(0);
        return super.getTable(key);
    }

    @Override
    public final void setJSObject(long handle)
    {
	super.setJSObject(handle);
        // For rawdata responses never read through getTable, no raw bytes object holds the stream
        // that close() left open, so the connection is disconnected here.
        if (responseType == HTTP_RESPONSE_TYPE_RAWDATA) {
            if(!rawBytesOwned)
            {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
                
    }

    @Override
    public final void onDisconnected() {
        // A lost network is handled as an abort, routed through abortAsync's thread choice.
        this.abortAsync();
    }

    @Override
    public final void onConnected() {
    }
}
