package com.wellato.logger.Core;

import android.content.Context;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.Hashtable;
import java.util.Locale;

/**
 * KonyLogger's class
 * Interface to Kony Logger's interface
 *
 */

public final class KonyNativeFacade {
    /**
     * Set by either public constructor and used as the logger name on every entry this instance
     * writes; may be null if the caller passes null.
     */
    private String _loggerName;
    /**
     * Extra stack frames to skip when finding the caller in getDictionary; only raised above 0
     * through setIndirectionLevel.
     */
    private int indirectionLevel=0;
    private KonyNativeFacade() {

    }

    /**
     * Logger's instance creator
     * <p>
     * This method is used to initialize the logger's name with current logger's instance
     * Also set config settings to FileLogPersister if app context is not available
     * if app context is available, setConfig should be called explicitly and app context will be ignored even though context is passed
     * @param loggerName
     * @param context
     *
     */

    public KonyNativeFacade(String loggerName, Context context) {
        // Any exception is logged and swallowed, so construction never fails; the instance may
        // still be left without a context.
        try {
            _loggerName = loggerName;
            // Only the first context supplied is kept; later constructors leave both the global
            // context and the file config as they are.
            if (LoggerGlobals.getAppContext() == null && context != null) {
                LoggerGlobals.setAppContext(context);
                // The file persister config is set only after the context exists, since its dump
                // folder is resolved from that context.
                KonyNativeFacade.setPersisterConfig(new FilePersistorConfig());
            }
        }  catch(Exception exception) {
            LoggerUtils.log("Error in creating logger instance: " + exception.getMessage());
        }
    }
    /**
     * Logger's instance creator
     * <p>
     * This method is used to initialize the logger's name with current logger's instance
     * Also sets the config settings to FileLogPersister , if app context is not available
     * @param loggerName
     * @param config
     * @param context
     *
     */
    public KonyNativeFacade(String loggerName, LoggerConfig config, Context context) {
        // Context setup runs first, so the default file config is in place before the given
        // config's persistors are applied.
        this(loggerName, context);
        setConfig(config);
    }

    /**
     * Log configuration
     * <p>
     * This method is used to set configuration for log persisters
     *
     * @param config Configuration to set
     *
     */

