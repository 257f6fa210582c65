package com.wellato.logger.Constants;

/**
 * Time zone used for the time stamps of formatted statements.
 */
public enum TimeZonePreferences {
	UTC,
	LocalTime,
	CustomTimeZone
}
