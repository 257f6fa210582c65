/*
 * Wraps an Android WebView as a layout widget that loads a configured URL, a POST body or inline
 * HTML into itself inside a LinearLayout wrapper, and reports what happens to listener interfaces
 * set by its owner. Request state (URL, mode, parameters, headers) is only stored by the setters
 * and is used when attachToParent, attachOnce or loadRequest runs, so those setters must be called
 * first. The inner WebClient turns navigation events into success results, error tables,
 * back/forward state, hybrid callbacks and queued safe-browsing decisions, using the last*Url
 * markers to avoid duplicate reports. The inner ChromeClient handles fullscreen video, geolocation
 * prompts and file choosers with optional camera capture, while the touch methods decide when a
 * drag is handed back to a scrolling parent.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.layout.AppConfig;
import app.layout.CookieJar;
import app.layout.I18nManager;
import app.layout.LuaValues;
import app.layout.PermissionChecker;
import app.layout.TimeRange;

import com.solvavo.android.AppPaths;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.hybrid.HybridUtils;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Layout code places the wrapper returned by getWrapper, not this view, so width, height, weight
 * and margins are written to wrapperParams, while padding is applied to the WebView itself.
 */
public class KonyWeb extends WebView implements KonyWidget, ItemWidget, TimeRange {

    /**
     * Receives the Boolean that WebView.setSafeBrowsingWhitelist reports back through
     * setSafeBrowsingWhitelist2.
     */
    interface SafeBrowsingWhitelistListener {
        public void onWhitelistUpdated(Boolean bool);
    }

    /**
     * Request modes compared by setRequestMode and loadRequest; setRequestMode stores MODE_NONE
     * for any value other than MODE_POST.
     */
    public static int MODE_NONE = 1;

    public static int MODE_POST = 2;

