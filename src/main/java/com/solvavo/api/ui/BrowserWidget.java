package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The script's browser (kony.ui.Browser): a KonyWeb (in its wrapper layout) showing the HTML of
 * htmlString or the page of requestURLConfig ({URL, requestMethod (BROWSER_REQUEST_METHOD_GET or
 * _POST), requestData}). handleRequest(browser, {originalURL}) is asked on the UI thread before a
 * page is requested and stops it by returning true; onPageStarted and onPageFinished(browser,
 * {originalURL}), onSuccess(browser) and onFailure(browser, error) run on the VM thread. The state
 * keys below are what the web view reports; canGoBack and canGoForward are readable from the script.
 */
public class BrowserWidget extends LuaWidget implements StateListener {
    public static final String TYPE = "Browser";
    public static final String CAN_GO_FORWARD = "canGoForward";
    public static final String CAN_GO_BACK = "canGoBack";

    public static String ATTR_HTML_STRING = "htmlstring";
    public static String ATTR_REQUEST_URL_CONFIG = "requesturlconfig";
    public static String ATTR_HANDLE_REQUEST = "handlerequest";
    public static String ATTR_ON_PAGE_STARTED = "onpagestarted";
    public static String ATTR_ON_PAGE_FINISHED = "onpagefinished";
    public static String ATTR_ON_SUCCESS = "onsuccess";
    public static String ATTR_ON_FAILURE = "onfailure";
    public static String ATTR_ENABLE_ZOOM = "enablezoom";

    static {
        if (KonyApplication.usesCamelCaseApi()) {
            ATTR_HTML_STRING = "htmlString";
            ATTR_REQUEST_URL_CONFIG = "requestURLConfig";
            ATTR_HANDLE_REQUEST = "handleRequest";
            ATTR_ON_PAGE_STARTED = "onPageStarted";
            ATTR_ON_PAGE_FINISHED = "onPageFinished";
            ATTR_ON_SUCCESS = "onSuccess";
            ATTR_ON_FAILURE = "onFailure";
            ATTR_ENABLE_ZOOM = "enableZoom";
        }
    }

    KonyWeb web;
    private Listener listener;

    public BrowserWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
        super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
        init(widget, layout, platform);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /** The wrapper holding the web view: the view a container places. */
    @Override
    public View getWidget() {
        if (this.web == null) {
            Context context = viewContext();
            this.web = new KonyWeb(context, 1);
            this.web.addEvalJsInterface();
            this.listener = new Listener();
            this.web.setLoadListener(this.listener);
            updatePageListener();
            this.web.setStateListener(this);
            setWidgetID(this.web);
            this.widgetState = KONY_WIDGET_RESTORE;
            applyStoredProperties(ATTR_ENABLE_ZOOM, ATTR_WIDGET_ISVISIBLE, ATTR_REQUEST_URL_CONFIG);
            this.web.attachToParent();
            this.widgetView = this.web.getWrapper();
            applyStoredProperties(ATTR_HTML_STRING);
        }
        return this.widgetView;
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        if (this.web == null || !(key instanceof String)) {
            return;
        }
        String name = ((String) key).intern();
        if (name == ATTR_HTML_STRING) {
            this.web.loadContent(value instanceof String ? (String) value : null);
        } else if (name == ATTR_REQUEST_URL_CONFIG) {
            if (!(value instanceof LuaTable)) {
                return;
            }
            LuaTable config = (LuaTable) value;
            Object method = config.getTable("requestMethod");
            this.web.setRequestMode("post".equals(method) ? KonyWeb.MODE_POST : KonyWeb.MODE_NONE);
            Object data = config.getTable("requestData");
            this.web.setPostParams(data instanceof LuaTable ? toHashtable((LuaTable) data) : null);
            Object url = config.getTable("URL");
            this.web.setURL(url instanceof String ? (String) url : null);
            if (this.widgetView != null) {
                this.web.loadRequest();
            }
        } else if (name == ATTR_HANDLE_REQUEST || name == ATTR_ON_PAGE_STARTED || name == ATTR_ON_PAGE_FINISHED) {
            updatePageListener();
        } else if (name == ATTR_ENABLE_ZOOM) {
            this.web.setZoomEnabled(Boolean.TRUE.equals(value));
        } else if (name == ATTR_WIDGET_ISVISIBLE || name == ATTR_WIDGET_VISIBLE) {
            setVisibility(Boolean.TRUE.equals(value));
        } else {
            super.applyProperty(key, value);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        setTableRaw(ATTR_WIDGET_ISVISIBLE, visible);
        if (this.web != null) {
            this.web.setVisibilityState(toVisibility(visible));
        }
    }

    /**
     * The web view asks the script about requests and tells it of pages only while it has one of
     * these callbacks; without them, links to other apps open those apps.
     */
    private void updatePageListener() {
        boolean wanted = false;
        for (String key : new String[] {ATTR_HANDLE_REQUEST, ATTR_ON_PAGE_STARTED, ATTR_ON_PAGE_FINISHED}) {
            Object callback = super.getTable(key);
            wanted |= callback != null && callback != LuaNil.nil;
        }
        this.web.setHybridListener(wanted ? this.listener : null);
    }

    /** The web view's state (canGoBack, canGoForward), kept for the script to read. */
    @Override
    public void updateState(String key, Object value) {
        setTableRaw(key, value);
    }

    private static Hashtable<String, String> toHashtable(LuaTable table) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        for (Enumeration keys = table.map.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            result.put(key.toString(), String.valueOf(table.map.get(key)));
        }
        return result;
    }