    public static void setConfig(LoggerConfig config) {
        try {
            // A null config is ignored and leaves the current settings in place.
            if (config != null) {
                KonyLoggerCore.setConfig(config);
                // Each listed persistor is applied in list order after the core config, so a later
                // entry of the same type overrides an earlier one.
                if (config.getPersistorList() != null) {
                    for (IPersistor persistData : config.getPersistorList()) {
                        setPersisterConfig(persistData);
                    }
                }
                LoggerUtils.log("Logger config is set");
            }
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch(Exception exception) {
            LoggerUtils.log("Error in setting config: " + exception.getMessage());
        }
    }

    /**
     * Activate persisters of given type
     *
     * <p>
     * This method is used to activate persisters of given type
     *
     * @param activationCode
     *
     */

    public static void activatePersistors(int activationCode) {
        try {
            // Codes that fail the check are dropped without any log message.
            if (PersisterUtils.isValidActivationDeactivationCode(activationCode))
                KonyLoggerCore.activatePersistor(activationCode);
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Deactivate persisters of given type
     *
     * <p>
     * This method is used to deactivate persisters of given type
     *
     * @param activationCode
     *
     */

    public static void deactivatePersistors(int activationCode) {
        try {
            // Codes that fail the check are dropped without any log message.
            if (PersisterUtils.isValidActivationDeactivationCode(activationCode))
                KonyLoggerCore.deactivatePersistor(activationCode);
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Set log level and activates the NetworkPersister
     *
     * <p>
     * This method is used to set the log level and activate the network persister;
     * "OFF" deactivates the network persister instead
     *
     * @param logLevel
     *
     */

    public static void setLogLevelAndActivateNetworkPersistor(String logLevel) {
        // Matching ignores case, so "off", "Off" and "OFF" act the same; a null logLevel throws
        // before the try and is not caught.
        String levelName = logLevel.toUpperCase(Locale.US);

        try {
            if (levelName.equals("OFF")) {
                // Code 4 is the network persister's activation code; it is deactivated and the
                // level set to NONE.
                KonyNativeFacade.deactivatePersistors(4);
                KonyNativeFacade.setLogLevel(LogLevel.NONE);
            } else {
                // LogLevel.valueOf throws IllegalArgumentException for unknown names; the catch
                // below logs it and leaves level and persisters unchanged.
                if (getLogLevel() != LogLevel.valueOf(levelName).getLogLevelValue()) {
                    KonyNativeFacade.setLogLevel(LogLevel.valueOf(levelName));
                    KonyNativeFacade.activatePersistors(4);
                } else {
                    // The network persister is activated even when the level is already current.
                    KonyNativeFacade.activatePersistors(4);
                }
            }
        } catch (IllegalArgumentException e) {
            LoggerUtils.log(levelName + " passed as an argument is an invalid log level");
        }
    }

    /**
     * Log trace entries
     * <p>
     * This method is used to log trace messages
     *
     * @param statement
     *
     */

    public void logTrace(String statement) {
        // The level check runs before getDictionary, so a filtered call never pays for the stack
        // walk. The other log methods follow the same pattern.
        if (!KonyLoggerCore.logLevelsCheck(LogLevel.TRACE)) {
            return;
        }
        try {
            KonyLoggerCore.logTrace(_loggerName, getDictionary(statement));
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        }catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Log performance entries
     * <p>
     * This method is used to log performance messages
     *
     * @param statement
     *
     */

    public void logPerf(String statement) {
        if (!KonyLoggerCore.logLevelsCheck(LogLevel.PERF)) {
            return;
        }
        try {
            KonyLoggerCore.logPerf(_loggerName, getDictionary(statement));
        }
        catch (LoggerException e) {
            LoggerUtils.handleException(e);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Log warning entries
     *
     * <p>
     * This method is used to log warning messages
     *
     * @param statement
     *
     */
    public void logWarning(String statement) {
        if (!KonyLoggerCore.logLevelsCheck(LogLevel.WARN)) {
            return;
        }
        try {
             KonyLoggerCore.logWarning(_loggerName, getDictionary(statement));
        }
        catch (LoggerException e) {
            LoggerUtils.handleException(e);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Log error entries
     *
     * <p>
     * This method is used to log error messages
     *
     * @param statement
     *
     */

    public void logError(String statement) {
        if (!KonyLoggerCore.logLevelsCheck(LogLevel.ERROR)) {
            return;
        }
        try {
            KonyLoggerCore.logError(_loggerName, getDictionary(statement));
        }
        catch (LoggerException e) {
            LoggerUtils.handleException(e);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Log fatal entries
     *
     * <p>
     * This method is used to log fatal messages
     *
     * @param statement
     *
     */
    public void logFatal(String statement) {
        if (!KonyLoggerCore.logLevelsCheck(LogLevel.FATAL)) {
            return;
        }
        try {
            KonyLoggerCore.logFatal(_loggerName, getDictionary(statement));
        }
        catch (LoggerException e) {
            LoggerUtils.handleException(e);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Log debug entries
     *
     * <p>
     * This method is used to log debug messages
     *
     * @param statement
     *
     */
    public void logDebug(String statement) {
        if (!KonyLoggerCore.logLevelsCheck(LogLevel.DEBUG)) {
            return;
        }
        try {
            KonyLoggerCore.logDebug(_loggerName, getDictionary(statement));
        }
        catch (LoggerException e) {
            LoggerUtils.handleException(e);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Log info entries
     *
     * <p>
     * This method is used to log info messages
     *
     * @param statement
     *
     */

    public void logInfo(String statement) {
        if (!KonyLoggerCore.logLevelsCheck(LogLevel.INFO)) {
            return;
        }
        try {
            KonyLoggerCore.logInfo(_loggerName, getDictionary(statement));
        }
        catch (LoggerException e) {
            LoggerUtils.handleException(e);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Set persister config
     *
     * <p>
     * This method is used if the persister config needs to be changed.
     *
     * @param persistData Persister config object
     *
     */
    public static void setPersisterConfig(IPersistor persistData) {
        if (persistData != null) {
            try {
                KonyLoggerCore.setPersisterConfig(persistData);
            } catch (LoggerException e) {
                LoggerUtils.handleException(e);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Flush all accumulated logs
     * <p>
     * This method is used to force flush all accumulated log entries
     *
     */

    public static void flush() {
        try {
            KonyLoggerCore.flush();
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Set claims token
     * <p>
     * This method is used to set claims token for network persister
     *
     * @param claimsToken
     *
     */

    public static void setClaimsToken(String claimsToken) {
        // Null or empty tokens are ignored and keep the previous token.
        if (claimsToken != null && !claimsToken.isEmpty()) {
            try {
                KonyLoggerCore.setClaimsToken(claimsToken);
            } catch (LoggerException e) {
                LoggerUtils.handleException(e);
            }
        }
    }

    /**
     * Set log level
     * <p>
     * This method is used to set log level for the logger
     *
     * @param logLevel
     *
     */

    public static void setLogLevel(LogLevel logLevel) {
        try {
           KonyLoggerCore.setLogLevel(logLevel);
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        }  catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Get log level
     * <p>
     * This method is used to get log level
     *
     */

    public static int getLogLevel() {
        try {
            return KonyLoggerCore.getLogLevel();
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // 0 is returned when the core call fails, so a caller cannot tell a failure from a level
        // whose value is 0.
        return 0;
    }

    /**
     * Set indirection lvl
     * <p>
     * This method is used to set indirection level
     *
     * @param lvl
     *
     */
    public void setIndirectionLevel(int lvl) {
        // Zero and negative values are ignored, so the level can never be lowered back to 0 once
        // raised.
        if(lvl>0)
            this.indirectionLevel = lvl;
    }

    /**
     * Get indirection lvl
     * <p>
     * This method is used to get indirection level
     *
     */
    public int getIndirectionLevel() {
        return this.indirectionLevel;
    }

    /**
     * Set context
     * <p>
     * This method is used to set context for android library
     *
     * @param context
     *
     */

    public static void setContext(Context context) {
        // Unlike the constructor, this replaces any existing context and always resets the file
        // config to defaults.
        LoggerGlobals.setAppContext(context);
        setPersisterConfig(new FilePersistorConfig());
    }

    /**
     * Subscribe log listener
     * <p>
     * This method is used to subscribe to log listener for native
     *
     * @param logListener
     *
     */

    public static void subscribeLogListener(LogListener logListener) {
        try {
            KonyLoggerCore.subscribeNativeLogListener(logListener);
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Unsubscribe log listener
     * <p>
     * This method is used to unsubscribe log listener for native
     *
     */

    public static void unsubscribeLogListener() {
        try {
            KonyLoggerCore.unsubscribeNativeLogListener();
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the entry sent to the core: message, caller location when found, and thread
     * description.
     */
    private Hashtable<Object, Object> getDictionary(String statement) {
        Hashtable<Object, Object> dictionary = new Hashtable<>();
        dictionary.put("message", statement != null ? statement : "");

        // The caller's frame sits 4 frames deep, plus any extra wrapping layers
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Index 4 is counted from getStackTrace's own frame through getDictionary and the log
        // method to the caller; each wrapping layer adds one, e.g. indirectionLevel 1 reads index
        // 5. If the stack is shorter, location keys are omitted.
        if (stackTraceElements.length > 4 + indirectionLevel) {
            StackTraceElement stackTraceElement = stackTraceElements[4+indirectionLevel];
            String fileName = stackTraceElement.getFileName();
            // Frames without source info give a null file name, which Hashtable cannot store, so
            // an empty string is put in.
            dictionary.put("fileName", fileName != null ? fileName : "");
            dictionary.put("className", stackTraceElement.getClassName());
            dictionary.put("methodName", stackTraceElement.getMethodName());
            dictionary.put("lineNo", stackTraceElement.getLineNumber());
        }
        dictionary.put("threadInfo", Thread.currentThread().toString());
        return dictionary;
    }
}
