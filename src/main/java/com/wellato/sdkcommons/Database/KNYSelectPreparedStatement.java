/*
 * Holds a select query with ? placeholders plus its String bind arguments, which is the shape that
 * rawQuery-style selects take. Only the query and String-array accessors work. The typed-value
 * accessors getValues and setValuesArray always log and throw code 2902, so callers must use the
 * String-array pair.
 */
package com.wellato.sdkcommons.Database;

import android.util.Pair;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;

/**
 * Concrete Class imitating PreparedStatements with values to be bind/escaped in the passed in query
 */
public class KNYSelectPreparedStatement extends KNYPreparedStatement{
    private static final String TAG = KNYSelectPreparedStatement.class.getName();

    //region Private member variables
    private String query = null;
    /**
     * Null only when null is passed explicitly; a call with no arguments gives an empty varargs
     * array rather than null.
     */
    private String[] values = null;
    //endregion

    //region Constructors
    public KNYSelectPreparedStatement(final String query, String... values){
        this.query =  query;
        // The caller's array is stored by reference, so later changes to it, or to the array
        // returned by getStringValuesArray, change the bound values.
        this.values = values;
    }
    //endregion

    //region Abstract method implementations

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public void setQuery(final String query) {
        this.query = query;
    }

    @Override
    public String[] getStringValuesArray() throws KNYDatabaseException {
        return values;
    }

    @Override
    public void setStringValuesArray(String... values) throws KNYDatabaseException {
        this.values = values;
    }
    //endregion

    //region Unsupported methods
    @Override
    public ArrayList<Pair<KNYSQLType, Object>> getValues() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logError("getValues shouldn't be called on KNYSelectPreparedStatement instance.");
        // Code 2902 with the generic query-builder message marks a call made on the wrong kind of
        // statement.
        throw new KNYDatabaseException(2902, "SDKCommonsDomain",
                String.format("%s: %s", KNYDatabaseErrorMessages.EM_INTERNAL_GENERIC_QUERY_BUILDER_ERROR_CODE,
                        "getValues shouldn't be called on KNYSelectPreparedStatement instance."));
    }

    @Override
    public void setValuesArray(ArrayList<Pair<KNYSQLType, Object>> mValues) throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logError("getValues shouldn't be called on KNYSelectPreparedStatement instance.");
        throw new KNYDatabaseException(2902, "SDKCommonsDomain",
                String.format("%s: %s", KNYDatabaseErrorMessages.EM_INTERNAL_GENERIC_QUERY_BUILDER_ERROR_CODE,
                        "setValuesArray shouldn't be called on KNYSelectPreparedStatement instance."));
    }
    //endregion
}
