/*
 * Entry point that JavaScript calls to configure and use a named logger. Static methods configure
 * the shared KonyLoggerCore singleton: the logger config and then persistor configs, levels,
 * persistor activation, claims token and listeners. Instance methods log a dictionary under the
 * instance's name. Each log method first checks the level against KonyLoggerCore, then tags the
 * dictionary as coming from the JS thread before handing it on. Failures are reported through
 * LoggerUtils.handleException or printed, not thrown back to JavaScript.
 */
package com.wellato.logger.Core;

import android.content.Context;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LogUtils.LogLevelUtils;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.Hashtable;
import java.util.Vector;

import static com.wellato.logger.Constants.LoggerConstants.PERSISTOR_LIST;

/**
 * Facade for the logger as called from JavaScript.
 * JavaScript objects arrive here as Hashtable and Vector instances.
 */

@SuppressWarnings({"unchecked", "rawSerial"})
public final class KonyJSFacade {

    // Set once by the public constructors and passed as the logger name on every log call.
    private String _loggername;
    // Fills the shared app context only when none is set yet; then, on every construction, it
    // replaces the persister config with a default file persistor config.
    private KonyJSFacade()
    {
    	if(LoggerGlobals.getAppContext() == null)
    	{
    		LoggerGlobals.setAppContext(KonyMain.getAppContext());
    	}

    	KonyNativeFacade.setPersisterConfig(new FilePersistorConfig());
    }

    public KonyJSFacade( String name ) {
        this();
        _loggername = name;
    }

    // Applies configObject to the shared core, so it affects every facade instance, not only this
    // one.
    public KonyJSFacade( String name, Hashtable<Object, Object> configObject ) {
        this(name);
        setConfig(configObject);
    }


