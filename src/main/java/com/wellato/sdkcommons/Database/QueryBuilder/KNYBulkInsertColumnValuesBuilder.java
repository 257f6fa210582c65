/*
 * Holds typed columns and many rows of values for a multi-row INSERT, checks that they fit
 * together, and renders the "(columns) VALUES (...), (...)" tail of the statement. After build()
 * succeeds, getQuery returns that text and getPreparedStatementValues returns every row's values
 * flattened in the same order, each paired with its column's SQL type. The create builder appends
 * the text after its own INSERT prefix, and the base builder uses the values in place of the
 * insert map.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.Iterator;

public class KNYBulkInsertColumnValuesBuilder {

    private String TAG = this.getClass().getSimpleName();
    private KNYLoggerUtility logger = KNYLoggerUtility.getSharedInstance();

    private ArrayList<Pair<String, KNYSQLType>> _columns;
    private ArrayList<ArrayList<Object>> _values;
    private String _query;

    public KNYBulkInsertColumnValuesBuilder(ArrayList<Pair<String, KNYSQLType>> columns,
                                            ArrayList<ArrayList<Object>> values) {
        _columns = columns;
        _values = values;
    }

    /**
     * Validates both inputs before rendering, so the rendering code can rely on non-null pairs and
     * equal row lengths. Any failure throws code 2902, and no query is built.
     */
    public KNYBulkInsertColumnValuesBuilder build() throws KNYDatabaseException {
        validateColumns();
        validateValues();
        buildQuery();
        return this;
    }

    private void validateColumns() throws KNYDatabaseException {
        if (KNYCommonUtility.isNullOrEmptyList(_columns)) {
            logger.logError(TAG + " : validateColumns : Columns cannot be null or empty");
            throw new KNYDatabaseException(2902, "SDKCommonsDomain", "Columns cannot be null or empty");
        }

        for (Pair<String, KNYSQLType> pair : _columns) {
            // Each column needs both a name and a type, because the type is what
            // getPreparedStatementValues attaches to every value in that column.
            if (pair == null || (pair.first == null) || (pair.second == null)) {
                logger.logError(TAG + " : validateColumns : Column datatype pair or column name or datatype cannot be null or empty");
                throw new KNYDatabaseException(2902, "SDKCommonsDomain",
                        "Column datatype pair or column name or datatype cannot be null or empty");
            }
        }
    }

    private void validateValues() throws KNYDatabaseException {
        if (KNYCommonUtility.isNullOrEmptyList(_values)) {
            logger.logError(TAG + " : validateValues : List of values cannot be NULL or empty.");
            throw new KNYDatabaseException(2902, "SDKCommonsDomain", "List of values cannot be NULL or empty.");
        }

        for (ArrayList<Object> bulkRowValues : _values) {
            if (KNYCommonUtility.isNullOrEmptyList(bulkRowValues)) {
                logger.logError(TAG + " : validateValues : List of values cannot be NULL or empty.");
                throw new KNYDatabaseException(2902, "SDKCommonsDomain", "List of values cannot be NULL or empty.");
            }

            // Every row must have exactly one value per column. getPreparedStatementValues depends
            // on this to pair values with column types by position.
            if (bulkRowValues.size() != _columns.size()) {
                logger.logError(TAG + " : validateValues : Column names and values should have equal number of elements.");
                throw new KNYDatabaseException(2902, "SDKCommonsDomain",
                        "Column names and values should have equal number of elements.");
            }
        }
    }

    private void buildQuery() {
        // Example: columns id and name with two rows give "([id],[name]) VALUES (" + two
        // placeholders + "), (" + two placeholders + ")".
        _query = buildColumnNamesSubstring() + buildValuesSubstring();
    }

    private String buildColumnNamesSubstring() {
        final StringBuilder query = new StringBuilder("(");
        String prefix = "";

        for (Pair<String, KNYSQLType> pair : _columns) {
            query.append(prefix);
            query.append("[");
            query.append(pair.first);
            query.append("]");
            prefix = ",";
        }

        query.append(")").append(" ");
        return query.toString();
    }

    private String buildValuesSubstring() {
        final StringBuilder query = new StringBuilder("VALUES");
        query.append(" ");
        String bulkRowsPrefix = "";

        for (ArrayList<Object> bulkRowValues : _values) {
            query.append(bulkRowsPrefix);
            query.append("(");
            // The placeholder count is the row's size, which validation has made equal to the
            // column count.
            query.append(KNYQueryBuilderUtility.getPlaceholderStringForCount(bulkRowValues.size()));
            query.append(")");

            // The prefix is empty before the first row, so ", " appears only between rows.
            bulkRowsPrefix = ", ";
        }

        return query.toString();
    }

    /**
     * Returns null until build() has run.
     */
    public String getQuery() {
        return _query;
    }

    /**
     * Flattens row by row. For columns (id, SQLINT), (name, SQLTEXT) and rows [1, "a"], [2, "b"],
     * the result is (SQLINT, 1), (SQLTEXT, "a"), (SQLINT, 2), (SQLTEXT, "b").
     */
    public ArrayList<Pair<KNYSQLType, Object>> getPreparedStatementValues() {
        ArrayList<Pair<KNYSQLType, Object>> listOfValues = new ArrayList<>(32);

        for (ArrayList<Object> bulkRowValues : _values) {
            // A fresh iterator for each row restarts the column types at the first column.
            Iterator<Pair<String, KNYSQLType>> columnIterator = _columns.iterator();
            for (Object value : bulkRowValues) {
                listOfValues.add(new Pair<>(columnIterator.next().second, value));
            }
        }

        return listOfValues;
    }
}
