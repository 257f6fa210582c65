/*
 * Process-wide logging wrapper that sends each level to a KonyNativeFacade logger created once
 * under a fixed log name. When that logger throws, it falls back to android.util.Log. The single
 * instance is built by the holder-class idiom, so the facade is created on the first
 * getSharedInstance call, and class initialisation makes that thread-safe. If construction fails
 * the field stays null; every later log call then throws inside its try and drops to the Android
 * fallback. setLogLevel is static and does not touch the instance.
 */
package com.wellato.sdkcommons.Logger;

import android.util.Log;

import com.wellato.logger.Core.KonyNativeFacade;

public class KNYLoggerUtility {
    private static final String LOG_NAME = "KNYClientCommons";
    private static final String PERF_LOG_NAME = "KNYNetworkCommonsPerf";

    private static final int LOGGING_INDIRECTION_LEVEL = 1;
    private KonyNativeFacade konyNativeFacadeLogger = null;

    private KNYLoggerUtility() {
        try {
            konyNativeFacadeLogger = new KonyNativeFacade(LOG_NAME, null);
            konyNativeFacadeLogger.setIndirectionLevel(LOGGING_INDIRECTION_LEVEL);
        } catch (Throwable logExp) {
            Log.wtf("KNYLoggerUtility : ", "Error instantiating logger - " + logExp.getMessage());
        }
    }

    public static KNYLoggerUtility getSharedInstance() {
        return KNYLoggerUtility.LazyLoader.INSTANCE;
    }

    /**
     * Trace, debug and info messages all fall back to Log.d, so the Android log does not tell
     * these levels apart.
     */
    public void logTrace(String log) {
        try {
            konyNativeFacadeLogger.logTrace(log);
        } catch (Throwable logExp) {
            Log.d("KNYLoggerUtility", log);
        }
    }

    public void logDebug(String log) {
        try {
            konyNativeFacadeLogger.logDebug(log);
        } catch (Throwable logExp) {
            Log.d("KNYLoggerUtility", log);
        }
    }

    public void logWarning(String log) {
        try {
            konyNativeFacadeLogger.logWarning(log);
        } catch (Throwable logExp) {
            Log.w("KNYLoggerUtility", log);
        }
    }

    public void logInfo(String log) {
        try {
            konyNativeFacadeLogger.logInfo(log);
        } catch (Throwable logExp) {
            Log.d("KNYLoggerUtility", log);
        }
    }

    public void logError(String log) {
        try {
            konyNativeFacadeLogger.logError(log);
        } catch (Throwable logExp) {
            Log.e("KNYLoggerUtility", log);
        }
    }

    /**
     * In the fallback, fatal messages go to Log.w, not Log.e.
     */
    public void logFatal(String log) {
        try {
            konyNativeFacadeLogger.logFatal(log);
        } catch (Throwable logExp) {
            Log.w("KNYLoggerUtility", log);
        }
    }

    /**
     * Performance messages are logged as info through the same facade.
     */
    public void logPerformance(String log) {
        logInfo(log);
    }

    /**
     * Any failure is swallowed and only a fixed message is logged, so callers get no signal that
     * the level did not change.
     */
    public static void setLogLevel(String logLevel) {
        try {
            KonyNativeFacade.setLogLevelAndActivateNetworkPersistor(logLevel);
        } catch (Throwable logExp) {
            Log.e("Log Level Setting", "error in setting log level from server response headers");
        }
    }

    private static class LazyLoader {
        private static final KNYLoggerUtility INSTANCE = new KNYLoggerUtility();
    }
}
