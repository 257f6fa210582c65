/*
 * Wraps a KonyNativeFacade logger as a lazily created singleton and forwards each log level to it,
 * falling back to android.util.Log when the facade call throws. The instance is built on the first
 * getSharedInstance call, when the JVM initializes the holder class once. If building the facade
 * fails, the field stays null, so every later facade call throws and its catch block routes the
 * message to Log instead.
 */
package com.wellato.cms.client;

import android.util.Log;

import com.wellato.logger.Core.KonyNativeFacade;

import java.io.PrintWriter;
import java.io.StringWriter;

public class KonyLogger {
    // Reference variable for KonyCMS Logger
    private KonyNativeFacade konyNativeFacadeLogger = null;

    /**
     * Reads KonyCMSClient.getContext() only once, on the first getSharedInstance call. A failure
     * here is reported with Log.wtf and never retried, because the holder keeps this single
     * instance.
     */
    private KonyLogger() {
        try {
            // Instantiating konyNativeFacade Logger for KonyCMS
            this.konyNativeFacadeLogger = new KonyNativeFacade("KonyCMSLogger", null, KonyCMSClient.getContext());

            this.konyNativeFacadeLogger.setIndirectionLevel(1);
        } catch (Throwable th) {
            Log.wtf("KonyCMSLogger : ", "Error instantiating logger - " + th.getMessage());
        }
    }

    public static KonyLogger getSharedInstance() {
        return KonyLogger.LazyLoader.INSTANCE;
    }

    public void logTrace(String message) {
        try {
            this.konyNativeFacadeLogger.logTrace(message);
        } catch (Throwable th) {
            Log.d("KonyCMSLogger : logTrace ", message);
        }
    }

    public void logDebug(String message) {
        try {
            this.konyNativeFacadeLogger.logDebug(message);
        } catch (Throwable th) {
            Log.d("KonyCMSLogger : logDebug ", message);
        }
    }

    public void logWarning(String message) {
        try {
            this.konyNativeFacadeLogger.logWarning(message);
        } catch (Throwable th) {
            Log.w("KonyCMSLogger : logWarning", message);
        }
    }

    public void logInfo(String message) {
        try {
            this.konyNativeFacadeLogger.logInfo(message);
        } catch (Throwable th) {
            Log.d("KonyCMSLogger : logInfo ", message);
        }

    }

    public void logError(String message) {
        try {
            this.konyNativeFacadeLogger.logError(message);
        } catch (Throwable th) {
            Log.e("KonyCMSLogger : logError ", message);
        }
    }

    /**
     * Writes two error entries: the exception's message, then its full stack trace rendered
     * through a PrintWriter into a string. The parts are joined with no separator, so message
     * "save" and exception message "x" give "Exception Messagesavex". The fallback logs the
     * failure's own message, not the caller's.
     */
    public void logException(String message, Exception exception) {
        try {
            this.konyNativeFacadeLogger.logError("Exception Message" + message + exception.getMessage());
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            exception.printStackTrace(printWriter);
            String strStackTrace = writer.toString();
            this.konyNativeFacadeLogger.logError("StackTrace" + message + strStackTrace);
        } catch (Throwable th) {
            Log.e("KonyCMSLogger : logError ", th.getMessage());
        }
    }

    public void logFatal(String message) {
        try {
            this.konyNativeFacadeLogger.logFatal(message);
        } catch (Throwable th) {
            Log.w("KonyCMSLogger : logFatal ", message);
        }
    }

    /**
     * Does nothing when the facade failed to initialize. The level is applied through a static
     * facade method rather than through this instance.
     */
    public void setLogLevel(String loglevel) {
        try {
            if (konyNativeFacadeLogger != null)
                KonyNativeFacade.setLogLevelAndActivateNetworkPersistor(loglevel);
        } catch (Throwable th) {
            Log.w("Log Level Setting", "error in setting log level from server response headers");
        }
    }

    /**
     * Holder class: INSTANCE is created only when the class is first touched, which gives lazy,
     * thread-safe construction without explicit locking.
     */
    private static class LazyLoader {
        private static final KonyLogger INSTANCE;

        static {
            INSTANCE = new KonyLogger();
        }

        private LazyLoader() {
        }
    }
}
