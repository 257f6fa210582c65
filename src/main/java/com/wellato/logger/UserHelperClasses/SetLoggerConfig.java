/*
 * Copies values from a nested Hashtable of logger settings into a LoggerConfig.
 * setLoggerConfigFromDictionary walks four section keys in a fixed order and hands each non-empty
 * section to a private setter that reads only its own listed keys. It then reads two top-level
 * keys. Missing, null or empty values leave the LoggerConfig's existing values in place.
 */
package com.wellato.logger.UserHelperClasses;

import com.wellato.logger.Constants.TimeZonePreferences;
import com.wellato.logger.LogUtils.CustomClassTypeConvertor;
import com.wellato.logger.LogUtils.LogLevelUtils;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class SetLoggerConfig {

	/**
	 * Only the keys named in these lists are read; any other key in the input dictionary is
	 * ignored.
	 */
	List<String> loggerConfigKeyList = new ArrayList<String>(Arrays.asList("appInfo", "accumulatorConfig", "logFilterConfig", "formatterConfig"));
	List<String> appInfoList = new ArrayList<String>(Arrays.asList("appID", "appVersion", "sessionID"));
	List<String> accumulatorConfigList = new ArrayList<String>(Arrays.asList("bytesLimit", "statementsLimit"));
	List<String> formatterConfigList = new ArrayList<String>(Arrays.asList("timeFormat", "timeZone"));
	List<String> logFilterConfigList = new ArrayList<String>(Arrays.asList("logLevel"));

	public void setLoggerConfigFromDictionary(Hashtable<Object, Object> loggerConfigDictionary, LoggerConfig loggerConfigInputStore) {
		for (String key: loggerConfigKeyList) {
			// A section that is present but not a Hashtable throws ClassCastException here; a
			// missing section gives null and is skipped, as is an empty one.
			Hashtable<Object, Object> dict = (Hashtable<Object, Object>) (loggerConfigDictionary.get(key));
			if (dict != null && dict.size()>0) {
				switch (key) {
					case "appInfo":
						setAppInfo(dict, loggerConfigInputStore);
						break;
					case "accumulatorConfig":
						setAccumulatorConfig(dict, loggerConfigInputStore);
						break;
					case "logFilterConfig":
						setLogFilterConfig(dict, loggerConfigInputStore);
						break;
					case "formatterConfig":
						setFormatterConfig(dict, loggerConfigInputStore);
						break;
				}
			}
		}

		// A Hashtable rejects null values, so a present key always has a value; a value that is
		// not an Integer throws ClassCastException.
		if (loggerConfigDictionary.containsKey("activatedPersistorList")) {
			Integer activatedPersistorList = (Integer) loggerConfigDictionary.get("activatedPersistorList");
			loggerConfigInputStore.setActivatedPersistorList(activatedPersistorList);
		}

		if (loggerConfigDictionary.containsKey("overrideConfig")) {
			Object overrideConfig = loggerConfigDictionary.get("overrideConfig");
			// A value that is not a boolean is ignored, so overrideConfig keeps its current value,
			// true by default.
			if (CustomClassTypeConvertor.IsBool(overrideConfig))
				loggerConfigInputStore.setOverrideConfig(CustomClassTypeConvertor.setBool(overrideConfig));
		}
	}


	private void setLogFilterConfig(Hashtable<Object, Object> logFilterConfigDict, LoggerConfig loggerConfigInputStore) {
		for (String key: logFilterConfigList) {
			Object value = logFilterConfigDict.get(key);
			if (value == null) {
				continue;
			}
			switch (key) {
				case "logLevel":
					Integer logLevel = CustomClassTypeConvertor.getInteger(value);
					try {
						// If validateAndGet throws, setLogLevel is never reached and the exception
						// is passed to handleException instead of propagating, so an invalid level
						// leaves the earlier log level unchanged.
						loggerConfigInputStore.setLogLevel(LogLevelUtils.validateAndGet(logLevel));
						LoggerUtils.log("LogLevel set  to " + value);
					} catch (LoggerException e) {
						LoggerUtils.handleException(e);
					}
					break;
			}
		}
	}

	private void setAppInfo(Hashtable<Object, Object> appInfoDict, LoggerConfig loggerConfigInputStore) {
		for (String key: appInfoList) {
			// A value that is not a String throws ClassCastException; an empty string is skipped
			// like a missing one, so it cannot clear a value set earlier.
			String value = (String) appInfoDict.get(key);
			if (value == null || value.isEmpty()) {
				continue;
			}
			switch (key) {
				case "appID":
					loggerConfigInputStore.setAppID(value);
					break;
				case "appVersion":
					loggerConfigInputStore.setAppVersion(value);
					break;
				case "sessionID":
					loggerConfigInputStore.setSessionID(value);
					break;
			}
		}
	}

	private void setAccumulatorConfig(Hashtable<Object, Object> accumulatorConfigDict, LoggerConfig loggerConfigInputStore) {
		for (String key: accumulatorConfigList) {
			Object value = accumulatorConfigDict.get(key);
			if (value != null) {
				// A value for which getInteger returns null is skipped, leaving the default limit
				// in place.
				Integer intValue = CustomClassTypeConvertor.getInteger(value);
				if (intValue != null) {
					switch (key) {
						case "bytesLimit":
							loggerConfigInputStore.setBytesLimit(intValue);
							break;
						case "statementsLimit":
							loggerConfigInputStore.setStatementsLimit(intValue);
							break;
					}
				}
			}
		}
	}

	private void setFormatterConfig(Hashtable<Object, Object> formatterConfigDict, LoggerConfig loggerConfigInputStore) {
		for (String key: formatterConfigList) {
			String value = (String) formatterConfigDict.get(key);
			if (value == null || value.isEmpty()) {
				continue;

			}
			switch (key) {
				case "timeFormat":
					loggerConfigInputStore.setTimeFormat(value);
					break;
				case "timeZone":
					// An unrecognised zone string yields null and is skipped, so any zone set earlier stays.
					TimeZonePreferences timeZone = getTimeZoneFromString(value);
					if (timeZone != null)
						loggerConfigInputStore.setTimeZone(timeZone);
					break;
			}
		}
	}

	private static TimeZonePreferences getTimeZoneFromString(String s) {
		// The substring checks run in this order and are case-sensitive, so "UTC LocalTime" maps
		// to UTC and "utc" returns null.
		if (s.contains("UTC"))
			return TimeZonePreferences.UTC;
		else if (s.contains("LocalTime"))
			return TimeZonePreferences.LocalTime;
		else if (s.contains("CustomTime"))
			return TimeZonePreferences.CustomTimeZone;
		else
			return null;
	}
}
