/*
 * Drives application startup. init loads static configuration and the application properties, logs
 * device details, then calls launchApp directly or, for protected builds, hands off to a
 * background NativeLoaderTask whose main-thread follow-up calls it. launchApp creates the UI
 * handler once and, on a device not flagged insecure, creates the VM and a looper thread that
 * sends its own handler message 0. State lives in static fields shared with the task classes, and
 * launchApp reads devLanguage set during init. VM errors and uncaught looper-thread exceptions
 * both end in onFailure, which shows an error dialog on the main thread.
 */
package com.solvavo.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.wellato.library.KonyLibrary;
import com.solvavo.api.ApplicationApi;
import com.solvavo.api.ui.AlertDialogBuilder;
import com.solvavo.libintf.ErrorListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.VmBridge;
import com.solvavo.vmintf.VmFactory;

import app.layout.LuaValues;
import app.layout.PublicKeyPinningManager;
import app.layout.SslSocketConfig;
import app.layout.SslSocketFactory;
import app.layout.ConsoleRedirect;
import runtime.AppRuntime;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public final class StartupInitializer implements ErrorListener {
    static String TAG = "KonyStartupInitializer";
    /**
     * Filled by loadConfiguration; for universal apps on large screens it is replaced by the
     * tablet properties, and NativeLoaderTask reads BUILD from it.
     */
    static Properties appProperties;
    /**
     * Created on the first getInstance call.
     */
    private static StartupInitializer instance;
    /**
     * Stays null until launchApp runs on a secure device; if VmFactory.create returns null, no VM
     * is registered and no error listener is set.
     */
    static VmBridge vmInstance;
    /**
     * Created once by launchApp; StartupHandler posts its delayed exit through it.
     */
    static Handler uiHandler;
    static boolean uncaughtHandled = false;
    /**
     * Non-null once launchApp has started the VM thread; the null check there stops a repeat call
     * from creating a second VM or thread.
     */
    static LooperThread looperThread;
    /**
     * VM type passed to VmFactory.create. It is set from DevLang, stays at its prior value
     * (initially 0) when DevLang is missing or unrecognised, and becomes TYPE_JS on an I/O failure
     * if no DevLang was read.
     */
    private static int devLanguage;
    /**
     * 1 before init and 2 once configuration is loaded and device details are logged; getInitState
     * exposes it.
     */
    private static int initState = 1;
    /**
     * AppMode property mapped to 1 native, 2 mixed or 3 wrapper; it stays 1 when the property is
     * absent or unrecognised.
     */
    private static int appMode = 1;
    public static boolean initialized;
    public static AppRuntime appRuntime;

    //Start time in milliseconds
    public static Long startTimeMillis = (long) 0;
    /**
     * Passed to KonyLibrary.reportError when a library build refuses to start on an insecure
     * device.
     */
    public static int errorCodeUnset = -1;
    public static int modeUnset = 0;
    public static int modeNative = 1;
    public static int modeMixed = 2;
    /**
     * A host may set this before init; otherwise loadConfiguration raises it from the isLibrary
     * property. When true, init does not set the build type in KonyApplication.
     */
    public static boolean isLibrary = false;

    /**
     * Lazily creates the shared instance on first use and returns the same one afterwards.
     */
    public static StartupInitializer getInstance() {
        if (instance == null) {
            instance = new StartupInitializer();
        }
        return instance;
    }

    /**
     * Must run before launchApp, because launchApp reads devLanguage, which this loads. When
     * launchApp is called from here it creates a Handler on the calling thread's looper.
     */
    public final void init() {

        // Records when startup began, for the public startTimeMillis field.
        startTimeMillis = System.currentTimeMillis();
        initialized = true;
        Context context = KonyApplication.getAppContext();
       /*
       To check whether it is a wear device
        */
        PackageManager pm = context.getPackageManager();
        // Watch hardware is detected from the package manager's system feature list.
        KonyApplication.isWearDevice = pm.hasSystemFeature(PackageManager.FEATURE_WATCH);
        // /////////////////////////////////////////////////////////////////////////////
        // //////////////////////// Load Static Contents and //////////////////////////
        // ////////////////////////////// Configuration //////////////////////////////
        // /////////////////////////////////////////////////////////////////////////////

        KonyMain.setAppContext(context);
        KonyMain.loadStaticConfiguration();

        // Load properties from the application assets
        loadConfiguration();

        KonyApplication.setAppProperties(appProperties);
        String build = appProperties.getProperty("BUILD");
        if (!StartupInitializer.isLibrary) {
            KonyApplication.setBuildType(build);
        }
        KonyApplication.getLogger().log(0, TAG, "KonyStartupInitializer:init() is called ");

        KonyApplication.getLogger().log(0, TAG, "device SDK version :" + Build.VERSION.SDK_INT);
        KonyApplication.getLogger().log(0, TAG, "device targetSdkVersion :" + KonyApplication.getAppContext().getApplicationInfo().targetSdkVersion);
        KonyApplication.getLogger().log(0, TAG, "CPU_ABI :" + Build.CPU_ABI);
        // Build.SUPPORTED_ABIS only exists from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.SUPPORTED_ABIS != null) {
                for (String supportedABI : Build.SUPPORTED_ABIS) {
                    KonyApplication.getLogger().log(0, TAG, "SUPPORTED_ABIS :" + supportedABI);
                }
            }
        }
        // Marks configuration as loaded for getInitState callers.
        initState = 2;
        ConsoleRedirect.redirectOutput();

        appRuntime = new AppRuntime(KonyApplication.getAppContext());
        // Protected builds defer launchApp to NativeLoaderTask's main-thread follow-up and keep
        // root detection pending until then; other builds launch at once.
        if (build.equals("protected")) {
            KonyApplication.isRootDetectionPending = true;
            // Load libraries
            Thread loader = new Thread(new NativeLoaderTask(this));
            // Library loading and security checks run off the calling thread, so init returns
            // before the app is launched.
            loader.start();
        } else {
            KonyApplication.isRootDetectionPending = false;
            launchApp();
        }
    }

    /**
     * Called from init or RootCheckFollowUpTask; a repeat call reuses the existing handler and
     * looper thread.
     */
    protected final void launchApp() {
        // The handler binds to the calling thread's looper, so the first call must come from a
        // thread that has one.
        if (uiHandler == null) {

            KonyMain.threadAgent = new KonyMain.ThreadAgent();
            uiHandler = new StartupHandler(this);
            KonyMain.setUiHandler(uiHandler);
        }

        // init the js runtime
        // /////////////////////////////////////////////////////////////////////////////
        // /////////////////////////////// Vm Creation /////////////////////////////////
        // /////////////////////////////////////////////////////////////////////////////

        if (!KonyApplication.isDeviceInsecure()) {

            if (looperThread == null) {

                // devLanguage was set by loadConfiguration during init.
                vmInstance = VmFactory.create(devLanguage);

                // A null VM is neither registered nor given the error listener, but the looper
                // thread still starts.
                if (vmInstance != null) {
                    KonyMain.setVm(vmInstance);

                    // register the application error handler
                    vmInstance.setLibraryListener(this);
                }
                // /////////////////////////////////////////////////////////////////////////////
                // /////////////////////// Init Looper Thread //////////////////////////////////
                // /////////////////////////////////////////////////////////////////////////////
                // Create a non-UI looper thread

                looperThread = new LooperThread();
                // Installed before start, so any exception thrown on the looper thread maps to a
                // LuaError and reaches onFailure through ErrorReportTask. The constructor had
                // already saved the previous handler for ErrorDialogListener.
                looperThread.setUncaughtExceptionHandler(new UncaughtHandler(this));
                KonyMain.setLooperThread(looperThread);
                // run prepares the looper and queues message 0 for its LooperHandler.
                looperThread.start();
            }
        } else {
            // On an insecure device no VM is created; only library builds report the refusal, with
            // errorCodeUnset as the code.
            if (isLibrary) {
                Exception ex = new Exception("This device does not meet the minimum security requirements for this library.Please contact the library publisher for more details");
                KonyLibrary.reportError(errorCodeUnset, ex);
            }

        }
    }

    /**
     * Loads configuration from the properties file and set the values
     * that will be used across the app runtime
     */
    final void loadConfiguration() {
        // runPreInit runs on its own thread at the same time as the rest of this method, and
        // nothing waits for it.
        Thread task = new Thread(new HeadlessInitTask(this));
        task.start();
        InputStream stream = null;
        String lang = null;
        try {
            // App type 3 may supply its own properties stream; a null result falls back to the
            // bundled asset.
            if (KonyMain.getAppType() == 3) {
                stream = AppState.openPropertiesStream();
            }
            if (stream == null) {

                stream = KonyApplication.getAppContext().getAssets()
                        .open("application.properties");
            }
            appProperties = new Properties();

            appProperties.load(stream);
            String isUniversalApp = appProperties.getProperty("isUniversalApp");
            // Universal apps on screens at least tabDefaultDiagonalInches across switch to
            // tab/application.properties and discard the phone values already loaded.
            if ((isUniversalApp != null) && (isUniversalApp.trim().equals("true"))) {
                KonyApplication.isUniversalApp = true;
                if (LuaValues.getScreenDiagonalInches() >= KonyApplication.tabDefaultDiagonalInches) {
                    KonyApplication.isTabletDevice = true;
                    // The first stream is closed before being replaced, since finally only closes
                    // the last one assigned.
                    LuaValues.closeQuietly(stream);
                    stream = KonyApplication.getAppContext().getAssets()
                            .open("tab/application.properties");
                    appProperties = new Properties();
                    appProperties.load(stream);
                }
            }
            KonyMain.setAppProperties(appProperties);
            // SkipDebugDialog is honoured only for debug builds.
            String build = appProperties.getProperty("BUILD");
            if (build != null) {
                if (build.equals("debug")) {
                    String skip = appProperties.getProperty("SkipDebugDialog");
                    if (skip != null && skip.trim().equals("true")) {
                        KonyMain.skipDebugDialog = true;
                    }
                }
            }

            // Values are trimmed but case-sensitive, so "Native" leaves appMode unchanged.
            String appmodeStr = appProperties.getProperty("AppMode");
            if (appmodeStr != null && appmodeStr.trim().equals("native")) {
                appMode = 1;
            } else if (appmodeStr != null && appmodeStr.trim().equals("wrapper")) {
                appMode = 3;
            } else if (appmodeStr != null && appmodeStr.trim().equals("mixed")) {
                appMode = 2;
            }

            KonyMain.setAppMode(appMode);

            // DevLang is compared ignoring case; any value other than js or lua leaves devLanguage
            // as it was.
            lang = appProperties.getProperty("DevLang");
            if (lang != null) {
                if (lang.equalsIgnoreCase("js"))
                    devLanguage = VmFactory.TYPE_JS;
                else if (lang.equalsIgnoreCase("lua"))
                    devLanguage = VmFactory.TYPE_NATIVE;
            }

            KonyMain.setDevLanguage(devLanguage);


            String enableActBar = appProperties.getProperty("EnableActionBar");
            if (enableActBar != null
                    && enableActBar.equalsIgnoreCase("true")) {
                // Enabled only when both the device and target SDK are at least 11; when the
                // property is absent or not true, ActionBarHelper is left untouched.
                if (KonyMain.mSDKVersion >= 11 && KonyMain.mTargetSDKVersion >= 11) {
                    ActionBarHelper.setEnabled(true);
                } else {
                    ActionBarHelper.setEnabled(false);
                }
            }

            String strVal = appProperties.getProperty("NetworkTrustConfig");
            // Any value, even "false", triggers loading of the SSL and pinning configuration; only
            // absence skips it.
            if (strVal != null) {
                SslSocketFactory.loadConfig();
                SslSocketConfig.loadConfig();
                PublicKeyPinningManager.loadConfiguration();
            }


            strVal = appProperties.getProperty("EnableJSBindings");
            if (strVal != null && strVal.trim().equals("true"))
                KonyMain.enableJSBindings = true;

            strVal = appProperties.getProperty("EnableIdForAutomation");
            if (strVal != null && strVal.trim().equals("true")) {
                KonyMain.enableIdForAutomation = true;
            }

            strVal = appProperties.getProperty("PushNotificationType");
            // An empty value is skipped; a NumberFormatException from non-numeric text propagates
            // out of this method, since only IOException is caught.
            if (strVal != null && (!(strVal.equals(""))))
                KonyApplication.pushNotificationType = Integer.parseInt(strVal);

            // The property can only raise isLibrary, never lower a value the host already set.
            if (!StartupInitializer.isLibrary) {
                String isLibraryStr = appProperties.getProperty("isLibrary");
                if (isLibraryStr != null && isLibraryStr.trim().equals("true")) {
                    StartupInitializer.isLibrary = true;
                }
            }

            stream.close();
        } catch (IOException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + e);
            // JS is the fallback only when DevLang had not been read before the failure or was
            // absent.
            if (lang == null) {
                //Default Language is js
                devLanguage = VmFactory.TYPE_JS;
            }
        } finally {
            // Also closes the stream on the exception path; closing an already closed stream again
            // is harmless.
            LuaValues.closeQuietly(stream);
        }
    }

    /**
     * handler for uncaught error signaled via startup initializer
     *
     * @param errorcode - errorcode that needs to be resolved
     */
    @Override
    public final void onFailure(final int errorcode, final Throwable t) {
        // Re-posting and returning means the rest of this method only ever runs on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // the dialog belongs to the UI thread, where the activity is made: shown from the VM
            // thread, its window would be laid out there and end that thread, and a start script's
            // failure (message 0) may come there before the activity exists
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onFailure(errorcode, t);
                }
            });
            return;
        }
        KonyMain act = KonyMain.getActContext();

        //no activity: log the error and return
        if (act == null) {
            // For example, code 611 logs "Error code=611Error message = Unexpected error".
            KonyApplication.getLogger().log(0, TAG, "Error " + "code=" + errorcode + "Error message = "
                    + "Unexpected error");
            return;
        }

        AlertDialogBuilder alertDialog = new AlertDialogBuilder(act);
        alertDialog.setTitle("Error code " + errorcode);
        alertDialog.setMessage("Unexpected error");
        alertDialog.setIconType(1);
        // On confirm the listener forwards t to the looper thread's original handler; t may be
        // null, as in StartupHandler's 611 report.
        alertDialog.setResultListener(new ErrorDialogListener(this, t));
        alertDialog.show();

    }

    /**
     * handler for errors reported by the VM.
     *
     * @param error Lua error
     */
    @Override
    public final void onError(final LuaError error) {
        // A null error is ignored; otherwise the LuaError itself becomes the throwable passed on.
        if (error != null) {
            final int errorCode = error.getErrorCode();
            onFailure(errorCode, error);
        }
    }

    /**
     * Returns 1 before init has loaded configuration and 2 afterwards.
     */
    public static int getInitState() {
        return initState;
    }

    // Intentionally empty.
    public static void runPreInit() {
    }

    // Intentionally empty.
    public static void checkEnvironment(){
    }

    // Intentionally empty.
    public static void checkDeviceSecurity(){
    }

    /**
     * Headless Mode Implementation
     */

    public static void invokeHeadlessCallback(Hashtable<String, Object> params) {
        // Converts params to a LuaTable on the caller's thread and posts the callback to the
        // looper handler; when no callback is registered it logs a warning and returns.
        KonyApplication.getLogger().log(0, TAG, "invokeLibraryHeadlessModeCallback() is called ");
        if (ApplicationApi.libraryHeadlessModeCallback == null) {
            KonyApplication.getLogger().log(2, TAG, "kony.application.setLibraryHeadlessModeCallback API is not called or callback is set to null ");
            return;
        }
        LuaTable luaTable = LuaValues.toLuaTable(params);
        Function callback = ApplicationApi.libraryHeadlessModeCallback;
        // The callback therefore runs on the looper thread, not the caller's.
        KonyMain.getLooperHandler().post(new HeadlessCallbackTask(callback, luaTable));
    }

    /**
     * This is the looper thread of application.
     * Messages are handled by its LooperHandler.
     */
    static final class LooperThread extends Thread {
        /**
         * It is volatile because run writes it on the looper thread while other threads may read
         * it.
         */
        public volatile Handler mHandler;
        /**
         * This is the handler in effect before launchApp installs UncaughtHandler; with none set
         * on the thread, Java returns its ThreadGroup.
         */
        Thread.UncaughtExceptionHandler defaultUncaughtHandler = null;
        
        public LooperThread()
        {
            defaultUncaughtHandler = this.getUncaughtExceptionHandler();
        }

        @Override
        public final void run() {
            // prepare must come before the handler is created, because the handler binds to this
            // thread's new looper; loop blocks until the looper quits.
            Looper.prepare();
            mHandler = new LooperHandler(this);
            // Publishes the handler so other threads can post work, such as HeadlessCallbackTask,
            // to this thread.
            KonyMain.getThreadAgent().setLooperHandler(mHandler);
            // Message 0 is queued before loop starts and is handled as the first message once it
            // runs.
            mHandler.sendEmptyMessage(0);
            Looper.loop();
        }
    }

}
