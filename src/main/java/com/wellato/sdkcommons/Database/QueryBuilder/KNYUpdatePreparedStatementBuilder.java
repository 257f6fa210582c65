package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * @exclude
 * KNYUpdatePreparedStatementBuilder is used to create update query prepared statements.
 * It generates a statement object of {@link KNYCUDPreparedStatement}
 */

public class KNYUpdatePreparedStatementBuilder extends KNYBasePreparedStatementBuilder{

    /**
     * TAG definition
     */
    private final String TAG = KNYUpdatePreparedStatementBuilder.class.getName();


    /**
     * A Constructor.
     *
     * @param tableName The name of the table
     */
    public KNYUpdatePreparedStatementBuilder(String tableName) {
        super(tableName);
        this._queryPrefix = "UPDATE [" + this._tableName + "] SET ";
    }

    /**
     * ORDER BY is not supported for the Update builder; logs a warning and ignores the map.
     *
     * @param orderByMap Ignored.
     * @return Returns the {@link KNYBasePreparedStatementBuilder} object for invoking other query operator methods
     */
    @Override
    public KNYBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderByMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("OrderBy condition can't be added for Update Builder.");
        return this;
    }

    /**
     * Projection columns are not supported for the Update builder; logs a warning and ignores them.
     *
     * @param projectionColumns Ignored.
     * @return Returns the {@link KNYBasePreparedStatementBuilder} object for invoking other query operator methods
     */
    @Override
    public KNYBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns) {
        KNYLoggerUtility.getSharedInstance().logWarning("Projection columns can't be added for Update Builder.");
        return this;

    }

    /**
     * Insert values are not supported for the Update builder; logs a warning and ignores them.
     *
     * @param insertValuesMap Ignored.
     * @return Returns the {@link KNYBasePreparedStatementBuilder} object for invoking other query operator methods
     */

    @Override
    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValuesMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("InsertValues map can't be added for Update Builder.");
        return this;
    }


    /**
     * A limit condition is not supported for the Update builder; logs a warning and ignores it.
     *
     * @param limit  Ignored.
     * @param offset Ignored.
     * @return Returns the {@link KNYBasePreparedStatementBuilder} object for invoking other query operator methods
     */
    @Override
    public KNYBasePreparedStatementBuilder addLimitCondition(int limit, int offset) {
        KNYLoggerUtility.getSharedInstance().logWarning("Limit condition can't be added for Update Builder.");
        return this;
    }


    @Override
    public KNYBasePreparedStatementBuilder addBulkInsertColumnValues(KNYBulkInsertColumnValuesBuilder bulkInsertColumnValuesBuilder) {
        KNYLoggerUtility.getSharedInstance().logWarning("bulkInsertColumnValuesBuilder condition can't be added for Update Builder.");
        return this;
    }


    /**
     * Builds and returns the Update Prepared Statement for the operation.
     *
     * @return Returns the {@link KNYCUDPreparedStatement} object to be used for executing the query
     *
     * @throws KNYDatabaseException An exception object is throw if the query cannot be created properly
     *                         for any of the below reasons.
     *
     *                         1. Validation failure : the whereCondition map, LikeCondition map or updateColumnsMap
     *                         are not instance of array of hashMaps
     *
     *                         2. Any runtime error while building the query
     */
    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            // The update column map is checked first, since its placeholders precede the where
            // placeholders in both the query text and the values.
            validateInsertOrUpdateColumnsMap(_updateColumnsMap);
            validateListOfMaps(_whereConditionMap);
            validateListOfMaps(_likeConditionMap);
            String preparedQuery = buildQuery();
            _statement = new KNYCUDPreparedStatement(preparedQuery, getPreparedStatementValues());
        } catch (KNYDatabaseException e) {
            String err = "Building of query failed: Error : Invalid UpdateColumnsMap or whereCondition or likeCondition, " + e.getMessage();
            KNYLoggerUtility.getSharedInstance().logError(err);
            throw e;
        } catch (RuntimeException e) {
            String err = "Building of query failed: Error :" + e.getMessage();
            KNYLoggerUtility.getSharedInstance().logError(err);
            throw new KNYDatabaseException(2902,
                    "SDKCommonsDomain",
                    String.format("%s: %s",
                            "An error occurred while building queries",
                            e.getMessage()), e);
        }
        return _statement;

    }

    /**
     * Gives "UPDATE [t] SET " followed by the column assignments, then the where clause. With no
     * condition, every row is updated.
     */
    private String buildQuery() {

        return _queryPrefix +
                buildUpdateColumnsClause() +
                buildWhereCondition();
    }

    /**
     * Joins each column with "=" and a placeholder, separated by commas, e.g. "[a]=?,[b]=?", using
     * the base-class helper.
     */
    private String buildUpdateColumnsClause() {
        return getColumnAndPlaceholderSubstring(_updateColumnsMap, "=", ",");
    }


}
