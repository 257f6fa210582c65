package com.wellato.sdkcommons.Database;

import android.content.Context;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * This is the KNYDatabaseAPI class for initializing the database API to perform operations such as DML and DDL type operations
 */
public class KNYDatabaseAPI {

	/**
	 * Batch size used when none is given or the given one is below 1.
	 */
	private static final int DEFAULT_BATCHSIZE = 5000;

	//Using HashMap with DB name as key to support multiple databases
	static HashMap<String, KNYDatabaseAPI> databaseAPIPool = new HashMap<>();
	private ISQLiteDatabaseHelper databaseConnection;
	private boolean isCipherLoaded = false;

    private KNYDatabaseAPI(Context context, String databaseName, HashMap<String, Object> encryptionDetailsMap) throws KNYDatabaseException {

		// The encrypted path is tried only when the connection options pass validation; otherwise
		// the plain helper is used.
		if (KNYDatabaseUtility.areConnectionOptionsValid(encryptionDetailsMap)) {
			try {
				// Class.forName throws instead of returning null when the class is missing, so the
				// ClassNotFoundException catch below handles that case.
				if (Class.forName("net.sqlcipher.database.SQLiteOpenHelper") == null) {
					KNYLoggerUtility.getSharedInstance()
							.logError("Failed to load the SQLCipher library.");

					throw new KNYDatabaseException(KNYDatabaseErrorCodes.EC_DB_SQLCIPHER_FAILED_TO_LOAD_LIBS,
							"SDKCommonsDomain",
							"Failed to load the SQLCipher libraries");
				} else {
					databaseConnection = SQLiteCipherDatabaseHelper
							.setupDBWithEncryption(context, databaseName,
                                    String.valueOf(encryptionDetailsMap.get("deviceDbEncryptionKey")));
					// Set only after a successful setup, so a failed encrypted open throws and
					// never falls back to an unencrypted database.
					isCipherLoaded = true;
				}

			} catch (KNYDatabaseException e) {
				KNYLoggerUtility.getSharedInstance()
						.logError("Failed to initialize database.");
				// Any setup failure is wrapped in the open-or-create error code, with the original
				// cause attached.
				throw new KNYDatabaseException(KNYDatabaseErrorCodes.EC_DB_SQLCIPHER_FAILED_TO_OPEN_OR_CREATE_DATABASE,
						"SDKCommonsDomain",
						"Failed to open or create database", e);
			} catch (ClassNotFoundException | RuntimeException e) {
				KNYLoggerUtility.getSharedInstance()
						.logError("Failed to initialize database.");
				throw new KNYDatabaseException(KNYDatabaseErrorCodes.EC_DB_SQLCIPHER_FAILED_TO_OPEN_OR_CREATE_DATABASE,
						"SDKCommonsDomain",
						"Failed to open or create database", e);
			}

		}

		// Plain SQLite is used only when the encrypted path was not taken.
		if (!isCipherLoaded) {
			databaseConnection = SQLiteAndroidDatabaseHelper.getDBInstance(context, databaseName);
		}

	}

	/**
	 * This method helps in initializing the DatabaseAPI for actual usage
	 *
	 * @return - KNYDatabaseAPI object which has a method to execute queries
	 */
	public static KNYDatabaseAPI initializeDatabase(Context context, String databaseName, HashMap<String, Object> encryptionDetailsMap) throws KNYDatabaseException {

        // Synchronized so that concurrent first calls for the same name make only one instance.
        synchronized (KNYDatabaseAPI.class) {
            KNYDatabaseAPI knyDatabaseAPI = databaseAPIPool.get(databaseName);
            // After the first call, later calls return the pooled instance and ignore their
            // context and encryption arguments.
            if (knyDatabaseAPI == null) {
                knyDatabaseAPI = new KNYDatabaseAPI(context, databaseName, encryptionDetailsMap);
                databaseAPIPool.put(databaseName, knyDatabaseAPI);
            }
            return knyDatabaseAPI;
        }
	}

