/*
 * Defines the logging levels, each a single bit written as an octal literal (TRACE 1 up to FATAL
 * 64), and maps an integer back to its level.
 */
package com.wellato.logger.Constants;

public enum LogLevel {
	ALL(0000),
	TRACE(0001),
	DEBUG(0002),
	INFO(0004),
	PERF(0010),
	WARN(0020),
	ERROR(0040),
	FATAL(0100),
	/**
	 * NONE ORs all seven bits together, giving 127.
	 */
	NONE(TRACE.getLogLevelValue() |
			DEBUG.getLogLevelValue() |
			INFO.getLogLevelValue() |
			PERF.getLogLevelValue() |
			WARN.getLogLevelValue() |
			ERROR.getLogLevelValue() |
			FATAL.getLogLevelValue() );
	
	
	private final int logLevelValue;
	
	LogLevel(int logLevelN){
		logLevelValue = logLevelN;
	}
	public int getLogLevelValue(){
		return logLevelValue;
	}
	
	/**
	 * Linear search over values(); returns null when no level matches exactly, e.g. 3.
	 */
	public static LogLevel getLogLevel(int levelValue){
		LogLevel[] logLevelArray = LogLevel.values();
		
		for( LogLevel tempLevel : logLevelArray ){
			if(tempLevel.getLogLevelValue() == levelValue ){
				return tempLevel;
			}
		}
		
		return null;
	}
}
