package com.wellato.sdkcommons.Database;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.HashMap;
import java.util.List;

/**
 * Package-private contract for the plain and the SQLCipher helpers that KNYDatabaseAPI chooses
 * between.
 */
interface ISQLiteDatabaseHelper {

    /**
     * Checks whether a table is present in the database or not
     *
     * @param tableName The name of the table to find
     * @return A boolean value with true representing that the table is found and false representing that the table is not found
     * @throws KNYDatabaseException
     */
    boolean isTableFound(String tableName) throws KNYDatabaseException;

    /**
     * Method to run select queries on database and get corresponding output
     *
     * @param selectQuery
     * @return
     */
    List<HashMap<String, Object>> executeSelectQuery(String selectQuery) throws KNYDatabaseException;

    /**
     * Method to run select queries on database and get corresponding output
     *
     * @param selectQuery
     * @param placeholderValues
     * @return
     */
    List<HashMap<String, Object>> executeSelectPreparedStatements(String selectQuery, String... placeholderValues) throws KNYDatabaseException;

    /**
     * Method to run queries on database
     *
     * @param queryList
     * @param transactionSupport
     * @throws KNYDatabaseException
     */
    void executeQueries(List<String> queryList, boolean transactionSupport) throws KNYDatabaseException;


    /**
     * Method to run queries on database belonging to KNYPreparedStatement Object class
     *
     * @param preparedStatements
     * @param transactionSupport
     * @throws KNYDatabaseException
     */
    void executePreparedStatements(List<KNYPreparedStatement> preparedStatements, boolean transactionSupport) throws KNYDatabaseException;

    /**
     * Method to run a single insert query on database belonging to KNYPreparedStatement Object class
     *
     * @param preparedStatement
     * @throws KNYDatabaseException
     */
    long executeSingleInsertStatement(KNYPreparedStatement preparedStatement) throws KNYDatabaseException;
}
