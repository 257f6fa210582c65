/*
 * Wires a LogFilter to a LogAccumulator, so each statement given to processLogStatement goes
 * through the filter's listener list to the accumulator, which batches it for the persisters
 * subscribed to it. A LoggerConfig that may override is stored and spread to the accumulator
 * limits, global format and app settings, the filter log level and the set of active persisters.
 * Persisters come from PersisterFactory, which keeps one shared instance per kind, so activating
 * and deactivating them are subscribe and unsubscribe calls on those same instances. Persister
 * threads started here are kept so shutdown can interrupt and wait for them.
 */
package com.wellato.logger.LoggerEngine;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogPersisters.BaseLogPersister;
import com.wellato.logger.LogPersisters.ILogAccumulatorListener;
import com.wellato.logger.LogUtils.LoggerConfigUtils;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.NetworkPersistor.NetworkPersistorUtil;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for handling logStatements in the following manner
 * - setting logLevel so as to filter the logStatements
 * - setting accumulator  limits
 * - initiating flush.
 * - Using persisters as listener for saving logStatements
 **/
public final class LoggerEngine {

    private LogFilter logFilter = null;

    private LogAccumulator logAccumulator = null;


    /**
     * Default config; the constructor builds the accumulator and filter from it, so until
     * setLoggerConfig replaces it the limits and log level are the LoggerConfig defaults.
     */
    private LoggerConfig config = new LoggerConfig();

    /**
     * Threads started by startPersisterThread, kept so shutdown can interrupt and join them.
     */
    private List<Thread> registeredPersistersThreads;



    public
    LoggerEngine() {
        registeredPersistersThreads = new ArrayList<>();

        try {
            // The accumulator must exist before the filter subscribes it; if either constructor
            // throws, logFilter stays null and processLogStatement then fails with error 5.
            logAccumulator = new LogAccumulator(config);
            logFilter = new LogFilter(config);
            logFilter.subscribeLogFilterListener(logAccumulator);
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        }
    }


    public
    LogFilter getFilter() {
        return logFilter;
    }


    /**
     * Returns the accumulator's own listener list, not a copy, so callers see later subscribe and
     * unsubscribe changes.
     */
    public
    List<ILogAccumulatorListener> getLogAccumulator() {
        return logAccumulator.getRegisteredPersisters();
    }

    public
    LoggerConfig getLoggerConfig() {
        return config;
    }

    /**
     * A null config, or one whose override flag is false, is ignored entirely and the current
     * settings stay in place.
     */
    public
    void setLoggerConfig(LoggerConfig config) throws LoggerException {
        //Set Config Only when Over Ride is true
        if (config != null && config.isOverrideConfig()) {
            iSetLoggerConfig(config);
        }
    }

    private
    void iSetLoggerConfig(LoggerConfig config) throws LoggerException {
        // Stored before being applied, so getLoggerConfig returns this config even if a later step
        // throws.
        this.config = config;

        //Update Config to Accumulator
        logAccumulator.updateConfig(config);

        //Update Other Settings
        setFormatConfig(config);
        setAppInfoConfig(config);
        setLogLevel(config);
        // Runs last and only adds persisters; ones already subscribed stay subscribed because
        // nothing here unsubscribes them.
        activatePersistors(config);
    }

    //App Config such as AppID, Version etc
    private
    void setAppInfoConfig(LoggerConfig config) {
        if (config == null) return;

        if (config.getAppID() != null)
            LoggerGlobals.setAppID(config.getAppID());

        if (config.getAppVersion() != null)
            LoggerGlobals.setAppVersion(config.getAppVersion());

        if (config.getSessionID() != null)
            LoggerGlobals.setSessionId(config.getSessionID());
    }

    private
    void setFormatConfig(LoggerConfig config) {

        if (config == null) return;

        if (config.getTimeZone() != null)
            LoggerGlobals.setTimeZone(config.getTimeZone());

        // A time format that fails validateTimeFormat is dropped without notice and the previous
        // global format is kept.
        if (config.getTimeFormat() != null && LoggerConfigUtils.validateTimeFormat(config.getTimeFormat())) {
            LoggerGlobals.setTimeFormat(config.getTimeFormat());
        }
    }

    private
    void setLogLevel(LoggerConfig config) {
        if (config == null || config.getLogLevel() == null) return;
        // Calls the setLogLevel(LogLevel) overload, which updates the filter and, through it,
        // KonyLoggerCore.logLevel.
        setLogLevel(config.getLogLevel());

    }

