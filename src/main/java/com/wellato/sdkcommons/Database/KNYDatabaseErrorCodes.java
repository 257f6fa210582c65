/*
 * Defines the integer error codes passed to KNYDatabaseException. They fall into four groups:
 * generic database failures (2000–2003), SQLCipher failures (2004–2008 and 2475), schema problems
 * (2009–2010) and internal query-builder errors (2900–2902).
 */
package com.wellato.sdkcommons.Database;

public class KNYDatabaseErrorCodes {

	//Generic database error codes
	public static final int EC_DB_GENERIC_ERROR = 2000;
	public static final int EC_DB_SELECT_QUERY_FAILED = 2001;
	public static final int EC_DB_TRANSACTION_WITH_NO_ROLLBACK_ON_ERROR_FAILED = 2002;
	public static final int EC_DB_TRANSACTION_WITH_ROLLBACK_ON_ERROR_FAILED = 2003;

	//SQLCipher database error codes
	public static final int EC_DB_SQLCIPHER_FAILED_TO_ENCRYPT_DATABASE = 2004;
	public static final int EC_DB_SQLCIPHER_ASSETS_COPY_FAILED = 2005;
	public static final int EC_DB_SQLCIPHER_FAILED_TO_OPEN_OR_CREATE_DATABASE = 2006;
	public static final int EC_DB_SQLCIPHER_FAILED_TO_LOAD_LIBS = 2007;
	public static final int EC_DB_SQLCIPHER_FIPS_SHARED_FILES_COPY_FAILED = 2008;
    /**
     * A new code must avoid every value already used here, including 2475, which sits apart from
     * the 2000–2010 run.
     */
    public static final int EC_SYNC_INVALID_ENCRYPTION_KEY = 2475;

	//Database Schema Error codes
	public static final int EC_DB_SCHEMA_UPGRADE_FAILED = 2009;
	public static final int EC_DB_INVALID_SCHEMA_VERSION = 2010;

	//Query builder present in KNYDatabaseAPI specific error code
	public static final int EC_INTERNAL_INVALID_INPUT_ERROR_CODE = 2900;
	public static final int EC_INTERNAL_INVALID_ACTION_TYPE_SENT_TO_QUERYBUILDERFACTORY_ERROR_CODE = 2901;
	public static final int EC_INTERNAL_GENERIC_QUERY_BUILDER_ERROR_CODE = 2902;

}