    /** goBack, goForward, reload: on the UI thread, once the web view exists. */
    public final void navigate(final int action) {
        KonyMain.postToUiThread(new Runnable() {
            @Override
            public void run() {
                if (web == null) {
                    return;
                }
                if (action == 0) {
                    web.goBack();
                } else if (action == 1) {
                    web.goForward();
                } else {
                    web.reload();
                }
            }
        });
    }

    /** Evaluates script in the page; callback(result) runs on the VM thread with its result. */
    public final void evaluateJavaScript(final String script, final Object callback) {
        KonyMain.postToUiThread(new Runnable() {
            @Override
            public void run() {
                if (web == null) {
                    return;
                }
                web.evaluateJs(script, new EvalCallback() {
                    @Override
                    public void onResult(String result) {
                        ScriptCallback.post(callback, result != null ? result : LuaNil.nil);
                    }
                });
            }
        });
    }

    @Override
    public void cleanup() {
        if (this.web != null) {
            this.web.cleanup();
        }
        this.web = null;
        this.listener = null;
        this.widgetView = null;
        this.widgetState = KONY_WIDGET_BACKUP;
    }

    private LuaTable urlParams(String url) {
        LuaTable params = new LuaTable();
        params.setTable("originalURL", url);
        return params;
    }

    /** What the web view reports, handed to the script's callbacks. */
    private final class Listener implements KonyWeb.LoadResultListener, KonyWeb.HybridPageListener {
        @Override
        public boolean handleUrl(String url) {
            Object callback = getTable(ATTR_HANDLE_REQUEST);
            if (!(callback instanceof Function)) {
                return false;
            }
            try {
                Object[] results = ((Function) callback).execute(new Object[] {BrowserWidget.this, urlParams(url)});
                return results != null && results.length > 0 && Boolean.TRUE.equals(results[0]);
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "LuaBrowser", "handleRequest: " + e);
                return false;
            }
        }

        @Override
        public void onPageStarted(String url) {
            ScriptCallback.post(getTable(ATTR_ON_PAGE_STARTED), BrowserWidget.this, urlParams(url));
        }

        @Override
        public void onPageFinished(String url) {
            ScriptCallback.post(getTable(ATTR_ON_PAGE_FINISHED), BrowserWidget.this, urlParams(url));
        }

        @Override
        public void onLoadResult(boolean ok, LuaTable error) {
            if (ok) {
                ScriptCallback.post(getTable(ATTR_ON_SUCCESS), BrowserWidget.this);
            } else {
                ScriptCallback.post(getTable(ATTR_ON_FAILURE), BrowserWidget.this, error);
            }
        }
    }

    /** Receives the result of script evaluated in the page (null for undefined). */
    public interface EvalCallback {
        void onResult(String result);
    }
}
