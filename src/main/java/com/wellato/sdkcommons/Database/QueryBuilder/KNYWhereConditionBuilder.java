package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;

/**
 * Builds a where clause that must alternate strictly between conditions and conjunctions, starting
 * with a condition. The values collect in the same order as their placeholders appear.
 */
public class KNYWhereConditionBuilder {

    private Boolean isConjunctionExpected = false;
    private String TAG = "KNYWhereConditionBuilder";
    private StringBuilder _whereConditionString = new StringBuilder();
    private KNYLoggerUtility logger = KNYLoggerUtility.getSharedInstance();
    private ArrayList<Pair<KNYSQLType, Object>> _valuesWithType = new ArrayList<>();

    /**
     * Appends Condition string to the existing where condition.
     *
     * @param conditionBuilder Condition Builder which represents the condition string
     * @return KNYWhereConditionBuilder
     */
    public KNYWhereConditionBuilder appendCondition(KNYConditionBuilder conditionBuilder) throws KNYDatabaseException {

        // The flag is true right after a condition, so two conditions in a row are rejected.
        if (isConjunctionExpected) {
            String err;
            if (_whereConditionString.length() == 0) {
                err = "Malformed Condition string : Cannot add conjunction as a condition is expected.";
            } else {
                err = "Malformed Condition string : " + _whereConditionString.toString() + " Cannot add conjunction as a condition is expected.";
            }
            logger.logError(TAG + err);
            throw new KNYDatabaseException(2902,
                    "SDKCommonsDomain",
                    err);
        }
        if (conditionBuilder == null) {
            logger.logError(TAG + "Non null Condition Builder expected.");
            throw new KNYDatabaseException(2902,
                    "SDKCommonsDomain",
                    "Non null Condition Builder expected.");
        }
        // The text and the values are appended together so the placeholder order always matches
        // the value order.
        _whereConditionString.append(conditionBuilder.getCondition());
        _valuesWithType.addAll(conditionBuilder.getValues());

        isConjunctionExpected = true; // After adding condition we need ConjunctionOperator or we can end the building which leave Building of whereCondition incomplete
        return this;
    }

    /**
     * Appends conjunction string to the existing where condition.
     *
     * @param conjunctiveOperator Conjunction Builder which represents the conjunction string
     * @return KNYWhereConditionBuilder
     */
    public KNYWhereConditionBuilder appendConjunction(KNYConjunctiveOperators conjunctiveOperator) throws KNYDatabaseException {
        // The flag is false at the start and after a conjunction, so a leading or doubled
        // conjunction is rejected.
        if (!isConjunctionExpected) {
            String err;
            if (_whereConditionString.length() == 0) {
                err = "Malformed Condition string : Expecting AND/OR Conjuction but received a condition.";
            } else {
                err = "Malformed Condition string : " + _whereConditionString.toString() + " Expecting AND/OR Conjuction but received a condition.";
            }
            logger.logError(TAG + err);
            throw new KNYDatabaseException(2902,
                    "SDKCommonsDomain",
                    err);
        }
        if (conjunctiveOperator == null) {
            logger.logError(TAG + "Non null Conjunctive Operator expected.");
            throw new KNYDatabaseException(2902,
                    "SDKCommonsDomain",
                    "Non null Conjunctive Operator expected.");
        }
        _whereConditionString.append(conjunctiveOperator.getConjunctionString());

        isConjunctionExpected = false; // After adding conjunction we need Condition or we can end the building which leave Building of whereCondition incomplete
        return this;
    }

    /**
     * The text can still end with a conjunction; nothing here checks that the clause is complete.
     */
    public String getWhereCondition() {
        return _whereConditionString.toString();
    }

    /**
     * Returns the live internal list, not a copy, so callers that change it also change this
     * builder's values.
     */
    public ArrayList<Pair<KNYSQLType, Object>> getValues() {
        return _valuesWithType;
    }
}
