package com.wellato.logger.LogUtils;

import android.util.Log;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LoggerException.LoggerException;

/**
 * This utility class is to handle LoggerException.
 */
public final class LoggerUtils {

    private LoggerUtils() {

    }

    /**
     * This function is for logging the exception to DDMS console.
     *
     * @param ex
     */
    public static void handleException(LoggerException ex) {
        // getMessage(true) is used, so the logged text comes from LoggerException's own format.
        log("Logger", ex.getMessage(true));
    }

    /**
     * This function is for logging the logs to DDMS console.
     *
     * @param logStatement
     */
    public static void log(String logStatement) {
        try {
            // Log.d throws outside an Android runtime, for example in plain JVM unit tests; stdout
            // is the fallback.
            Log.d(LoggerGlobals.getAppID(), logStatement);
        } catch (Exception e) {
            System.out.println("[Logger]" + logStatement);
        }
    }

    public static void log(String logHeader, LogLevel loglevel, String logStatement) {
        try {
            if (logHeader == null || logHeader.isEmpty()) {
                logHeader = "KonyLogger";
            }
            // Levels are bit flags: 1, 2, 4, 8, 16, 32, 64. Both 4 and 8 log at info, and any
            // unknown value logs as error.
            int levelValue = loglevel.getLogLevelValue();
            switch (levelValue) {
                case 1:
                    Log.v(logHeader, logStatement);
                    break;
                case 2:
                    Log.d(logHeader, logStatement);
                    break;
                case 4:
                    Log.i(logHeader, logStatement);
                    break;
                case 8:
                    Log.i(logHeader, logStatement);
                    break;
                case 16:
                    Log.w(logHeader, logStatement);
                    break;
                case 32:
                    Log.e(logHeader, logStatement);
                    break;
                case 64:
                    Log.wtf(logHeader, logStatement);
                    break;
                default:
                    Log.e(logHeader, logStatement);
                    break;
            }
        } catch (Exception e) {
            System.out.println("[Logger]" + logStatement);
        }
    }

        /**
         * This function is for logging a statement with the given header to DDMS console.
         *
         * @param header
         * @param statement
         */
    public static void log(String header, String statement) {
        try {
            Log.d(header, statement);
        } catch (Exception e) {
            System.out.println("[" + header + "]" + statement);
        }
    }

    /**
     * This function wraps the interrupted exception in a Logger Exception and handles it.
     *
     * @param ex
     */
    public static void handleInterruptedException(InterruptedException ex) {
        // The interruption itself is kept, and the interrupt status of the thread is restored.
        Thread.currentThread().interrupt();
        handleException(new LoggerException(10, ex));
    }


    /**
     * This function is for throwing a Logger Exception with the given status and message.
     *
     * @param status
     * @param message
     * @throws LoggerException
     */
    public static void throwLoggerException(int status, String message) throws LoggerException {
        Throwable throwable = new Throwable();
        // The Throwable records this method's call stack, so the exception points at the caller of
        // this method.
        throwable.fillInStackTrace();
        throw new LoggerException(status, message, throwable);
    }
}
