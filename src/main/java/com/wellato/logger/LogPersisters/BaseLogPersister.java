/*
 * Each persister owns a queue and a worker thread, both created in the constructor. Batches handed
 * to flushEventReceived are enqueued; the thread's run loop dequeues them, takes the
 * "logStatements" list out and passes it to the subclass's formatAndPersist. The loop ends only
 * when the thread is interrupted or dequeue throws InterruptedException. Errors from formatting
 * and persisting are logged and the loop moves on to the next batch.
 */
package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.Hashtable;
import java.util.List;

/**
 * Implements runnable interface and is a superclass of all persisters
 *
 */

public abstract class BaseLogPersister implements ILogAccumulatorListener, Runnable {
    protected PersisterQueue queue = null;
    Thread persisterThread = null;

    public BaseLogPersister() {
        // The queue is created before the thread starts, so run never sees a null queue; the
        // thread starts before any subclass constructor body runs.
        queue = new PersisterQueue();
        persisterThread = new Thread(this);
        persisterThread.setName(this.getClass().getName());
        persisterThread.start();
    }

    public synchronized void flushEventReceived(Hashtable<Object, Object> logStatements) {
        queue.enqueue(logStatements);
    }

    public void run() {
        while (!Thread.interrupted()) {
            try {
                // A null result is skipped and the loop tries again.
                Hashtable<Object, Object> dictionary = queue.dequeue();
                if (dictionary != null) {
                    persistContext(dictionary);
                }
            } catch (LoggerException e) {
                // Includes exceptions rethrown by the handle methods below: the rest of that batch
                // is dropped, but the thread keeps running.
                LoggerUtils.handleException(e);
            } catch (InterruptedException e) {
                LoggerUtils.log("Persister Queue Dequeue Interrupted");
                break;
            }
        }
    }

    private void persistContext(Hashtable<Object, Object> dictionary) throws LoggerException {
        List<LogStatement> logStatements = (List<LogStatement>)dictionary.get("logStatements");
        formatAndPersist(logStatements);
    }

    protected void handleLogFormatException(LogFormatException e) throws LoggerException {
        // Rethrowing ends the current formatAndPersist call; otherwise the error is only logged
        // and the caller carries on with its next statement.
        if (e.shouldExit()) {
            throw e;
        } else {
            LoggerUtils.handleException(e);
        }
    }

    protected void handleLogPersistException(LogPersistException e) throws LoggerException {
        if (e.shouldExit()) {
            throw e;
        } else {
            LoggerUtils.handleException(e);
        }
    }

    public abstract void formatAndPersist(List<LogStatement> logStatements) throws LoggerException;
    public abstract StringBuilder format(LogStatement statement) throws LogFormatException;
    public abstract void persist(String finalVal) throws LogPersistException;
}
