/*
 * Opens a SQLCipher-encrypted SQLite database and runs SQL against it through the
 * ISQLiteDatabaseHelper interface. A public static factory builds the helper, then copies and
 * loads a bundled libcrypto for the device's CPU ABI, loads the SQLCipher libraries, and opens the
 * database with the given key. The open handle is kept in one field that every instance method
 * uses. Writes run inside a transaction, and the caller's rollbackOnError flag decides whether a
 * failed statement aborts and rolls back the whole batch or is logged and skipped. Selects return
 * each row as a map from column name to a typed Java value.
 */
package com.wellato.sdkcommons.Database;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.CommonUtility.KNYPerformanceUtils;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

/**
 * The SQLCipher implementation of the {@link ISQLiteDatabaseHelper}
 */
public class SQLiteCipherDatabaseHelper extends SQLiteOpenHelper implements ISQLiteDatabaseHelper {

    /**
     * Passed to SQLiteOpenHelper. onCreate and onUpgrade have empty bodies, so this version never
     * triggers any schema work here.
     */
    private static final int DATABASE_VERSION = 1;
    private static final int MAX_SQL_CACHE_SIZE = 100;

    /**
     * Set once by setDatabaseWithDBEncryption during construction. Each query method reads it, so
     * a helper is only usable once the factory has returned it.
     */
    private SQLiteDatabase sqliteDatabase;

    /**
     * Private, so instances come only from the static factories. dbPath is passed as the helper's
     * database name, and the database is not opened here.
     */
    private SQLiteCipherDatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    /**
     * Locks the class object, the same monitor getDBInstance(Context, String) uses, so only one
     * connection is built at a time. Each call builds a new helper, and nothing is cached between
     * calls.
     */
    public static ISQLiteDatabaseHelper setupDBWithEncryption(Context context, String dbPath, String dbKey) throws KNYDatabaseException {
        synchronized (SQLiteCipherDatabaseHelper.class) {
            return getDBInstance(context, dbPath, dbKey);
        }
    }

    /**
     * Takes no lock itself and relies on both public callers holding the class monitor.
     */
    private static ISQLiteDatabaseHelper getDBInstance(Context context, String dbPath, String key) throws KNYDatabaseException {
        return createDBConnection(context, dbPath, key);
    }

    /**
     * Same as setupDBWithEncryption but passes a null key through to createDBConnection.
     */
    public static ISQLiteDatabaseHelper getDBInstance(Context context, String dbPath) throws KNYDatabaseException {
        synchronized (SQLiteCipherDatabaseHelper.class) {
            return getDBInstance(context, dbPath, null);
        }
    }

    /**
     * Construction is separated from opening: only RuntimeExceptions from the constructor are
     * wrapped here, and opening failures are wrapped later in setDatabaseWithDBEncryption.
     */
    private static ISQLiteDatabaseHelper createDBConnection(Context context, String dbPath, String key) throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logDebug("Instantiating SQLiteCipherDatabaseHelper...");
        SQLiteCipherDatabaseHelper connection;
        try {
            connection = new SQLiteCipherDatabaseHelper(context, dbPath);
        } catch (RuntimeException dbException) {
            throw new KNYDatabaseException(KNYDatabaseErrorCodes.EC_DB_GENERIC_ERROR, "SDKCommonsDomain", "Error in initializing " + SQLiteCipherDatabaseHelper.class.getSimpleName() + "..", dbException);
        }

        // A null or empty path replaces whatever key the caller passed with an empty string, so a
        // non-empty key is ignored in that case.
        if (KNYCommonUtility.isNullOrEmptyString(dbPath)) {
            KNYLoggerUtility.getSharedInstance().logWarning("DB is created in memory.defaulting connection options.");
            key = "";
        } else {
            KNYLoggerUtility.getSharedInstance().logDebug("DBPath: " + context.getDatabasePath(dbPath).getAbsolutePath());
        }
        // Returns only after the database has been opened. On any failure a KNYDatabaseException
        // escapes and the helper is never handed out.
        setDatabaseWithDBEncryption(connection, key, context);

