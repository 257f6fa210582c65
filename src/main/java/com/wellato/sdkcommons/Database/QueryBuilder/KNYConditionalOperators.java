package com.wellato.sdkcommons.Database.QueryBuilder;

/**
 * Operator between the column and its placeholders in a KNYConditionBuilder condition.
 */
public enum KNYConditionalOperators {
    EQUAL("="),
    NOT_EQUAL("!="),
    LESS_THAN("<"),
    GREATER_THAN(">"),
    LIKE("LIKE"),
    IN("IN"),
    NOT_IN("NOT IN");

    private final String operatorString;

    KNYConditionalOperators(String operatorString) {
        this.operatorString = operatorString;
    }

    public String getOperatorString() {
        return operatorString;
    }
}