	/**
	 * The method closes the database , removes KNYDatabaseAPI instance from the pool
	 */
	private static void closeConnection(String databaseName) {
		// Throws NullPointerException when the name is not in a non-empty pool.
		if (databaseAPIPool.size() > 0) {
			// Clears the connection so any reference still held to this instance fails on its next
			// query.
			databaseAPIPool.get(databaseName).databaseConnection = null;
			databaseAPIPool.remove(databaseName);
		}
	}


	/**
	 * This method is used to execute a select query
	 *
	 * @param selectQuery select query to be executed
	 * @return the output of the query in a list of map object where key is column name and value is column value
	 */
	public List<HashMap<String, Object>> executeSelectQuery(String selectQuery) throws KNYDatabaseException {

		if (KNYCommonUtility.isNullOrEmptyString(selectQuery)) {
			KNYLoggerUtility.getSharedInstance().logError("Raw query sent is either null or empty.");
			throw new KNYDatabaseException(KNYDatabaseErrorCodes.EC_DB_GENERIC_ERROR,
					"SDKCommonsDomain",
					"Raw query sent is either null or empty.");
		}
		return databaseConnection.executeSelectQuery(selectQuery);
	}

	/**
	 * This method executes a select prepared statement query and provides the output of SQL query as a list of HashMap objects
	 *
	 * @param selectQuery query shall be passed in KNYPreparedStatement object
	 * @return the output of the SQL query
	 * @throws KNYDatabaseException
	 */
	public List<HashMap<String, Object>> executeSelectPreparedStatement(KNYPreparedStatement selectQuery) throws KNYDatabaseException {
		// A KNYCUDPreparedStatement always throws here, because its getStringValuesArray refuses
		// the call.
		return databaseConnection.executeSelectPreparedStatements(selectQuery.getQuery(), selectQuery.getStringValuesArray());
	}

	/**
	 * This method is used to execute a create/insert/update/delete query
	 *
	 * @param query query to be executed
	 */
	public void executeQuery(String query) throws KNYDatabaseException {

		if (KNYCommonUtility.isNullOrEmptyString(query)) {

			KNYLoggerUtility.getSharedInstance().logError("Raw query sent is either null or empty.");
			throw new KNYDatabaseException(KNYDatabaseErrorCodes.EC_DB_GENERIC_ERROR,
					"SDKCommonsDomain",
					"Raw query sent is either null or empty.");
		}
		// A single query runs without a transaction.
		databaseConnection.executeQueries(Collections.singletonList(query), false);
	}

	/**
	 * This method executes the set of queries provided by list argument batch by batch with default batchSize as 5000
	 *
	 * @param queryList list of SQL queries to execute batch wise without transactional behaviour
	 */
	public void executeQueries(List<String> queryList) throws KNYDatabaseException {
		executeQueries(queryList, false, DEFAULT_BATCHSIZE);
	}

	/**
	 * This method executes the set of queries provided by list argument as a single transaction
	 *
	 * @param queryList list of SQL queries to execute with transactional behaviour
	 */
	public void executeQueriesAsTransaction(List<String> queryList) throws KNYDatabaseException {

		// Unlike the batched executeQueries, null or empty input is rejected here with an error.
		if (queryList == null || queryList.size() <= 0) {

			KNYLoggerUtility.getSharedInstance().logError("Raw queries sent is either null or empty.");
			throw new KNYDatabaseException(KNYDatabaseErrorCodes.EC_DB_GENERIC_ERROR,
					"SDKCommonsDomain",
					"Raw queries sent is either null or empty.");
		}

		databaseConnection.executeQueries(queryList, true);
	}

