/*
 * Maps the integer error codes used by the logger exceptions to message strings. The codes fall
 * into bands: low numbers for engine state, 1xx for logger configuration, 2xx for persister
 * settings, 3xx for format and persist failures, and 4xx for context checks. The table is built
 * lazily on the first getString call, unless initialize is called earlier. Any code with no entry
 * gets a fixed fallback string instead of null, so exception messages never contain a missing
 * lookup.
 */
package com.wellato.logger.LoggerException;

import java.util.Hashtable;

public final class LoggerExceptionCodes {

  /**
   * Codes 1 through 10 cover lookup and engine-state problems. The values are not consecutive, so
   * look codes up by name, never by offset.
   */
  public static final int KEY_NOTFOUND = 1;
  public static final int KEY_VALUE_TYPE_MISMATCH = 2;
  public static final int LOGGER_ENGINE_NOT_INITIALIZED = 3;
  public static final int LOGACCUMULATOR_NOT_INITIALIZED = 4;
  public static final int LOGFILTER_NOT_INITIALIZED = 5;
  public static final int LOG_STATEMENT_NOT_INITIALIZED = 6;
  public static final int EMPTY_LOG_STATEMENT = 7;
  public static final int THREAD_INTERRUPTED_EXCEPTION = 10;
  /**
   * Codes 100 through 104 have no entry in the table built below, so getString returns the
   * fallback for them. 105 is the first code in this band that has a message.
   */
  public static final int INVALID_LOGGER_CONFIG = 100;
  public static final int INVALID_FILTER_CONFIG = 101;
  public static final int INVALID_ACCUMULATOR_CONFIG = 102;
  public static final int LOGGER_CONFIG_KEY_VALUE_NOTFOUND = 103;
  public static final int LOGGER_CONFIG_KEY_VALUE_TYPE_MISMATCH = 104;
  public static final int INVALID_LOGLEVEL_VALUE = 105;
  /**
   * Persister configuration codes. 202 is not assigned. The names are used exactly as spelled, so
   * callers must match that spelling.
   */
  public static final int INAVLID_PERSISTER_CONFIG = 200;
  public static final int INAVLID_PERSISTER_TYPE_VALUE = 201;
  public static final int PERSISTER_KEY_VALUE_NOTFOUND = 203;
  public static final int PERSISTER_KEY_VALUE_TYPE_MISMATCH = 204;
  public static final int INVALID_PERSISTER_TYPE = 205;
  public static final int PERSISTER_PROPERTIES_NOTFOUND = 206;
  public static final int INVALID_MAX_LOGFILE_SIZE = 207;
  public static final int INVALID_MAX_LOGFILES = 208;
  public static final int INVALID_DUMPLOCATION = 209;
  public static final int INVALID_FILENAME_PREFIX = 210;
  public static final int INVALID_LOGNAME = 211;
  public static final int INVALID_TIMEZONE_FORMAT = 212;
  public static final int INVALID_TIMEZONE_PREFERENCE = 213;
  public static final int PERSISTER_KEY_NOTFOUND = 214;
  public static final int PERSISTER_PROPERTIES_NULL = 215;
  public static final int INVALID_URL = 216;
  public static final int INVALID_BUFFER_SIZE = 217;
  /**
   * Runtime failures while formatting or writing entries. 301 through 305 have messages, and 306
   * is given a longer text below.
   */
  public static final int FORMAT_ERROR = 301;
  public static final int PERSIST_ERROR = 302;
  public static final int FILE_LOG_PERSISTER_IO_EXCEPTION = 303;
  public static final int FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION = 304;
  public static final int FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION = 305;
  public static final int FILE_LOG_PERSISTER_FOLDERS_NOT_CREATED = 306;
  /**
   * These values fall in the 1xx band even though they are declared here. They have no table
   * entry, so their messages use the fallback.
   */
  public static final int INVALID_BYTESLIMIT_VALUE = 107;
  public static final int INVALID_STATEMENTSCOUNT_VALUE = 108;
  public static final int APPCONTEXT_CANNOT_BE_NULL = 401;
  /**
   * Stays null until initialize runs. Because the field is volatile, a thread reading it sees
   * either null or a table that was fully filled before it was assigned.
   */
  public static volatile Hashtable<Integer, String> exceptionsMap;

  private LoggerExceptionCodes() {

  }

