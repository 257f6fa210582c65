package com.wellato.logger.LoggerEngine;

import com.wellato.logger.LogPersisters.ILogAccumulatorListener;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class which accumulates the logStatements and passes them to persister for saving permanently,
 * based on the accumulation limits specified by the user
 **/
final class LogAccumulator implements ILogFilterListener {

    /**
     * Holds the current batch; flush hands this same list to listeners, so reset replaces it with
     * a new list instead of clearing it.
     */
    private
    List<LogStatement> logStatements;
    private
    List<LogStatement> immutableLogStatements;
    //statements count limit
    private
    int _statementsLimit;

    //statements length limit
    private
    int _bytesLimit;

    //accumulated statements size till date
    private
    int sizeOfAllStatements;

    //list of listers which are receiving the log statements (Ex: FileLogPersister, ConsolePersister)
    private
    List<ILogAccumulatorListener> listeners;

    //number of statements accumulated till date
    private
    int numberOfStatements;


    /**
     * Constructor which initializes the statements limit and bytes limit from the given config
     */
    public LogAccumulator(LoggerConfig config) throws LoggerException {
        // Limits are read before the lists exist; updateConfig touches only the two int fields, so
        // this order is harmless. Unset limits stay 0, which makes every accumulate call flush at
        // once.
        updateConfig(config);
        this.logStatements = new ArrayList<>();
        this.numberOfStatements = 0;
        this.sizeOfAllStatements = 0;
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Function to Update Logger Config
     */
    public void updateConfig(LoggerConfig config) {
        if (config == null) return;

        if (config.getBytesLimit() != null)
            _bytesLimit = config.getBytesLimit();
        if (config.getStatementsLimit() != null)
            _statementsLimit = config.getStatementsLimit();
    }

    /**
     * Function which is responsible for flushing the logStatements to persisters and clearing them from accumulations
     */
    public synchronized
    void flush() {

        // With nothing accumulated, listeners get no flush event at all.
        if (logStatements.size() == 0)
            return;

        Hashtable<Object, Object> hashTableLogStatements = new Hashtable<>();
        // Listeners find the batch under the key "logStatements".
        hashTableLogStatements.put("logStatements", logStatements);

        try {
            // A listener that throws stops the loop, so later listeners miss this batch; the batch
            // is still reset below and is not retried.
            for (ILogAccumulatorListener listener : listeners) {
                listener.flushEventReceived(hashTableLogStatements);
            }
        } catch (Exception e) {
            LoggerUtils.handleException(new LoggerException(302, "Error in persisting in accumulator" + e.getMessage()));
        }


        //clear previously accumulated statements
        resetAccumulatedState();

    }


    /**
     * Function which accumulates the logStatements received from filter and sends it to flush function,
     * if the limit is reached with this statement
     *
     * @param LoggerStatement LoggerStatement to be accumulated
     * @throws LoggerException
     */
    public synchronized
    void accumulate(LogStatement LoggerStatement) throws LoggerException {
        logStatements.add(LoggerStatement);
        numberOfStatements += 1;
        // Counts characters of the message, not encoded bytes, so a multi-byte message counts less
        // than its byte size.
        sizeOfAllStatements += LoggerStatement.getLogStatement().length();

        // Checked after adding, so the statement that reaches the limit is part of the flushed
        // batch; e.g. a limit of 3 flushes on the third statement.
        if (isLimitReached()) {
            flush();
        }
    }

    /**
     * Function which clears the list of log statements and statements count
     */
    public
    void resetAccumulatedState() {
        logStatements = new ArrayList<>();
        numberOfStatements = 0;
        sizeOfAllStatements = 0;
    }


    /**
     * Function which checks whether the statements bytes limit is reached or exceeded
     */
    public
    boolean isBytesLimitReached() throws LoggerException {
        // Uses >=, so a limit of 0 or less counts as already reached.
        return sizeOfAllStatements >= _bytesLimit;
    }

    /**
     * Function which checks whether the statements limit is reached or exceeded
     */
    public
    boolean isStatementsCountLimitReached() throws LoggerException {
        return numberOfStatements >= _statementsLimit;
    }

    /**
     * Function which checks whether any one of the accumulation limit is reached
     */
    public
    boolean isLimitReached() throws LoggerException {

        return isStatementsCountLimitReached() || isBytesLimitReached();
    }

    /**
     * Returns the listeners currently receiving the log statements
     */
    public

    List<ILogAccumulatorListener> getRegisteredPersisters() {
        return listeners;
    }

    /**
     * ILogFilterListener delegate method, which gets invoked when filter gets a logStatement which is safe to persist regarding its loglevel
     */
    @Override
    public
    void unfilteredStatement(LogStatement loggerStatement) throws LoggerException {

        // The statement is batched first, so when this call fills the batch, listeners get the
        // flush before receivedStatement for this same statement.
        accumulate(loggerStatement);
        try {
            for (ILogAccumulatorListener listener : listeners) {
                listener.receivedStatement(loggerStatement);
            }
        } catch (Exception e) {
            // Unlike flush, a listener failure here is rethrown to the caller as code 302.
            LoggerUtils.throwLoggerException(302, "Error in persisting in accumulator" + e.getMessage());
        }
    }

    public
    void subscribeListener(ArrayList<ILogAccumulatorListener> listenersList) {
        for (ILogAccumulatorListener listener : listenersList) {
            // Locks the listener list, while flush iterates it under the accumulator lock;
            // iteration works on a snapshot, so subscribing during a flush does not disturb it.
            synchronized (listeners) {
                // Duplicates are skipped, so subscribing the same persister twice delivers each
                // statement only once.
                if (!listeners.contains(listener))
                    listeners.add(listener);
            }
        }
    }

    public
    void unsubscribeListener(ArrayList<ILogAccumulatorListener> listenersList) {
        for (ILogAccumulatorListener listener : listenersList) {
            synchronized (listeners) {
                if (listeners.contains(listener))
                    listeners.remove(listener);
            }
        }
    }


    public
    void unsubscribeAll() throws LoggerException {
        // Runs with no lock held, unlike subscribe and unsubscribe.
        listeners.clear();
    }
}
