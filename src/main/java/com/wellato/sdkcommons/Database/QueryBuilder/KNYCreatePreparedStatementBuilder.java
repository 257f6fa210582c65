/*
 * Builds an INSERT, or INSERT OR REPLACE, statement for one table. Values come either from the
 * inherited insert map, one column per map, or from a bulk-insert builder. Setters for where,
 * order, projection, LIKE, update and limit are overridden to log a warning and ignore their
 * input, so only the insert path feeds the SQL and bindings. build() validates, renders the column
 * and value text after the prefix, and pairs it with getPreparedStatementValues in a
 * KNYCUDPreparedStatement.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class KNYCreatePreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

    /**
     * The table name is wrapped in square brackets. Example: table users with replace off gives
     * "INSERT INTO [users] ".
     */
    KNYCreatePreparedStatementBuilder(final String tableName, boolean shouldInsertOrReplace) {
        super(tableName);
        if (shouldInsertOrReplace) {
            _queryPrefix = "INSERT OR REPLACE INTO [" + tableName + "] ";

        } else {
            _queryPrefix = "INSERT INTO [" + tableName + "] ";
        }
    }

    @Override
    public KNYBasePreparedStatementBuilder addWhereConditionBuilder(final KNYWhereConditionBuilder whereConditionBuilder) {
        KNYLoggerUtility.getSharedInstance().logWarning("Where condition builder can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addWhereConditionAsAString(final String conditionAsAString) {
        KNYLoggerUtility.getSharedInstance().logWarning("Where condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addWhereConditionMap(final List<LinkedHashMap<String, Object>> whereConditionMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("Where condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addOrderByMap(final List<HashMap<String, Object>> orderByMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("OrderBy condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addProjectionColumns(final List<String> projectionColumns) {
        KNYLoggerUtility.getSharedInstance().logWarning("Projection columns can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addLikeConditionMap(final List<LinkedHashMap<String, Object>> likeConditionMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("Like condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(final List<LinkedHashMap<String, Object>> updateColumnsMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("Update columns can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addLimitCondition(final int limit, final int offset) {
        KNYLoggerUtility.getSharedInstance().logWarning("Limit condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            // The bulk path skips the map check because the bulk builder's own build() does its
            // validation. That build() must already have run, since getQuery only returns text set
            // there.
            if (_bulkInsertColumnValues == null) {
                KNYBasePreparedStatementBuilder.validateInsertOrUpdateColumnsMap(_insertValuesMap);
            }
            final String query = buildQuery();
            _statement = new KNYCUDPreparedStatement(query, getPreparedStatementValues());
        } catch (KNYDatabaseException e) {
            String errorMessage = e.getMessage();
            String logMessage = "Building of query failed: Error : Invalid insertValueMap, " + errorMessage;
            KNYLoggerUtility.getSharedInstance().logError(logMessage);
            throw e;
        } catch (RuntimeException e) {
            String errorMessage = e.getMessage();
            String logMessage = "Building of query failed: Error :" + errorMessage;
            KNYLoggerUtility.getSharedInstance().logError(logMessage);
            throw new KNYDatabaseException(2902, "SDKCommonsDomain",
                    String.format("%s: %s", "An error occurred while building queries",
                            e.getMessage()), e);
        }
        return _statement;
    }

    private String buildQuery() {
        final StringBuilder sb = new StringBuilder(_queryPrefix);
        // Without a bulk builder, the statement comes from the insert map; with one, its prebuilt
        // text is appended instead.
        if (_bulkInsertColumnValues == null) {
            sb.append(buildColumnNamesSubstring()).append(buildValuesSubstring());
        } else {
            sb.append(_bulkInsertColumnValues.getQuery());
        }
        return sb.toString();
    }

    private String buildColumnNamesSubstring() {
        final StringBuilder query = new StringBuilder("(");
        // Example: {id: 1, dataType: INTEGER}, {name: "a", dataType: TEXT} give "([id], [name]) ".
        // Validation ensures at least one map exists, so the delete below never removes the
        // opening "(".
        for (LinkedHashMap<String, Object> dict : _insertValuesMap) {
            Set<String> expressions = dict.keySet();
            query.append('[')
                    .append(expressions.iterator().next())
                    .append("], ");
        }
        // drop the trailing ", "
        query.delete(query.length() - 2, query.length());
        query.append(") ");
        return query.toString();
    }

    /**
     * There is one placeholder per map, not per key, because each map supplies one column and one
     * bound value in the same list order.
     */
    private String buildValuesSubstring() {
        return "VALUES (" + KNYQueryBuilderUtility.getPlaceholderStringForCount(_insertValuesMap.size()) + ") ";
    }
}
