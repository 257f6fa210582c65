/*
 * Collects the pieces of a parameterised SQL statement (insert values, update columns, a where
 * clause in one of several forms, ordering, projection, limit) and offers shared helpers that turn
 * them into SQL fragments and ordered lists of (SQL type, value) bindings. Subclasses set
 * _queryPrefix and implement build(), which combines those fragments and bindings into a
 * KNYPreparedStatement. Each condition map is a LinkedHashMap whose first entry in insertion order
 * is column name to bound value, with a "dataType" entry giving its type. The text fragments and
 * the value list are built in the same order, so the i-th "?" receives the i-th value.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class KNYBasePreparedStatementBuilder {
    final String _tableName;
    KNYWhereConditionBuilder _whereConditionBuilder;
    private String _whereConditionAsAString;
    String _queryPrefix;
    /**
     * One map per condition. The first key is the column and the first value is bound to its "?".
     * Only the first key is used for the column name.
     */
    List<LinkedHashMap<String, Object>> _whereConditionMap;
    List<HashMap<String, Object>> _orderByMap;
    List<LinkedHashMap<String, Object>> _insertValuesMap;
    List<LinkedHashMap<String, Object>> _updateColumnsMap;
    List<String> _projectionColumns;
    List<LinkedHashMap<String, Object>> _likeConditionMap;
    /**
     * Integer.MAX_VALUE with offset 0 is the "no limit" default until addLimitCondition replaces
     * it.
     */
    int _limit;
    int _offsetForLimit;
    KNYBulkInsertColumnValuesBuilder _bulkInsertColumnValues;
    private Boolean _skipValidation;
    KNYPreparedStatement _statement;

    KNYBasePreparedStatementBuilder(String tableName) {
        _tableName = tableName;
        _skipValidation = false;
        _limit = Integer.MAX_VALUE;
        _offsetForLimit = 0;
    }

    /**
     * Each add* setter stores the caller's reference, not a copy, and replaces any earlier value.
     * It returns this so calls can be chained.
     */
    public KNYBasePreparedStatementBuilder addWhereConditionAsAString(final String conditionAsAString) {
        _whereConditionAsAString = conditionAsAString;
        return this;
    }

    public KNYBasePreparedStatementBuilder addWhereConditionMap(final List<LinkedHashMap<String, Object>> whereConditionMap) {
        _whereConditionMap = whereConditionMap;
        return this;
    }

    public KNYBasePreparedStatementBuilder addWhereConditionBuilder(final KNYWhereConditionBuilder whereConditionBuilder) {
        _whereConditionBuilder = whereConditionBuilder;
        return this;
    }

    public KNYBasePreparedStatementBuilder addOrderByMap(final List<HashMap<String, Object>> orderByMap) {
        _orderByMap = orderByMap;
        return this;
    }

    public KNYBasePreparedStatementBuilder addProjectionColumns(final List<String> projectionColumns) {
        _projectionColumns = projectionColumns;
        return this;
    }

    public KNYBasePreparedStatementBuilder addLikeConditionMap(final List<LinkedHashMap<String, Object>> likeConditionMap) {
        _likeConditionMap = likeConditionMap;
        return this;
    }

    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(final List<LinkedHashMap<String, Object>> updateColumnsMap) {
        _updateColumnsMap = updateColumnsMap;
        return this;
    }

    public KNYBasePreparedStatementBuilder addInsertValuesMap(final List<LinkedHashMap<String, Object>> insertValuesMap) {
        _insertValuesMap = insertValuesMap;
        return this;
    }

    public KNYBasePreparedStatementBuilder addLimitCondition(final int limit, final int offset) {
        _limit = limit;
        _offsetForLimit = offset;
        return this;
    }

    public KNYBasePreparedStatementBuilder addBulkInsertColumnValues(final KNYBulkInsertColumnValuesBuilder bulkInsertColumnValues) {
        _bulkInsertColumnValues = bulkInsertColumnValues;
        return this;
    }

    /**
     * Uses only one where source, in this order of precedence: the condition builder, then the
     * equality map, then the LIKE map, then the raw string. If none is set, it returns an empty
     * string so the caller can append it unconditionally.
     */
    String buildWhereCondition() {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        String condition = "";
        if (_whereConditionBuilder != null) {
            condition = "WHERE " + _whereConditionBuilder.getWhereCondition();
        } else if (_whereConditionMap != null && !_whereConditionMap.isEmpty()) {
            String substring = KNYBasePreparedStatementBuilder.
                    getColumnAndPlaceholderSubstring(_whereConditionMap, "=", "AND");
            if (substring.length() > 0) {
                condition = "WHERE " + substring;
            }
        } else if (_likeConditionMap != null && !_likeConditionMap.isEmpty()) {
            String substring = KNYBasePreparedStatementBuilder.
                    getColumnAndPlaceholderSubstring(_likeConditionMap, "LIKE", "AND");
            if (substring.length() > 0) {
                condition = "WHERE " + substring;
            }
        } else if (_whereConditionAsAString != null && _whereConditionAsAString.length() != 0) {
            // The raw string contributes no bound values in getPreparedStatementValues, so any "?"
            // inside it gets nothing bound here.
            condition = "WHERE " + _whereConditionAsAString + " ";
        }
        return condition;
    }

    /**
     * Values are appended in SQL placeholder order. Insert (or bulk) values come first, then
     * update columns, then where values, which matches "INSERT ... VALUES" and "UPDATE ... SET ...
     * WHERE" layouts. Reordering these steps would bind values to the wrong placeholders.
     */
    ArrayList<Pair<KNYSQLType, Object>> getPreparedStatementValues() {
        ArrayList<Pair<KNYSQLType, Object>> valuesList = new ArrayList<>(32);
        // A bulk builder fully replaces the insert map as the source of insert values.
        if (_bulkInsertColumnValues == null) {
            valuesList.addAll(getValuesListForPreparedStatements(_insertValuesMap));
        } else {
            valuesList.addAll(_bulkInsertColumnValues.getPreparedStatementValues());
        }
        valuesList.addAll(getValuesListForPreparedStatements(_updateColumnsMap));
        // Uses the same precedence as buildWhereCondition, so the values come from the same source
        // that produced the where text.
        if (_whereConditionBuilder != null) {
            valuesList.addAll(_whereConditionBuilder.getValues());
        } else if (_whereConditionMap != null && !_whereConditionMap.isEmpty()) {
            valuesList.addAll(getValuesListForPreparedStatements(_whereConditionMap));
        } else if (_likeConditionMap != null && !_likeConditionMap.isEmpty()) {
            valuesList.addAll(getValuesListForPreparedStatements(_likeConditionMap));
        }
        return valuesList;
    }

    public abstract KNYPreparedStatement build() throws KNYDatabaseException;

    /**
     * Joins the first key of each map into a condition string. Example: maps {name:...}, {age:...}
     * with "=" and "AND" give "[name] = ? AND [age] = ? ". A null or empty list gives "".
     */
    static String getColumnAndPlaceholderSubstring(final List<LinkedHashMap<String, Object>> listOfConditionMap,
                                                   final String operator, final String conditionalOperator) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (listOfConditionMap == null || listOfConditionMap.isEmpty()) {
            return stringBuilder.toString();
        }
        int i = 0;
        // Stops one short of the last map so the connector appears only between conditions, never
        // after the last one.
        while (i < listOfConditionMap.size() - 1) {
            // An empty map here makes iterator().next() throw NoSuchElementException.
            Set<String> columns = listOfConditionMap.get(i).keySet();
            stringBuilder
                    .append('[')
                    .append(columns.iterator().next())
                    .append("] ")
                    .append(operator)
                    .append(" ? ")
                    .append(conditionalOperator)
                    .append(' ');
            i++;
        }
        Set<String> columns = listOfConditionMap.get(i).keySet();
        stringBuilder
                .append('[')
                .append(columns.iterator().next())
                .append("] ")
                .append(operator)
                .append(" ? ");
        return stringBuilder.toString();
    }

    /**
     * Pairs the first value of each map with the SQL type derived from its "dataType" entry.
     */
    private static ArrayList<Pair<KNYSQLType, Object>> getValuesListForPreparedStatements(
            final List<LinkedHashMap<String, Object>> dataList) {
        // A null or empty list gives an empty result rather than an error.
        ArrayList<Pair<KNYSQLType, Object>> valuesList = new ArrayList<>(32);
        if (dataList == null || dataList.isEmpty()) {
            return valuesList;
        }
        for (LinkedHashMap<String, Object> data : dataList) {
            Collection<Object> values = data.values();
            // The bound value is the first value in insertion order, which matches the first key
            // used for the column name.
            Object value = values.iterator().next();
            ObjectAttributeDataType dataType = (ObjectAttributeDataType) data.get("dataType");
            // If the map has no "dataType" entry, the switch in the converter throws
            // NullPointerException.
            KNYSQLType sqlType = KNYBasePreparedStatementBuilder.convertObjectAttributeDataTypeToSQLType(dataType);
            Pair<KNYSQLType, Object> pair = new Pair<>(sqlType, value);
            valuesList.add(pair);
        }
        return valuesList;
    }

    /**
     * Sets the flag one way only; nothing in this class sets it back to false.
     */
    public void setSkipValidation() {
        _skipValidation = true;
    }

    boolean skipValidation() {
        return _skipValidation;
    }

    /**
     * Validate if all the elements of the input List only contains elements which are instance of LinkedHashMap
     *
     * @param list May be null; must not contain an element that isn't an instance of LinkedHashMap
     */

    static void validateListOfMaps(final List<LinkedHashMap<String, Object>> list)
            throws KNYDatabaseException {
        if (list == null) {
            return;
        }
        // Elements are checked as Object, so a list filled through raw or unchecked types fails
        // here with code 2900 rather than failing later with a ClassCastException. A null element
        // fails the instanceof test.
        for (Object item : list) {
            if (!(item instanceof LinkedHashMap)) {
                KNYLoggerUtility.getSharedInstance().logError("An element in the list is null or not an instance of map");
                throw new KNYDatabaseException(2900, "SDKCommonsDomain", String.format(
                        "%s: %s", "Validation failed in prepared statement builder",
                        "An element in the list is null or not an instance of map"
                ));
            }
        }
    }

    /**
     * Make sure that the input list isn't null or empty, contains only LinkedHashMaps and at least one of them isn't empty
     *
     * @param list
     * @throws KNYDatabaseException
     */
    static void validateInsertOrUpdateColumnsMap(final List<LinkedHashMap<String, Object>> list)
            throws KNYDatabaseException {
        KNYLoggerUtility logger = KNYLoggerUtility.getSharedInstance();
        if (list == null || list.isEmpty()) {
            String errorMessage = "List is null or empty or not an instance of list";
            logger.logError(errorMessage);
            throw new KNYDatabaseException(2900, "SDKCommonsDomain", String.format(
                    "%s: %s", "Validation failed in prepared statement builder", errorMessage
            ));
        }

        // A single non-empty map is enough. For example, [{}, {id: 1}] passes, while [{}, {}]
        // fails with "All Maps in the list are empty".
        int numberOfNonEmptyLinkedHashMaps = 0;
        for (Object item : list) {
            if (!(item instanceof LinkedHashMap)) {
                KNYLoggerUtility.getSharedInstance().logError("An element in the list is null or not an instance of map");
                throw new KNYDatabaseException(2900, "SDKCommonsDomain", String.format(
                        "%s: %s", "Validation failed in prepared statement builder",
                        "An element in the list is null or not an instance of map"
                ));
            }
            if (!((LinkedHashMap) item).isEmpty()) {
                numberOfNonEmptyLinkedHashMaps++;
            }
        }
        if (numberOfNonEmptyLinkedHashMaps == 0) {
            String message = "All Maps in the list are empty";
            KNYLoggerUtility.getSharedInstance().logError(message);
            throw new KNYDatabaseException(2900, "SDKCommonsDomain", String.format(
                    "%s: %s", "Validation failed in prepared statement builder",
                    message
            ));
        }
    }

    /**
     * Validate a list of projection columns
     *
     * @param list May be null; must not contain a non String object
     * @throws KNYDatabaseException
     */
    static void validateProjectionColumns(final List<String> list)
            throws KNYDatabaseException {

        if (list == null) {
            return;
        }
        // As with the map check, a null element fails instanceof and is reported with code 2900.
        for (Object item : list) {
            if (!(item instanceof String)) {
                KNYLoggerUtility.getSharedInstance().logError("An element in ProjectionColumns is null or not an instance of String");
                throw new KNYDatabaseException(2900, "SDKCommonsDomain", String.format(
                        "%s: %s", "Validation failed in prepared statement builder",
                        "An element in ProjectionColumns is null or not an instance of String"
                ));
            }
        }
    }

    /**
     * Chooses the binding type: NUMERIC becomes SQLREAL, INTEGER and BOOLEAN become SQLINT, TEXT
     * and DATE become SQLTEXT, and BLOB becomes SQLBLOB.
     */
    private static KNYSQLType convertObjectAttributeDataTypeToSQLType(final ObjectAttributeDataType dataType) {
        KNYSQLType sqlType;
        // A null dataType throws NullPointerException at this switch.
        switch (dataType) {
            case NUMERIC:
                sqlType = KNYSQLType.SQLREAL;
                break;
            case INTEGER:
            case BOOLEAN:
                sqlType = KNYSQLType.SQLINT;
                break;
            case TEXT:
            case DATE:
                sqlType = KNYSQLType.SQLTEXT;
                break;
            case BLOB:
                sqlType = KNYSQLType.SQLBLOB;
                break;
            // NUMBER, STRING, BINARY, REAL and NULL all reach this branch.
            default:
                sqlType = KNYSQLType.SQLDEFAULT;
                break;
        }
        return sqlType;
    }
}
