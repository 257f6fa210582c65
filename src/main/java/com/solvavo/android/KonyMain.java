package com.solvavo.android;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvavo.api.TaskRegistry;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.FormLayout;
import com.solvavo.api.ui.KonyCordovaWeb;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.MessageHandler;
import com.solvavo.vmintf.VmBridge;
import com.solvavo.vmintf.VmFactory;

import app.layout.ConnectionListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * The launcher Activity and the runtime's hub. Its statics hold what the whole app shares: the
 * contexts, the configuration StartupInitializer reads, the VM and the handler of the VM thread
 * (the LooperThread), posting to the UI thread, and timers. The instance is the screen: a root
 * layout holding the splash image, the current form and the progress views.
 */
public class KonyMain extends AppCompatActivity {
    public static final String TAG = "KonyMain";

    // ---------------------------------------------------------------- static configuration
    public static int mSDKVersion = Build.VERSION.SDK_INT;
    public static int mTargetSDKVersion;
    public static int targetSdkVersion;
    /** Runtime version as a number: 8.2 is 8200; features of older runtimes check below it. */
    public static int platformVersion = 8200;
    /** 1 native, 2 mixed, 3 wrapper. */
    public static int appMode = 1;
    private static int appType = 0;
    private static int devLanguage = 0;
    private static Properties appProperties;

    /** 1 while the app is in the foreground. */
    public static int appState = 0;
    /** 1 while the activity is resumed. */
    public static int activityState = 0;
    public static int appFinishState = 0;

    public static ImageView splashImageView;
    public static View cachedView;
    public static String pendingFormId;
    /** The app's script ran and no Activity has taken its first tick (KonyMainTickTask) yet. */
    static boolean firstTickPending;
    public static int statusBarHeight = 0;
    /** Request codes from here on belong to dialogs the app starts itself (SMS consent). */
    public static int requestCodeBase = 2000;
    private static final int LAUNCH_REQUEST_BASE = 1000;

    public static Handler idleHandler = new Handler(Looper.getMainLooper());
    public static Runnable idleTimeoutRunnable;
    public static long idleTimeout;
    public static long lastInteractionTime = SystemClock.elapsedRealtime();
    public static boolean idleTimeoutDisabled = true;

    public static final LoadTracker loadTracker = new LoadTracker();
    public static ThreadAgent threadAgent;

    public static boolean skipDebugDialog = false;
    public static boolean enableJSBindings = false;
    public static boolean enableIdForAutomation = false;
    public static boolean widgetIdsEnabled = false;
    public static boolean applyTextMargins = false;
    public static boolean reuseDebugAgent = false;
    public static boolean keepPreDrawListeners = false;

    private static Context appContext;
    private static KonyMain activity;
    private static VmBridge vm;
    private static Handler uiHandler;
    private static Thread looperThread;
    private static final MessageHandler messageHandler = new MessageHandler(null);
    private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private static Function uncaughtExceptionHandler;
    private static final HashMap<String, Integer> viewIds = new HashMap<String, Integer>();
    private static Vector optionsMenuItems;
    private static String drawerIcon = "ic_drawer";
    private static int nextRequestCode = LAUNCH_REQUEST_BASE;
    private static final Hashtable<Integer, KonyWeb.ActivityResultCallback> resultCallbacks =
            new Hashtable<Integer, KonyWeb.ActivityResultCallback>();

    // ---------------------------------------------------------------- instance (the screen)
    public ViewGroup rootLayout;
    public View progressView;
    public View overlayView;
    public VideoView mediaPlayer;
    public InputMethodManager inputManager;
    public boolean startupDeferred = false;
    public FormLayout.DrawerToggle drawerToggle;
    public Object pendingAction;
    public Object pendingCallback;
    /** Takes the tick (KonyMainTickTask) in place of the form while set; none is set here. */
    public FormController formController;
    /** While true the tick leaves the form alone. */
    public boolean tickSuspended = false;
    public boolean formShown = false;
    /** The form whose postshow function the tick registered. */
    public String pendingOnShowFormId;
    private boolean onShowRegistered = false;

    private FormLayout currentForm;
    private View progressMessageView;
    private View progressTitleView;
    private Function backKeyCallback;
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private final Set<ConnectionListener> connectionListeners = new HashSet<ConnectionListener>();
    private BroadcastReceiver connectivityReceiver;

    // ================================================================ contexts

