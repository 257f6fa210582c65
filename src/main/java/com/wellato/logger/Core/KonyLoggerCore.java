/*
 * Holds the single LoggerEngine behind a lazily created singleton and exposes it through static
 * methods. Each public static method calls getInstance, which creates the engine on first use,
 * then delegates to a private instance method that forwards to the engine. All configuration and
 * log calls therefore share one engine. A separate public static level value gates logging before
 * any of this is reached, and log calls build a LogStatement for the engine while swallowing
 * engine failures.
 */
package com.wellato.logger.Core;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerEngine.LoggerEngine;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.LoggerException.LoggerExceptionCodes;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.Hashtable;

public final class KonyLoggerCore {

    /**
     * Null until getInstance succeeds; never reassigned afterwards in this class.
     */
    private static KonyLoggerCore konyLogger;
    private LoggerEngine engine;
    /**
     * Static level threshold read by logLevelsCheck and KonyJSFacade.getLogLevel; it starts at
     * NONE (127), and setLogLevel below changes only the engine, not this field.
     */
    public static int logLevel = LogLevel.NONE.getLogLevelValue();
    
    /**
     * Any LoggerException from creating the engine propagates out of getInstance.
     */
    private KonyLoggerCore() throws LoggerException  {
        engine = new LoggerEngine();
    }

    /**
     * Created on the first call, under the class lock. If the constructor throws, konyLogger stays null
     * and the next call retries. Exception codes are initialized only after a successful
     * construction.
     */
    public static synchronized KonyLoggerCore getInstance() throws LoggerException {
        if (konyLogger == null) {
            konyLogger = new KonyLoggerCore();
            LoggerExceptionCodes.initialize();
        }

        return konyLogger;
    }

    public LoggerEngine getLoggerEngine() {
        return engine;
    }
    
    public static boolean logLevelsCheck(LogLevel objectlogLevel)
    {
    	// Passes when the level's bit value is at least the threshold. With the default 127 every
    	// level (at most 64) fails; with 4 (INFO), WARN 16 passes and DEBUG 2 fails. ALL (0)
    	// passes only when the threshold is 0.
    	return (objectlogLevel.getLogLevelValue() >= logLevel);
    }

    /**
     * Public static methods follow one pattern: getInstance, then a private i-prefixed method that
     * forwards to the engine; their LoggerException comes from getInstance or, for configuration
     * calls, from the engine.
     */
    public static void setConfig( LoggerConfig configObject ) throws LoggerException {
        getInstance().iSetConfig( configObject );
    }

    private void iSetConfig( LoggerConfig configObject ) throws LoggerException {

        engine.setLoggerConfig( configObject );
    }

    public static void setClaimsToken( String claimsToken ) throws LoggerException {
        getInstance().iSetClaimsToken( claimsToken );
    }

    private void iSetClaimsToken( String claimsToken ){
        engine.setClaimsToken( claimsToken );
    }
    
    /**
     * Wraps the call in a LogStatement for the engine; a LoggerException from building or
     * processing it is printed, not rethrown, so the public log methods throw only when
     * getInstance fails.
     */
    private void log( String loggerName, LogLevel level, Hashtable<Object, Object> statement) {
        try {
        	LogStatement logStatement = new LogStatement(loggerName,
					level, statement);
			engine.processLogStatement(logStatement);
		} catch (LoggerException e) {
			System.out.println("Exception in [KonyLoggerCore] [log]");
		}
    }
    
    public static void logTrace(String loggerName, Hashtable<Object, Object> statement ) throws LoggerException {
        getInstance().iLogTrace(loggerName, statement);
    }

    private void iLogTrace(String loggerName, Hashtable<Object, Object> statement ) {
    	log(loggerName, LogLevel.TRACE, statement);
    }

    public static void logPerf( String loggerName, Hashtable<Object, Object> statement ) throws LoggerException {
        getInstance().iLogPerf(loggerName, statement);
    }

    private void iLogPerf(String loggerName,  Hashtable<Object, Object> statement ) {
    	log(loggerName, LogLevel.PERF, statement);
    }

    public static void logWarning( String loggerName, Hashtable<Object, Object> statement ) throws LoggerException {
        getInstance().iLogWarning(loggerName, statement);
    }

    private void iLogWarning( String loggerName, Hashtable<Object, Object> statement ) {
    	log(loggerName, LogLevel.WARN, statement);
    }


