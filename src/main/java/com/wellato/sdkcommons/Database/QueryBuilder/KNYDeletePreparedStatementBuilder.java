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
 * KNYDeletePreparedStatementBuilder is used to create delete query prepared statements.
 * It generates a statement object of {@link KNYCUDPreparedStatement}
 */
public class KNYDeletePreparedStatementBuilder extends KNYBasePreparedStatementBuilder{

    private static final String TAG = KNYDeletePreparedStatementBuilder.class.getName();

    /**
     * A Constructor.
     *
     * @param tableName The name of the table
     */
    public KNYDeletePreparedStatementBuilder(String tableName) {
        super(tableName);
        // The table name is wrapped in square brackets so names with spaces or keywords still
        // parse, but it is concatenated as is, so a name containing "]" would break the statement.
        _queryPrefix = "DELETE FROM [" + tableName + "] ";
    }

    /**
     * ORDER BY is not supported for the Delete builder; logs a warning and ignores the map.
     *
     * @param orderByMap Ignored.
     * @return Returns the {@link KNYBasePreparedStatementBuilder} object for invoking other query operator methods
     */
    @Override
    public KNYBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderByMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("OrderBy condition can't be added for Delete Builder.");
        return this;
    }

    /**
     * Projection columns are not supported for the Delete builder; logs a warning and ignores them.
     *
     * @param projectionColumns Ignored.
     * @return Returns the {@link KNYBasePreparedStatementBuilder} object for invoking other query operator methods
     */
    @Override
    public KNYBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns) {
        KNYLoggerUtility.getSharedInstance().logWarning("Projection columns can't be added for Delete Builder.");
        return this;
    }

    /**
     * Update columns are not supported for the Delete builder; logs a warning and ignores them.
     *
     * @param updateColumns Ignored.
     * @return Returns the {@link KNYBasePreparedStatementBuilder} object for invoking other query operator methods
     */
    @Override
    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumns) {
        KNYLoggerUtility.getSharedInstance().logWarning("Update columns can't be added for Delete Builder.");
        return this;
    }

    /**
     * Insert values are not supported for the Delete builder; logs a warning and ignores them.
     *
     * @param insertValuesMap Ignored.
     * @return Returns the {@link KNYBasePreparedStatementBuilder} object for invoking other query operator methods
     */
    @Override
    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValuesMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("InsertValues map can't be added for Delete Builder.");
        return this;
    }

    /**
     * A limit condition is not supported for the Delete builder; logs a warning and ignores it.
     *
     * @param limit  Ignored.
     * @param offset Ignored.
     * @return Returns the {@link KNYBasePreparedStatementBuilder} object for invoking other query operator methods
     */
    @Override
    public KNYBasePreparedStatementBuilder addLimitCondition(int limit, int offset) {
        KNYLoggerUtility.getSharedInstance().logWarning("Limit condition can't be added for Delete Builder.");
        return this;
    }



    /**
     * Bulk insert values do not apply to a delete; the call only logs a warning and returns this
     * builder so chained calls keep working.
     */
    @Override
    public KNYBasePreparedStatementBuilder addBulkInsertColumnValues(KNYBulkInsertColumnValuesBuilder bulkInsertColumnValuesBuilder) {
        KNYLoggerUtility.getSharedInstance().logWarning("bulkInsertColumnValuesBuilder condition can't be added for Delete Builder.");
        return this;
    }


    /**
     * Builds and returns the Delete Prepared Statement for the operation.
     *
     * @return Returns the {@link KNYCUDPreparedStatement} object to be used for executing the query
     * @throws KNYDatabaseException An exception object is throw if the query cannot be created properly
     * for any of the below reasons.
     *
     *                         1. Validation failure : the whereCondition map or LikeCondition map
     *                         are not instance of array of hashMaps
     *
     *                         2. Any runtime error while building the query
     */
    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {

        // Validation, query text and bound values are all produced here; any builder state set
        // after build() returns does not affect the returned statement.
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");

        try {
            // Both lists are checked before the query text is built, so a malformed element fails
            // as a KNYDatabaseException rather than as a runtime error inside buildWhereCondition.
            validateListOfMaps(_whereConditionMap);
            validateListOfMaps(_likeConditionMap);
            String preparedQuery = buildQuery();
            _statement = new KNYCUDPreparedStatement(preparedQuery, getPreparedStatementValues());

        } catch (KNYDatabaseException e) {
            String err = "Building of query failed: Error : Invalid whereCondition or likeCondition, " + e.getMessage();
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
     * A delete has no ORDER BY or LIMIT here, so with no where or like condition the result is
     * "DELETE FROM [t] ", which removes every row.
     */
    private String buildQuery() {

        return _queryPrefix +
                buildWhereCondition();
    }
}