    /** The application context, the Application's own until the start sets it. */
    public static Context getAppContext() {
        return appContext != null ? appContext : KonyApplication.getAppContext();
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /** The activity, or null while there is none. */
    public static KonyMain getActContext() {
        return activity;
    }

    public static KonyMain getActivityContext() {
        return activity;
    }

    /** Which widget (segment, collection, toast) each template serves. */
    public static TemplateManager getTemplateManager() {
        return TemplateManager.getInstance();
    }

    // ================================================================ configuration

    public static void loadStaticConfiguration() {
        mSDKVersion = Build.VERSION.SDK_INT;
        if (appContext != null) {
            mTargetSDKVersion = appContext.getApplicationInfo().targetSdkVersion;
            targetSdkVersion = mTargetSDKVersion;
        }
    }

    public static void setAppProperties(Properties properties) {
        appProperties = properties;
    }

    /** The app's application.properties, or null before they are read. */
    public static Properties getAppProperties() {
        return appProperties;
    }

    public static void setAppMode(int mode) {
        appMode = mode;
    }

    public static int getAppMode() {
        return appMode;
    }

    /** 3 for a packaged app whose files come from AppState; 0 for an app run from its assets. */
    public static int getAppType() {
        return appType;
    }

    public static void setDevLanguage(int language) {
        devLanguage = language;
    }

    public static boolean isJSMode() {
        return devLanguage == VmFactory.TYPE_JS;
    }

    /** JavaScript apps name widget properties in camel case. */
    public static boolean usesCamelCaseApi() {
        return isJSMode();
    }

    // ================================================================ VM and its thread

    public static void setVm(VmBridge bridge) {
        vm = bridge;
    }

    public static VmBridge getVM() {
        return vm;
    }

    public static VmBridge getJavaScriptVM() {
        return vm;
    }

    public static VmBridge getScriptEngine() {
        return vm;
    }

    public static void setUiHandler(Handler handler) {
        uiHandler = handler;
    }

    public static void setLooperThread(Thread thread) {
        looperThread = thread;
    }

    public static ThreadAgent getThreadAgent() {
        if (threadAgent == null) {
            threadAgent = new ThreadAgent();
        }
        return threadAgent;
    }

    /** The handler of the VM thread; null until the LooperThread runs. */
    public static Handler getHandler() {
        return threadAgent != null ? threadAgent.looperHandler : null;
    }

    public static Handler getMainHandler() {
        return getHandler();
    }

    public static Handler getLooperHandler() {
        return getHandler();
    }

    /** The VM thread's handler behind a wrapper that tolerates its absence. */
    public static MessageHandler getMessageHandler() {
        return messageHandler;
    }

    public static MessageHandler getVmThreadHandler() {
        return messageHandler;
    }

    /** Runs the task on the VM thread. */
    public static void postTask(Runnable task) {
        getHandler().post(task);
    }

    public static void postRunnable(Runnable task) {
        getHandler().post(task);
    }

    public static void setUncaughtExceptionHandler(Function handler) {
        uncaughtExceptionHandler = handler;
    }

    public static Function getUncaughtExceptionHandler() {
        return uncaughtExceptionHandler;
    }

    // ================================================================ UI thread and timers

    /** Runs the task on the main thread: at once when already there, else posted. */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            (uiHandler != null ? uiHandler : mainThreadHandler).post(task);
        }
    }

    public static void postToUiThread(Runnable task) {
        runOnMainThread(task);
    }

    /** Runs the task on the VM thread after the delay. */
    public static void scheduleDelayed(Runnable task, long delayMillis) {
        getHandler().postDelayed(task, delayMillis);
    }

    public static void cancelScheduled(Runnable task, String key) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(task);
        }
        if (key != null) {
            TaskRegistry.scheduledTasks.remove(key);
        }
    }

    /** Runs the task on the main thread after timeout ms; a null timeout cancels it. */
    public static void setTimer(Runnable task, Long timeout) {
        mainThreadHandler.removeCallbacks(task);
        if (timeout != null) {
            mainThreadHandler.postDelayed(task, timeout.longValue());
        }
    }

    // ================================================================ idle timeout

    public static void notifyUserActivity() {
        lastInteractionTime = SystemClock.elapsedRealtime();
        if (idleTimeoutRunnable != null && !idleTimeoutDisabled) {
            idleHandler.post(new IdleTimeoutTask());
        }
    }

    public static void cancelIdleTimeout() {
        if (idleTimeoutRunnable != null) {
            idleHandler.removeCallbacks(idleTimeoutRunnable);
        }
    }

    /** Forgets the app's screen state when the app is reset. */
    public static void resetState() {
        pendingFormId = null;
        cachedView = null;
        optionsMenuItems = null;
        uncaughtExceptionHandler = null;
        cancelIdleTimeout();
        idleTimeoutRunnable = null;
        idleTimeoutDisabled = true;
    }

    // ================================================================ resources

    /** A drawable from the app's assets by file name, or null when there is none. */
    public static Drawable loadDrawable(String name) {
        if (name == null || appContext == null) {
            return null;
        }
        InputStream stream = null;
        try {
            stream = appContext.getAssets().open(name);
            return Drawable.createFromStream(stream, name);
        } catch (IOException e) {
            KonyApplication.getLogger().log(0, TAG, "no asset drawable " + name);
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    /** A view id for a named part of the form layout, the same id for the same name. */
    public static synchronized int getViewId(String name) {
        Integer id = viewIds.get(name);
        if (id == null) {
            id = Integer.valueOf(View.generateViewId());
            viewIds.put(name, id);
        }
        return id.intValue();
    }

    public static String getDrawerIcon() {
        return drawerIcon;
    }

    public static void setOptionsMenuItems(Vector items) {
        optionsMenuItems = items;
        KonyMain act = activity;
        if (act != null) {
            act.invalidateOptionsMenu();
        }
    }

    /** The toolbar of the activity's action bar, or null without an activity. */
    public static Toolbar getToolbar() {
        KonyMain act = activity;
        return act != null ? act.toolbar : null;
    }

    /** The id of the form on screen, reported with the "AppLoad" event. */
    public static String getN() {
        KonyMain act = activity;
        if (act != null && act.currentForm != null) {
            return act.getCurrentFormId();
        }
        return pendingFormId;
    }

    // ================================================================ activity results

    /** Starts the intent for a result, which goes to the callback. */
    public static void launchForResult(Intent intent, KonyWeb.ActivityResultCallback callback) {
        KonyMain act = activity;
        if (act == null) {
            return;
        }
        int requestCode;
        synchronized (resultCallbacks) {
            requestCode = nextRequestCode++;
            if (nextRequestCode >= requestCodeBase) {
                nextRequestCode = LAUNCH_REQUEST_BASE;
            }
            resultCallbacks.put(Integer.valueOf(requestCode), callback);
        }
        act.startActivityForResult(intent, requestCode);
    }

    // ================================================================ accessors

    static void setProgressMessageView(KonyMain main, View view) {
        main.progressMessageView = view;
    }

    static void setProgressTitleView(KonyMain main, View view) {
        main.progressTitleView = view;
    }

    static void setPickedYear(KonyMain main, int year) {
        main.pickedYear = year;
    }

    static void setPickedMonth(KonyMain main, int month) {
        main.pickedMonth = month;
    }

    static void setPickedDay(KonyMain main, int day) {
        main.pickedDay = day;
    }

    static DatePickerDialog.OnDateSetListener getDateSetListener(KonyMain main) {
        return main.dateSetListener;
    }

    // ================================================================ lifecycle

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        if (appContext == null) {
            appContext = getApplicationContext();
        }
        appState = 1;
        activityState = 1;
        if (appFinishState == 1 && vm instanceof com.solvavo.vmintf.KonyJavaScriptVM) {
            // the app ended (StartupHandler message 99990) and its Activity is made again: reset
            // it (AppResetTask, then RestartJsVmTask gives a fresh VM context) and start it again
            appFinishState = 0;
            AppState.setResetting(true);
            new AppResetTask().run();
            getHandler().sendEmptyMessage(0);
        }
        initActivity();
        if (KonyApplication.isRootDetectionPending) {
            startupDeferred = true;
        } else {
            initUi();
            loadStartupForm();
            showStartupForm();
        }
        ActivityLifeCycleDispatcher.onCreate(savedInstanceState);
    }

    /** Services and measures the screen parts need. */
    final void initActivity() {
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(id);
        }
        connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectivityReceiver, filter);
        }
    }

    /** Builds the root layout with the splash image and puts it on screen. */
    final void initUi() {
        rootLayout = new FrameLayout(this);
        splashImageView = new ImageView(this);
        splashImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rootLayout.addView(splashImageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (ActionBarHelper.isEnabled()) {
            toolbar = new Toolbar(this);
            setSupportActionBar(toolbar);
            ActionBarHelper.setActionBar(getSupportActionBar());
        }
        ActionBarHelper.applyWindowFlags(this);
        new ContentViewSetTask(this).run();
    }

    /** Ends a deferred start (protected builds wait for the security checks). */
    final void loadStartupForm() {
        startupDeferred = false;
    }

    /**
     * Puts the form the app has already made current on screen: a form shown before the Activity
     * existed (pendingFormId), or the current form again when the Activity is made anew (rotation).
     */
    final void showStartupForm() {
        if (currentForm == null) {
            LuaForm form = pendingFormId != null ? LuaForm.getFormEntry(pendingFormId) : LuaForm.getInstance();
            if (form != null) {
                pendingFormId = null;
                showForm(form, form.isFormVisible());
                runFirstTick();
                return;
            }
        }
        if (currentForm != null && currentForm.getParent() == null) {
            rootLayout.addView(currentForm, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        runFirstTick();
    }

    /**
     * After the app's script ran (message 0 of the looper thread): the first tick goes to the UI
     * thread behind the form the script showed (FormActivateTask, posted before it), so the tick
     * finds that form current. Without an Activity it waits for the one that starts.
     */
    static void postFirstTick() {
        firstTickPending = true;
        runOnMainThread(new FirstTickTask());
    }

    /** The first tick, once, when the screen (the root layout) exists. */
    final void runFirstTick() {
        if (!firstTickPending || rootLayout == null) {
            return;
        }
        firstTickPending = false;
        MainRef ref = new MainRef();
        ref.konyMain = this;
        new KonyMainTickTask(ref).run();
    }

    /** Tells the user the device does not meet the app's security needs, then exits. */
    final void showSecurityAlert(KonyMain act) {
        com.solvavo.api.ui.AlertDialogBuilder alert = new com.solvavo.api.ui.AlertDialogBuilder(act);
        alert.setTitle("Security alert");
        alert.setMessage("This device does not meet the minimum security requirements for this app.");
        alert.setIconType(1);
        alert.setResultListener(new ExitListener(this));
        alert.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifeCycleDispatcher.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ActivityLifeCycleDispatcher.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
        appState = 1;
        activityState = 1;
        ActivityLifeCycleDispatcher.onResume();
        // SMS consent dialogs that came while the app was in the background
        com.solvavo.api.sms.SMSManager.getInstance().showPendingConsentDialogs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityState = 0;
        ActivityLifeCycleDispatcher.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        appState = 0;
        ActivityLifeCycleDispatcher.onStop();
    }

    @Override
    protected void onDestroy() {
        ActivityLifeCycleDispatcher.onDestroy();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (activity == this) {
            activity = null;
            ActionBarHelper.cleanup();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityLifeCycleDispatcher.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KonyWeb.ActivityResultCallback callback = resultCallbacks.remove(Integer.valueOf(requestCode));
        if (callback != null) {
            callback.onActivityResult(data, resultCode);
        }
        if (KonyCordovaWeb.cordovaInterface != null) {
            mainThreadHandler.post(new ActivityResultRunnable(this, requestCode, resultCode, data));
        }
        // SMS consent dialogs are started with codes from requestCodeBase up
        if (requestCode >= requestCodeBase) {
            com.solvavo.api.sms.SMSManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        ActivityLifeCycleDispatcher.onActivityResult(requestCode, resultCode, data);
    }

    /** The answer to a permission request goes to the request's callback (PermissionChecker). */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        app.layout.PermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // ================================================================ back key

    public final void setBackKeyCallback(Function callback) {
        backKeyCallback = callback;
    }

    /** The back key runs the app's back callback when one is set, else the default. */
    public final boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyCallback != null) {
            try {
                backKeyCallback.execute(new Object[0]);
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, TAG, "back key callback failed: " + e);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && currentForm != null && LuaForm.getInstance() != null
                && LuaForm.getInstance().onDeviceBack()) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && mediaPlayer != null) {
            dismissVideo();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        notifyUserActivity();
        if (handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        notifyUserActivity();
    }

    // ================================================================ forms and views

    public final ViewGroup getRootLayout() {
        return rootLayout;
    }

    public final View getContentView() {
        return rootLayout;
    }

    public final FormLayout getFormLayout() {
        return currentForm;
    }

    public final FormLayout getCurrentForm() {
        return currentForm;
    }

    /** Puts the form on screen in place of the current one and drops the splash. */
    public final void setCurrentForm(FormLayout form) {
        if (rootLayout != null) {
            if (currentForm != null && currentForm != form) {
                rootLayout.removeView(currentForm);
            }
            if (splashImageView != null && splashImageView.getParent() == rootLayout) {
                rootLayout.removeView(splashImageView);
            }
            if (form != null && form.getParent() == null) {
                rootLayout.addView(form, 0, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        currentForm = form;
    }

    /** Shows the script's form: its FormLayout goes under the root layout in place of the last. */
    public final void showForm(LuaForm form, boolean visible) {
        if (rootLayout == null) {
            pendingFormId = form.formId;
            return;
        }
        View view = form.getWidget();
        if (view.getParent() != null && view.getParent() != rootLayout) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        form.onShown(visible);
    }

    /** The tick found no form: the screen's views go. */
    public final void removechilds() {
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
    }

    public final void forceRegisterOnshow(boolean register) {
        onShowRegistered = register;
    }

    /** The current form goes on screen in place of the splash image. */
    public final void prepareFormShow() {
        setCurrentForm(currentForm);
    }

    public final String getCurrentFormId() {
        if (currentForm == null) {
            return null;
        }
        return currentForm.getFormId();
    }

    public final Drawable loadAssetDrawable(String name) {
        return loadDrawable(name);
    }

    // ================================================================ progress and loading

    /** Shows a blocking progress indicator over the screen. */
    public final void showLoadingScreen() {
        if (rootLayout == null || overlayView != null) {
            return;
        }
        FrameLayout overlay = new FrameLayout(this);
        overlay.setClickable(true);
        ProgressBar bar = new ProgressBar(this);
        overlay.addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressView = bar;
        overlayView = overlay;
        rootLayout.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void dismissLoadingScreen() {
        if (rootLayout != null && overlayView != null) {
            rootLayout.removeView(overlayView);
        }
        overlayView = null;
        progressView = null;
    }

    public final void hideProgress() {
        dismissLoadingScreen();
        FormLayout form = currentForm;
        if (form != null) {
            form.setProgressVisible(false);
        }
    }

    // ================================================================ video

    public final void dismissVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.stopPlayback();
            if (rootLayout != null) {
                rootLayout.removeView(mediaPlayer);
            }
            mediaPlayer = null;
        }
    }

    // ================================================================ keyboard and screen

    public final void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null && inputManager != null) {
            new HideKeyboardRunnable(this, focus).run();
        }
    }

    /** A dialog (the calendar's date picker) is about to open: the keyboard gives way to it. */
    public final void prepareForDialog() {
        hideKeyboard();
    }

    /** A dialog (a bottom sheet) is about to go: the keyboard it opened goes with it. */
    public final void beforeDialogDismiss() {
        hideKeyboard();
    }

    /** A dialog (a list box's choices) is about to show: the keyboard goes so it doesn't cover it. */
    public final void prepareDialogShow() {
        hideKeyboard();
    }

    private DisplayMetrics displayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public final int getDisplayWidth() {
        return displayMetrics().widthPixels;
    }

    public final int getScreenWidth() {
        return displayMetrics().widthPixels;
    }

    public final int getScreenHeight() {
        return displayMetrics().heightPixels;
    }

    // ================================================================ listeners

    public final void addActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        ActivityLifeCycleDispatcher.addActivityLifeCycleListener(listener);
    }

    public final void removeActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        ActivityLifeCycleDispatcher.removeActivityLifeCycleListener(listener);
    }

    /** Registers a live request to hear when the network comes and goes. */
    public final void addConnectionListener(ConnectionListener listener) {
        synchronized (connectionListeners) {
            connectionListeners.add(listener);
        }
    }

    public final void removeConnectionListener(ConnectionListener listener) {
        synchronized (connectionListeners) {
            connectionListeners.remove(listener);
        }
    }

    final void onConnectivityChanged(boolean connected) {
        ConnectionListener[] listeners;
        synchronized (connectionListeners) {
            listeners = connectionListeners.toArray(new ConnectionListener[0]);
        }
        for (ConnectionListener listener : listeners) {
            if (connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }

    // ================================================================ nested types

    /** Holds the VM thread's handler once the LooperThread has made it. */
    public static final class ThreadAgent {
        volatile Handler looperHandler;

        public ThreadAgent() {
        }

        public void setLooperHandler(Handler handler) {
            looperHandler = handler;
            messageHandler.setHandler(handler);
        }
    }

    /** A controller that takes the tick before the form; formType 9 ticks it standalone. */
    public abstract static class FormController {
        public int formType;

        public abstract boolean handleTick(boolean standalone);
    }

    /** Lets tasks reach the activity. */
    static final class MainRef {
        KonyMain konyMain;
    }

    /** What an ending progress animation must tear down. */
    static final class AnimationHolder {
        KonyMain outer;
        int state;
        String titleText;
        String messageText;
    }

    /** Signalled when the app's first screen has finished loading. */
    public static final class LoadTracker {
        private volatile boolean complete;

        public void complete() {
            complete = true;
        }
    }

    private static final class ConnectivityReceiver extends BroadcastReceiver {
        private final KonyMain owner;

        ConnectivityReceiver(KonyMain owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            owner.onConnectivityChanged(info != null && info.isConnected());
        }
    }
}
