/*
 * Hands each batch to a LogListener registered from native code. formatAndPersist formats every
 * statement into a list of strings and passes the whole list to listen in a single call. With no
 * listener set, the strings are built and dropped. receivedStatement and persist are empty, and
 * flushEventReceived is inherited. Batches therefore reach this class only through the base queue
 * and its worker thread.
 */
package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LogFormatterUtils;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.LogListener;

import java.util.ArrayList;
import java.util.List;

public final class NativeCallbackLogPersister extends  BaseLogPersister {

    /**
     * Read on the worker thread inside formatAndPersist; setting null stops delivery from the next
     * batch on.
     */
    LogListener logListener;

    public void setLogListener(LogListener logListener) {
        this.logListener = logListener;
    }

    public LogListener getLogListener() {
        return logListener;
    }

    public void formatAndPersist(List<LogStatement> logStatements) throws LoggerException {
        List<String> list = new ArrayList<>();
        for(LogStatement logStatement : logStatements){
            // A format failure propagates out of this method, so no statement of that batch
            // reaches the listener.
            StringBuilder strBuf = format(logStatement);
            list.add(strBuf.toString());
        }

        if (logListener != null) {
            try {
                // One call per batch, in statement order, with one formatted string for each
                // statement.
                logListener.listen(list);
            } catch (Exception e) {
                // Listener exceptions are caught and logged, so a failing listener never stops the
                // worker thread.
                LoggerUtils.log("Exception occured while executing native callback " + e.toString());
            }
        }
    }

    public StringBuilder format(LogStatement statement) throws LogFormatException {
        try {
            return LogFormatterUtils.formatString(statement, false);
        } catch (LoggerException e) {
            throw new LogFormatException(e, false);
        }
    }

    public void receivedStatement(LogStatement statement) throws LoggerException {
        // Statements are delivered in batches through formatAndPersist
    }

    public void persist(String finalVal) throws LogPersistException {
        // Output goes to the native listener instead
    }

}
