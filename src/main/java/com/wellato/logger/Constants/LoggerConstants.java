/*
 * Holds the string keys read from JavaScript configuration dictionaries, along with default and
 * minimum sizes for the in-memory, file and network persistors. It also holds the persistor type
 * codes, log formatter keys, header names and the numeric log-level bounds. Nothing here is
 * computed at run time except the two level bounds, which are read from LogLevel.
 */
package com.wellato.logger.Constants;

import java.util.Arrays;
import java.util.List;

public final class LoggerConstants {
    /**
     * Private constructor, so the class only serves as a holder of static constants.
     */
    private LoggerConstants() {
    }

    // JS Facade constants
    public static final String LOGLEVEL_KEY = "logLevel";
    /**
     * Key whose value selects the persistor type in a persistor dictionary;
     * JSFacadeToCustomClassConverters switches on it.
     */
    public static final String TYPE_KEY = "type";
    /**
     * Key of the nested dictionary that holds a persistor's own settings, such as maxFileSize or
     * the URL.
     */
    public static final String PROPERTIES_KEY = "properties";
    public static final String APP_INFO_KEY = "appInfo";
    public static final String APP_VERSION_KEY = "appVersion";
    public static final String APP_ID_KEY = "appID";
    public static final String APP_SESSION_ID_KEY = "sessionID";
    public static final String LOG_FILENAME_PREFIX_KEY = "logFileNamePrefix";
    public static final String ACCUMULATOR_CONFIG_KEY = "accumulatorConfig";
    public static final String OVERRIDE_CONFIG = "overrideConfig";
    public static final String STATEMENTS_LIMIT_KEY = "statementsLimit";
    public static final String BYTES_LIMIT_KEY = "bytesLimit";
    public static final String FORMATTER_CONFIG_KEY = "formatterConfig";
    public static final String TIMEFORMAT_KEY = "timeFormat";
    public static final String TIMEZONE_KEY = "timeZone";
    public static final String LOGFILTER_CONFIG_KEY = "logFilterConfig";
    public static final String DEFAULT_TAG = "Logger";
    public static final int MIN_LOG_ACCUMULATOR_STATEMENTS = 1;
    public static final int MIN_LOG_ACCUMULATOR_BYTESLIMIT = 100;
    public static final String LOG_STATEMENTS_KEY = "logStatements";

    // Application properties
    public static final int DEFAULT_SIZE_OF_LOGS_IN_MEMORY = 1024 * 5 ;
    public static final int DEFAULT_COUNT_OF_LOGS_IN_MEMORY = 20;

    // File Persistor Constants
    public final static int CONSOLE_LOG_PERSISTOR = 2;
    public final static int FILE_LOG_PERSISTOR = 1;
    public static final int NETWORK_LOG_PERSISTOR = 4;
    public static List<Integer> PERSISTERS_AVAILABLE = Arrays.asList(CONSOLE_LOG_PERSISTOR, FILE_LOG_PERSISTOR, NETWORK_LOG_PERSISTOR);
    public static final String PERSISTOR_ACTIVATION_LIST = "activatedPersistorList";
    /**
     * Key of the list of persistor dictionaries that KonyJSFacade.setConfig applies one by one
     * after the logger config.
     */
    public static final String PERSISTOR_LIST = "persistors";

    // File Persistor Properties
    public static final String MAX_FILESIZE_KEY = "maxFileSize";
    public static final String DEFAULT_LOG_FILENAME = "KonyLogger";
    /**
     * 1024 * 10 = 10240 bytes.
     */
    public static final int DEFAULT_MAX_LOGFILE_SIZE_BYTES = 1024 * 10; //10KB
    public static final int DEFAULT_MIN_LOGFILE_SIZE_BYTES = 1024;
    public static final String MAX_NUMBER_LOGFILES_KEY = "maxNumberOfLogFiles";
    public static final int DEFAULT_MIN_NUMBER_LOGFILES = 1;
    public static final String LOG_FILE_DIRECTORY_KEY = "logs";
    public static final int DEFAULT_MAX_LOGFILE_PREFIX_LENGTH = 15;
    public static final String DEFAULT_LOG_PREFIX = "KonyLogger";
    public static final String LOG_FILE_EXTENSION = ".log";

    // Network Persistor Properties
    public static final Integer MIN_BUFFER_SIZE = 100;
    /**
     * The value is the property key for the network persistor buffer size, which
     * JSFacadeToCustomClassConverters reads.
     */
    public static final String MAX_CHUNK_SIZE = "maxBufferSize";
    public static final int NUMBER_OF_ERROR_OBJECTS = 10;

    // Log Formatter Properties
    public static final String LOG_FORMAT_THREAD_INFO = "threadInfo";
    public static final String LOG_FORMAT_LINENO = "lineNo";
    public static final String LOG_FORMAT_CLASSNAME = "className";
    public static final String LOG_FORMAT_MESSAGE = "message";
    public static final String LOG_FORMAT_FILENAME = "fileName";
    public static final String LOG_FORMAT_METHODNAME = "methodName";
    public static final String MOCK_NETWORK_CALLS = "mockNetworkCalls";
    
    // LogLevel Constants
    public static final Integer MIN_LOGLEVEL_VALUE = LogLevel.ALL.getLogLevelValue();
    public static final Integer MAX_LOGLEVEL_VALUE = LogLevel.NONE.getLogLevelValue();

	/**
	 * Key of the ingestion URL inside a network persistor's properties dictionary.
	 */
	public static final String LOG_INGESTION_SERVICE_URL = "URL";

	public static final String KONY_FABRIC_AUTHORIZATION_HEADER = "X-Kony-Authorization";
	public static final String DEVICE_LOG_LEVEL_HEADER = "X-KONY-DEVICE-LOG-LEVEL";
	/**
	 * Date-time pattern: the date, a literal 'T', the time with milliseconds, then a zone offset.
	 */
	public static final String NETWORK_TIMEFORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
	
	public static final String OFF = "OFF";
	

	/**
	 * Paired lower and upper bounds for an hours delta (-16 to 16) and a minutes delta (0 to 59).
	 */
	public static final int DEFAULT_MIN_HOURS_DELTA = -16;
	public static final int DEFAULT_MAX_HOURS_DELTA = 16;
	public static final int DEFAULT_MIN_MINUTES_DELTA = 0;
	public static final int DEFAULT_MAX_MINUTES_DELTA = 59;
	
	public static final String DUMPLOCATION_KEY = "dumpLocation";

}