  public static void initialize() {
    // The table is filled in a local variable and assigned to the field only at the end. A
    // concurrent getString therefore never sees a half-filled table. If two threads initialize at
    // the same time, each builds an identical table and the last assignment wins.
    Hashtable<Integer, String> exceptionsMap = new Hashtable<Integer, String>();
    exceptionsMap.put(KEY_NOTFOUND, "Key Not Found");
    exceptionsMap.put(KEY_VALUE_TYPE_MISMATCH, "Key Value Type Mismatch");
    exceptionsMap.put(LOGGER_ENGINE_NOT_INITIALIZED, "LOGGER_ENGINE_NOT_INITIALIZED");
    exceptionsMap.put(LOGACCUMULATOR_NOT_INITIALIZED, "LOGACCUMULATOR_NOT_INITIALIZED");
    exceptionsMap.put(LOGFILTER_NOT_INITIALIZED, "LOGFILTER_NOT_INITIALIZED");
    exceptionsMap.put(LOG_STATEMENT_NOT_INITIALIZED, "LOG_STATEMENT_NOT_INITIALIZED");
    exceptionsMap.put(EMPTY_LOG_STATEMENT, "EMPTY_LOG_STATEMENT");
    exceptionsMap.put(THREAD_INTERRUPTED_EXCEPTION, "THREAD_INTERRUPTED_EXCEPTION");
    exceptionsMap.put(INVALID_LOGLEVEL_VALUE, "INVALID LOGLEVEL VALUE");
    exceptionsMap.put(INAVLID_PERSISTER_CONFIG, "INAVLID_PERSISTER_CONFIG");
    exceptionsMap.put(INAVLID_PERSISTER_TYPE_VALUE, "INAVLID_PERSISTER_TYPE_VALUE");
    exceptionsMap.put(PERSISTER_KEY_VALUE_NOTFOUND, "PERSISTER_KEY_VALUE_NOTFOUND");
    exceptionsMap.put(PERSISTER_KEY_VALUE_TYPE_MISMATCH, "PERSISTER_KEY_VALUE_TYPE_MISMATCH");
    exceptionsMap.put(INVALID_PERSISTER_TYPE, "INVALID_PERSISTER_TYPE");
    exceptionsMap.put(PERSISTER_PROPERTIES_NOTFOUND, "PERSISTER_PROPERTIES_NOTFOUND");
    exceptionsMap.put(INVALID_MAX_LOGFILE_SIZE, "INVALID_MAX_LOGFILE_SIZE");
    exceptionsMap.put(INVALID_MAX_LOGFILES, "INVALID_MAX_LOGFILES");
    exceptionsMap.put(INVALID_DUMPLOCATION, "INVALID_DUMPLOCATION");
    exceptionsMap.put(INVALID_FILENAME_PREFIX, "INVALID_FILENAME_PREFIX");
    exceptionsMap.put(INVALID_LOGNAME, "INVALID_LOGNAME");
    exceptionsMap.put(INVALID_TIMEZONE_FORMAT, "INVALID_TIMEZONE_FORMAT");
    exceptionsMap.put(INVALID_TIMEZONE_PREFERENCE, "INVALID_TIMEZONE_PREFERENCE");
    exceptionsMap.put(PERSISTER_KEY_NOTFOUND, "PERSISTER_KEY_NOTFOUND");
    exceptionsMap.put(PERSISTER_PROPERTIES_NULL, "PERSISTER_PROPERTIES_NULL");
    exceptionsMap.put(FORMAT_ERROR, "FORMAT_ERROR");
    exceptionsMap.put(PERSIST_ERROR, "PERSIST_ERROR");

    exceptionsMap.put(FILE_LOG_PERSISTER_IO_EXCEPTION, "FILE_LOG_PERSISTER_IO_EXCEPTION");
    exceptionsMap.put(FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION,
        "FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION");
    exceptionsMap.put(FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION,
        "FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION");

    exceptionsMap.put(APPCONTEXT_CANNOT_BE_NULL, "APPLICATION CONTEXT CANNOT BE NULL");
    exceptionsMap.put(FILE_LOG_PERSISTER_FOLDERS_NOT_CREATED,
            "FOLDERS REQUIRED FOR FILE PERSISTER ARE NOT CREATED");
    exceptionsMap.put(INVALID_URL, "INVALID_URL");
    exceptionsMap.put(INVALID_BUFFER_SIZE, "INVALID_BUFFER_SIZE");
    LoggerExceptionCodes.exceptionsMap = exceptionsMap;
  }

  public static String getString(int errorcode) {
    // Lazy initialization on the first lookup means the exception constructors work without any
    // explicit setup call.
    if (exceptionsMap == null)
      initialize();

    String msg = exceptionsMap.get(errorcode);
    // Unknown codes get a fixed one-letter string. For example, 103 is not in the table, so
    // getString(103) returns that string and not null.
    if (msg == null)
      msg = "A";
    return msg;
  }

}