    /**
     * Pattern matcher for schemes in a URL.
     */
    private static Pattern URL_SCHEME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d+\\-.]*\\:\\/\\/.*");

    private Context context;

    /**
     * Outer container that holds this view with webParams; attachToParent adds the view to it only
     * once.
     */
    private LinearLayout wrapper;

    /**
     * Sizing of the wrapper: setWidth, setHeight, setWeight, resetSize and applyMargins all write
     * into this object, and attachToParent applies it to the wrapper.
     */
    private LinearLayout.LayoutParams wrapperParams;
    /**
     * Sizing of this view inside the wrapper, full width and content height at first; resetSize
     * switches its height to MATCH_PARENT.
     */
    private LinearLayout.LayoutParams webParams;

    /**
     * Offsets added to each margin passed to applyMargins; they start at zero, so with these
     * values the resulting margins equal the input.
     */
    private int[] marginValues = {0, 0, 0, 0};

    /**
     * Offsets added to each padding value passed to applyPadding; they start at zero, so with
     * these values the padding equals the input.
     */
    private int[] paddingValues = {0, 0, 0, 0};

    /**
     * URL or relative path set by setURL and read by loadRequest and loadCurrentUrl; while it is
     * null loadCurrentUrl loads nothing.
     */
    private String currentUrl;

    /**
     * Chooses between a form POST and a plain GET in loadRequest; it stays MODE_NONE until
     * setRequestMode receives MODE_POST.
     */
    private int requestMode = MODE_NONE;

    /**
     * Key/value pairs used two ways: as the POST body in MODE_POST, or as a query string appended
     * to absolute URLs by loadCurrentUrl.
     */
    private Hashtable<String, String> postParams;
    /**
     * Extra headers passed to loadUrl only when the table is non-null and non-empty.
     */
    private Hashtable<String, String> requestHeaders;

    /**
     * When false, tel: links are not handed to another app and shouldOverrideUrlLoading returns
     * false for them.
     */
    private boolean telLinksEnabled = true;

    boolean cleanedUp = false;

    /**
     * Told that credentials are needed when the server asks for HTTP authentication; the answer
     * comes back through proceedAuth.
     */
    private HttpAuthListener authListener;

    /**
     * Handler from the latest onReceivedHttpAuthRequest, kept so proceedAuth can answer it later;
     * each new request replaces it, and proceedAuth does not clear it after use.
     */
    private HttpAuthHandler authHandler;

    /**
     * Last touch position shared by onTouchEvent and onInterceptTouchEvent; each MOVE measures its
     * delta against it and then overwrites it, so deltas are per event, not from the gesture
     * start.
     */
    private float lastTouchX;

    private float lastTouchY;

    /**
     * Layer type the view had at the end of the constructor, restored by setHardwareLayer(false).
     */
    private int defaultLayerType;

    /**
     * Set by initTouchSlop; together with a requested height it turns on the slop logic in
     * onInterceptTouchEvent.
     */
    private boolean touchSlopReady = false;

    /**
     * Receives CAN_GO_FORWARD and CAN_GO_BACK updates after each finished page, history update and
     * setStateListener call.
     */
    StateListener stateListener = null;

    /**
     * Pending evaluateJs callbacks keyed by the decimal string of evalCounter;
     * EvalJsInterfaceCallback removes each entry after calling it. Hashtable is synchronized,
     * which matters because JavaScript interface methods are called on a background thread, not
     * the UI thread.
     */
    Hashtable<String, BrowserWidget.EvalCallback> map = new Hashtable<String, BrowserWidget.EvalCallback>();
    /**
     * Incremented before each use, so the first evaluateJs call registers its callback under the
     * key "1".
     */
    private int evalCounter;

    /**
     * When false, onPageStarted does not show the activity's loading screen; onPageFinished still
     * dismisses it.
     */
    private boolean progressEnabled = true;

    /**
     * When false, onShowCustomView leaves fullscreen video to the default WebChromeClient
     * handling.
     */
    private boolean fullscreenVideoEnabled = false;

    /**
     * Black FrameLayout added to the activity's decor view while a custom view is shown;
     * onHideCustomView removes it and sets it back to null.
     */
    private FrameLayout customViewContainer;

    /**
     * Set in onShowCustomView and cleared in onHideCustomView; its null check decides whether
     * hiding has anything to remove.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Created lazily by getVideoLoadingProgressView and reused for every later request.
     */
    private View videoLoadingView;
    
    /**
     * When true, loadCurrentUrl and loadContent call clearView before loading.
     */
    private Boolean clearOnLoad = true;
    
    /**
     * Directory for camera captures, created on the first capture-capable chooser with a
     * timestamped name and reused afterwards; cleanup deletes its files through
     * LuaValues.deleteFiles.
     */
    private File uploadDir = null;
    
    /**
     * FileProvider URI of the file the camera app is asked to write, replaced on each
     * capture-capable chooser request.
     */
    Uri captureUri = null;
    
    // Whether the view is made visible when a URL is loaded
    private boolean visibleOnLoad = true;
    

    public final void setAuthListener(HttpAuthListener listener) {
        authListener = listener;
    }

    /**
     * Answers the pending HTTP auth challenge from a script-side argument array: params[1] must be
     * the Integer 1 and params[2] a LuaTable. String username and password proceed, any other
     * values cancel. Any other shape, such as params[1] equal to 0 or a missing table, leaves the
     * handler waiting. Example: {x, 1, {username = "u", password = "p"}} calls proceed("u", "p").
     */
    public final void proceedAuth(Object[] params) {
        if (params.length > 1 && params[1] instanceof Integer && ((Integer) params[1]).intValue() == 1) {
            if (authHandler != null) {
                if (params.length > 2 && params[2] instanceof LuaTable) {
                    LuaTable credTable = (LuaTable) params[2];
                    Object userName = null;
                    Object password = null;
                    userName = credTable.getTable("username");
                    password = credTable.getTable("password");
                    if (userName instanceof String && password instanceof String) {
                        authHandler.proceed(userName.toString(), password.toString());
                    } else {
                        authHandler.cancel();
                    }

                }
            }
        }
    }

    /**
     * Responses from onSafeBrowsingHit grouped by request URL, so several hits on one URL are
     * answered together by resolveSafeBrowsing; access is guarded by synchronizing on this table.
     */
    private Hashtable<String, ArrayList<SafeBrowsingResponse>> safeBrowsingResponses = new Hashtable<String, ArrayList<SafeBrowsingResponse>>();
    /**
     * Action codes that resolveSafeBrowsing maps to showInterstitial, proceed and backToSafety;
     * any other value answers nothing but still removes the URL's entry.
     */
    private int SAFE_SHOW_INTERSTITIAL = 0;
    private int SAFE_PROCEED = 1;
    private int SAFE_BACK = 2;


    /**
     * Reports whether WebView.startSafeBrowsing succeeded, through startSafeBrowsing2.
     */
    interface SafeBrowsingHitListener {
        public void onStarted(boolean z);
    }

    /**
     * On API 27 and above this starts safe browsing with the application context and forwards the
     * started flag; below 27 it does nothing and the listener is not called.
     */
    public static void startSafeBrowsing2(SafeBrowsingHitListener safeBrowsingHitListener) {
        if (Build.VERSION.SDK_INT >= 27 ) {
            WebView.startSafeBrowsing(KonyMain.getAppContext(), new ValueCallback<Boolean>() {
                public void onReceiveValue(Boolean bool) {
                    safeBrowsingHitListener.onStarted(bool.booleanValue());
                }
            });
        }
    }

    /**
     * Applies only on API 26 and above; on older systems the call is silently ignored.
     */
    public final void setSafeBrowsingEnabled(boolean z) {
        if (Build.VERSION.SDK_INT >= 26 ) {
            getSettings().setSafeBrowsingEnabled(z);
        }
    }

    /**
     * Returns null below API 27 or when the platform gives no policy URL.
     */
    public static String getSafeBrowsingPolicyUrl() {
        if (Build.VERSION.SDK_INT >= 27 ) {
            Uri uri = WebView.getSafeBrowsingPrivacyPolicyUrl();
            if ( uri != null){
                return uri.toString();
            }
        }
        return null;
    }

    /**
     * The Vector is passed as the list of allowlisted hosts; below API 27 nothing happens and the
     * listener is not called.
     */
    public static void setSafeBrowsingWhitelist2( Vector vector, SafeBrowsingWhitelistListener safeBrowsingWhitelistListener) {
        if (Build.VERSION.SDK_INT >= 27 ) {
            WebView.setSafeBrowsingWhitelist(vector, new ValueCallback<Boolean>() {
                public void onReceiveValue(Boolean bool) {
                    safeBrowsingWhitelistListener.onWhitelistUpdated(bool);
                }
            });
        }
    }

    /**
     * Answers each queued SafeBrowsingResponse for URL str with action i and report flag z, then
     * drops the entry so each response is answered once. When no entry exists (unknown URL,
     * already resolved, or cleared by cleanup) it does nothing. Example: two hits on the same URL
     * followed by resolveSafeBrowsing(url, 1, true) call proceed(true) on both.
     */
    public final void resolveSafeBrowsing(String str, int i, boolean z) {
        ArrayList arrayList;
        if (Build.VERSION.SDK_INT >= 27 ) {
            synchronized (this.safeBrowsingResponses) {
                arrayList = (ArrayList) this.safeBrowsingResponses.get(str);
                if (!(arrayList == null || arrayList.size() <= 0)) {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        SafeBrowsingResponse safeBrowsingResponse = (SafeBrowsingResponse) it.next();
                        if (i == this.SAFE_SHOW_INTERSTITIAL) {
                            safeBrowsingResponse.showInterstitial(z);
                        } else if (i == this.SAFE_PROCEED) {
                            safeBrowsingResponse.proceed(z);
                        } else if (i == this.SAFE_BACK) {
                            safeBrowsingResponse.backToSafety(z);
                        }
                    }
                    this.safeBrowsingResponses.remove(str);
                }
            }
        }
    }

    interface SafeBrowsingResultListener {
        public void onSafeBrowsingHit(String str, int i);
    }

    /**
     * When null, onSafeBrowsingHit falls back to the default WebViewClient handling instead of
     * queueing the response.
     */
    private SafeBrowsingResultListener safeBrowsingListener;

    /**
     * Synchronized on this view, the same lock onSafeBrowsingHit takes on its owner, so the
     * listener cannot change while a hit is being queued.
     */
    public final synchronized void setSafeBrowsingListener(SafeBrowsingResultListener safeBrowsingResultListener) {
        safeBrowsingListener = safeBrowsingResultListener;
    }

    /**
     * onAuthRequired is called with 1 by onReceivedHttpAuthRequest; the script side replies
     * through proceedAuth.
     */
    interface HttpAuthListener {
        void onAuthRequired(int i);
    }

    /**
     * Called with true and a null table after a finished page, or with false and an error table
     * holding errorCode, errorMessage, errorDetails and httpStatusCode after a failure.
     */
    interface LoadResultListener {
        void onLoadResult(boolean z, LuaTable luaTable);
    }

    interface ProgressListener {
        void onProgressChanged(int i);
    }

    /**
     * When set, it decides loading for almost every link not caught by earlier rules in
     * shouldOverrideUrlLoading and is told when pages start and finish.
     */
    interface HybridPageListener {
        boolean handleUrl(String str);

        void onPageFinished(String str);

        void onPageStarted(String str);
    }

    private LoadResultListener loadListener;

    /**
     * Stays -1 until setHeight is called; any value of zero or more turns on the slop logic in
     * onInterceptTouchEvent. If only setHeight was called, touchSlop is still 0, so any movement
     * exceeds it.
     */
    private int requestedHeight = -1;

    /**
     * Guards attachToParent so the view is added to the wrapper and loaded only once.
     */
    private boolean attached = false;

    /**
     * Guards attachOnce separately from attached, so calling both attach methods loads the request
     * twice.
     */
    private boolean attachedOnce = false;

    private ProgressListener progressListener;

    private HybridPageListener hybridListener;

    /**
     * Lets onPageFinished force one extra requestLayout after the first page; cleanup resets it.
     */
    boolean firstPageLoaded = false;

    /**
     * Controls which directions onTouchEvent hands back to the parent: 1 both axes, 2 vertical
     * only, 3 horizontal only, 0 neither.
     */
    private int gestureMode = 1;

    /**
     * "NO_URL" means no failure. A failed URL stored here stops onPageFinished from reporting
     * success for that same URL.
     */
    private String lastErrorUrl = "NO_URL";

    /**
     * URL of the latest SSL error; onPageFinished skips the hybrid listener for it once.
     */
    private String lastSslUrl = "NO_URL";

    /**
     * URL whose success was already reported, so a repeated onPageFinished for it is skipped until
     * onPageStarted resets it.
     */
    private String lastFinishedUrl = "NO_URL";

    /**
     * Builds the wrapper and its layout params, configures settings and installs both clients.
     * Zoom controls are switched on here and then off again by setZoomEnabled(false) at the end,
     * so zoom starts disabled. defaultLayerType is read last so it holds the type before any
     * setHardwareLayer call.
     */
    KonyWeb(Context context1, int hybridMode) {
        super(context1);
        context = context1;
        wrapper = new LinearLayout(context1);
        wrapperParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        webParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The "androidhybrid" interface is added and this view registered with ScriptRunner only
        // when getAppMode() is not 1 and hybridMode is not 0.
        if (KonyMain.getAppMode() != 1 && hybridMode != 0) {
            addJavascriptInterface(new KonyHybridJSInterface(hybridMode),
                    "androidhybrid");
            ScriptRunner.setHybridView(this);
        }
        setWebChromeClient(new ChromeClient());

        WebSettings settings = getSettings();
        // Looked up by reflection, so a missing method only logs the stack trace and construction
        // carries on.
        try {
            Method setDomStorageEnabled = settings.getClass().getMethod(
                    "setDomStorageEnabled", boolean.class);
            setDomStorageEnabled.invoke(settings, true);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyWeb", Log.getStackTraceString(e));
        }

        WebSettings settings1 = getSettings();
        try {
            // getDir creates the "database" directory in app-private storage if needed; a failure
            // in this block leaves database storage at its defaults.
            String databasePath = context.getApplicationContext().getDir("database", 0).getPath();
            Method setDatabasePath = settings1.getClass().getMethod(
                    "setDatabasePath", String.class);
            setDatabasePath.invoke(settings1, databasePath);
            Method setDatabaseEnabled = settings1.getClass().getMethod("setDatabaseEnabled", boolean.class);
            setDatabaseEnabled.invoke(settings1, true);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyWeb", Log.getStackTraceString(e));
        }

        setWebViewClient(new WebClient());
        // Creates the cookie sync singleton that CookieJar.sync and older cookie handling rely on;
        // later calls return the same instance.
        CookieSyncManager.createInstance(context);
        setZoomEnabled(false);
        defaultLayerType = getLayerType();
    }

    /**
     * <p>
     * Switches the WebView to a software layer when enabled,
     * otherwise restores the layer type it had on creation.
     * </p>
     * (Available only for SDK version 16 and above)
     *
     * @param enable
     */
    final void setHardwareLayer(Boolean enable) {
        if (KonyMain.mSDKVersion < 16) return;
        if (enable) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(defaultLayerType, null);
        }
    }

    /**
     * Sets whether the WebView allows third party cookies
     *
     * @param enable
     */
    final void setThirdPartyCookies(Boolean enable) {
        if (KonyMain.mSDKVersion < 21) {
            return;
        }
        // The setting applies to this WebView only, because the CookieManager call takes the view
        // as an argument.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enable);
    }

    /**
     * Sets mixed content mode on WebView
     *
     * @param value
     */
    final public void setMixedContentMode2(int value){
        if (KonyMain.mSDKVersion < 21) {
            return;
        }

        // 0 always allows mixed content, 1 never allows it, 2 uses compatibility mode; any other
        // value is only logged and the current mode stays.
        switch (value) {

            case 0:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                break;

            case 1:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                break;

            case 2:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                break;
            default :
                KonyApplication.getLogger().log(2, "KonyWeb", "Invalid constant assigned to mixedContentMode property");
        }
    }

    /**
     * Delegates URL handling to the hybrid listener; returns false when none is set.
     */
    boolean handleRequest(String url) {
        KonyApplication.getLogger().log(0, "KonyWeb", "handleRequest " + url);
        if (hybridListener != null) {
            return hybridListener.handleUrl(url);
        }
        return false;
    }

    /**
     * On MOVE with a parent, the delta from the previous event decides whether the gesture goes
     * back to the parent. If the move is mostly along an axis that gestureMode allows and the
     * content cannot scroll further that way, the parent may intercept and the event is not passed
     * to the WebView. Example: totalY = -30 and totalX = 5 at the bottom edge in mode 1 hands it
     * to the parent. All other events reach the WebView, and focus is requested after each.
     */
    public boolean onTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = ev.getX();
            lastTouchY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // The int casts drop fractions, so moves under one pixel count as zero and are treated
            // as scrollable.
            int totalY = (int) (ev.getY() - lastTouchY);
            int totalX = (int) (ev.getX() - lastTouchX);
            lastTouchX = ev.getX();
            lastTouchY = ev.getY();
            if ((gestureMode == 1 || gestureMode == 2)
                    && Math.abs(totalY) > Math.abs(totalX) && !canScrollVerticallyBy(totalY)) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            } else if ((gestureMode == 1 || gestureMode == 3)
                    && Math.abs(totalX) > Math.abs(totalY) && !canScrollHorizontallyBy(totalX)) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        }
        boolean ret = super.onTouchEvent(ev);
        requestFocus();
        return ret;
    }

    // whether the content can still scroll vertically in the given direction
    private boolean canScrollVerticallyBy(int deltaY) {
        // if scrolling down and we are on the bottom ?
        if (deltaY < 0
                && getScrollY() + getMeasuredHeight() == computeVerticalScrollRange()) {
            return false;
        }
        // scrolling up ? and are we at the top ?
        if (deltaY > 0 && getScrollY() == 0) {
            return false;
        }
        // A zero delta reaches here and counts as scrollable, as does any position past an edge,
        // since only exact equality with the range end or a scroll of 0 counts as an edge.
        return true;
    }

    // whether the content can still scroll horizontally in the given direction
    private boolean canScrollHorizontallyBy(int deltaX) {
        // if scrolling left and we are on the left ?
        if (deltaX < 0 && getScrollX() + getMeasuredWidth() == computeHorizontalScrollRange()) {
            return false;
        }
        // scrolling right ? and are we at the right ?
        if (deltaX > 0 && getScrollX() == 0) {
            return false;
        }
        // Same edge rule as the vertical check, on the horizontal scroll range.
        return true;
    }

    /**
     * true selects mode 1 (both axes may hand off) and false selects mode 0 (neither).
     */
    public final void setGestureEnabled(boolean enabled) {
        if (enabled) {
            setGestureMode(1);
        } else {
            setGestureMode(0);
        }
    }

    /**
     * Values outside 0 to 3 are ignored and the previous mode stays.
     */
    public final void setGestureMode(int mode) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                gestureMode = mode;
                break;
        }
    }

    /**
     * Acts only when an activity context exists. The cache mode moves from the constructor's
     * LOAD_NO_CACHE to LOAD_DEFAULT whatever the flag is; the flag only switches the app cache,
     * kept in the activity's cache directory.
     */
    @SuppressWarnings("deprecation")
    final void configureCache(boolean alwaysExpired) {
        if (KonyMain.getActivityContext() != null) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            getSettings().setAppCacheEnabled(alwaysExpired);
            getSettings().setAppCachePath(
                    KonyMain.getActivityContext().getCacheDir().getAbsolutePath());
        }
    }

    /**
     * Routes WebView navigation events to the owner's listeners and maintains the last*Url markers
     * that keep results from being reported twice.
     */
    final class WebClient extends WebViewClient {
        private KonyWeb owner;

        WebClient() {
            owner = KonyWeb.this;
        }

        /**
         * The loading screen is dismissed on every finish. Success is reported only when this URL
         * neither just failed nor was already reported: an error on U sets lastErrorUrl to U, so
         * the later finish for U sends nothing, and a second finish for U after a success is
         * skipped until onPageStarted resets the markers.
         */
        public final void onPageFinished(WebView view, String url) {
            KonyApplication.getLogger().log(0, "KonyWeb", "onPageFinished " + url);
            if (KonyMain.getActContext() != null) {
                KonyMain.getActContext().dismissLoadingScreen();
            }
            if (owner.loadListener != null && !owner.lastErrorUrl.equals(url) && !owner.lastFinishedUrl.equals(url)) {
                owner.loadListener.onLoadResult(true, null);
                owner.lastErrorUrl = "NO_URL";
                owner.lastFinishedUrl = url;
            }
            super.onPageFinished(view, url);
            // Forces one layout pass after the first page so the wrapper can size to the loaded
            // content.
            if (!owner.firstPageLoaded) {
                owner.requestLayout();
                owner.firstPageLoaded = true;
            }
            if (owner.stateListener != null) {
                owner.stateListener.updateState(BrowserWidget.CAN_GO_FORWARD, owner.canGoForward());
                owner.stateListener.updateState(BrowserWidget.CAN_GO_BACK, owner.canGoBack());
            }
            // After an SSL error on U, the hybrid onPageFinished is skipped for U, and the marker
            // is reset only when a different URL finishes with a hybrid listener set.
            if (owner.hybridListener != null && !owner.lastSslUrl.equals(url)) {
                owner.hybridListener.onPageFinished(url);
                owner.lastSslUrl = "NO_URL";
            }
        }

        public final void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            KonyApplication.getLogger().log(0, "KonyWeb", "onLoadResource " + url);
        }

        /**
         * Clearing the markers first lets a reload of the same URL report its result again.
         */
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            owner.lastErrorUrl = "NO_URL";
            owner.lastFinishedUrl = "NO_URL";
            KonyApplication.getLogger().log(0, "KonyWeb", "onPageStarted " + url);
            if (owner.progressEnabled && KonyMain.getActContext() != null) {
                KonyMain.getActContext().showLoadingScreen();
            }
            super.onPageStarted(view, url, favicon);
            if (owner.hybridListener != null) {
                owner.hybridListener.onPageStarted(url);
            }
        }

        /**
         * Legacy error callback: marks failingUrl so the following onPageFinished does not report
         * success, then sends the table from getErrorTable.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            owner.lastErrorUrl = failingUrl;

            LuaTable resultTable = getErrorTable(errorCode);

            KonyApplication.getLogger().log(0, "KonyWeb", "Failed to load URL " + failingUrl + "\n\tReason : " + description + "\n\tErrorCode : " + errorCode);
            if (owner.loadListener != null) {
                owner.loadListener.onLoadResult(false, resultTable);
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * This overload receives errors for any resource, so a failing subresource also sets
         * lastErrorUrl and sends a failure result; success for the page is blocked only if its URL
         * equals the failing one.
         */
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            String failingUrl = request.getUrl().toString();
            owner.lastErrorUrl = failingUrl;

            LuaTable resultTable = getErrorTable(errorCode);

            KonyApplication.getLogger().log(0, "KonyWeb", "Failed to load URL " + failingUrl + "\n\tErrorCode : " + errorCode);
            if (owner.loadListener != null) {
                error.getDescription().toString();
                owner.loadListener.onLoadResult(false, resultTable);
            }

            super.onReceivedError(view, request, error);
        }

        /**
         * The handler is cancelled unconditionally, so a page with a certificate error does not
         * continue loading. Both markers are set, so neither the success result nor the hybrid
         * finish fires for that URL; the error code comes from getErrorTable's SslError cases.
         */
        @Override
        public final void onReceivedSslError(WebView view,
                                             SslErrorHandler handler, SslError error) {
            LuaTable resultTable = getErrorTable(error.getPrimaryError());

            String activeURL = error.getUrl();
            owner.lastSslUrl = activeURL;
            owner.lastErrorUrl = activeURL;

            KonyApplication.getLogger().log(0, "KonyWeb", "Failed to load URL " + activeURL + "\n\tErrorObject : " + resultTable);
            handler.cancel();
            if (owner.loadListener != null) {
                owner.loadListener.onLoadResult(false, resultTable);
            }
        }

        /**
         * With a listener set, the response is queued under its URL and the listener gets the URL
         * and threat type i; the page waits until resolveSafeBrowsing answers it. Without a
         * listener the default handling runs. The lock on owner keeps the listener from changing
         * during the hit.
         */
        @Override
        public final void onSafeBrowsingHit(WebView webView, WebResourceRequest webResourceRequest, int i, SafeBrowsingResponse safeBrowsingResponse) {
            if (KonyMain.getActContext() != null) {
                KonyMain.getActContext().dismissLoadingScreen();
            }

            synchronized (owner) {
                if (owner.safeBrowsingListener != null) {
                    String str = webResourceRequest.getUrl().toString();
                    synchronized (owner.safeBrowsingResponses) {
                        ArrayList<SafeBrowsingResponse> arrayList = owner.safeBrowsingResponses.get(str);
                        if (arrayList == null) {
                            arrayList = new ArrayList<SafeBrowsingResponse>();
                            arrayList.add(safeBrowsingResponse);
                            owner.safeBrowsingResponses.put(str, arrayList);
                        } else {
                            arrayList.add(safeBrowsingResponse);
                        }
                    }
                    owner.safeBrowsingListener.onSafeBrowsingHit(str, i);
                } else {
                    super.onSafeBrowsingHit(webView, webResourceRequest, i, safeBrowsingResponse);
                }
            }
        }

        /**
         * Maps the HTTP status to the same table shape as getErrorTable, but httpStatusCode holds
         * the real status instead of -1. Statuses not listed, such as 418 or 300, get error code
         * 1000. The callback fires for any resource, so lastErrorUrl blocks success only when it
         * equals the finishing page's URL.
         */
        @Override
        public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            String errorDescription;
            int statusCode = errorResponse.getStatusCode();
            LuaTable resultTable = new LuaTable();

            switch (statusCode) {
                case 400:
                    resultTable.setTable("errorCode", 1008);
                    resultTable.setTable("errorMessage", "Request failed");
                    errorDescription = "Bad Request";
                    break;
                case 401:
                    errorDescription = "Unauthorized";
                    resultTable.setTable("errorCode", 1003);
                    resultTable.setTable("errorMessage", "Permission Related");
                    break;
                case 402:
                    resultTable.setTable("errorCode", 1003);
                    resultTable.setTable("errorMessage", "Permission Related");
                    errorDescription = "Payment Required";
                    break;
                case 403:
                    errorDescription = "Forbidden";
                    resultTable.setTable("errorCode", 1003);
                    resultTable.setTable("errorMessage", "Permission Related");
                    break;
                case 404:
                    errorDescription = "Not Found";
                    resultTable.setTable("errorCode", 1016);
                    resultTable.setTable("errorMessage", "Resource related Errors");
                    break;
                case 405:
                    resultTable.setTable("errorCode", 1005);
                    resultTable.setTable("errorMessage", "Invalid method provided");
                    errorDescription = "Method Not Allowed";
                    break;
                case 406:
                    resultTable.setTable("errorCode", 1016);
                    resultTable.setTable("errorMessage", "Resource related Errors");
                    errorDescription = "Not Acceptable";
                    break;
                case 407:
                    errorDescription = "Proxy Authentication";
                    resultTable.setTable("errorCode", 1003);
                    resultTable.setTable("errorMessage", "Permission Related");
                    break;
                case 408:
                    resultTable.setTable("errorCode", 1010);
                    resultTable.setTable("errorMessage", "Request timed out");
                    errorDescription = "Request Timed Out";
                    break;
                case 409:
                    errorDescription = "Conflict";
                    resultTable.setTable("errorCode", 1008);
                    resultTable.setTable("errorMessage", "Request failed");
                    break;
                case 410:
                    errorDescription = "Gone";
                    resultTable.setTable("errorCode", 1016);
                    resultTable.setTable("errorMessage", "Resource related Errors");
                    break;
                case 411:
                    errorDescription = "Length Required";
                    resultTable.setTable("errorCode", 1016);
                    resultTable.setTable("errorMessage", "Resource related Errors");
                    break;
                case 412:
                    errorDescription = "Precondition Failed";
                    resultTable.setTable("errorCode", 1008);
                    resultTable.setTable("errorMessage", "Request failed");
                    break;
                case 413:
                    errorDescription = "Payload Too Large";
                    resultTable.setTable("errorCode", 1004);
                    resultTable.setTable("errorMessage", "Invalid input url");
                    break;
                case 414:
                    errorDescription = "Uri Too Long";
                    resultTable.setTable("errorCode", 1004);
                    resultTable.setTable("errorMessage", "Invalid input url");
                    break;
                case 415:
                    errorDescription = "Unsupported Media Type";
                    resultTable.setTable("errorCode", 1016);
                    resultTable.setTable("errorMessage", "Resource related Errors");
                    break;
                case 416:
                    resultTable.setTable("errorCode", 1016);
                    resultTable.setTable("errorMessage", "Resource related Errors");
                    errorDescription = "Payment Required";
                    break;
                case 417:
                    errorDescription = "Expectation Failed";
                    resultTable.setTable("errorCode", 1008);
                    resultTable.setTable("errorMessage", "Request failed");
                    break;
                case 421:
                    errorDescription = "Misdirected Request";
                    resultTable.setTable("errorCode", 1012);
                    resultTable.setTable("errorMessage", "Redirection related Errors");
                    break;
                case 422:
                    errorDescription = "Unprocessable Entity";
                    resultTable.setTable("errorCode", 1004);
                    resultTable.setTable("errorMessage", "Invlaid input url");
                    break;
                case 423:
                    errorDescription = "Locked";
                    resultTable.setTable("errorCode", 1016);
                    resultTable.setTable("errorMessage", "Resource related Errors");
                    break;
                case 424:
                    errorDescription = "Failed Dependency";
                    resultTable.setTable("errorCode", 1008);
                    resultTable.setTable("errorMessage", "Request failed");
                    break;
                case 426:
                    errorDescription = "Upgrade Required";
                    resultTable.setTable("errorCode", 1018);
                    resultTable.setTable("errorMessage", "SSL related error");
                    break;
                case 428:
                    errorDescription = "Precondition Required";
                    resultTable.setTable("errorCode", 1008);
                    resultTable.setTable("errorMessage", "Request failed");
                    break;
                case 429:
                    errorDescription = "Too Many Requests";
                    resultTable.setTable("errorCode", 1013);
                    resultTable.setTable("errorMessage", "Too many rrequests during this load");
                    break;
                case 431:
                    errorDescription = "Request Header Fields Too Large";
                    resultTable.setTable("errorCode", 1004);
                    resultTable.setTable("errorMessage", "Invalid input url");
                    break;
                case 500:
                    errorDescription = "Internal Server Error";
                    resultTable.setTable("errorCode", 1017);
                    resultTable.setTable("errorMessage", "Server Side Errors");
                    break;
                case 501:
                    errorDescription = "Not Implemented";
                    resultTable.setTable("errorCode", 1005);
                    resultTable.setTable("errorMessage", "Invalid method provided");
                    break;
                case 502:
                    errorDescription = "Bad Gateway";
                    resultTable.setTable("errorCode", 1017);
                    resultTable.setTable("errorMessage", "Server Side Errors");
                    break;
                case 503:
                    errorDescription = "Service Unavailable";
                    resultTable.setTable("errorCode", 1001);
                    resultTable.setTable("errorMessage", "Cannot connect to host");
                    break;
                case 504:
                    errorDescription = "Gateway Time-out";
                    resultTable.setTable("errorCode", 1017);
                    resultTable.setTable("errorMessage", "Server Side Errors");
                    break;
                case 505:
                    errorDescription = "HTTP Version Not Supported";
                    resultTable.setTable("errorCode", 1017);
                    resultTable.setTable("errorMessage", "Server Side Errors");
                    break;
                case 506:
                    errorDescription = "Variant Also Negotiates";
                    resultTable.setTable("errorCode", 1012);
                    resultTable.setTable("errorMessage", "Redirection related Errors");
                    break;
                case 507:
                    errorDescription = "Insufficient Storage";
                    resultTable.setTable("errorCode", 1017);
                    resultTable.setTable("errorMessage", "Server Side Errors");
                    break;
                case 508:
                    errorDescription = "Loop Detected";
                    resultTable.setTable("errorCode", 1012);
                    resultTable.setTable("errorMessage", "Redirection related Errors");
                    break;
                case 510:
                    errorDescription = "Not Extended";
                    resultTable.setTable("errorCode", 1017);
                    resultTable.setTable("errorMessage", "Server Side Errors");
                    break;
                case 511:
                    errorDescription = "Network Authentication Required";
                    resultTable.setTable("errorCode", 1003);
                    resultTable.setTable("errorMessage", "Permission Related");
                    break;
                default:
                    errorDescription = "ERROR_UNKNOWN";
                    resultTable.setTable("errorCode", 1000);
                    resultTable.setTable("errorMessage", "Unknown error while connecting");
                    break;
            }
            // Added after the switch so each branch only has to set the code and message.
            resultTable.setTable("errorDetails", errorDescription);
            resultTable.setTable("httpStatusCode", statusCode);
            String requestUrl = request.getUrl().toString();
            owner.lastErrorUrl = requestUrl;
            KonyApplication.getLogger().log(0, "KonyWeb", "XXX Failed to load URL " + requestUrl + "\n\tErrorObject : " + resultTable);
            if (owner.loadListener != null) {
                owner.loadListener.onLoadResult(false, resultTable);
            }
        }

        /**
         * Shared by both onReceivedError overloads and onReceivedSslError; one switch serves both
         * kinds of code because the WebViewClient and SslError constants are distinct values.
         * Unknown codes keep the number in errorDetails, for example "ERROR_UNKNOWN 42", and
         * httpStatusCode is always -1 here.
         */
        private LuaTable getErrorTable(int errorCode) {
            String description;
            LuaTable resultTable = new LuaTable();

            switch (errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION:
                    description = "ERROR_AUTHENTICATION";
                    resultTable.setTable("errorCode", 1003);
                    resultTable.setTable("errorMessage", "Permission Related");
                    break;
                case WebViewClient.ERROR_BAD_URL:
                    description = "ERROR_BAD_URL";
                    resultTable.setTable("errorCode", 1004);
                    resultTable.setTable("errorMessage", "Invalid input url");
                    break;
                case WebViewClient.ERROR_CONNECT:
                    description = "ERROR_CONNECT";
                    resultTable.setTable("errorCode", 1001);
                    resultTable.setTable("errorMessage", "Cannot connect to host");
                    break;
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    description = "ERROR_FAILED_SSL_HANDSHAKE";
                    resultTable.setTable("errorCode", 1018);
                    resultTable.setTable("errorMessage", "SSL related error");
                    break;
                case WebViewClient.ERROR_FILE :
                    description = "ERROR_FILE";
                    resultTable.setTable("errorCode", 1006);
                    resultTable.setTable("errorMessage", "File Errors");
                    break;
                case WebViewClient.ERROR_FILE_NOT_FOUND :
                    description = "ERROR_FILE_NOT_FOUND";
                    resultTable.setTable("errorCode", 1006);
                    resultTable.setTable("errorMessage", "File Errors");
                    break;
                case WebViewClient.ERROR_HOST_LOOKUP:
                    description = "ERROR_HOST_LOOKUP";
                    resultTable.setTable("errorCode", 1001);
                    resultTable.setTable("errorMessage", "Cannot connect to host");
                    break;
                case WebViewClient.ERROR_IO:
                    description = "ERROR_IO";
                    resultTable.setTable("errorCode", 1002);
                    resultTable.setTable("errorMessage", "Input Stream Related Errors");
                    break;
                case WebViewClient.ERROR_PROXY_AUTHENTICATION :
                    description = "ERROR_PROXY_AUTHENTICATION";
                    resultTable.setTable("errorCode", 1003);
                    resultTable.setTable("errorMessage", "Permission Related");
                    break;
                case WebViewClient.ERROR_REDIRECT_LOOP:
                    description = "ERROR_REDIRECT_LOOP";
                    resultTable.setTable("errorCode", 1012);
                    resultTable.setTable("errorMessage", "Redirection related Errors");
                    break;
                case WebViewClient.ERROR_TIMEOUT:
                    description = "ERROR_TIMEOUT";
                    resultTable.setTable("errorCode", 1010);
                    resultTable.setTable("errorMessage", "Request timed out");
                    break;
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                    description = "ERROR_TOO_MANY_REQUESTS";
                    resultTable.setTable("errorCode", 1013);
                    resultTable.setTable("errorMessage", "Too many requests during this load");
                    break;
                case WebViewClient.ERROR_UNKNOWN:
                    description = "ERROR_UNKNOWN";
                    resultTable.setTable("errorCode", 1000);
                    resultTable.setTable("errorMessage", "Unknown error while connecting");
                    break;
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME :
                    description = "ERROR_UNSUPPORTED_AUTH_SCHEME";
                    resultTable.setTable("errorCode", 1003);
                    resultTable.setTable("errorMessage", "Permission Related");
                    break;
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME :
                    description = "ERROR_UNSUPPORTED_SCHEME";
                    resultTable.setTable("errorCode", 1004);
                    resultTable.setTable("errorMessage", "Invalid input url");
                    break;
                case SslError.SSL_DATE_INVALID:
                    description = "SSL_DATE_INVALID";
                    resultTable.setTable("errorCode", 1018);
                    resultTable.setTable("errorMessage", "SSL related error");
                    break;
                case SslError.SSL_EXPIRED:
                    description = "SSL_EXPIRED";
                    resultTable.setTable("errorCode", 1018);
                    resultTable.setTable("errorMessage", "SSL related error");
                    break;
                case SslError.SSL_IDMISMATCH:
                    description = "SSL_IDMISMATCH";
                    resultTable.setTable("errorCode", 1018);
                    resultTable.setTable("errorMessage", "SSL related error");
                    break;
                case SslError.SSL_INVALID:
                    description = "SSL_INVALID";
                    resultTable.setTable("errorCode", 1018);
                    resultTable.setTable("errorMessage", "SSL related error");
                    break;
                case SslError.SSL_MAX_ERROR:
                    description = "SSL_MAX_ERROR";
                    resultTable.setTable("errorCode", 1018);
                    resultTable.setTable("errorMessage", "SSL related error");
                    break;
                case SslError.SSL_NOTYETVALID:
                    description = "SSL_NOTYETVALID";
                    resultTable.setTable("errorCode", 1018);
                    resultTable.setTable("errorMessage", "SSL related error");
                    break;
                case SslError.SSL_UNTRUSTED :
                    description = "SSL_UNTRUSTED";
                    resultTable.setTable("errorCode", 1018);
                    resultTable.setTable("errorMessage", "SSL related error");
                    break;
                default:
                    description = "ERROR_UNKNOWN " + errorCode;
                    resultTable.setTable("errorCode", 1000);
                    resultTable.setTable("errorMessage", "Unknown error while connecting");
                    break;
            }
            resultTable.setTable("errorDetails", description);
            resultTable.setTable("httpStatusCode", -1);
            return resultTable;
        }

        /**
         * Returns true even when no activity context exists and nothing was started; false only
         * when no activity can handle the VIEW intent.
         */
        private boolean openExternal(String str) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(str));
                if (KonyMain.getActContext() != null) {
                    KonyMain.getActContext().startActivity(intent);
                }
                return true;
            } catch (ActivityNotFoundException e) {
                KonyApplication.getLogger().log(0, "KonyWeb", "" + e.getMessage());
                KonyApplication.getLogger().log(0, "KonyWeb", "Activity not found to handle " + str);
                return false;
            }
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {

            KonyApplication.getLogger().log(0, "KonyWeb", "shouldOverrideUrlLoading " + url);
            String path = null;
            // A URL that does not parse only leaves path null, which skips the video check.
            try {
                URI uri = new URI(url);
                path = uri.getPath();
                KonyApplication.getLogger().log(0, "KonyWeb", "URL Path " + path);
            } catch (URISyntaxException e) {
                KonyApplication.getLogger().log(0, "KonyWeb", "" + e);
            }
            if (url.equals("about:blank")) {
                return true;
            } else if (url.startsWith("geo:0,0?q=")
                    || url.startsWith("market")) {
                return openExternal(url);
            } else if (path != null
                    && (path.endsWith("mp4") || path.endsWith("3gp"))) {
                // Matching on the parsed path ignores the query, so a link to /v/clip.mp4?t=1
                // still opens in another app.
                return openExternal(url);
            } else if (url.startsWith("tel:")) {
                if (owner.telLinksEnabled) {
                    return openExternal(url);
                }
                // Returning false lets the WebView try to load the tel: URL itself.
                return false;
            } else if (url.startsWith("mailto:")) {
                // Each of to, cc and bcc is sent as a one-element array holding the raw field, so
                // several comma-separated addresses stay one string.
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String to = mt.getTo();
                if (to != null) {
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                }
                String subject = mt.getSubject();
                if (subject != null) {
                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                String cc = mt.getCc();
                if (cc != null) {
                    i.putExtra(Intent.EXTRA_CC, new String[]{cc});
                }
                String body = mt.getBody();
                if (body != null) {
                    i.putExtra(Intent.EXTRA_TEXT, body);
                }
                String bcc = (String) mt.getHeaders().get("bcc");
                if (bcc != null) {
                    i.putExtra(Intent.EXTRA_BCC, new String[]{bcc});
                }
                // The intent is started only when an activity context exists, but true is returned
                // either way, so the WebView never loads the mailto: URL.
                if (KonyMain.getActContext() != null) {
                    KonyMain.getActContext().startActivity(i);
                }
                return true;
            } else if (url.contains("KonyCall") || url.contains("khparams")) {
                // Without a hybrid listener these URLs fall through to the default handling at the
                // end of the method.
                if (owner.hybridListener != null) {
                    return owner.hybridListener.handleUrl(url);
                }
            } else if (owner.hybridListener != null) {
            	// A hybrid listener takes every remaining URL, so the http and file rules below
            	// apply only when none is set.
            	return owner.hybridListener.handleUrl(url);
            } else if (url.startsWith("http") || url.startsWith("javascript")
                    || url.startsWith("inline") || url.startsWith("file:///")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return openExternal(url);
            }
            // Reached only for KonyCall or khparams URLs when no hybrid listener is set.
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Refreshes the back/forward flags on each history update, in addition to the refresh in
         * onPageFinished.
         */
        public final void doUpdateVisitedHistory(WebView webView, String str, boolean z) {
            super.doUpdateVisitedHistory(webView, str, z);
            if (owner.stateListener != null) {
                owner.stateListener.updateState(BrowserWidget.CAN_GO_FORWARD, owner.canGoForward());
                owner.stateListener.updateState(BrowserWidget.CAN_GO_BACK, owner.canGoBack());
            }
        }


        /**
         * The handler is stored before the listener is told, so a reply through proceedAuth finds
         * it. Without a listener the default handling runs, which cancels the request.
         */
        public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            owner.authHandler = handler;
            if (owner.authListener != null) {
                owner.authListener.onAuthRequired(1);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }
    }

    /**
     * Pushes the current flags at once so a new listener does not wait for the next navigation.
     */
    @Override
    public final void setStateListener(StateListener listener) {
        this.stateListener = listener;
        if (this.stateListener != null) {
            this.stateListener.updateState(BrowserWidget.CAN_GO_FORWARD, canGoForward());
            this.stateListener.updateState(BrowserWidget.CAN_GO_BACK, canGoBack());
        }
    }

    public interface ActivityResultCallback {
        public void onActivityResult(Intent intent, int i);
    }
    ValueCallback<Uri> uploadCallback;
    /**
     * Replaced by each onShowFileChooser call with the WebView's callback for the chosen files.
     */
    ValueCallback<Uri[]> filePathCallback;
    ActivityResultCallback activityResultCallback;

    /**
     * Handles progress, database quota, fullscreen video, geolocation prompts and file choosers,
     * reading and writing the owner's fields directly.
     */
    final class ChromeClient extends WebChromeClient {

        private AlertDialog geoDialog = null;

        /**
         * Installed as the activity's back-key callback while a custom view is shown and removed
         * in onHideCustomView; it is built with this client.
         */
        private Function cancelCustomView = new HideCustomViewFunction(this);

        final KonyWeb getOwner() {
            return KonyWeb.this;
        }

        public final void onProgressChanged(WebView view, int newProgress) {
            if (progressListener != null) {
                progressListener.onProgressChanged(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * The ProgressBar is created once with the large style and indeterminate mode, then
         * returned for every later request.
         */
        public final View getVideoLoadingProgressView() {
            if (videoLoadingView == null) {
                videoLoadingView = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
                ((ProgressBar) videoLoadingView).setIndeterminate(true);
                videoLoadingView.setVisibility(View.VISIBLE);
            }
            return videoLoadingView;
        }

        /**
         * The new quota is the page's own estimate, so each request that exceeds the quota is
         * granted the estimated size.
         */
        public final void onExceededDatabaseQuota(String url,
                                                  String databaseIdentifier, long currentQuota,
                                                  long estimatedSize, long totalUsedQuota,
                                                  WebStorage.QuotaUpdater quotaUpdater) {
            super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota,
                    estimatedSize, totalUsedQuota, quotaUpdater);
            quotaUpdater.updateQuota(estimatedSize);
        }

        /**
         * Only with fullscreenVideoEnabled; otherwise the default handling runs. With a null view
         * or no activity context nothing happens and the callback is not kept. A stored callback
         * from an earlier view is told it was hidden before the new one takes its place, and the
         * back key is routed to cancelCustomView while the view shows.
         */
        public final void onShowCustomView(View view, CustomViewCallback callback) {
            if (fullscreenVideoEnabled) {
                if (view != null && KonyMain.getActivityContext() != null) {
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                    }
                    KonyMain.getActivityContext().setBackKeyCallback(cancelCustomView);
                    customViewContainer = new FrameLayout(context);
                    customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(
                            -1, -1));
                    customViewContainer.setBackgroundColor(Color.BLACK);
                    customViewContainer.setClickable(true);
                    customViewContainer.addView(view);
                    customViewCallback = callback;

                    // Height comes from display metrics in pixels; adjustCustomViewHeight repeats
                    // this when the screen size changes.
                    DisplayMetrics metrics = KonyMain.getAppContext().getResources().getDisplayMetrics();
                    int screenHeight = metrics.heightPixels;

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
                    Window window = KonyMain.getActContext().getWindow();
                    // The cast requires the decor view to be a FrameLayout; any other type throws
                    // ClassCastException.
                    FrameLayout parentLayout = (FrameLayout) window.getDecorView(); // Get the root view
                    View viewToHide = customViewContainer;
                    parentLayout.addView(viewToHide, params);
                }
            } else {
                super.onShowCustomView(view, callback);
            }
        }

        /**
         * The back-key callback is cleared first. Removal happens only when a callback is stored,
         * so a hide without an earlier show only calls super.
         */
        public final void onHideCustomView() {
            if (KonyMain.getActivityContext() != null) {
                KonyMain.getActivityContext().setBackKeyCallback((Function) null);
            }
            if (customViewCallback != null) {
                Window window = KonyMain.getActContext().getWindow();
                FrameLayout parentLayout = (FrameLayout) window.getDecorView(); // Get the root view
                View viewToHide = customViewContainer;
                parentLayout.removeView(viewToHide);
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                customViewContainer = null;
            }
            super.onHideCustomView();
        }

        public final void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
            if (geoDialog != null) {
                geoDialog.cancel();
                geoDialog = null;
            }
        }

        /**
         * One object serves as checkbox listener, button listener and cancel listener, so the
         * remember flag from the checkbox reaches the button answer. Cancelling the dialog denies
         * without remembering.
         */
        private final class GeolocationPermissionListener implements
                DialogInterface.OnClickListener, DialogInterface.OnCancelListener, CompoundButton.OnCheckedChangeListener {
            private boolean rememberChoice = false;

            private String origin = null;

            private GeolocationPermissions.Callback permissionCallback = null;

            public final void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                rememberChoice = arg1;
            }

            public GeolocationPermissionListener(String origin, GeolocationPermissions.Callback callback) {
                this.origin = origin;
                this.permissionCallback = callback;
            }

            /**
             * Only the positive button grants; the negative button denies, each with the current
             * remember flag.
             */
            public final void onClick(DialogInterface arg0, int arg1) {
                if (arg1 == DialogInterface.BUTTON_POSITIVE) {
                    permissionCallback.invoke(origin, true, rememberChoice);
                } else {
                    permissionCallback.invoke(origin, false, rememberChoice);
                }
            }

            public final void onCancel(DialogInterface arg0) {
                permissionCallback.invoke(origin, false, false);
            }
        }

        /**
         * Without an activity context no dialog appears and the callback is not invoked here. Each
         * text comes from I18nManager, trimmed, with an English default when the value is missing
         * or empty; the dialog is kept in geoDialog so onGeolocationPermissionsHidePrompt can
         * cancel it.
         */
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if (KonyMain.getActivityContext() == null) {
                return;
            }
            GeolocationPermissionListener listener = new GeolocationPermissionListener(origin, callback);
            int styleId = 0;
            // The style is looked up by name only when both the target and device SDK are 22 or
            // higher; getIdentifier returns 0 when it is absent, which selects the default
            // builder.
            if (KonyMain.targetSdkVersion >= 22 && Build.VERSION.SDK_INT >= 22) {
                styleId = context.getResources().getIdentifier("DeviceDefaultDialogAlert", "style", context.getPackageName());
            }
            AlertDialog.Builder builder = null;
            if (styleId != 0) {
                builder = new AlertDialog.Builder(context, styleId);
            } else {
                builder = new AlertDialog.Builder(context);
            }

            String title;

            TextView titleTV = new TextView(context);
            int px = ViewStyle.dpToPx(10);
            titleTV.setPadding(px, px, px, px);
            titleTV.setTypeface(titleTV.getTypeface(), Typeface.BOLD);
            titleTV.setGravity(Gravity.CENTER);
            if (Build.VERSION.SDK_INT < 23) {
                titleTV.setTextAppearance(context, android.R.style.TextAppearance_Large);
            } else {
                titleTV.setTextAppearance(android.R.style.TextAppearance_Large);
            }
            title = (String) I18nManager.getInstance(KonyMain.getAppContext())
                    .getLocalizedString(new Object[]{"platform.web.geolocation.alert.title"});
            if (title == null || title.length() <= 0) {
                title = "Location";
            } else {
                title = title.trim();
            }
            titleTV.setText(title);
            builder.setCustomTitle(titleTV);

            String msg;
            LinearLayout layout = null;
            if (KonyMain.getActivityContext() == null) {
                layout = null;
            } else {
                layout = new LinearLayout(KonyMain.getActivityContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(layoutParams);
                TextView message = new TextView(context);
                int px2 = ViewStyle.dpToPx(10);
                message.setPadding(px2, px2, px2, px2);
                msg = (String) I18nManager.getInstance(KonyMain.getAppContext())
                        .getLocalizedString(new Object[]{"platform.web.geolocation.alert.description"});
                if (msg == null || msg.length() <= 0) {
                    // The origin is placed in front of the message, giving origin + " wants to
                    // know your location" by default.
                    message.setText(origin + " wants to know your location");
                } else {
                    message.setText(origin + " " + msg.trim());
                }
                CheckBox box = new CheckBox(context);
                String legend;
                legend = (String) I18nManager.getInstance(KonyMain.getAppContext())
                        .getLocalizedString(new Object[]{"platform.web.geolocation.alert.remember"});
                if (legend == null || legend.length() <= 0) {
                    legend = " Remember Preference";
                } else {
                    legend = legend.trim();
                }
                box.setText(legend);
                box.setOnCheckedChangeListener(listener);

                layout.addView(message);
                layout.addView(box);
            }
            builder.setView(layout);

            String acceptTxt = (String) I18nManager.getInstance(KonyMain.getAppContext())
                    .getLocalizedString(new Object[]{"platform.web.geolocation.alert.accept"});
            if (acceptTxt != null && acceptTxt.length() > 0) {
                builder.setPositiveButton(acceptTxt.trim(), listener);
            } else {
                builder.setPositiveButton("Show Location", listener);
            }
            String declineTxt = (String) I18nManager.getInstance(KonyMain.getAppContext())
                    .getLocalizedString(new Object[]{"platform.web.geolocation.alert.decline"});
            if (declineTxt != null && declineTxt.length() > 0) {
                builder.setNegativeButton(declineTxt.trim(), listener);
            } else {
                builder.setNegativeButton("Decline", listener);
            }
            // Back or an outside tap goes to onCancel, which denies the request.
            builder.setOnCancelListener(listener);

            geoDialog = builder.create();
            geoDialog.show();
        }

        public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            filePathCallback = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            String types[] = fileChooserParams.getAcceptTypes();
            String temp = "";
            for (int index = 0; index < types.length; index++) {
                if (types[index] != null && types[index].length() != 0) {
                    temp += types[index] + ";";
                }
            }
            if (temp.length() == 0) {
                temp = "*/*"; //In some cases accept types comes back empty
            }
            i.setType(temp);
            if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            Intent finalIntent = Intent.createChooser(i, "Choose File");
            // Created once and reused, so the FileChooserResultCallback from initActivityCallback
            // serves every later chooser of this view.
            if (activityResultCallback == null) {
                initActivityCallback();
            }
            // Camera capture is offered only when the joined type contains "image" and capture is
            // requested or the type mentions "camera". getUriForFile needs a FileProvider declared
            // with the package name as authority that covers this directory; otherwise it throws.
            if (temp.contains("image") && (fileChooserParams.isCaptureEnabled() || temp.contains("camera"))) {
                File imagePath = KonyMain.getAppContext().getFilesDir();
                long timestamp = System.currentTimeMillis();
                //timestamped names so that captured files do not conflict
                if (uploadDir == null) {
                    String subDir = AppConfig.getFilesSubDirectory();
                    // A configured subdirectory of "/" makes the timestamp alone the folder name;
                    // any other value nests it, so "x" becomes "x/<timestamp>".
                    if (subDir.equals("/")) {
                        subDir = Long.toString(timestamp);
                    } else {
                        subDir += File.separator + timestamp;
                    }
                    uploadDir = new File(imagePath + File.separator + subDir);
                    uploadDir.mkdirs();
                }
                // Each capture gets a new IMG_<timestamp>.jpg in the same reused folder, so only
                // the first capture's file shares the folder's timestamp.
                File newFile = new File(uploadDir + File.separator + "IMG_" + timestamp + ".jpg");
                KonyApplication.getLogger().log(0, "KonyWeb", "file path ::  " + newFile.toString());
                captureUri = FileProvider.getUriForFile(KonyMain.getAppContext(), KonyMain.getAppContext().getPackageName(), newFile);
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                // Only a checkPermissionState(4) result of 50002 launches the chooser directly,
                // with the capture intent as an extra option; any other result hands both intents
                // to CameraPermissionCallback through requestPermissionGroup(4, …) and nothing is
                // launched here.
                if (PermissionChecker.checkPermissionState(4) == 50002) {
                    Parcelable[] too = new Parcelable[1];
                    too[0] = capture;
                    finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, too);
                    KonyMain.launchForResult(finalIntent, activityResultCallback);
                } else {
                    PermissionChecker.requestPermissionGroup(4, new CameraPermissionCallback(this, finalIntent, capture));
                }
            } else {
                KonyMain.launchForResult(finalIntent, activityResultCallback);
            }
            return true;
        }
    }

    /**
     * Zero until initTouchSlop reads the system's scaled touch slop.
     */
    private int touchSlop;

    /**
     * Enabled by a requested height of zero or more, or by initTouchSlop.
     */
    private boolean isTouchSlopEnabled() {
        return requestedHeight >= 0 || touchSlopReady;
    }

    /**
     * Called by resetSize; after it the intercept logic stays on for the life of the view.
     */
    final void initTouchSlop() {
        touchSlopReady = true;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * When enabled, DOWN keeps the parent from intercepting, and MOVE claims the gesture (true)
     * once movement beyond touchSlop can still scroll; otherwise the parent may intercept again.
     * The DOWN step requires a parent, since getParent is cast and used without a null check.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (!isTouchSlopEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }
        //Lets know whether we have to handle the touch or not
        final float y = ev.getY();
        final float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                lastTouchX = x;
                //Keep the parent from intercepting while the gesture starts.
                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // adx holds the vertical distance and ady the horizontal one, both absolute, so
                // the can-scroll checks below get positive deltas and report an edge only at
                // scroll position 0.
                int adx = (int) Math.abs(y - lastTouchY);
                int ady = (int) Math.abs(x - lastTouchX);
                lastTouchY = y;
                lastTouchX = x;
                // Example: touchSlop 8, a move of 20 px sideways and 3 px down with scrollX 50
                // gives ady 20 > adx 3 and 20 > 8, and the view can scroll, so the event is
                // intercepted.
                if (ady > adx && ady > touchSlop && canScrollHorizontallyBy(ady)) {
                    return true;
                } else if (adx > touchSlop && canScrollVerticallyBy(adx)) {
                    return true;
                }
                // Small or edge moves release the parent, letting it take over the rest of the
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
        }
        // UP, CANCEL and other actions fall back to the default WebView handling.
        return super.onInterceptTouchEvent(ev);
    }

    final void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Drops queued safe-browsing responses without answering them and detaches the listener, so
     * later hits use the default handling. It then schedules CleanupRunnable, resets the
     * first-page flag and progress listener, clears the back-key callback and deletes captured
     * files.
     */
    final void cleanup() {
        safeBrowsingResponses.clear();
        setSafeBrowsingListener((SafeBrowsingResultListener) null);
        cleanedUp = true;
        // new Handler() binds to the calling thread's Looper, so cleanup must run on a thread that
        // has one, such as the UI thread; the zero delay still defers the work until after this
        // method returns.
        new Handler().postDelayed(new CleanupRunnable(this), 0l);
        firstPageLoaded = false;
        progressListener = null;
        if (KonyMain.getActivityContext() != null) {
            KonyMain.getActivityContext().setBackKeyCallback((Function) null);
        }
        // Delete the captured images
        if (uploadDir != null) {
        	LuaValues.deleteFiles(uploadDir);
        }
    }

    final void setLoadListener(LoadResultListener listener) {
        loadListener = listener;
    }

    final void setHybridListener(HybridPageListener listener) {
        hybridListener = listener;
    }

    /**
     * Replaces any existing result callback with a new FileChooserResultCallback for this view.
     */
    public final void initActivityCallback() {
        activityResultCallback = new FileChooserResultCallback(this);
    }

    /**
     * Later calls do nothing, so the view is never added to the wrapper twice; the flag is set
     * only after loadRequest returns.
     */
    final void attachToParent() {
        if (attached) {
            return;
        }
        wrapper.setLayoutParams(wrapperParams);
        wrapper.addView(this, webParams);
        loadRequest();
        attached = true;
    }

    /**
     * Loads without touching the wrapper; its own flag makes later calls do nothing.
     */
    final void attachOnce() {
        if (attachedOnce) {
            return;
        }
        loadRequest();
        attachedOnce = true;
    }

    /**
     * In MODE_POST the params are joined as key=value pairs separated by '&' in Hashtable
     * enumeration order, with values appended as-is; {a=1, b=2} may give "b=2&a=1". postUrl is
     * called by reflection, and any failure there, or an SDK of 4 or below, falls back to
     * loadCurrentUrl, which adds the same params as a query string to absolute URLs.
     */
    final void loadRequest() {
        if (requestMode == MODE_POST) {

            StringBuilder encodedString = new StringBuilder();
            if (postParams != null && postParams.size() > 0) {
                Enumeration<String> enu = postParams.keys();
                while (enu.hasMoreElements()) {
                    Object keyObj = enu.nextElement();
                    Object valueObj = postParams.get(keyObj);
                    String key = keyObj.toString();
                    String value = valueObj.toString();
                    encodedString.append(key + "=" + value);
                    if (enu.hasMoreElements()) {
                        encodedString.append("&");
                    }
                }
            }
            byte[] bytes = EncodingUtils.getBytes(encodedString.toString(),
                    "BASE64");
            if (KonyMain.mSDKVersion > 4) {
                try {
                    Method method = this.getClass().getMethod("postUrl",
                            String.class, byte[].class);
                    method.invoke(this, currentUrl, bytes);
                    return;
                } catch (Exception ex) {

                }
            }
            loadCurrentUrl();

        } else {
            loadCurrentUrl();
        }
    }

    private void loadCurrentUrl() {
    	if (clearOnLoad) {
    		clearView();
    	}
        if (currentUrl != null) {
            StringBuffer urlBuffer = new StringBuffer();
            URI uri = null;
            boolean isValidSchemeURL = false;
            // Check for scheme for backwards compatibility
            try {
                uri = new URI(currentUrl);
            } catch (URISyntaxException e) {
            	KonyApplication.getLogger().log(0, "KonyWeb", "URISyntaxException: " + e.getMessage());
            	isValidSchemeURL = URL_SCHEME_PATTERN.matcher(currentUrl).matches();
            }
            if ((uri != null && uri.getScheme() != null && uri.getHost() != null) || isValidSchemeURL) {
                urlBuffer.append(currentUrl);
                if (postParams != null && postParams.size() > 0) {
                    urlBuffer.append('?');
                    Iterator<String> keyIt = postParams.keySet()
                            .iterator();
                    while (keyIt.hasNext()) {
                        String key = keyIt.next();
                        urlBuffer.append(key + "=");
                        urlBuffer.append(postParams.get(key));
                        if (keyIt.hasNext()) {
                            urlBuffer.append('&');
                        }
                    }
                }
            } else {
                if (KonyMain.getAppType() == 3) { // NDK apps
                    urlBuffer.append("file:///" + AppPaths.getInstance().getBasePath() + "/localfiles/");
                } else if (!currentUrl.startsWith("file:///")) {
                    urlBuffer.append("file:///android_asset/web/" + "localfiles"
                            + '/');
                }

                urlBuffer.append(currentUrl);
            }

            // The header variant of loadUrl is used only when there are headers to send.
            if (requestHeaders != null && requestHeaders.size() > 0) {
                loadUrl(urlBuffer.toString(), requestHeaders);
            } else {
                loadUrl(urlBuffer.toString());
            }
            // Skipped after setVisibilityState(View.GONE), so a hidden view stays hidden when a
            // URL loads.
            if (visibleOnLoad == true) {
            setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public final String getViewTypeName() {
        return "KonyWeb";
    }

    /**
     * The wrapper is the view that parent layouts hold; this WebView sits inside it.
     */
    final View getWrapper() {
        return (View) wrapper;
    }

    /**
     * Stored on the wrapper params only; it takes effect when the wrapper is next laid out.
     */
    final void setWidth(int width) {
        wrapperParams.width = width;
    }

    /**
     * The height goes to the wrapper params and also turns on touch-slop interception;
     * HeightUpdateRunnable is posted to this view's message queue, so it runs on the UI thread
     * after this call returns.
     */
    final void setHeight(int height) {
        requestedHeight = height;
        wrapperParams.height = height;
        post(new HeightUpdateRunnable(this));
    }

    /**
     * Only acts while fullscreen video is enabled and a custom view is showing; it resets the
     * container to the current screen height in pixels.
     */
    public final void adjustCustomViewHeight() {
        if (fullscreenVideoEnabled && customViewContainer != null) {
            ViewGroup.LayoutParams layoutParams = customViewContainer.getLayoutParams();
            layoutParams.height = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
            customViewContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Both the wrapper and the WebView are set to fill their parents, and touch-slop interception
     * is switched on with the real system slop.
     */
    final void resetSize() {
        wrapperParams.height = LayoutParams.MATCH_PARENT;
        webParams.height = LayoutParams.MATCH_PARENT;
        initTouchSlop();
    }

    final void setWideViewport(boolean enabled) {
        getSettings().setUseWideViewPort(enabled);
    }

    final void setOverviewMode(boolean enabled) {
        if (KonyMain.mSDKVersion < 7) {
            return;
        }
        getSettings().setLoadWithOverviewMode(enabled);
    }

    /**
     * 0 selects FAR, 1 MEDIUM and 2 CLOSE; other values, and SDK versions below 7, leave the zoom
     * density unchanged.
     */
    final void setZoomDensity(int density) {
        if (KonyMain.mSDKVersion < 7) {
            return;
        }
        WebSettings settings = getSettings();
        switch (density) {
            case 0:
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
            case 1:
                settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            case 2:
                settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
        }
    }

    /**
     * Width 0 with a weight lets a horizontal LinearLayout parent share spare space by weight
     * instead of using a fixed width.
     */
    final void setWeight(float weight) {
        wrapperParams.width = 0;
        wrapperParams.weight = weight;
    }

    /**
     * Only GONE stops later loads from showing the view; INVISIBLE still leaves visibleOnLoad
     * true, so the next load makes the view visible again. Both the view and its wrapper get the
     * new visibility.
     */
    final void setVisibilityState(int visibility) {
    	if (visibility == View.GONE)
    		this.visibleOnLoad = false;
    	else
    		this.visibleOnLoad = true;
        setVisibility(visibility);
        wrapper.setVisibility(visibility);
    }

    /**
     * Controls both the on-screen zoom controls and pinch zoom support.
     */
    final void setZoomEnabled(boolean enable) {
        getSettings().setBuiltInZoomControls(enable);
        getSettings().setSupportZoom(enable);
    }

    final void setTelLinksEnabled(boolean enable) {
        telLinksEnabled = enable;
    }

    final void setClearOnLoad(Boolean clearOnLoad) {
        this.clearOnLoad = clearOnLoad;
    }

    /**
     * null content hides the view and loads nothing. Otherwise LoadContentRunnable runs 10 ms
     * later, after the optional clearView, while the view is made visible at once, before the
     * content arrives.
     */
    final void loadContent(String content) {
        if (content == null) {
            setVisibility(View.INVISIBLE);
            return;
        }
        if (clearOnLoad) {
            clearView();
        }
        postDelayed(new LoadContentRunnable(this, content), 10L);
        if (visibleOnLoad) {
            setVisibility(View.VISIBLE);
        }
    }

    final void setProgressEnabled(boolean enable) {
        progressEnabled = enable;
    }

    final void setFullscreenVideo(boolean enable) {
        fullscreenVideoEnabled = enable;
    }

    /**
     * The table is stored, not copied, so later changes by the caller show up in the next load.
     */
    final void setRequestHeaders(Hashtable requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    /**
     * The table is stored, not copied; loadRequest and loadCurrentUrl read it at load time.
     */
    final void setPostParams(Hashtable params) {
        postParams = params;
    }

    final void setRequestMode(int mode) {
        if (mode == MODE_POST) {
            requestMode = MODE_POST;
        } else {
            requestMode = MODE_NONE;
        }
    }

    /**
     * Only stores the URL, and nothing loads until loadRequest; CookieJar.sync() runs whatever the
     * enableJSBindings flag is.
     */
    final void setURL(String url) {
        currentUrl = url;
        if (KonyMain.enableJSBindings) {
            CookieJar.sync();
        } else {
            CookieJar.sync();
        }
    }

    /**
     * Adds marginValues into the caller's array in place, so that array is changed; it must hold
     * at least four entries. With zero offsets {1, 2, 3, 4} stays {1, 2, 3, 4} before being
     * applied to the wrapper.
     */
    final void applyMargins(int[] margin) {
        int arg0 = 0;
        for (int i = 0; i < 4; i++) {
            arg0 = margin[i];
            arg0 += marginValues[i];
            margin[i] = arg0;
        }
        LayoutUtils.applyMargins(margin, wrapper, wrapperParams);
    }

    /**
     * Changes the caller's array in place and applies the result to this WebView, not to the
     * wrapper.
     */
    final void applyPadding(int[] padding) {
        for (int i = 0; i < 4; i++) {
            padding[i] += paddingValues[i];
        }
        this.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    /**
     * Passes straight to WebView; unlike evaluateJs it needs no JavaScript interface and no entry
     * in the callback map.
     */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
    }

    /**
     * Registers the callback under the next counter value, then runs a javascript: URL that evals
     * the quoted and encoded script and hands the result, with the counter, to the
     * evalJsInterfaceCallback bridge. addEvalJsInterface must have been called first; on the first
     * call the page invokes setReturnValue(1, result), which finds the callback under "1".
     */
    final void evaluateJs(String script, BrowserWidget.EvalCallback asyncJSListener) {

        evalCounter++;                   // Dynamic key value
        map.put(String.valueOf(evalCounter), asyncJSListener);    //javascript function callback
        this.loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue(" + evalCounter + "," + " eval(" + HybridUtils.encode(JSONObject.quote(script), 0) + "))");  //javascript including statements to be evaluated

    }

    /**
     * Bridge object exposed to pages as "evalJsInterfaceCallback" by addEvalJsInterface; it
     * reaches the pending callbacks through its owner's map.
     */
    class EvalJsInterfaceCallback {
        private KonyWeb owner;

        EvalJsInterfaceCallback() {
            owner = KonyWeb.this;

        }

        /**
         * The string "undefined", in any letter case, becomes null before the callback runs. The
         * entry is removed after the call, so each callback runs once; a key with no entry makes
         * map.get return null.
         */
        @JavascriptInterface
        public void setReturnValue(String evalCounter, String returnValue) {
            if(returnValue!=null && returnValue.equalsIgnoreCase("undefined")){
                returnValue = null;
            }
            owner.map.get(evalCounter).onResult(returnValue);
            owner.map.remove(evalCounter);

        }
    }

    /**
     * Adds the JavaScript Callback function to be used by evaluateJs()
     */
    final void addEvalJsInterface() {
        // Objects added through addJavascriptInterface become visible to pages from the next page
        // load, so this must run before the page that calls evaluateJs is loaded.
        this.addJavascriptInterface(new EvalJsInterfaceCallback(), "evalJsInterfaceCallback");
    }

    final void setFocusableTouch(Boolean enabled) {
        setFocusableInTouchMode(enabled);
    }

    /**
     * Both TimeRange values are read from AppConfig by key on each call rather than stored in this
     * view.
     */
    @Override
    public final long getStartTime() {
        return AppConfig.getLongValue("BrowserWidth");
    }

    @Override
    public final long getEndTime() {
        return AppConfig.getLongValue("BrowserHeight");
    }


}
