package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @exclude
 * KNYReadPreparedStatementBuilder is used to create read query prepared statements.
 * It generates a statement object of {@link KNYSelectPreparedStatement}
 */
public class KNYReadPreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

    private final String TAG = KNYReadPreparedStatementBuilder.class.getName();

    /**
     * A Constructor.
     *
     * @param tableName The name of the table
     */
    public KNYReadPreparedStatementBuilder(String tableName) {
        super(tableName);
        _queryPrefix = "SELECT ";
    }

    /**
     * A Constructor.
     *
     * @param tableName The name of the table
     * @param distinct Read is distinct or not
     */
    public KNYReadPreparedStatementBuilder(String tableName, Boolean distinct) {
        super(tableName);
        _queryPrefix = distinct ? "SELECT DISTINCT " : "SELECT ";
    }

    /**
     * Utility method which takes a list of key value pair hashmaps and return an array of strings
     * containing the value of the first key of each map.
     *
     * @param keyValuePairs A list of key-value pairs.
     * @return String[] of the values for the key-value pairs in the list
     */
    private static String[] getStringifiedValuesArrayFromListOfHashMaps(List<LinkedHashMap<String, Object>> keyValuePairs) {
        String[] valuesArray = new String[keyValuePairs.size()];
        int index = 0;
        for (LinkedHashMap<String, Object> mapEntry : keyValuePairs) {
            // Only the first key of each map is read, so each condition map is expected to hold a
            // single column. An empty map throws NoSuchElementException here.
            Object valuesObj = mapEntry.get(mapEntry.keySet().iterator().next());
            valuesArray[index++] =
                    String.valueOf(valuesObj);
        }
        return valuesArray;
    }

    // Converts any given list of Pairs to String array containing the mapped values
    private static String[] getStringifiedValuesArrayFromListOfPairs(List<Pair<KNYSQLType, Object>> keyValuePairs) {
        String[] valuesArray = new String[keyValuePairs.size()];
        int index = 0;
        for (Pair<KNYSQLType, Object> keyValuePair : keyValuePairs) {
            valuesArray[index++] = String.valueOf(keyValuePair.second);
        }
        return valuesArray;
    }

    /**
     * Reads the sort name from the first key only. Null, empty or unrecognised names fall back to
     * ascending; the comparison ignores case. A value that is not a String throws
     * ClassCastException.
     */
    private static String getSortOrder(Map<String, Object> keyvalueMap) {
        String sortOrder = null;
        String collate = null;
        String sortOrderName = null;  // The values mention valid sort order like ASC/ASC_IGNORECASE
        String sortKey = keyvalueMap.keySet().iterator().next(); // Only the first key is used for the sort order.
        sortOrderName = (String) keyvalueMap.get(sortKey);
        if (sortOrderName == null || sortOrderName.isEmpty()) {
            return "ASC ";
        }

        if (sortOrderName.equalsIgnoreCase("DESC")) {
            sortOrder = "DESC ";
        } else if (sortOrderName.equalsIgnoreCase("ASC_IGNORECASE")) {
            collate = "NOCASE";
            sortOrder = "ASC ";
        } else if (sortOrderName.equalsIgnoreCase("DESC_IGNORECASE")) {
            collate = "NOCASE";
            sortOrder = "DESC ";
        } else {
            sortOrder = "ASC ";
        }

        // COLLATE has to come before the direction, giving e.g. "COLLATE NOCASE DESC ".
        if (collate != null) {
            sortOrder = "COLLATE " + collate + " " + sortOrder;
        }

        return sortOrder;
    }


    /**
     * Update columns are not supported for the Read builder; logs a warning and ignores them.
     *
     * @param updateColumns Ignored.
     * @return Returns the {@link KNYBasePreparedStatementBuilder} object for invoking other query operator methods
     */
    @Override
    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumns) {
        KNYLoggerUtility.getSharedInstance().logWarning("Update columns can't be added for Read Builder.");
        return this;
    }

    /**
     * Insert values are not supported for the Read builder; logs a warning and ignores them.
     *
     * @param insertValuesMap Ignored.
     * @return Returns the {@link KNYBasePreparedStatementBuilder} object for invoking other query operator methods
     */

    @Override
    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValuesMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("InsertValues map can't be added for Read Builder.");
        return this;
    }


    @Override
    public KNYBasePreparedStatementBuilder addBulkInsertColumnValues(KNYBulkInsertColumnValuesBuilder bulkInsertColumnValuesBuilder) {
        KNYLoggerUtility.getSharedInstance().logWarning("bulkInsertColumnValuesBuilder condition can't be added for Read Builder.");
        return this;
    }


    /**
     * Builds and returns the Read Prepared Statement for the operation.
     *
     * @return Returns the {@link KNYSelectPreparedStatement} object to be used for executing the query
     * @throws KNYDatabaseException An exception object is throw if the query cannot be created properly
     *                              for any of the below reasons.
     *                              <p>
     *                              1. Validation failure : the whereCondition map, LikeCondition map or
     *                              OrderByMap are not instance of array of hashMaps, or the projection columns are invalid
     *                              <p>
     *                              2. Any runtime error while building the query
     */

    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {

            // When skipValidation() is true, malformed lists are not caught here and surface later
            // as runtime errors wrapped as 2902.
            if (!skipValidation()) {
                validateListOfMaps(_whereConditionMap);
                validateListOfMaps(_likeConditionMap);
                validateListOrderByMap(_orderByMap);
                validateProjectionColumns(_projectionColumns);
            }
            String preparedQuery = buildQuery();
            _statement = new KNYSelectPreparedStatement(preparedQuery, getPreparedStatementValuesForRead());
        } catch (KNYDatabaseException e) {
            String err = "Building of query failed: Error : Invalid WhereCondition or LikeCondition or projectionColumns or OrderByMap, " + e.getMessage();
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
     * A null list means no ordering and passes; every element must be a non-null Map.
     */
    private void validateListOrderByMap(List<HashMap<String, Object>> list) throws KNYDatabaseException {
        if (list == null) {
            return;
        }
        for (Object obj : list) {
            if (obj == null || !(obj instanceof Map)) {
                KNYLoggerUtility.getSharedInstance().logError("An element in the list is null or not an instance of map");
                throw new KNYDatabaseException(2900,
                        "SDKCommonsDomain",
                        String.format("%s: %s",
                                "Validation failed in prepared statement builder",
                                "An element in the list is null or not an instance of map"));
            }
        }
    }

    /**
     * Only one source supplies values, in this priority: the where-condition builder, then the
     * where map, then the like map. The order has to match what buildWhereCondition emits.
     */
    private String[] getPreparedStatementValuesForRead() {
        String[] values = {};
        if (_whereConditionBuilder != null) {
            values = getStringifiedValuesArrayFromListOfPairs(_whereConditionBuilder.getValues());
        } else if (_whereConditionMap != null && !_whereConditionMap.isEmpty()) {
            values = getStringifiedValuesArrayFromListOfHashMaps(_whereConditionMap);
        } else if (_likeConditionMap != null && !_likeConditionMap.isEmpty()) {
            values = getStringifiedValuesArrayFromListOfHashMaps(_likeConditionMap);
        }

        // Integer.MAX_VALUE acts as the "no limit" marker; it must stay in step with
        // buildLimitClause so the placeholders and values line up.
        if (_limit != Integer.MAX_VALUE) {
            values = addLimitValuesToExistingValues(values);
        }
        return values;

    }

    /**
     * The order of clauses follows SQL syntax, and the limit values are appended last so they bind
     * to the final two placeholders.
     */
    private String buildQuery() {

        return _queryPrefix +
                buildProjectionColumnSubstring() +
                " FROM [" + _tableName + "] " +
                buildWhereCondition() +
                buildOrderByClause() +
                buildLimitClause();
    }

    private String buildProjectionColumnSubstring() {
        StringBuilder projectionColoumnsString = new StringBuilder("");
        if (_projectionColumns != null && !_projectionColumns.isEmpty()) {
            for (String columnName : _projectionColumns) {
                projectionColoumnsString.append('[');
                projectionColoumnsString.append(columnName);
                projectionColoumnsString.append("], ");
            }
            // Trims the trailing ", " after the last bracketed column.
            projectionColoumnsString.delete(projectionColoumnsString.length() - 2, projectionColoumnsString.length());
        } else {
            projectionColoumnsString.append('*');
        }

        return projectionColoumnsString.toString();
    }


    private String buildOrderByClause() {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        StringBuilder orderByString = new StringBuilder("");

        if (_orderByMap != null && !_orderByMap.isEmpty()) {
            orderByString.append("ORDER BY ");
            for (Map<String, Object> map : _orderByMap) {
                Set<String> mapKey = map.keySet();
                Iterator<String> iter = mapKey.iterator();
                // Use only first item from set, ignore other items
                if (iter.hasNext()) {
                    String item = iter.next();
                    // Maps with no keys are skipped. If every map is empty, only "ORDER BY "
                    // remains and the delete below trims it to "ORDER B", leaving malformed SQL.
                    orderByString.append('[' + item + "] ");
                    orderByString.append(getSortOrder(map));
                    orderByString.append(", ");
                }
            }
            orderByString.delete(orderByString.length() - 2, orderByString.length());
        } else {
            return "";
        }
        return orderByString.toString();

    }

    /**
     * Two placeholders are filled with _limit then _offsetForLimit by
     * addLimitValuesToExistingValues, e.g. limit 10, offset 20 binds "10", "20".
     */
    private String buildLimitClause() {
        if (_limit != Integer.MAX_VALUE) {
            return "LIMIT ? OFFSET ? ";
        }
        return "";
    }

    private String[] addLimitValuesToExistingValues(String[] values) {

        List<String> resultArrayList;
        if (values != null && values.length > 0) {
            resultArrayList = new ArrayList<>(Arrays.asList(values));
        } else {
            resultArrayList = new ArrayList<>();
        }


        resultArrayList.add(String.valueOf(_limit));
        resultArrayList.add(String.valueOf(_offsetForLimit));
        // The typed copy is needed because toArray() returns Object[], which cannot be cast to
        // String[].
        return Arrays.copyOf(resultArrayList.toArray(), resultArrayList.size(), String[].class);

    }

}
