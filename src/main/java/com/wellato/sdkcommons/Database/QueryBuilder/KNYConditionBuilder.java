/*
 * Describes one SQL condition: a column, an operator and one or more typed values. build() checks
 * it and renders "[column] operator placeholders". getCondition returns the rendered text and
 * getValues returns the bindings in placeholder order. getCondition returns null until build() has
 * succeeded.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;

public class KNYConditionBuilder {
    private String TAG = "KNYConditionBuilder";
    private KNYLoggerUtility logger = KNYLoggerUtility.getSharedInstance();

    private String _columnName;
    private KNYConditionalOperators _operator;
    private ArrayList<Pair<KNYSQLType, Object>> _values = new ArrayList<>();
    private String _conditionString;

    /**
     * A null value leaves the list empty, so build() later rejects it rather than the constructor.
     */
    public KNYConditionBuilder(String columnName, KNYConditionalOperators operator, Pair<KNYSQLType, Object> value) {
        _columnName = columnName;
        _operator = operator;
        if (value != null) {
            _values.add(value);
        }
    }

    /**
     * The values are copied into the builder's own list. A null list leaves it empty, which
     * build() then rejects.
     */
    public KNYConditionBuilder(String columnName, KNYConditionalOperators operator, ArrayList<Pair<KNYSQLType, Object>> values) {
        _columnName = columnName;
        _operator = operator;
        if (values != null) {
            _values.addAll(values);
        }
    }

    public String getCondition() {
        return _conditionString;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter what gets bound.
     */
    public ArrayList<Pair<KNYSQLType, Object>> getValues() {
        return _values;
    }

    public KNYConditionBuilder build() throws KNYDatabaseException {
        validateParameters();
        buildCondition();
        return this;
    }

    private void validateParameters() throws KNYDatabaseException {
        if (_columnName == null || _operator == null) {
            logger.logError(TAG + "ColumnName or Operator cannot be null for a condition.");
            throw new KNYDatabaseException(2902, "SDKCommonsDomain",
                    "ColumnName or Operator cannot be null for a condition.");
        }
        validateValues();
    }

    private void validateValues() throws KNYDatabaseException {
        if (_values.isEmpty()) {
            logger.logError(TAG + "Provided values for the condition cannot be null/empty.");
            throw new KNYDatabaseException(2902, "SDKCommonsDomain",
                    "Provided values for the condition cannot be null/empty.");
        }

        // Only the type is required. A pair whose second element is null passes, so a null value
        // can be bound.
        for (Pair<KNYSQLType, Object> pair : _values) {
            if (pair == null) {
                logger.logError(TAG + "Pair sent as a value for a condition cannot be null.");
                throw new KNYDatabaseException(2902, "SDKCommonsDomain",
                        "Pair sent as a value for a condition cannot be null.");
            } else if (pair.first == null) {
                logger.logError(TAG + "Datatype sent in the pair of provided values cannot be null.");
                throw new KNYDatabaseException(2902, "SDKCommonsDomain",
                        "Datatype sent in the pair of provided values cannot be null.");
            }
        }
    }

    private void buildCondition() {
        // Example: column age, an operator whose string is ">", and one value give "[age] > ? ".
        _conditionString = "[" + _columnName + "] " + _operator.getOperatorString() + " " + getPlaceholderString();
    }

    /**
     * Emits one "?" per value, separated by ", ", plus a trailing space. For three values the
     * result is "?, ?, ? ".
     */
    private String getPlaceholderString() {
        final StringBuilder placeholder = new StringBuilder();
        String prefix = "";
        int valuesCount = _values.size();

        while (valuesCount > 0) {
            placeholder.append(prefix);
            prefix = ", ";
            placeholder.append("?");
            valuesCount--;
        }

        placeholder.append(" ");
        // For IN and NOT IN, the list is wrapped in parentheses. Three values become "( ?, ?, ? )
        // ", and a single value becomes "( ? ) ".
        if (_operator.equals(KNYConditionalOperators.NOT_IN)
                || _operator.equals(KNYConditionalOperators.IN)) {
            placeholder.insert(0, "( ");
            placeholder.append(") ");
        }

        return placeholder.toString();
    }
}