	/**
	 * This method executes the set of queries provided by list argument perform batch by batch with given batchSize as input
	 *
	 * @param queryList list of SQL queries to execute batch wise
	 * @param rollback  whether each batch is executed with transactional behaviour
	 * @param batchSize this parameter specifies how many queries to execute in a loop, if a value less than 1 is sent, then default batch size of 5000 is taken. While this does not have a limit imposed on it.
	 *                  Kindly be aware while setting this value, that this has a direct connection to performance and memory
	 */
	public void executeQueries(List<String> queryList, boolean rollback, int batchSize) throws KNYDatabaseException {

		// A null list throws NullPointerException; an empty list runs nothing.
		int queryListCount = queryList.size();
		//Default batch size
		if (batchSize < 1) {
			batchSize = DEFAULT_BATCHSIZE;
		}

		int i = 0;
		while (i < queryListCount) {

			// Size of the last, partial batch: with 12000 queries and a batch size of 5000, the
			// batches are 5000, 5000 and 2000.
			int boundLimit = (queryListCount - i < batchSize) ? queryListCount - i : batchSize;
			try {
				// subList is a view of the caller's list, so the list must not change while a
				// batch runs.
				List<String> subList = queryList.subList(i, i + boundLimit);
				databaseConnection.executeQueries(subList, rollback);
				// Batches that already ran stay committed when a later batch fails; only the
				// failing batch follows the rollback setting.
				i = i + batchSize;
			} catch (KNYDatabaseException databaseException) {
				//This error message is logged in debug mode
				KNYLoggerUtility.getSharedInstance()
						.logDebug(String.format(Locale.getDefault(),
								"%d of %d batch encountered an error %s",
								(i / batchSize) + 1,
								((queryListCount - 1) / batchSize) + 1,
								databaseException.toString()));
				//Rethrow the exception; the remaining batches are not executed
				throw databaseException;
			}
		}
	}

	/**
	 * API to execute prepared statement
	 *
	 * @param preparedStatement Prepared statement object
	 */
	public void executePreparedStatement(KNYPreparedStatement preparedStatement) throws KNYDatabaseException {
		// Even a single statement runs with transaction support.
		databaseConnection.executePreparedStatements(Collections.singletonList(preparedStatement), true);
	}

	/**
	 * API to execute single prepared statement insert type query
	 *
	 * @param preparedStatement Prepared statement object
	 * @return primary id of the inserted row
	 * @throws KNYDatabaseException
	 */
	public long executeSingleInsertStatement(KNYPreparedStatement preparedStatement) throws KNYDatabaseException {
		return databaseConnection.executeSingleInsertStatement(preparedStatement);
	}

	/**
	 * API to execute list of prepared statements with default batch size of 5000 and with rollback flag set to false
	 *
	 * @param preparedStatements set of prepared statement objects
	 */
	public void executePreparedStatements(ArrayList<KNYPreparedStatement> preparedStatements) throws KNYDatabaseException {
		// Statements run without a transaction, in batches of 5000.
		executePreparedStatements(preparedStatements, false, DEFAULT_BATCHSIZE);
	}

	/**
	 * API to execute list of prepared statements as a single transaction
	 *
	 * @param preparedStatements set of prepared statement objects
	 */
	public void executePreparedStatementsAsTransaction(ArrayList<KNYPreparedStatement> preparedStatements) throws KNYDatabaseException {
		databaseConnection.executePreparedStatements(preparedStatements, true);
	}


	/**
	 * API to execute set of prepared statement with customizable batch size and rollback flag
	 *
	 * @param preparedStatements list of prepared statements
	 * @param rollback           rollback flag
	 * @param batchSize          batch size
	 */
	public void executePreparedStatements(ArrayList<KNYPreparedStatement> preparedStatements, boolean rollback, int batchSize) throws KNYDatabaseException {

		int queryListCount = preparedStatements.size();
		//Default batch size
		if (batchSize < 1) {
			batchSize = DEFAULT_BATCHSIZE;
		}

		int i = 0;
		while (i < queryListCount) {

			// Same batching as executeQueries: 12000 statements with a size of 5000 run as 5000,
			// 5000 and 2000.
			int boundLimit = (queryListCount - i < batchSize) ? queryListCount - i : batchSize;
			try {
				List<KNYPreparedStatement> subList = preparedStatements.subList(i, i + boundLimit);
				databaseConnection.executePreparedStatements(subList, rollback);
				i = i + batchSize;
			} catch (KNYDatabaseException databaseException) {
				//This error message is logged in debug mode
				KNYLoggerUtility.getSharedInstance()
						.logDebug(String.format(Locale.getDefault(),
								"%d of %d batch encountered an error %s",
								(i / batchSize) + 1,
								((queryListCount - 1) / batchSize) + 1,
								databaseException.toString()));
				//Rethrow the exception; the remaining batches are not executed
				throw databaseException;
			}
		}
	}

}
