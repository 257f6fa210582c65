/*
 * Writes statements to the console one at a time through LoggerUtils.log. receivedStatement wraps
 * a single statement in a one-element "logStatements" dictionary and puts it straight on the base
 * queue. flushEventReceived is overridden to do nothing, so batched flushes never reach this
 * persister. The base worker thread then runs formatAndPersist, which formats each statement and
 * writes it with its logger name and level.
 */
package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LogFormatterUtils;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.IPersistor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Contains logic to persist data to Console(log cat)
 *
 */

public class ConsolePersister extends  BaseLogPersister {

    /**
     * Static and shared by all instances; it is stored by updateConfig but not read anywhere in
     * this class.
     */
    protected static IPersistor properties =null;

    public static void updateConfig(IPersistor properties) {
        ConsolePersister.properties = properties;
    }

    public void formatAndPersist(List<LogStatement> logStatements) throws LoggerException {
        for (LogStatement logStatement : logStatements) {
            try {
                StringBuilder strBuf = format(logStatement);

                // Uses the two-argument overload so the console line carries the statement's
                // logger name and level; the one-argument persist is empty.
                persist(logStatement, strBuf.toString());
            } catch (LogFormatException e) {
                handleLogFormatException(e);
            } catch (LogPersistException e) {
                // A persist error that is not rethrown is logged, and the loop goes on to the next
                // statement in the list.
                handleLogPersistException(e);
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

    public void persist(LogStatement logStatement, String finalVal) throws LogPersistException {
        LoggerUtils.log(logStatement.getLoggerName(), logStatement.getLogLevel(), finalVal);
    }

    public void receivedStatement(LogStatement statement) throws LoggerException {
        Hashtable dictionary = new Hashtable<>();
        List<LogStatement> statementList = new ArrayList<>();
        statementList.add(statement);
        // Same key that BaseLogPersister.persistContext reads, so the worker thread picks this up
        // like any other batch.
        dictionary.put("logStatements", statementList);
        queue.enqueue(dictionary);
    }

    @Override
    public void persist(String finalVal) throws LogPersistException {
        // Statements are written through persist(LogStatement, String)
    }

    @Override
    public void flushEventReceived(Hashtable<Object, Object> logStatements) {
        // Statements are queued one by one as they are received
    }
}
