package com.wellato.sdkcommons.Database;

import android.util.Pair;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;

/**
 * A query with ? placeholders and the values bound to them: typed values for
 * create/update/delete (KNYCUDPreparedStatement), String values for selects
 * (KNYSelectPreparedStatement).
 */
public abstract class KNYPreparedStatement {

    public abstract String getQuery();

    public abstract void setQuery(String query);

    public abstract String[] getStringValuesArray() throws KNYDatabaseException;

    public abstract void setStringValuesArray(String... values) throws KNYDatabaseException;

    public abstract ArrayList<Pair<KNYSQLType, Object>> getValues() throws KNYDatabaseException;

    public abstract void setValuesArray(ArrayList<Pair<KNYSQLType, Object>> valuesWithType) throws KNYDatabaseException;
}