    //Actiate different Persistors
    private
    void activatePersistors(LoggerConfig config) {
        // Any exception is only printed, so a bad persister setting does not stop the rest of
        // setLoggerConfig.
        try {
            if (config == null || config.getActivatedPersistorList() == null) return;

            // The value is used as a persister bit mask; for example 5 subscribes the file and
            // network persisters.
            activatePersistor(config.getActivatedPersistorList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public
    void setClaimsToken(String claimsToken) {
        NetworkPersistorUtil.setClaimsToken(claimsToken);
    }


    /**
     * Function which passes the loggerStatement to filter function of logFilter for deciding to accept or reject this logStatement
     *
     * @param loggerStatement loggerStatement to be processed
     * @throws LoggerException
     */
    public
    void processLogStatement(LogStatement loggerStatement) throws LoggerException {
        if (logFilter == null) {
            throw new LoggerException(5, "[LoggerEngine][processLogStatement]");
        }
        // The filter hands the statement unchanged to each of its listeners, which includes the
        // accumulator subscribed in the constructor.
        this.logFilter.proccessLogStatement(loggerStatement);
    }

    public
    void shutdown() throws LoggerException {
        LoggerUtils.log("Logger", "Logger Engine shutdown called");
        // Each live thread is interrupted and then joined, so shutdown blocks until that persister
        // thread ends; an interrupt during join goes to handleInterruptedException and the loop
        // continues with the next thread.
        for (Thread persisterThread : registeredPersistersThreads) {
            try {
                if (persisterThread.isAlive()) {
                    persisterThread.interrupt();
                    persisterThread.join();
                }
            } catch (InterruptedException e) {
                LoggerUtils.handleInterruptedException(e);
            }
        }
    }

    public
    void startPersisterThread(BaseLogPersister persister) {
        // The persister runs as the thread's Runnable, and the thread is recorded before start so
        // shutdown can see it.
        Thread persisterThread = new Thread(persister);
        registeredPersistersThreads.add(persisterThread);
        persisterThread.start();
    }

    public
    void setPersisterConfig(IPersistor persistor) throws LoggerException {
        LoggerUtils.log("Logger", "Adding Persister in LoggerEngine");
        checkLogAccumulator("Add Persister Called before Setting LogAccumulator");

        // Only configures the shared persister instance; it receives statements only after
        // activatePersistor is called with its bit.
        PersisterFactory.updatePersistorConfig(persistor);
    }


    private
    void subscribeListener(ArrayList<ILogAccumulatorListener> listener) {
        logAccumulator.subscribeListener(listener);
    }

    private
    void unsubscribeListeners(ArrayList<ILogAccumulatorListener> listener) {
        logAccumulator.unsubscribeListener(listener);
    }


    /**
     * Function to force flush the log statements to persisters
     */

    public
    void flush() throws LoggerException {


        checkLogAccumulator("Flush Called before Setting LogAccumulator");
        // The accumulator returns at once when nothing is buffered; otherwise it hands the batch
        // to every listener and clears it.
        logAccumulator.flush();
    }

    /**
     * Function to set  the log level
     */

    public
    void setLogLevel(LogLevel logLevel) {
        logFilter.setLogLevel(logLevel);
    }


    private
    void checkLogAccumulator(String errorMsg) throws LoggerException {
        if (this.logAccumulator == null)
            LoggerUtils.throwLoggerException(4, errorMsg);
    }

    /**
     * Function to get the log level
     */
    public
    int getLogLevel() {
        return logFilter.getLogLevel();
    }

    public
    void activatePersistor(int pType) {
        // The accumulator skips listeners already present and the factory returns the same
        // instance each time, so activating a type twice leaves one subscription.
        subscribeListener(PersisterFactory.getPersistorList(pType));
    }

    public
    void deactivatePersistor(int pType) {
        unsubscribeListeners(PersisterFactory.getPersistorList(pType));
    }

    public
    void subscribeJSLogListener(Object _logListener) {
        subscribeListener(PersisterFactory.getJSCallbackLogPersistor(_logListener));
    }

    public
    void unsubscribeJSLogListener() {
        // Passing null clears the callback on the shared JS persister before it is removed; if
        // none existed yet, the factory creates one just to remove it.
        unsubscribeListeners(PersisterFactory.getJSCallbackLogPersistor(null));
    }

    public
    void subscribeNativeLogListener(LogListener listener) {
        subscribeListener(PersisterFactory.getNativeCallbackLogPersistor(listener));
    }

    public
    void unsubscribeNativeLogListener() {
        // Same pattern as the JS case: the shared native persister's listener is set to null, then
        // it is unsubscribed.
        unsubscribeListeners(PersisterFactory.getNativeCallbackLogPersistor(null));
    }

}
