/*
 * Turns configuration dictionaries that arrive from JavaScript as Hashtables into typed config
 * objects. The logger config is filled by SetLoggerConfig. A persistor dictionary is dispatched on
 * its type code to a builder for the file or network persistor config. Each builder starts from
 * the config class's defaults and overwrites only the properties that are present and convert to
 * the needed type, so missing keys keep their defaults.
 */
package com.wellato.logger.Core;

import com.wellato.logger.LogUtils.CustomClassTypeConvertor;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;
import com.wellato.logger.UserHelperClasses.SetLoggerConfig;

import java.util.Hashtable;

import static com.wellato.logger.Constants.LoggerConstants.FILE_LOG_PERSISTOR;
import static com.wellato.logger.Constants.LoggerConstants.LOG_INGESTION_SERVICE_URL;
import static com.wellato.logger.Constants.LoggerConstants.MAX_CHUNK_SIZE;
import static com.wellato.logger.Constants.LoggerConstants.MAX_FILESIZE_KEY;
import static com.wellato.logger.Constants.LoggerConstants.MAX_NUMBER_LOGFILES_KEY;
import static com.wellato.logger.Constants.LoggerConstants.NETWORK_LOG_PERSISTOR;
import static com.wellato.logger.Constants.LoggerConstants.PROPERTIES_KEY;
import static com.wellato.logger.Constants.LoggerConstants.TYPE_KEY;

public class JSFacadeToCustomClassConverters {

	/**
	 * A null dictionary yields a LoggerConfig with its defaults rather than null.
	 */
	public static LoggerConfig getLoggerConfig(Hashtable<Object, Object> configObject) throws Exception{
		LoggerConfig loggerConfig = new LoggerConfig();

		if (configObject == null) {
			return loggerConfig;
		}

		SetLoggerConfig activator = new SetLoggerConfig();
		activator.setLoggerConfigFromDictionary(configObject, loggerConfig);
		return loggerConfig;
	}

	/**
	 * Returns null for a null dictionary or one without a type key, so callers must accept a null
	 * persistor.
	 */
	public static IPersistor getPersistorConfig(Hashtable<Object, Object> persistorObject) throws Exception {

		if( persistorObject == null ){
			return null;
		}

		if( !persistorObject.containsKey( TYPE_KEY ) ){
			LoggerUtils.log("Type does not exist. Invalid persistor config");
			return null;
		}

		Object typeObject = persistorObject.get( TYPE_KEY );

		// JS numbers may arrive in several numeric types
		int type = CustomClassTypeConvertor.getInteger(typeObject);

		IPersistor persisterConfig;
		// Only codes 1 (file) and 4 (network) are built; 2, the console code, falls to default
		// like any unknown value.
		switch ( type ) {
			case FILE_LOG_PERSISTOR:
				persisterConfig = getFilePersistorConfig( persistorObject );
				break;
			case NETWORK_LOG_PERSISTOR:
				persisterConfig = getNetworkPersistor( persistorObject );
				break;
			default:
				LoggerUtils.log("Invalid type. Type is not supported. " + typeObject );
				LoggerUtils.throwLoggerException(205,
						"Persister Type " + typeObject + " Not Supported");
				// Reached only if throwLoggerException returns instead of throwing.
				return null;
		}

		return persisterConfig;
	}

	/**
	 * An empty dictionary or missing properties still yields a FilePersistorConfig with its
	 * default values.
	 */
	private static IPersistor getFilePersistorConfig(Hashtable<Object, Object> persistorObject) throws Exception {
		FilePersistorConfig persisterConfig = new FilePersistorConfig();

		if (persistorObject != null && persistorObject.size() > 0) {
			// Raw cast: a properties value that isn't a Hashtable throws ClassCastException to the
			// caller.
			Hashtable persistorProperties = (Hashtable) persistorObject.get( PROPERTIES_KEY );
			if (persistorProperties != null && persistorProperties.size() > 0) {
				Object maxFileSizeObject = persistorProperties.get(MAX_FILESIZE_KEY);
				if (maxFileSizeObject != null) {
					Integer maxFileSize = CustomClassTypeConvertor.getInteger(maxFileSizeObject);
					// A null conversion result leaves the default size in place; the file-count
					// block below follows the same rule.
					if (maxFileSize != null) {
						persisterConfig.setMaxFileSize(maxFileSize);
					}
				}

				Object maxNumberOfLogFilesObject = persistorProperties.get(MAX_NUMBER_LOGFILES_KEY);
				if (maxNumberOfLogFilesObject != null) {
					Integer maxNumberOfLogFiles = CustomClassTypeConvertor.getInteger(maxNumberOfLogFilesObject);
					if (maxNumberOfLogFiles != null) {
						persisterConfig.setMaxNumberOfLogFiles(maxNumberOfLogFiles);
					}
				}
			}
		}

		return persisterConfig;
	}

	private static IPersistor getNetworkPersistor(Hashtable<Object, Object> persistorObject) throws Exception {
		NetworkPersistorConfig persisterConfig = new NetworkPersistorConfig();

		if (persistorObject != null && persistorObject.size() > 0) {
			Hashtable persistorProperties = (Hashtable) persistorObject.get( PROPERTIES_KEY );
			if (persistorProperties != null && persistorProperties.size() > 0) {
				// Set unconditionally, so a missing URL key sets null; a non-String value throws
				// ClassCastException.
				persisterConfig.setUrl( (String) persistorProperties.get( LOG_INGESTION_SERVICE_URL ) );

				Object bufferSizeObject = persistorProperties.get(MAX_CHUNK_SIZE);
				if (bufferSizeObject != null) {
					Integer bufferSize = CustomClassTypeConvertor.getInteger(bufferSizeObject);
					if (bufferSize != null) {
						persisterConfig.setBufferSize(bufferSize);
					}
				}
				
				// This flag is read under the literal key "SHOULD_MOCK" and must be a Boolean, or
				// the cast throws ClassCastException.
				Object shouldMockNetworkCalls = persistorProperties.get("SHOULD_MOCK");
				
				if(shouldMockNetworkCalls != null){
					Boolean shouldMockCalls = (Boolean)shouldMockNetworkCalls;
					if(shouldMockCalls != null){
						persisterConfig.setShouldMockNetworkCalls(shouldMockCalls);
					}
				}
				
			}
		}

		return persisterConfig;
	}
}
