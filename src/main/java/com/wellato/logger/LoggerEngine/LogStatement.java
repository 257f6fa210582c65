package com.wellato.logger.LoggerEngine;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.Date;
import java.util.Hashtable;

/**
 * Logger Statement Class to store the log statements with some basic information
 **/
@SuppressLint("HardwareIds")
public final
class LogStatement {

    /**
     * date and time
     */
    private
    Date date;

    /**
     * logLevel of logStatement
     */
    private
    LogLevel logLevel;

    /**
     * logStatement
     */
    private
    String logStatement;

    /**
     * sessionID under which the logStatement was logged
     */
    private
    String sessionID = "";
    
    /**
     * threadID under which the logStatement was logged
     */
    private
    String threadID = "";

    /**
     * fileName in which the logStatement was logged
     */
    private
    String fileName = "";

    /**
     * className in which the logStatement was logged
     */
    private
    String className = "";

    /**
     * method name in which the logStatement was logged
     */
    private
    String methodName = "";

    /**
     * line number of the logStatement
     */
    private
    String lineNo = "";

    /**
     * logger name or context name
     */
    private
    String _loggerName;

    /**
     * Device ID from which the log was logged
     */
    private static
    String deviceID = "";

    /**
     * manufacturer, model and android version of the device
     */
    private static
    String deviceModel = "";

    /**
     * Static constructor which intializes the values of static members deviceModel and deviceID
     */
    static {
        // Runs once, when the class is first used; device values are shared by all statements.
        deviceModel = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
        // If the app context is not set before first use, deviceID stays "" for the rest of the
        // process.
        if (LoggerGlobals.getAppContext() == null) {
            LoggerUtils.log(LoggerGlobals.getAppID(), LogLevel.ERROR, "Context is not set ");
        } else {
            deviceID = Settings.Secure.getString(LoggerGlobals.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }


    /**
     * Constructor which initializes logStatement, logLevel and date&time
     *
     * @param lvl          level of the log statement
     * @param loggerName   name of the logger, ie, id
     * @param logStatement logStatement to be logged
     * @throws LoggerException Throws LoggerException for invalid argument
     */
    public
    LogStatement(String loggerName, LogLevel lvl, Hashtable<Object, Object> logStatement) throws LoggerException {
        _loggerName = loggerName;
        setDate();
        setLogLevel(lvl);
        // setLogStatement may throw, so a statement is only created when a message exists.
        setLogStatement(logStatement);
    }

    /**
     * Returns the logger statement date&time
     */
    public
    Date getDate() {
        return date;
    }

    /**
     * Private function whichs set the present time
     */
    private
    void setDate() {
        date = new Date();
    }

    /**
     * Returns the logStatement logLevel
     */
    public
    LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Set the logStatement logLevel
     */
    private
    void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Returns the logStatement
     */
    public
    String getLogStatement() {
        return logStatement;
    }

    /**
     * Sets the logStatement, it throws exception if it is empty or null
     */
    private
    void setLogStatement(Hashtable<Object, Object> logStatement) throws LoggerException {

        if(isLogStatementInvalid(logStatement))
            throw new LoggerException(6, "logStatement cannot be null or empty.");
        // Only the "message" key is required; every other key is optional and falls back to "".
        this.logStatement = logStatement.get("message").toString();

        // Each optional field uses toString on whatever object the map holds, so numbers such as a
        // line number become text.
        checkAndSetSessionID(logStatement);
        checkAndSetThreadID(logStatement);
        checkAndSetFileName(logStatement);
        checkAndSetClassName(logStatement);
        checkAndSetMethodName(logStatement);
        checkAndSetLineNo(logStatement);

    }
    
    private
    void checkAndSetSessionID(Hashtable<Object, Object> JSLogStatement) {
    	
    	if(JSLogStatement.get("sessionID") != null)
    	  sessionID = JSLogStatement.get("sessionID").toString();
    }

    private
    void checkAndSetThreadID(Hashtable<Object, Object> JSLogStatement) {

    	if(JSLogStatement.get("threadInfo") != null)
    	  threadID = JSLogStatement.get("threadInfo").toString();
    }

    private
    void checkAndSetFileName(Hashtable<Object, Object> JSLogStatement) {

    	if(JSLogStatement.get("fileName") != null)
    	  fileName = JSLogStatement.get("fileName").toString();
    }

    private
    void checkAndSetClassName(Hashtable<Object, Object> JSLogStatement) {

    	if(JSLogStatement.get("className") != null)
          className = JSLogStatement.get("className").toString();
    }

    private
    void checkAndSetMethodName(Hashtable<Object, Object> JSLogStatement) {

    	if(JSLogStatement.get("methodName") != null)
          methodName = JSLogStatement.get("methodName").toString();
    }
    
    private
    void checkAndSetLineNo(Hashtable<Object, Object> JSLogStatement) {

    	if(JSLogStatement.get("lineNo") != null)
    	  lineNo = JSLogStatement.get("lineNo").toString();
    }

	private
	boolean isLogStatementInvalid(Hashtable<Object, Object> logStatement) {
		// A map with other keys but no "message" is rejected as well.
		return logStatement == null || logStatement.isEmpty() || logStatement.get("message") == null;
	}

	/**
     * Gets the logger ID
     * 
     * @return 
     * 			String
     */
    public
    String getLoggerName() {
        return _loggerName;
    }

    /**
     * Gets the sessionID
     * 
     * @return returns session ID
     */
    public
    String getSessionID() {
        return sessionID;
    }
    /**
     * Gets the device ID
     * 
     * @return 
     * 			returns device ID
     */
    public
    String getDeviceID() {
        return deviceID;
    }


    /**
     * Get device Modal
     *
     * @return returns Device
     */
    public
    String getDeviceModel() {
        return deviceModel;
    }

    /**
     * Gets the thread ID
     * 
     * @return 
     * 			returns thread ID
     */
    public
    String getThreadID() {
        return threadID;
    }

    /**
     * Gets the file name
     * 
     * @return returns fileName
     */
    public
    String getFileName() {
        return fileName;
    }
    /**
     * Gets the class name
     * 
     * @return returns className
     */
    public
    String getClassName() {
        return className;
    }
    
    /**
     * Gets the method name
     * 
     * @return returns methodName
     */
    public
    String getMethodName() {
        return methodName;
    }
    
    /**
     * Gets the line number
     * 
     * @return returns line number
     */
    public
    String getLineNo() {
        return lineNo;
    }
}
