/*
 * Wraps an Android SQLiteOpenHelper to run batched writes and reads against one SQLite database.
 * getDBInstance builds, configures and opens a helper through createDBConnection. Writes run
 * inside one transaction per call: executeQueries takes raw SQL, while executePreparedStatements
 * and executeSingleInsertStatement bind KNYCUDPreparedStatement typed values through
 * compileAndBindSQLiteStatement. For these, rollbackOnError decides, via performRollbackOperation,
 * whether a failure throws and rolls everything back or is logged and skipped. Reads go through
 * executeRawQuery, which turns each cursor row into a map keyed by column name. onCreate and
 * onUpgrade do nothing, so any schema comes from the SQL that callers run.
 */
package com.wellato.sdkcommons.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Pair;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.Utils.PerformanceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 *
 * Database interface class for Android to manage all the DB related
 * operations like create table, read, write, update etc.,
 */

public class SQLiteAndroidDatabaseHelper extends SQLiteOpenHelper implements ISQLiteDatabaseHelper {

    //region Constructors

    /**
     * Private constructor; instances are created through getDBInstance
     *
     * @param databaseFilePath DB file path
     *
     */
    private SQLiteAndroidDatabaseHelper(final Context context, final String databaseFilePath) {
        // No CursorFactory is passed, so default cursors are used. The version is fixed at
        // DATABASE_VERSION (1), so onUpgrade is reached only if that constant changes.
        super(context, databaseFilePath, null, DATABASE_VERSION);
    }
    //endregion

    //region Public Methods
    //region ISQLiteDatabaseHelper Implementations
    /**
     * Method creates a connection to the DB and returns the connection object
     * @param databaseFilePath full path to the database
     * @return returns the instance of the database helper
     *
     */
    public static ISQLiteDatabaseHelper getDBInstance(final Context context, final String databaseFilePath)
            throws KNYDatabaseException {
        // Locks on the class object so concurrent callers construct and open helpers one at a
        // time. Each call still returns a new helper rather than a shared one.
        synchronized (SQLiteAndroidDatabaseHelper.class) {
            return createDBConnection(context, databaseFilePath);
        }
    }

