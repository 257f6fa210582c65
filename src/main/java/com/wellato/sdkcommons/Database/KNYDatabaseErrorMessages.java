/*
 * Holds the message texts for database failures. Callers pass them to KNYDatabaseException or to
 * the logger, usually formatted as "message: detail" with the underlying error text, while the
 * numeric codes are passed separately. EM_SYNC_INVALID_ENCRYPTION_KEY goes with code 2475 when an
 * encryption key is not a String.
 */
package com.wellato.sdkcommons.Database;

/**
 * Contains all the error messages constants for mobile fabric
 *
 */
public class KNYDatabaseErrorMessages {

    //region Database Error Codes
    public static final String EM_DB_GENERIC_ERROR =
            "An error occurred in the database layer";
    /**
     * Paired with code 2001 when a raw select throws an SQLiteException.
     */
    public static final String EM_DB_SELECT_QUERY_FAILED =
            "An error occurred while executing select query";
    public static final String EM_DB_SCHEMA_UPGRADE_FAILED =
            "An error occurred while upgrading database schema";
    public static final String EM_DB_INVALID_SCHEMA_VERSION =
            "Invalid database schema version found, cannot upgrade the database schema";
    /**
     * Used with code 2003 when a failure aborts a whole batch and rolls it back.
     */
    public static final String EM_DB_TRANSACTION_WITH_ROLLBACK_ON_ERROR_FAILED =
            "An error occurred while executing a SQL transaction with rollback on error enabled";
    /**
     * Never thrown: it is logged as a warning with 2002 appended when a failed statement is
     * skipped and the batch still commits.
     */
    public static final String EM_DB_TRANSACTION_WITH_NO_ROLLBACK_ON_ERROR_FAILED =
            "An error occurred while executing a SQL transaction with no rollback on error enabled";
    //endregion

    //region Internal Error Codes
    public static final String EM_INTERNAL_INVALID_INPUT_ERROR_CODE =
            "Validation failed in prepared statement builder";

    /**
     * Prefixes the code 2902 error thrown by the unsupported typed-value methods of
     * KNYSelectPreparedStatement.
     */
    public static final String EM_INTERNAL_GENERIC_QUERY_BUILDER_ERROR_CODE =
            "An error occurred while building queries";

    public static final String EM_INTERNAL_NVALID_ACTION_TYPE_SENT_TO_QUERYBUILDERFACTORY_ERROR_CODE =
            "Wrong Action Type is sent to PreparedStatementBuilderFactory";
    //endregion

    //region SQLCipher Error Codes
    public static final String EM_DB_SQLCIPHER_FAILED_TO_LOAD_LIBS =
            "Failed to load the SQLCipher libraries";

    public static final String EM_DB_SQLCIPHER_FAILED_TO_OPEN_OR_CREATE_DATABASE =
            "Failed to open or create database";

    public static final String EM_DB_SQLCIPHER_FAILED_TO_ENCRYPT_DATABASE =
            "Failed to encrypt database";

    public static final String EM_DB_SQLCIPHER_ASSETS_COPY_FAILED =
            "Failed to find and load the supported assets for SQLite database encryption";

    public static final String EM_DB_SQLCIPHER_FIPS_SHARED_FILES_COPY_FAILED =
            "Error copying SQLCipher asset files to device";

    //region Sync components Error Codes

    public static final String EM_SYNC_INVALID_ENCRYPTION_KEY =
            "Database encryption passphrase must be of type string";
    //endregion
}
