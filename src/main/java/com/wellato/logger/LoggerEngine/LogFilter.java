package com.wellato.logger.LoggerEngine;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyLoggerCore;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which holds the current loglevel and forwards logStatements to its listeners
 **/
public final
class LogFilter {

    //current loglevel, also mirrored into KonyLoggerCore
    private
    Integer logLevel;

    /**
     * Listeners are called in subscription order; the same listener may be added more than once
     * and is then called once per entry.
     */
    private
    List <ILogFilterListener>   filterlisteners;


    /**
     * Default constructor which initializes logLevel to NONE
     */
    public
    LogFilter() {
		this.logLevel = LogLevel.NONE.getLogLevelValue();
		// The static copy in KonyLoggerCore is kept equal to this field; every change to the level
		// writes both.
		KonyLoggerCore.logLevel = LogLevel.NONE.getLogLevelValue();
        filterlisteners = new ArrayList <>();
	}

    /**
     * Constructor which initializes with the logLevel of the given config
     *
     * @param config config whose logLevel, if set, is applied
     */
    public
    LogFilter(LoggerConfig config) throws LoggerException {
        // Starts at NONE, so a config with no log level leaves the level at NONE.
        this();
        if (config != null && config.getLogLevel() != null)
            setLogLevel(config.getLogLevel());
    }

    /**
     * Function which passes the logStatement to all subscribed listeners
     *
     * @param LSL logStatement to be processed
     * @throws LoggerException
     */
    public
    void proccessLogStatement(LogStatement LSL) throws LoggerException {
            // No level check happens here; every statement goes to every listener, and an
            // exception from one stops delivery to the rest.
            for (ILogFilterListener listener : filterlisteners) {
                listener.unfilteredStatement(LSL);
            }
    }

    public
    void subscribeLogFilterListener(ILogFilterListener lstnr) {
        filterlisteners
                .add(lstnr);
    }

    public
    void unsubscribeLogFilterListener(ILogFilterListener lstnr) {
        filterlisteners
                .remove(lstnr);
    }

    public
    void unsubscribeAll(ILogFilterListener lstnr) {
        // The argument is ignored; every listener is removed.
        filterlisteners.clear();
    }

    /**
     * Function which sets the logLevel to the provided level
     */
    public
    void setLogLevel(LogLevel level) {
        this.logLevel = level.getLogLevelValue();
        KonyLoggerCore.logLevel = level.getLogLevelValue();
    }

    /**
     * Returns the current loggerLevel
     */
    public  int getLogLevel() {
        return this.logLevel;
    }
}