    /**
     * Executes the queries, which would all be considered as a transaction
     *
     * @param queries list of query strings that needs to be executed in sequence
     * @param rollbackOnError flag to indicate if the operation needs to be rolled back
     *                        in case any one of the operation fails
     *
     */
    @Override
    public void executeQueries(List<String> queries, boolean rollbackOnError)
            throws KNYDatabaseException {
        // Obtained outside the try, so a failure to open the database propagates without
        // endTransaction being attempted.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            KNYLoggerUtility.getSharedInstance().logDebug("Executing queries:" + queries);
            long startExecuteQueries = System.currentTimeMillis();
            // Every query in the list runs inside this single transaction. Whether it commits
            // depends on reaching setTransactionSuccessful before endTransaction in the finally
            // block.
            sqLiteDatabase.beginTransaction();
            int queryCount = queries.size();
            for (int index = 0; index < queryCount; ++index) {
                final String query = queries.get(index);
                try {
                    // execSQL runs a single statement and returns no rows, so each list entry is
                    // expected to be one statement that produces no result set.
                    sqLiteDatabase.execSQL(query);
                } catch (SQLiteException sqLiteException) {
                    // With rollbackOnError false, a failing query is only logged with 2002 and the
                    // loop moves on. Earlier and later queries still commit: for three queries
                    // where the second fails, the first and third are kept.
                    if (!rollbackOnError) {
                        KNYLoggerUtility.getSharedInstance().logWarning(String.format("%s: %s",
                                KNYDatabaseErrorMessages.EM_DB_TRANSACTION_WITH_NO_ROLLBACK_ON_ERROR_FAILED,
                                Integer.valueOf(2002))
                                + " " + sqLiteException.toString());
                    } else {
                        KNYLoggerUtility.getSharedInstance().logDebug(
                                "Failed to executeQuery in executeQueries "
                                        + sqLiteException.getMessage());
                        // Throwing here skips setTransactionSuccessful, so endTransaction in the
                        // finally block rolls back every query already executed in this call.
                        throw new KNYDatabaseException(2003,
                                "SDKCommonsDomain",
                                String.format("%s: %s", KNYDatabaseErrorMessages.EM_DB_TRANSACTION_WITH_ROLLBACK_ON_ERROR_FAILED,
                                        sqLiteException.getMessage()),
                                sqLiteException);
                    }
                }
            }

            // Reached only when no exception escaped the loop; it marks the transaction to be
            // committed by endTransaction.
            sqLiteDatabase.setTransactionSuccessful();
            KNYLoggerUtility.getSharedInstance().logPerformance(
                    "KSDbPerf executeQueries "
                            + PerformanceUtils.getElapsedTimeSince(startExecuteQueries));

        } finally {
            if (sqLiteDatabase != null) {
                // Runs on every path, committing when the transaction was marked successful and
                // rolling back otherwise. An empty queries list commits nothing.
                sqLiteDatabase.endTransaction();
            }
        }
    }

    /**
     * Executes the KNYPreparedStatement list
     *
     * @param sqStatements The prepared statements list to be executed
     *
     * @param rollbackOnError Enable rollback on error. Setting this to true, if false exception will not be thrown
     */
    @Override
    public void executePreparedStatements(List<KNYPreparedStatement> sqStatements, boolean rollbackOnError) throws KNYDatabaseException {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        long startExecuteQueries = System.currentTimeMillis();
        // Started before the try so that the endTransaction in finally always pairs with an open
        // transaction.
        sqLiteDatabase.beginTransaction();
        try {
            // A null list never reaches setTransactionSuccessful, so the empty transaction is
            // rolled back and nothing is written.
            if (sqStatements != null) {
                int size = sqStatements.size();
                for (int index = 0; index < size; ++index) {
                    KNYPreparedStatement sqStatement = sqStatements.get(index);
                    // All statements share this connection and transaction. A failing statement
                    // either throws, abandoning the whole batch when rollbackOnError is true, or
                    // is logged and skipped.
                    executePreparedStatement(sqStatement, sqLiteDatabase, rollbackOnError);
                }
                sqLiteDatabase.setTransactionSuccessful();
                KNYLoggerUtility.getSharedInstance().logPerformance(
                        "KSDbPerf executePreparedStatements "
                                + PerformanceUtils.getElapsedTimeSince(startExecuteQueries));
            }
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Runs one statement inside the caller's open transaction, using the typed values from
     * getValuesWithType. When those values are null, the statement is skipped without any log. Any
     * exception goes to performRollbackOperation, including a ClassCastException for a statement
     * that is not a KNYCUDPreparedStatement and a NumberFormatException raised while binding.
     */
    private void executePreparedStatement(KNYPreparedStatement sqStatement, SQLiteDatabase sqLiteDatabase,
                                          boolean rollbackOnError) throws KNYDatabaseException {
        try {
            String query = sqStatement.getQuery();
            KNYCUDPreparedStatement cudPreparedStatement = (KNYCUDPreparedStatement) sqStatement;
            ArrayList<Pair<KNYSQLType, Object>> values = cudPreparedStatement.getValuesWithType();
            if (values != null) {
                SQLiteStatement compiledStatement = compileAndBindSQLiteStatement(sqLiteDatabase, query, values);
                try {
                    compiledStatement.execute();
                } finally {
                    compiledStatement.close();
                }
            }
        } catch (Exception e) {
            performRollbackOperation(rollbackOnError, e);
        }
    }

    /**
     * Follows the same flow as executePreparedStatement but calls executeInsert, which returns the
     * new row ID. The result stays -1 when values are null or when a failure is only logged.
     */
    private long executeInsertPreparedStatement(KNYPreparedStatement sqStatement, SQLiteDatabase sqLiteDatabase,
                                          boolean rollbackOnError) throws KNYDatabaseException {
        long returnValue = -1;
        try {
            String query = sqStatement.getQuery();
            KNYCUDPreparedStatement cudPreparedStatement = (KNYCUDPreparedStatement) sqStatement;
            ArrayList<Pair<KNYSQLType, Object>> values = cudPreparedStatement.getValuesWithType();
            if (values != null) {
                SQLiteStatement compiledStatement = compileAndBindSQLiteStatement(sqLiteDatabase, query, values);
                try {
                    returnValue = compiledStatement.executeInsert();
                } finally {
                    compiledStatement.close();
                }
            }
        } catch (Exception e) {
            performRollbackOperation(rollbackOnError, e);
        }
        return returnValue;
    }

    @Override
    public long executeSingleInsertStatement(KNYPreparedStatement sqStatement) throws KNYDatabaseException {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        long startExecuteQueries = System.currentTimeMillis();
        sqLiteDatabase.beginTransaction();
        // Stays -1 when sqStatement is null, because no insert is attempted and the empty
        // transaction is rolled back.
        long returnValue = -1;
        try {
            if (sqStatement != null) {
                // rollbackOnError is fixed to true, so any insert failure throws and the finally
                // block rolls the insert back instead of returning -1.
                returnValue = executeInsertPreparedStatement(sqStatement, sqLiteDatabase, true);
                sqLiteDatabase.setTransactionSuccessful();
                KNYLoggerUtility.getSharedInstance().logPerformance(
                        "KSDbPerf executePreparedStatements "
                                + PerformanceUtils.getElapsedTimeSince(startExecuteQueries));
            }
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return returnValue;
    }

    /**
     * Sets the failure policy for prepared statements. With rollbackOnError true it rethrows as
     * code 2003 carrying the cause, which makes the caller's transaction roll back. With false it
     * logs a warning tagged 2002 and returns normally, so the batch continues.
     */
    private void performRollbackOperation(boolean rollbackOnError, Exception e) throws KNYDatabaseException {
        if (rollbackOnError) {
            KNYLoggerUtility.getSharedInstance().logError("Failed to execute prepared statement. Error: " + e.getMessage());
            throw new KNYDatabaseException(2003,
                    "SDKCommonsDomain",
                    String.format("%s: %s", KNYDatabaseErrorMessages.EM_DB_TRANSACTION_WITH_ROLLBACK_ON_ERROR_FAILED
                            , e.getMessage()), e);
        }
        KNYLoggerUtility.getSharedInstance().logWarning(
                String.format("%s: %s",
                        KNYDatabaseErrorMessages.EM_DB_TRANSACTION_WITH_NO_ROLLBACK_ON_ERROR_FAILED,
                        Integer.valueOf(2002))
                        + " " + e.toString());
    }

    /**
     * Bind indexes are 1-based while the list is 0-based, so i runs from 1 to size and reads
     * values.get(i - 1). For example, with "INSERT INTO t VALUES (?, ?)" and [(SQLTEXT, "a"),
     * (SQLINT, 5)], "a" binds to index 1 and 5 to index 2.
     */
    private SQLiteStatement compileAndBindSQLiteStatement(SQLiteDatabase sqLiteDatabase, String query,
                                                    ArrayList<Pair<KNYSQLType, Object>> values) {
        SQLiteStatement compiledStatement = sqLiteDatabase.compileStatement(query);
        KNYLoggerUtility.getSharedInstance().logDebug("Compiling SQL query to prepared statement: " + compiledStatement.toString());
        for (int i = 1; i <= values.size(); i++) {
            final Pair<KNYSQLType, Object> pair = values.get(i - 1);
            // A null pair ends binding early, leaving this placeholder and every later one
            // unbound, which SQLite treats as NULL.
            if (pair == null) {
                break;
            }

            final KNYSQLType sqlType = pair.first;
            // Switch based on selected SQL type & bind its value to statement
            switch (sqlType) {
                case SQLTEXT:
                    compiledStatement.bindString(i, String.valueOf(pair.second));
                    break;
                case SQLINT:
                    // The value is converted through its string form, so 5, 5L and "5" all bind 5.
                    // Text such as "5.0", or a number outside long range, throws
                    // NumberFormatException, which the callers route to performRollbackOperation.
                    compiledStatement.bindLong(i, (Long.valueOf(String.valueOf(pair.second))).longValue());
                    break;
                case SQLREAL:
                    // Uses the same string round trip, so "2.5" and 2.5f both bind 2.5.
                    compiledStatement.bindDouble(i, Double.valueOf(String.valueOf(pair.second)));
                    break;
                case SQLBLOB:
                    // Byte arrays are bound as-is; other values bind the bytes of their string form
                    // in the platform default charset, which executeRawQuery decodes back with new String.
                    if (pair.second instanceof byte[]) {
                        compiledStatement.bindBlob(i, (byte[]) pair.second);
                    } else {
                        compiledStatement.bindBlob(i, String.valueOf(pair.second).getBytes());
                    }
                    break;
                default:
                    // If no valid type is found, assumed it as NULL value
                    compiledStatement.bindNull(i);
                    KNYLoggerUtility.getSharedInstance().logDebug("KNYSQLType: " + sqlType.toString());
                    break;
            }

        }
        return compiledStatement;
    }

    /**
     * Execute select query
     * @param query raw sqlite query
     * @throws KNYDatabaseException
     * @return List<HashMap<String, Object>>
     *
     */
    @Override
    public List<HashMap<String, Object>> executeSelectQuery(String query)
            throws KNYDatabaseException {
        // Passes this helper so the static executeRawQuery can open a readable database. No bind
        // arguments are given, so selectionArgs is an empty array.
        return executeRawQuery(this, query);
    }

    /**
     * Execute select query with bind values
     * @param query sqlite query with a set of question marks(?) instead of literal values, one question mark for each literal value
     * @param values values that needs to bind to the query
     * @throws KNYDatabaseException
     * @return List<HashMap < String, Object>>
     *
     */
    @Override
    public List<HashMap<String, Object>> executeSelectPreparedStatements(String query, String... values)
            throws KNYDatabaseException {
        // The values are bound in order to the ? placeholders, all as strings.
        return executeRawQuery(this, query, values);
    }

    private static List<HashMap<String, Object>> executeRawQuery(SQLiteAndroidDatabaseHelper sqlHelper,
                                                                 String query, String... selectionArgs)
            throws KNYDatabaseException {
        Cursor cursor = null;
        // 32 is only an initial capacity; the list grows to fit the number of rows.
        List<HashMap<String, Object>> listOfParsedRecords = new ArrayList<>(32);
        try {
            KNYLoggerUtility.getSharedInstance().logDebug("Executing raw select query: " + query + ", with arguments: "
                    + ((selectionArgs != null)? Arrays.toString(selectionArgs): ""));

            cursor = sqlHelper.getReadableDatabase().rawQuery(query, selectionArgs);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // never runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final HashMap<String, Object> row = new HashMap<>(32);
                // Because each row is a map keyed by name, columns that share a name produce only
                // one entry per distinct name.
                final String[] columnNames = cursor.getColumnNames();
                for (final String columnName : columnNames) {
                    final int columnIndex = cursor.getColumnIndex(columnName);
                    // The SQLite storage type of each cell decides the Java type stored: Double
                    // for FLOAT, Integer for INTEGER (Long when beyond int range), String for TEXT, and a String
                    // decoded from the bytes for BLOB.
                    switch (cursor.getType(columnIndex)) {
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(columnName, cursor.getDouble(columnIndex));
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            final long longValue = cursor.getLong(columnIndex);
                            row.put(columnName, (longValue == (int) longValue)
                                    ? (Object) Integer.valueOf((int) longValue) : Long.valueOf(longValue));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(columnName, cursor.getString(columnIndex));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row.put(columnName, new String(cursor.getBlob(columnIndex)));
                            break;
                        default:
                            // This branch covers FIELD_TYPE_NULL, where getString returns null, so
                            // the column name maps to null.
                            row.put(columnName, cursor.getString(columnIndex));
                            break;
                    }
                }
                listOfParsedRecords.add(row);
                cursor.moveToNext();
            }
            cursor.close();
            return listOfParsedRecords;
        } catch (SQLiteException e) {
            KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeRawQuery. Error: " + e.getMessage());
            throw new KNYDatabaseException(2001,
                    "SDKCommonsDomain",
                    String.format("%s: %s", KNYDatabaseErrorMessages.EM_DB_SELECT_QUERY_FAILED,
                            e.getMessage()), e);
        } finally {
            // Covers the exception path, where the cursor is still open; on success it was already
            // closed above.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * check whether a table with the given name exists in the database
     * @param tableName name of the table
     * @return boolean
     *
     */
    @Override
    public boolean isTableFound(String tableName) throws KNYDatabaseException {
        Cursor cursor = null;
        try {
            // Table name is bound as an argument to avoid SQL injection
            cursor = getReadableDatabase()
                    .rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                            new String[]{String.valueOf(tableName)});
            if (cursor != null) {
                // sqlite_master also lists a table's indexes and triggers under the same tbl_name,
                // and a view under its own name. DISTINCT collapses these, and any count above
                // zero counts as found, so a view with that name returns true as well.
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
            }
            return false;
        } catch (SQLiteException e) {
            KNYLoggerUtility.getSharedInstance().logError("Cannot find " + tableName +" table::" + e.getMessage());
            // Code 2000 is raised only when the lookup itself fails; a table that is simply absent
            // returns false.
            throw new KNYDatabaseException(KNYDatabaseErrorCodes.EC_DB_GENERIC_ERROR,
                    "SDKCommonsDomain",
                    "Cannot find " + tableName +" table::", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //endregion
    //endregion

    //region Private Methods
    /**
     * Method creates the DB connection
     * @param databaseFilePath full path to the database
     * @return returns the instance of the database helper
     *
     */
    private static ISQLiteDatabaseHelper createDBConnection(final Context context, final String databaseFilePath)
            throws KNYDatabaseException {
        // Builds one helper, applies the connection settings, then opens it eagerly so that open
        // or create failures surface here rather than on the first query.
        KNYLoggerUtility.getSharedInstance().logDebug("Instantiating SQLiteAndroidDatabaseHelper...");
        // With a null path, SQLiteOpenHelper opens an in-memory database that is lost when closed.
        // This branch only changes what is logged.
        if (KNYCommonUtility.isNullOrEmptyString(databaseFilePath)) {
            KNYLoggerUtility.getSharedInstance().logDebug("DB is created in memory.");
        } else {
            KNYLoggerUtility.getSharedInstance().logDebug("DBPath: "
                    + context.getDatabasePath(databaseFilePath).getAbsolutePath());
        }
        SQLiteAndroidDatabaseHelper sqliteDatabaseHelper = new SQLiteAndroidDatabaseHelper(context, databaseFilePath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The pattern matches any product name containing "sdk", such as "sdk_gphone_x86",
            // which is how emulator builds are recognised here. Physical devices keep the default
            // journal mode.
            if (Build.PRODUCT.matches(".*_?sdk_?.*")) {
                KNYLoggerUtility.getSharedInstance().logDebug("Enabling Write Ahead Logging for emulators \"above API 28.");
                // Write Ahead Logging is disabled on emulators running API 28 or above
                sqliteDatabaseHelper.setWriteAheadLoggingEnabled(false);
            }
        }

        // Opening the database after the write-ahead-logging setting means the connection is
        // created with that journal mode, and the cache size below applies to this open
        // connection.
        SQLiteDatabase database = sqliteDatabaseHelper.getWritableDatabase();
        // 100 is the largest size SQLiteDatabase accepts for its compiled-statement cache; a
        // larger value would throw IllegalStateException.
        database.setMaxSqlCacheSize(MAX_SQL_CACHE_SIZE);
        KNYLoggerUtility.getSharedInstance().logDebug("Enabling cached statements with size: " + MAX_SQL_CACHE_SIZE);

        return sqliteDatabaseHelper;
    }

    //endregion

    //region SQLiteOpenHelper abstract class implementations
    /**
     * Method called by the SQLiteDatabase when it is first created.
     * Nothing is created here.
     *
     * @param db Instance of the SQLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Nothing to be done here for now...
        return;
    }

    /**
     * With DATABASE_VERSION at 1, an existing file is already at version 1, so this is not called.
     * Raising the constant would invoke it, and it currently changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Nothing to be done here for now...
        return;
    }

    //endregion

    //region Constants
    private static final int DATABASE_VERSION = 1;
    private static final int MAX_SQL_CACHE_SIZE = 100;
    //endregion
}
