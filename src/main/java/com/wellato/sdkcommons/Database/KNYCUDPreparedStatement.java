/*
 * Holds the SQL text of a write statement and its list of typed parameter values, each a Pair of
 * KNYSQLType and value. It supports only the typed-value form of KNYPreparedStatement: the
 * string-array accessors log an error and throw KNYDatabaseException with the query-builder error
 * code, so callers must use getValues or getValuesWithType.
 */
package com.wellato.sdkcommons.Database;

import android.util.Pair;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;

public class KNYCUDPreparedStatement extends KNYPreparedStatement {

    private static final String TAG = KNYCUDPreparedStatement.class.getCanonicalName();

    private ArrayList<Pair<KNYSQLType, Object>> valuesWithType = null;
    private String query = null;

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list are seen
     * by this statement.
     */
    public KNYCUDPreparedStatement(String query, ArrayList<Pair<KNYSQLType, Object>> valuesWithType) {
        super();
        this.query = query;
        this.valuesWithType = valuesWithType;
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public ArrayList<Pair<KNYSQLType, Object>> getValues() {
        return valuesWithType;
    }

    /**
     * @return The values with their corresponding type
     */
    public ArrayList<Pair<KNYSQLType, Object>> getValuesWithType() {
        // Returns the same list as getValues.
        return valuesWithType;
    }

    @Override
    public String[] getStringValuesArray() throws KNYDatabaseException {
        String errorMessage ="getStringValuesArray shouldn't be called on KNYCUDPreparedStatement instance.";
        KNYLoggerUtility.getSharedInstance().logError(errorMessage);
        // The exception message reads "An error occurred while building queries: " followed by
        // errorMessage, from the "%s: %s" format.
        throw new KNYDatabaseException(KNYDatabaseErrorCodes.EC_INTERNAL_GENERIC_QUERY_BUILDER_ERROR_CODE,
                "SDKCommonsDomain",
                String.format("%s: %s",
                        "An error occurred while building queries",
                        errorMessage));
    }

    @Override
    public void setStringValuesArray(String... values) throws KNYDatabaseException {
        String errorMessage ="setStringValuesArray shouldn't be called on KNYCUDPreparedStatement instance.";
        KNYLoggerUtility.getSharedInstance().logError(errorMessage);
        throw new KNYDatabaseException(KNYDatabaseErrorCodes.EC_INTERNAL_GENERIC_QUERY_BUILDER_ERROR_CODE,
                "SDKCommonsDomain",
                String.format("%s: %s",
                        "An error occurred while building queries",
                        errorMessage));
    }

    @Override
    public void setValuesArray(ArrayList<Pair<KNYSQLType, Object>> valuesWithType) throws KNYDatabaseException {
        // Unlike the string setter, this one replaces the typed values and throws nothing, despite
        // its declared exception.
        this.valuesWithType = valuesWithType;
    }

    @Override
    public void setQuery(String query) {
        this.query = query;
    }

}