    // A null configObject still resets the core to a default LoggerConfig, via getLoggerConfig.
    public static void setConfig(Hashtable<Object, Object> configObject){
        try {
            LoggerConfig loggerConfig = JSFacadeToCustomClassConverters.getLoggerConfig(configObject);
            KonyLoggerCore.setConfig(loggerConfig);
            LoggerUtils.log("Logger Config Setting Done");

            //set persister configs after loggerconfig has been set to logger engine
            if( configObject != null && configObject.get( PERSISTOR_LIST ) != null ){
                // Each entry is cast to Hashtable; a non-Hashtable entry throws, the outer catch
                // prints it and the remaining entries are skipped. Failures inside
                // setPersisterConfig are caught there and do not stop the loop.
                Vector<Object> persisterObjectList = (Vector)configObject.get( PERSISTOR_LIST );
                for( Object persisterObject : persisterObjectList ){
                    setPersisterConfig( (Hashtable)persisterObject );
                }
            }
        } catch (LoggerException loggerException) {
            LoggerUtils.handleException(loggerException);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Null is ignored; a dictionary the converter rejects can pass a null IPersistor on to
    // KonyLoggerCore.
    public static void setPersisterConfig( Hashtable<Object, Object> persisterObject ){
        if( persisterObject == null ) {
            return;
        }

        try {
            IPersistor persisterConfig = JSFacadeToCustomClassConverters.getPersistorConfig( persisterObject );
            KonyLoggerCore.setPersisterConfig( persisterConfig );
            LoggerUtils.log( "Persister Config Setting Done" );
        } catch (LoggerException loggerException) {
            LoggerUtils.handleException(loggerException);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    
    public static void activatePersistors( int persisterActivationCode ){
        try {
            // Codes that fail validation are ignored, with no message from this method.
            if( PersisterUtils.isValidActivationDeactivationCode(persisterActivationCode) ) {
                KonyLoggerCore.activatePersistor( persisterActivationCode );
            }
        } catch (LoggerException loggerException) {
            LoggerUtils.handleException(loggerException);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    
    public static void deactivatePersistors( int persisterActivationCode ){
        try {
            if( PersisterUtils.isValidActivationDeactivationCode(persisterActivationCode) ) {
            	KonyLoggerCore.deactivatePersistor( persisterActivationCode );
            }
        } catch (LoggerException loggerException) {
            LoggerUtils.handleException(loggerException);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setLogLevel( int configuredLogLevel ) {

    	try {
			// If validateAndGet throws, the handler below reports it and the level stays
			// unchanged; only LoggerException is caught here.
			LogLevel logLevel = LogLevelUtils.validateAndGet(configuredLogLevel);

			KonyLoggerCore.setLogLevel( logLevel );
        	LoggerUtils.log("LogLevel set  to " + configuredLogLevel);
			
		} catch (LoggerException e) {
			LoggerUtils.handleException(e);
		}

    }
    
    // Reads KonyLoggerCore's public static field, not the engine level that setLogLevel changes,
    // so the two can disagree.
    public static int getLogLevel()
    {
    	return KonyLoggerCore.logLevel;
    }

    public static void setClaimsToken( String claimsToken ){

        // Null or empty tokens are dropped without reaching the core.
        if( claimsToken != null && !claimsToken.isEmpty() ){
            try{
                KonyLoggerCore.setClaimsToken( claimsToken );
            } catch (LoggerException loggerException) {
                LoggerUtils.handleException(loggerException);
            }
        }
    }
    
    public void logTrace( Hashtable<Object, Object> dictionary ) {
    	// The level check comes first, so filtered calls neither touch the dictionary nor create
    	// the singleton.
    	if(!KonyLoggerCore.logLevelsCheck(LogLevel.TRACE)) return;
        try{
        	updateDictionary(dictionary);
            KonyLoggerCore.logTrace( _loggername, dictionary );
        } catch (final Throwable e) {
        	System.out.println("Exception in [KonyJSFacade] [logTrace]");
        }
    }

    public void logPerf( Hashtable<Object, Object> dictionary) {
    	if(!KonyLoggerCore.logLevelsCheck(LogLevel.PERF)) return;
    	try{
        	updateDictionary(dictionary);
            KonyLoggerCore.logPerf( _loggername, dictionary );
        } catch (final Throwable e) {
        	System.out.println("Exception in [KonyJSFacade] [logPerf]");
        }
    }

    public void logWarning( Hashtable<Object, Object> dictionary ) {
    	if(!KonyLoggerCore.logLevelsCheck(LogLevel.WARN)) return;
        try{
        	updateDictionary(dictionary);
            KonyLoggerCore.logWarning( _loggername, dictionary );
        } catch (final Throwable e) {
        	System.out.println("Exception in [KonyJSFacade] [logWarning]");
        }
    }


    public void logError( Hashtable<Object, Object> dictionary ) {
    	if(!KonyLoggerCore.logLevelsCheck(LogLevel.ERROR)) return;
        try{
        	updateDictionary(dictionary);
            KonyLoggerCore.logError( _loggername, dictionary );
        } catch (final Throwable e) {
        	System.out.println("Exception in [KonyJSFacade] [logError]");
        }
    }

    public void logFatal( Hashtable<Object, Object> dictionary ) {
    	if(!KonyLoggerCore.logLevelsCheck(LogLevel.FATAL)) return;
        try{
        	updateDictionary(dictionary);
            KonyLoggerCore.logFatal( _loggername, dictionary );
        } catch (final Throwable e) {
        	System.out.println("Exception in [KonyJSFacade] [logFatal]");
        }
    }

    public void logDebug( Hashtable<Object, Object> dictionary ) {
    	if(!KonyLoggerCore.logLevelsCheck(LogLevel.DEBUG)) return;
        try {
        	updateDictionary(dictionary);
            KonyLoggerCore.logDebug( _loggername, dictionary);
        } catch (LoggerException loggerException) {
        	LoggerUtils.handleException(loggerException);
        }

    }

    public void logInfo( Hashtable<Object, Object> dictionary ) {
    	if(!KonyLoggerCore.logLevelsCheck(LogLevel.INFO)) return;
        try {
        	updateDictionary(dictionary);
            KonyLoggerCore.logInfo( _loggername, dictionary);
        } catch (LoggerException loggerException) {
        	LoggerUtils.handleException(loggerException);
        }
    }

   
    public static void flush()
    {
        try{
            KonyLoggerCore.flush();
        } catch (final Throwable e) {
        	System.out.println("Exception in [KonyJSFacade] [flush]");
        }
    }
    
    // Replaces the app context unconditionally and, like the constructor, resets the persister
    // config to default file settings.
    public static void setContext(Context context)
	{
		LoggerGlobals.setAppContext(context);
		KonyNativeFacade.setPersisterConfig(new FilePersistorConfig());
	}

   // The JS function is passed to the core as a plain Object.
   public static void subscribeLogListener(Function jslistener )
   {
		try {
			KonyLoggerCore.subscribeJSLogListener(jslistener);
		} catch (LoggerException loggerException) {
			LoggerUtils.handleException(loggerException);
		} catch (Exception e) {
			e.printStackTrace();
		}
   }
   
   public static void unsubscribeLogListener()
   {
		try {
			KonyLoggerCore.unsubscribeJSLogListener();
		} catch (LoggerException loggerException) {
			LoggerUtils.handleException(loggerException);
		} catch (Exception e) {
			e.printStackTrace();
		}
   }
   
   // Mutates the caller's dictionary in place, adding threadInfo = "JSThread"; a null dictionary
   // throws NullPointerException.
   private static void updateDictionary(Hashtable<Object, Object> dictionary)
   {
	   dictionary.put(LoggerConstants.LOG_FORMAT_THREAD_INFO, "JSThread"); 
   }
}
