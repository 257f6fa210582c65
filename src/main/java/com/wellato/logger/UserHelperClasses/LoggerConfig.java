package com.wellato.logger.UserHelperClasses;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Constants.TimeZonePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for logger settings; every field stays at its default until a setter or
 * SetLoggerConfig fills it.
 */
public class LoggerConfig {

	String appID = null;
	String appVersion = null;
	String sessionID = null;
	boolean overrideConfig = true;
	/**
	 * Default byte limit of 5120, which is 5 x 1024, matching the documented 5K default.
	 */
	Integer bytesLimit = 5120;
	/**
	 * Default statement limit of 20, kept until overridden.
	 */
	Integer statementsLimit = 20;
	LogLevel logLevel = null;
	String timeFormat = null;
	TimeZonePreferences timeZone = null;
	Integer activatedPersistorList = null;
	/**
	 * Stays null until the first addPersistor call, so callers of getPersistorList must handle
	 * null.
	 */
	List<IPersistor> persistorList = null;

	public void setAppID(String appID) {
		this.appID = appID;
	}


	public String getAppID() {
		return appID;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}


	public String getAppVersion() {
		return appVersion;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}


	public String getSessionID() {
		return sessionID;
	}

	/**
	 * @param overrideConfig (optional , if true allows developer to override config params) (default is true)
	 */
	public void setOverrideConfig(boolean overrideConfig) {
		this.overrideConfig = overrideConfig;
	}


	public boolean isOverrideConfig() {
		return overrideConfig;
	}


	/**
	 *
	 * @param bytesLimit (optional)(default is 5K Bytes)
	 */
	public void setBytesLimit(Integer bytesLimit) {
		this.bytesLimit = bytesLimit;
	}


	public Integer getBytesLimit() {
		return bytesLimit;
	}


	/**
	 *
	 * @param statementsLimit (optional)(max log statements)(default is 20)
	 */
	public void setStatementsLimit(Integer statementsLimit) {
		this.statementsLimit = statementsLimit;
	}


	public Integer getStatementsLimit() {
		return statementsLimit;
	}


	/**
	 *
	 * @param logLevel (optional)
	 */
	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}


	public LogLevel getLogLevel() {
		return logLevel;
	}


	/**
	 *@param timeFormat (optional)
	 */
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}


	public String getTimeFormat() {
		return timeFormat;
	}


	/**
	 *
	 * @param timeZone (optional)
	 */
	public void setTimeZone(TimeZonePreferences timeZone) {
		this.timeZone = timeZone;
	}


	public TimeZonePreferences getTimeZone() {
		return timeZone;
	}


	/**
	 *
	 * @return null by default
	 */
	public List<IPersistor> getPersistorList() {
		return persistorList;
	}


	/**
	 * @param persistor (optional)
	 */
	public void addPersistor(IPersistor persistor) {
		// The list is created lazily on the first add, so an empty list is never returned, only
		// null or a list with at least one entry.
		if (persistorList == null)
			persistorList = new ArrayList<IPersistor>();
		// Duplicates and null entries are added as given; nothing is filtered.
		persistorList.add(persistor);
	}


	/**
	 *
	 * @param activatedPersistorList (If multiple persistors are defined , activate only the ones that are used)
	 */
	public void setActivatedPersistorList(Integer activatedPersistorList) {
		this.activatedPersistorList = activatedPersistorList;
	}


	public Integer getActivatedPersistorList() {
		return activatedPersistorList;
	}

}
