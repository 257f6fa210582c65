package com.solvavo.android;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.layout.LogSink;

import com.solvavo.security.InMemoryKeyStoreProvider;

import java.util.Properties;

/**
 * The app's Application: it starts the runtime (StartupInitializer.init) and is the one logger
 * every file logs through (getLogger, getLogSink, getKonyApplicationContext and getInstance all
 * give it). Levels: 0 debug, 1 trace, 2 error, 3 warning, 4 info, 6 fatal. Once the start has
 * read the build type, messages go to a LogSink over the app's logger, which writes them only in
 * a "debug" build; before that they go straight to android.util.Log.
 */
public class KonyApplication extends Application {
    static final String TAG = "KonyApplication";

    private static KonyApplication instance;
    private static Context appContext;
    private static Properties appProperties;
    private static LogSink logSink;
    private static boolean deviceInsecure = false;

    public static boolean isWearDevice = false;
    public static boolean isUniversalApp = false;
    public static boolean isTabletDevice = false;
    public static boolean isRootDetectionPending = false;
    public static double tabDefaultDiagonalInches = 7.0;
    public static int pushNotificationType = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        AppStartup.startTime = System.currentTimeMillis();
        AppStartup.loadPending = true;
        // the platform's AndroidKeyStore provider, or its in-memory stand-in where there is none
        InMemoryKeyStoreProvider.install();
        startRuntime();
    }

    /** Runs StartupInitializer.getInstance().init(). */
    private void startRuntime() {
        StartupInitializer.getInstance().init();
    }

    public static KonyApplication getInstance() {
        if (instance == null) {
            // outside a running app (no onCreate yet) a plain instance still logs
            instance = new KonyApplication();
        }
        return instance;
    }

    public static KonyApplication getLogger() {
        return getInstance();
    }

    public static KonyApplication getLogSink() {
        return getInstance();
    }

    public static KonyApplication getKonyApplicationContext() {
        return getInstance();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppProperties(Properties properties) {
        appProperties = properties;
    }

    static Properties getAppProperties() {
        return appProperties;
    }

    /**
     * JavaScript apps (DevLang js in application.properties) name widget properties in camel case;
     * widgets ask here, as KonyMain (the Activity) comes into the build only with the forms.
     */
    public static boolean usesCamelCaseApi() {
        String lang = appProperties != null ? appProperties.getProperty("DevLang") : null;
        return lang != null && lang.trim().equalsIgnoreCase("js");
    }

    /** Sets up the log sink for the build type (BUILD of application.properties). */
    public static void setBuildType(String build) {
        if (build == null) {
            logSink = null;
            return;
        }
        Context context = getAppContext();
        LogSink sink = new LogSink(context != null ? context.getPackageName() : TAG, build);
        if (build.equalsIgnoreCase("debug")) {
            sink.setDebugLogging(true);
        }
        logSink = sink;
    }

    public static boolean isDeviceInsecure() {
        return deviceInsecure;
    }

    public final void log(int level, String tag, String msg) {
        LogSink sink = logSink;
        if (sink != null) {
            sink.log(level, tag, msg);
            return;
        }
        int priority;
        switch (level) {
            case 0:
                priority = Log.DEBUG;
                break;
            case 1:
                priority = Log.VERBOSE;
                break;
            case 2:
                priority = Log.ERROR;
                break;
            case 3:
                priority = Log.WARN;
                break;
            case 4:
                priority = Log.INFO;
                break;
            case 6:
                priority = Log.ASSERT;
                break;
            default:
                return;
        }
        try {
            Log.println(priority, String.valueOf(tag), String.valueOf(msg));
        } catch (UnsatisfiedLinkError e) {
            // no Android runtime (a plain JVM): standard output stands in for logcat
            System.out.println("[" + tag + "] " + msg);
        }
    }
}
