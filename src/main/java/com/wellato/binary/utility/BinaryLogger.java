package com.wellato.binary.utility;

import com.wellato.logger.Core.KonyNativeFacade;

/**
 * This is a binary logger class to handle logging.
 * Debug, warning, error, fatal, info and trace messages are logged.
 *
 */
public class BinaryLogger {

	/**
	 * All methods write through one facade created under OnDemandUtilityConstants.TAG when the
	 * class loads.
	 */
	static KonyNativeFacade loggerObj = new KonyNativeFacade(OnDemandUtilityConstants.TAG, null);
	static {
		// The indirection level of 1 accounts for the extra wrapper call between the caller and
		// the facade.
		loggerObj.setIndirectionLevel(1);
	}
	public static void logDebug(String debugMessage){
		
		loggerObj.logDebug(debugMessage);
		
	}
	public static void logWarning(String warningMessage){
		loggerObj.logWarning(warningMessage);
	}
	public static void logError(String errorMsg){
		loggerObj.logError(errorMsg);
	}
	public static void logFatal(String fatalMsg){
		loggerObj.logFatal(fatalMsg);
	}
	public static void logInfo(String infoMsg){
		loggerObj.logInfo(infoMsg);
	}
	public static void logTrace(String traceMsg){
		loggerObj.logTrace(traceMsg);
	}
}