    public static void logError( String loggerName, Hashtable<Object, Object> statement ) throws LoggerException {
        getInstance().iLogError(loggerName, statement);
    }

    private void iLogError(String loggerName, Hashtable<Object, Object> statement ) {
    	log(loggerName, LogLevel.ERROR, statement);
    }


    public static void logFatal( String loggerName, Hashtable<Object, Object> statement ) throws LoggerException {
        getInstance().iLogFatal( loggerName, statement);
    }

    private void iLogFatal( String loggerName, Hashtable<Object, Object> statement ) {
    	log(loggerName, LogLevel.FATAL, statement);
    }


    public static void logDebug( String loggerName, Hashtable<Object, Object> statement) throws LoggerException {
        getInstance().iLogDebug( loggerName, statement);
    }

    private void iLogDebug( String loggerName, Hashtable<Object, Object> statement ) {
    	log(loggerName, LogLevel.DEBUG, statement);
    }


    public static void logInfo( String loggerName, Hashtable<Object, Object> statement) throws LoggerException {
        getInstance().iLogInfo(loggerName, statement);
    }

    private void iLogInfo( String loggerName, Hashtable<Object, Object> statement ) {
    	log(loggerName, LogLevel.INFO, statement);
    }


    public static void setPersisterConfig(IPersistor persistor) throws LoggerException {
        getInstance().iSetPersisterConfig(persistor);
    }

    private void iSetPersisterConfig(IPersistor persistor) throws LoggerException {
        // If validation throws, the engine never receives the config.
        PersisterUtils.isValidPersisterConfig( persistor );
        engine.setPersisterConfig( persistor  );
    }

    public static void flush() throws LoggerException{
        getInstance().iFlush();
    }

    private void iFlush() throws LoggerException {
        engine.flush();
    }

    public static void setLogLevel( LogLevel logLevel ) throws LoggerException {
        getInstance().iSetLogLevel((logLevel));
    }

    private void iSetLogLevel( LogLevel logLevel ) throws LoggerException {
        engine.setLogLevel( logLevel );
    }

    /**
     * Asks the engine, unlike the public static logLevel field, which this class never writes
     * after initialization.
     */
    public static int getLogLevel() throws LoggerException {
        return getInstance().iGetLogLevel();
    }

    public int iGetLogLevel(){
        return engine.getLogLevel();
    }


    /**
     * Integer parameter; the ints passed by KonyJSFacade are autoboxed.
     */
    public static void activatePersistor( Integer persistorTypeIndex) throws LoggerException {
        getInstance().iActivatePersistor( persistorTypeIndex );
    }

    private void iActivatePersistor(Integer persistorType) throws LoggerException {
        engine.activatePersistor( persistorType );
    }


    public static void deactivatePersistor(Integer persistorTypeIndex) throws LoggerException {
        getInstance().iDeactivatePersistor( persistorTypeIndex );
    }

    private void iDeactivatePersistor(Integer persistorType) throws LoggerException {
        engine.deactivatePersistor( persistorType );
    }
    
    /**
     * The listener is an untyped Object passed unchanged to the engine; KonyJSFacade passes a
     * JavaScript Function here.
     */
    public static void subscribeJSLogListener(Object listener) throws LoggerException
    {
    	getInstance().isubscribeJSLogListener(listener);
    }
    
    private void isubscribeJSLogListener(Object listener)
    {
    	 engine.subscribeJSLogListener(listener);
    }
    
    public static void unsubscribeJSLogListener() throws LoggerException
    {
    	getInstance().iunsubscribeJSLogListener();
    }
    
    private void iunsubscribeJSLogListener()
    {
    	 engine.unsubscribeJSLogListener();
    }
    
    /**
     * Native counterpart that takes a typed LogListener.
     */
    public static void subscribeNativeLogListener(LogListener listener) throws LoggerException
    {
    	getInstance().isubscribeNativeLogListener(listener);
    }
    
    private void isubscribeNativeLogListener(LogListener listener)
    {
    	 engine.subscribeNativeLogListener(listener);
    }
    
    
    /**
     * Takes no listener argument; the engine's unsubscribeNativeLogListener decides what is
     * removed.
     */
    public static void unsubscribeNativeLogListener() throws LoggerException
    {
    	getInstance().iunsubscribeNativeLogListener();
    }
    
    private void iunsubscribeNativeLogListener()
    {
    	 engine.unsubscribeNativeLogListener();
    }
}
