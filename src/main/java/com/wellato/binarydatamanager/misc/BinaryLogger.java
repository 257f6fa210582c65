/*
 * Static wrapper that sends all binary-manager log messages through one shared logger object
 * tagged "BINARY". The level and persistor settings are forwarded to the facade's static methods.
 */
package com.wellato.binarydatamanager.misc;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyNativeFacade;

public class BinaryLogger {
    static final String TAG = "BINARY";
    static KonyNativeFacade loggerObj = new KonyNativeFacade(TAG,null);
    static{
        // Configured once in the static initialiser, before any of the log methods below can run.
        loggerObj.setIndirectionLevel(1);
    }

    public static void setLogLevel(LogLevel level){
        KonyNativeFacade.setLogLevel(level);
    }

    /**
     * Activates each value in array order; a null array throws NullPointerException.
     */
    public static void activatePersistors(int[] outputPersistors) {
        for (int outputPersistor : outputPersistors) {
            KonyNativeFacade.activatePersistors(outputPersistor);
        }
    }

    public static void logDebug(String message) {

        loggerObj.logDebug(message);
    }
    public static void logWarning(String message) {

        loggerObj.logWarning(message);
    }
    public static void logError(String message) {

        loggerObj.logError(message);
    }
    public static void logFatal(String message) {

        loggerObj.logFatal(message);
    }
    public static void logInfo(String message) {

        loggerObj.logInfo(message);
    }
    public static void logTrace(String message) {

        loggerObj.logTrace(message);
    }
}