        return connection;
    }

    // Set Database with DB Encryption
    private static void setDatabaseWithDBEncryption(SQLiteCipherDatabaseHelper sqLiteEncrytedHelper, String key, Context context) throws KNYDatabaseException {
        // Load the SQL cipher libraries
        loadSQLCipherLibs(context);

        try {
            // Opens or creates the database with the key as passphrase. A wrong key or an
            // unreadable file surfaces here as a RuntimeException.
            sqLiteEncrytedHelper.sqliteDatabase = sqLiteEncrytedHelper.getWritableDatabase(key);
        } catch (RuntimeException exception) {
            KNYLoggerUtility.getSharedInstance().logFatal("Failed to open or create database. Please provide a valid encryption key");
            throw new KNYDatabaseException(KNYDatabaseErrorCodes.EC_DB_SQLCIPHER_FAILED_TO_OPEN_OR_CREATE_DATABASE, "SDKCommonsDomain", "Failed to open or create database" + ": " + exception.getMessage(), exception);
        }
    }

    // This should be done before instantiating the SQLcipherdb
    private static void loadSQLCipherLibs(Context context) throws KNYDatabaseException {
        // The copied libcrypto is loaded by System.load inside copySQLCipherFIPSSharedFiles before
        // SQLiteDatabase.loadLibs runs.
        KNYLoggerUtility.getSharedInstance().logDebug("Loading the SQL Cipher libraries..");

        // Copy the relevant native binaries to the device
        copySQLCipherFIPSSharedFiles(context);

        try {
            // Reached for every ABI that copySQLCipherFIPSSharedFiles did not reject, including
            // x86_64, where nothing was copied.
            SQLiteDatabase.loadLibs(context);
        } catch (RuntimeException e) {
            throw new KNYDatabaseException(KNYDatabaseErrorCodes.EC_DB_SQLCIPHER_FAILED_TO_LOAD_LIBS, "SDKCommonsDomain", "Failed to load the SQLCipher libraries" + ": " + e.getMessage(), e);
        }
    }

    /**
     * Check CPU config, find the supported FIPS complaint lib
     * Queries the native libs directory in user application
     */
    private static void copySQLCipherFIPSSharedFiles(Context context) throws KNYDatabaseException {

        // The platform file separator, which is "/" on Android.
        String separator = "" + File.separator;

        // Copy libs to files dir to ensure we have access to it
        File cacheDir = context.getCacheDir();
        // The files directory is built as a sibling of the cache directory: a cache dir at
        // <appdir>/cache gives <appdir>/files.
        File parent = new File(cacheDir.getParent());
        String filesDirPath =
                parent.getAbsolutePath() + separator + "files";

        // mkdir creates only the last path element. Its parent is the cache directory's parent,
        // which already exists.
        File filesDir = new File(filesDirPath);
        // Ensure it exists
        if (!filesDir.exists())
            filesDir.mkdir();


        String deviceCPUAbi;
        // On API 21 and up the first SUPPORTED_ABIS entry is the device's preferred ABI. Older
        // releases expose only Build.CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            deviceCPUAbi = Build.SUPPORTED_ABIS[0];
        } else {
            deviceCPUAbi = Build.CPU_ABI;
        }

        // Failed to determine the CPU config of the device
        if (deviceCPUAbi == null)
            return;

        // The bundled libcrypto.so in the app's native libs directory
        String inputFileName =
                context.getApplicationInfo().nativeLibraryDir + separator + KNYDatabaseConstants.SQLCIPHER_LIB_CRYPTO_SO_IN;

        // The destination lies in the app's files directory, and System.load later takes this
        // path, so it must be absolute.
        String outputFileName =
                filesDirPath + separator + KNYDatabaseConstants.SQLCIPHER_LIB_CRYPTO_SO_OP;

        // Based on the device CPU config, copy the relevant binaries to the files directory, so that it can be subsequently loaded
        switch (deviceCPUAbi) {
            // These four ABIs fall through to the same branch: the library from nativeLibraryDir
            // is copied to filesDir and loaded.
            case KNYDatabaseConstants.SQLCIPHER_CONFIG_ARMEABI:
            case KNYDatabaseConstants.SQLCIPHER_CONFIG_ARMEABI_V7A:
            case KNYDatabaseConstants.SQLCIPHER_CONFIG_ARM64_V8A:
            case KNYDatabaseConstants.SQLCIPHER_CONFIG_X86: {
                KNYLoggerUtility.getSharedInstance().logDebug("The CPU config of the device is ARM or x86");
                copyData(context, inputFileName, outputFileName);
                break;
            }

            // For x86_64 nothing is copied or loaded here. loadSQLCipherLibs still goes on to call
            // SQLiteDatabase.loadLibs.
            case KNYDatabaseConstants.SQLCIPHER_CONFIG_X86_64: {
                // Right now, we only bundle libs for ARM and x86 device config
                KNYLoggerUtility.getSharedInstance().logDebug("The CPU config of the device is x86_64, not bundling FIPS complaint library");
                break;
            }

            // Any other ABI string throws, which stops database setup before the open is
            // attempted.
            default: {
                // The device does not match any of the supported CPU config specified above
                throw new KNYDatabaseException(2005, "SDKCommonsDomain", "Failed to find and load the supported assets for SQLite database encryption");
            }
        }
    }

    /**
     * Copies the native library once and then loads it with System.load. An existing destination
     * file is reused only if its size matches the source, so a truncated earlier copy is replaced.
     */
    private static void copyData(Context context, String inputFileName, String outputFileName) throws KNYDatabaseException {
        // Declared outside the try so the finally block can close whichever streams were actually
        // opened.
        FileInputStream input = null;
        FileOutputStream output = null;

        try {
            KNYLoggerUtility.getSharedInstance().logDebug("The input source file - " + inputFileName);
            KNYLoggerUtility.getSharedInstance().logDebug("The output destination file - " + outputFileName);

            File outputFile = new File(outputFileName);
            // Ensure this file does not already exist
            if (!outputFile.exists() || outputFile.length() != new File(inputFileName).length()) {

                input =
                        new FileInputStream(inputFileName);

                // FileOutputStream truncates an existing file, so a stale copy is fully replaced
                // rather than appended to.
                output = new FileOutputStream(outputFileName);
                byte[] buffer = new byte[1024];
                int bytesRead;
                // read returns -1 at end of stream. Only the bytesRead bytes filled on each pass
                // are written, so the last partial chunk is not padded.
                while ((bytesRead = input.read(buffer)) > 0) {
                    output.write(buffer, 0, bytesRead);
                }
                output.flush();
            } else {
                // Setting this to null, so that we do not close the output stream in the finally{} block
                output = null;
            }

            // Manually load the copied libcrypto library
            System.load(outputFileName);

        } catch (IOException | RuntimeException e) {
            // Wraps I/O and runtime failures from the copy or the load in a single
            // KNYDatabaseException.
            throw new KNYDatabaseException(2008, "SDKCommonsDomain", "Error copying SQLCipher asset files to device", e);
        } finally {
            // Close the FileOutputStream - output, only if it was initialised in the earlier try{} block
            try {
                // Output is closed before input. Because this runs in finally, an exception thrown
                // here replaces one already leaving the try or catch block.
                if (output != null) {
                    output.close();
                }
                // Close the FileInputStream - input, only if it was initialised in the earlier try{} block
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                KNYLoggerUtility.getSharedInstance().logError("Failed to the close the input/output files.");
                throw new KNYDatabaseException(2008, "SDKCommonsDomain", "Error copying SQLCipher asset files to device" + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Intentionally empty. Tables are created through executeQueries or executePreparedStatements
     * rather than by the open helper.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Turns each result row into a HashMap keyed by column name and returns the rows in cursor
     * order. A query with no rows yields an empty list.
     */
    private static List<HashMap<String, Object>> executeRawQuery(SQLiteDatabase sqLiteDB, String sql, String... selectionArgs) throws KNYDatabaseException {
        Cursor cursor = null;
        List<HashMap<String, Object>> rows = new ArrayList<>(32);

        try {
            KNYLoggerUtility.getSharedInstance().logDebug("Executing raw select query: " + sql +
                    ", with arguments: " + (selectionArgs != null ? Arrays.toString(selectionArgs) : ""));

            // selectionArgs bind, in order, to the ? placeholders. executeSelectQuery passes an
            // empty array.
            cursor = sqLiteDB.rawQuery(sql, selectionArgs);
            // On an empty result set moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HashMap<String, Object> values = new HashMap<>(32);
                // Columns with the same name share one key and one getColumnIndex result, so they
                // collapse into a single map entry.
                String[] columnNames = cursor.getColumnNames();
                for (String name : columnNames) {
                    int index = cursor.getColumnIndex(name);
                    int type = cursor.getType(index);
                    switch (type) {
                        case Cursor.FIELD_TYPE_STRING:
                            values.put(name, cursor.getString(index));
                            break;

                        case Cursor.FIELD_TYPE_INTEGER:
                            // Values that fit in 32 bits are returned as Integer, larger ones as
                            // Long.
                            long longValue = cursor.getLong(index);
                            // The cast round-trips only when the value fits in an int. For
                            // example, 5 is stored as Integer 5, and 3000000000 is stored as Long.
                            if (longValue == (int) longValue) {
                                values.put(name, (int) longValue);
                            } else {
                                values.put(name, longValue);
                            }
                            break;

                        case Cursor.FIELD_TYPE_FLOAT:
                            values.put(name, cursor.getDouble(index));
                            break;

                        case Cursor.FIELD_TYPE_BLOB:
                            // Blobs are returned as a String decoded from their bytes with the
                            // platform default charset, not as byte[].
                            values.put(name, new String(cursor.getBlob(index)));
                            break;

                        // NULL columns reach this branch and are stored via getString.
                        default:
                            values.put(name, cursor.getString(index));
                            break;
                    }
                }
                rows.add(values);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException sqliteEx) {
            KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeRawQuery. Error: " + sqliteEx.getMessage());

            // Only SQLiteException is wrapped. Other RuntimeExceptions from the cursor propagate
            // unchanged.
            throw new KNYDatabaseException(2001, "SDKCommonsDomain",
                    "An error occurred while executing select query" + ": " + sqliteEx.getMessage(), sqliteEx);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rows;
    }

    /**
     * Runs all queries in one transaction. For example, if the second of three queries fails,
     * rollbackOnError=true throws and none of them is kept, while false logs the error and commits
     * the first and third.
     */
    @Override
    public void executeQueries(List<String> sqlQueries, boolean rollbackOnError) throws KNYDatabaseException {
        try {
            KNYLoggerUtility.getSharedInstance().logDebug("Executing queries:" + sqlQueries);
            long dbPerfStartTimeInMillis = System.currentTimeMillis();
            sqliteDatabase.beginTransaction();
            int size = sqlQueries.size();
            for (int i = 0; i < size; i++) {
                String query = sqlQueries.get(i);

                try {
                    sqliteDatabase.execSQL(query);
                } catch (SQLiteException error) {
                    if (rollbackOnError) {
                        KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeQuery in executeQueries " + error.getMessage());
                        // Throwing here skips setTransactionSuccessful, so endTransaction in
                        // finally rolls back every query already run in this batch.
                        throw new KNYDatabaseException(2003, "SDKCommonsDomain",
                                "An error occurred while executing a SQL transaction with rollback on error enabled" + ": " + error.getMessage(), error);
                    } else {
                        KNYLoggerUtility.getSharedInstance().logWarning("An error occurred while executing a SQL transaction with no rollback on error enabled 2002 " + error.toString());
                    }
                }
            }

            // Marks the transaction for commit. It is reached only when no query threw, or when
            // failures were tolerated.
            sqliteDatabase.setTransactionSuccessful();
            KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executeQueries " + KNYPerformanceUtils.getElapsedTimeSince(dbPerfStartTimeInMillis));
        } finally {
            if (sqliteDatabase != null) {
                // endTransaction commits if setTransactionSuccessful ran and otherwise rolls back.
                sqliteDatabase.endTransaction();
            }
        }
    }

    /**
     * Runs each prepared statement in one transaction. A null list never reaches
     * setTransactionSuccessful, so the empty transaction is rolled back.
     */
    @Override
    public void executePreparedStatements(List<KNYPreparedStatement> preparedStatements, boolean rollbackOnError)
            throws KNYDatabaseException {
        long dbPerfStartTimeInMillis = System.currentTimeMillis();
        sqliteDatabase.beginTransaction();
        try {
            if (preparedStatements != null) {
                int size = preparedStatements.size();
                for (int i = 0; i < size; i++) {
                    KNYPreparedStatement preparedStatement = preparedStatements.get(i);
                    // With rollbackOnError=true, a failing statement throws out of this loop and
                    // the finally block rolls the batch back.
                    executePreparedStatement(preparedStatement, rollbackOnError);
                }
                sqliteDatabase.setTransactionSuccessful();
                KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executePreparedStatements " + KNYPerformanceUtils.getElapsedTimeSince(dbPerfStartTimeInMillis));
            }
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }
    }

    /**
     * Any statement that is not a KNYCUDPreparedStatement raises ClassCastException, which is
     * caught below and handled like an SQL failure. A null values list skips the statement
     * silently.
     */
    private void executePreparedStatement(KNYPreparedStatement preparedStatement, boolean rollbackOnError) throws KNYDatabaseException {
        try {
            String query = preparedStatement.getQuery();
            ArrayList<Pair<KNYSQLType, Object>> valuesWithType = ((KNYCUDPreparedStatement) preparedStatement).getValuesWithType();
            if (valuesWithType != null) {
                SQLiteStatement sqLiteStatement = compileAndBindSQLiteStatement(valuesWithType, query);
                try {
                    sqLiteStatement.execute();
                } finally {
                    // Closed in finally so the compiled statement is released even when execute
                    // throws.
                    sqLiteStatement.close();
                }
            }
        } catch (Exception error) {
            performRollbackOperation(rollbackOnError, error);
        }
    }

    /**
     * Returns the row ID from executeInsert, or -1 when the values list is null or a failure was
     * logged and tolerated.
     */
    private long executeInsertPreparedStatement(KNYPreparedStatement preparedStatement, boolean rollbackOnError) throws KNYDatabaseException {
        long rowID = -1;
        try {
            String query = preparedStatement.getQuery();
            ArrayList<Pair<KNYSQLType, Object>> valuesWithType = ((KNYCUDPreparedStatement) preparedStatement).getValuesWithType();
            if (valuesWithType != null) {
                SQLiteStatement sqLiteStatement = compileAndBindSQLiteStatement(valuesWithType, query);
                try {
                    rowID = sqLiteStatement.executeInsert();
                } finally {
                    sqLiteStatement.close();
                }
            }
        } catch (Exception error) {
            performRollbackOperation(rollbackOnError, error);
        }
        return rowID;
    }

    /**
     * Compiles the query and binds values by 1-based position, with value i-1 going to placeholder
     * i. A null pair stops binding, so for [text, null, int] only placeholder 1 is bound.
     */
    private SQLiteStatement compileAndBindSQLiteStatement(ArrayList<Pair<KNYSQLType, Object>> valuesWithType, String query) {
        SQLiteStatement sqLiteStatement = sqliteDatabase.compileStatement(query);
        KNYLoggerUtility.getSharedInstance().logDebug("Compiling SQL query to prepared statement: " + query);

        for (int i = 1; i <= valuesWithType.size(); i++) {
            Pair<KNYSQLType, Object> valueWithType = valuesWithType.get(i - 1);
            if (valueWithType == null) {
                break;
            }
            KNYSQLType type = valueWithType.first;
            switch (type) {
                case SQLTEXT:
                    // String.valueOf turns a null value into the text "null".
                    sqLiteStatement.bindString(i, String.valueOf(valueWithType.second));
                    break;
                case SQLINT:
                    // The value goes through Long.valueOf, so anything outside the long range,
                    // or not an integer, throws NumberFormatException.
                    sqLiteStatement.bindLong(i, Long.valueOf(String.valueOf(valueWithType.second)));
                    break;
                case SQLREAL:
                    // The value is parsed from its String form: "1.5" binds 1.5, and non-numeric
                    // text throws NumberFormatException.
                    sqLiteStatement.bindDouble(i, Double.valueOf(String.valueOf(valueWithType.second)));
                    break;
                case SQLBLOB:
                    // Byte arrays are bound as-is; other values are bound as the bytes of their
                    // String form in the default charset.
                    if (valueWithType.second instanceof byte[]) {
                        sqLiteStatement.bindBlob(i, (byte[]) valueWithType.second);
                    } else {
                        sqLiteStatement.bindBlob(i, String.valueOf(valueWithType.second).getBytes());
                    }
                    break;

                default:
                    // Any other KNYSQLType binds SQL NULL at this position and logs the type.
                    sqLiteStatement.bindNull(i);
                    KNYLoggerUtility.getSharedInstance().logDebug("" + "KNYSQLType: " + type.toString());
                    break;
            }
        }
        return sqLiteStatement;
    }

    /**
     * Decides whether one statement's failure aborts the batch. true throws so the caller's
     * transaction rolls back, and false logs a warning and returns so the next statement runs.
     */
    private void performRollbackOperation(boolean rollbackOnError, Exception error) throws KNYDatabaseException {
        if (rollbackOnError) {
            KNYLoggerUtility.getSharedInstance().logError("Failed to execute prepared statement. Error: " + error.getMessage());

            throw new KNYDatabaseException(2003, "SDKCommonsDomain", "An error occurred while executing a SQL transaction with rollback on error enabled" + ": " + error.getMessage(), error);
        } else {
            KNYLoggerUtility.getSharedInstance().logWarning("An error occurred while executing a SQL transaction with no rollback on error enabled" + ": " + 2002 + " " + error.toString()
            );
        }
    }

    /**
     * Always passes rollbackOnError=true, so any failure throws and the single insert is rolled
     * back rather than returning -1 silently.
     */
    @Override
    public long executeSingleInsertStatement(KNYPreparedStatement preparedStatement) throws KNYDatabaseException {
        long rowID = -1;
        long dbPerfStartTimeInMillis = System.currentTimeMillis();
        sqliteDatabase.beginTransaction();

        try {
            rowID = executeInsertPreparedStatement(preparedStatement, true);
            sqliteDatabase.setTransactionSuccessful();
            KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executePreparedStatements " + KNYPerformanceUtils.getElapsedTimeSince(dbPerfStartTimeInMillis));
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
            }
        }
        return rowID;
    }

    @Override
    public List<HashMap<String, Object>> executeSelectQuery(String sqlQuery) throws KNYDatabaseException {
        // Runs the query with no bound arguments.
        return executeRawQuery(sqliteDatabase, sqlQuery);
    }

    @Override
    public List<HashMap<String, Object>> executeSelectPreparedStatements(String sqlQuery, String... arguments) throws KNYDatabaseException {
        // Each argument is bound as a string to the matching ? placeholder.
        return executeRawQuery(sqliteDatabase, sqlQuery, arguments);
    }

    @Override
    public boolean isTableFound(String tableName) throws KNYDatabaseException {
        Cursor cursor = null;
        // The table name is bound as a parameter, not concatenated, and DISTINCT collapses
        // multiple sqlite_master rows that share one tbl_name.
        String findTableQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        try {
            cursor = sqliteDatabase.rawQuery(findTableQuery, new String[]{tableName});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }
                return false;
            }
        } catch (SQLiteException e) {
            KNYLoggerUtility.getSharedInstance().logError("Cannot find " + tableName + " table::" + e.getMessage());
            throw new KNYDatabaseException(KNYDatabaseErrorCodes.EC_DB_GENERIC_ERROR, "SDKCommonsDomain", "Cannot find " + tableName + " table::", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only if rawQuery returned a null cursor.
        return false;
    }

}
