package com.wellato.binarydatamanager.util;

import android.content.Context;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Database.KNYDatabaseAPI;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SQLiteUtil {
	private static KNYDatabaseAPI konyDatabaseAPI;

	/**
	 * Opens a connection to the database based on the database name.
	 * 
	 * @param context Application context
	 * @param databaseName Name of the database to be initialized
	 * @throws KNYDatabaseException
	 */
	public static synchronized void initializeDatabase(Context context, String databaseName) throws KNYDatabaseException {
		konyDatabaseAPI = KNYDatabaseAPI.initializeDatabase(context, databaseName, null);
	}

	/**
	 * Insert into Table based on table name for the provided values
	 * 
	 * @param context Application context
	 * @param tableName Name of the table where the data is to inserted
	 * @param values HashMap containing values for the columns
	 * @return ID of the newly inserted row in the table
	 */
	public static synchronized long executeInsertStatement(Context context, String databaseName, String tableName, HashMap<String, String> values) {
		long insertedId;
		try {
			initializeDatabase(context, databaseName);
			KNYBasePreparedStatementBuilder knyBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);
			KNYBasePreparedStatementBuilder stmtInsert = knyBasePreparedStatementBuilder.addInsertValuesMap(CommonUtils.convertToOrderedKeyValuePair(values));
			KNYPreparedStatement preparedStatement_Insert = stmtInsert.build();
			BinaryLogger.logDebug("SQLiteUtil.executeInsertStatement.. inserting into " + tableName + " and values " + values.toString());
			insertedId = konyDatabaseAPI.executeSingleInsertStatement(preparedStatement_Insert);
		} catch (KNYDatabaseException e) {
			BinaryLogger.logError("execute Insert Failed : " + e);
			insertedId = -1;
		}
		return insertedId;
	}

	/**
	 * Updates a table with the given data based on where condition
	 * 
	 * @param context Application context
	 * @param tableName Name of the table where data is to be updated
	 * @param values HashMap containing the values of the columns that are to be updated
	 * @param whereConditionValues HashMap containing the colum names and its value that has to be part of where condition
	 * @return boolean value depending on the success of failure of the operation
	 */
	public static synchronized boolean executeUpdateStatement(Context context, String databaseName, String tableName, HashMap<String, String> values, HashMap<String, String> whereConditionValues) {
		boolean success = true;
		try {
			initializeDatabase(context, databaseName);
			KNYBasePreparedStatementBuilder knyBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
			List<LinkedHashMap<String, Object>> valuesList = CommonUtils.convertToOrderedKeyValuePair(values);
			List<LinkedHashMap<String, Object>> whereConditionValuesList = CommonUtils.convertToOrderedKeyValuePair(whereConditionValues);
			KNYBasePreparedStatementBuilder stmtUpdate = knyBasePreparedStatementBuilder.addUpdateColumnsMap(valuesList).addWhereConditionMap(whereConditionValuesList);
			KNYPreparedStatement preparedStatement_Update = stmtUpdate.build();
			BinaryLogger.logDebug("SQLiteUtil.executeUpdateStatement.. updating " + tableName + " and values " + valuesList.toString() + " for where " + whereConditionValuesList.toString());
			konyDatabaseAPI.executePreparedStatement(preparedStatement_Update);
			BinaryLogger.logDebug("Records Updated Successfully.");
		} catch (KNYDatabaseException e) {
			BinaryLogger.logError("execute Update Failed : " + e);
			success = false;
		}
		return success;
	}

	/**
	 * Deletes a row from a table based on the where condition
	 * 
	 * @param context Application context
	 * @param tableName Name of the table from where rows has to be deleted
	 * @param deleteConditionValues HashMap contiaining the column name and its value that has to be part of condition for deletion
	 * @return boolean value depending on the success of failure of the operation
	 */
	public static synchronized boolean executeDeleteStatement(Context context, String databaseName, String tableName, HashMap<String, String> deleteConditionValues) {
		boolean success = true;
		try {
			initializeDatabase(context, databaseName);
			KNYBasePreparedStatementBuilder knyBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
			List<LinkedHashMap<String, Object>> deleteConditionValuesList = CommonUtils.convertToOrderedKeyValuePair(deleteConditionValues);
			KNYBasePreparedStatementBuilder stmtDelete = knyBasePreparedStatementBuilder.addWhereConditionMap(deleteConditionValuesList);
			KNYPreparedStatement preparedStatement_Delete = stmtDelete.build();
			konyDatabaseAPI.executePreparedStatement(preparedStatement_Delete);
			BinaryLogger.logDebug("Records deleted Successfully.");
		} catch (KNYDatabaseException e) {
			BinaryLogger.logError("execute Delete Failed : " + e);
			success = false;
		}
		return success;
	}

	/**
	 * Handles read operations on database
	 * 
	 * @param context Application context
	 * @param tableName Name of the table from which data is to be read
	 * @param projectionColumns List of columns in the table that are to be returned after select operation
	 * @param whereConditionValues HashMap contiaining the column name and its value that has to be part of select condition
	 * @return List containing the rows of the table matching the provided projection criteria
	 * @throws BinaryDataException
	 */
	public static synchronized List<HashMap<String, Object>> queryData(Context context, String databaseName, String tableName, List<String> projectionColumns, HashMap<String, String> whereConditionValues) throws BinaryDataException{
		List<HashMap<String, Object>> queryResult;
		try {
			initializeDatabase(context, databaseName);
			KNYBasePreparedStatementBuilder knyBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
			List<LinkedHashMap<String, Object>> whereConditionValuesList 	= CommonUtils.convertToOrderedKeyValuePair(whereConditionValues);
			KNYPreparedStatement preparedStatement_Select 					= knyBasePreparedStatementBuilder.addProjectionColumns(projectionColumns).addWhereConditionMap(whereConditionValuesList).build();
			queryResult 													= konyDatabaseAPI.executeSelectPreparedStatement(preparedStatement_Select);
		} catch (KNYDatabaseException e) {
			BinaryLogger.logError("Exception in fetching records from DB : " + e);
			throw new BinaryDataException(7001, "Binary operation failed due to SQL query " , e, null);
		}
		return queryResult;
	}
	
	/**
	 * Executes the given raw query on the database
	 * 
	 * @param context Application context
	 * @param databaseName Name of the database on which the query is executed
	 * @param query Query to be executed
	 * @throws BinaryDataException
	 */
	public static synchronized void executeQuery(Context context, String databaseName, String query) throws BinaryDataException {
		try {
			initializeDatabase(context, databaseName);
			konyDatabaseAPI.executeQuery(query);
		} catch (KNYDatabaseException e) {
			BinaryLogger.logError("Exception in executeQuery : " + e);
			throw new BinaryDataException(7001, "Binary operation failed due to SQL query " , e, "");
		}
	}
}
