package com.wellato.sdkcommons.Database.QueryBuilder;

/**
 * Conjunction between two conditions of a KNYWhereConditionBuilder. A condition's text ends with a
 * space, so the conjunction text only needs a trailing one.
 */
public enum KNYConjunctiveOperators {
    AND("AND "),
    OR("OR ");

    private final String conjunctionString;

    KNYConjunctiveOperators(String conjunctionString) {
        this.conjunctionString = conjunctionString;
    }

    public String getConjunctionString() {
        return conjunctionString;
    }
}
