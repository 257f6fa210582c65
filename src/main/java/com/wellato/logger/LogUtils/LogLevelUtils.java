/*
 * Turns an integer into a LogLevel, failing with status 105 when the integer is null or
 * LogLevel.getLogLevel finds no match.
 */
package com.wellato.logger.LogUtils;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LoggerException.LoggerException;

public final class LogLevelUtils {

    private LogLevelUtils() {
    }

    public static LogLevel validateAndGet(Integer logLevel) throws LoggerException {
        if (logLevel == null || LogLevel.getLogLevel(logLevel) == null) {
            throw new LoggerException(105, "LogLevel " + logLevel + " NotValid", (Throwable) null);
        }
        return LogLevel.getLogLevel(logLevel);
    }
}
