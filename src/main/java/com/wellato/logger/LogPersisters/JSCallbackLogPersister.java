/*
 * Hands each batch to a script callback. formatAndPersist formats every statement into a Vector of
 * strings, then calls the stored listener as a com.solvavo.vm.Function with that vector as its
 * only argument. With no listener set, the strings are built and discarded. receivedStatement and
 * persist do nothing. flushEventReceived is inherited, so batches arrive through the base queue
 * and worker thread.
 */
package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LogFormatterUtils;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;
import com.solvavo.vm.Function;

import java.util.List;
import java.util.Vector;

public class JSCallbackLogPersister extends  BaseLogPersister {

    /**
     * Held as Object; it must be a Function at call time, or the cast fails and the
     * ClassCastException is caught and logged below.
     */
    Object logListener;

    public void setLogListener(Object logListener) {
        this.logListener = logListener;
    }

    public Object getLogListener() {
        return logListener;
    }

    public void formatAndPersist(List<LogStatement> logStatements) throws LoggerException {
        Vector<String> vector = new Vector<>();
        for(LogStatement logStatement : logStatements){
            // A format failure is not caught here: it leaves the method, so the callback is not
            // called for any statement in that batch.
            StringBuilder strBuf = format(logStatement);
            vector.add(strBuf.toString());
        }

        if (logListener != null) {
            try {
                // The whole vector is one argument, so the callback receives one call per batch,
                // not one per statement.
                Object[] args = {vector};
                ((Function) logListener).execute(args);
            } catch (Exception e) {
                // Callback failures are only logged; the batch is not retried.
                LoggerUtils.log("Exception occured while executing js callback " + e.toString());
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

    @Override
    public void persist(String finalVal) throws LogPersistException {
        // Output goes to the js callback instead
    }
}
