/*
 * Creates a new query builder for a table, choosing the concrete builder class from the requested
 * builder type, so callers pick a query kind without naming those classes. Each call returns a
 * fresh builder, and nothing is cached or shared between calls.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

//Factory class provides basePreparedStatementBuilder instance based on the type passed.
/**
 * @exclude
 */
public class KNYPreparedStatementBuilderFactory {
    /**
     * A null builder type makes the switch throw a NullPointerException before any builder is
     * created.
     */
    public static KNYBasePreparedStatementBuilder getPreparedStatementForTableName(String tableName, KNYPreparedStatementBuilderType preparedStatementBuilderType) throws KNYDatabaseException {

        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        KNYBasePreparedStatementBuilder preparedStatementBuilder;
        switch (preparedStatementBuilderType) {
            case KSPreparedStatementBuilderTypeCreate:
                preparedStatementBuilder = new KNYCreatePreparedStatementBuilder(tableName, false);
                break;

            case KSPreparedStatementBuilderTypeUpdate:
                preparedStatementBuilder = new KNYUpdatePreparedStatementBuilder(tableName);
                break;

            // Partial update gets the same update builder as a full update, so the two types build
            // the same kind of statement here.
            case KSPreparedStatementBuilderTypePartialUpdate:
                preparedStatementBuilder = new KNYUpdatePreparedStatementBuilder(tableName);
                break;

            case KSPreparedStatementBuilderTypeDelete:
                preparedStatementBuilder = new KNYDeletePreparedStatementBuilder(tableName);
                break;

            case KSPreparedStatementBuilderTypeRead:
                preparedStatementBuilder = new KNYReadPreparedStatementBuilder(tableName);
                break;

            // The second argument, true here and false for plain create, is the only difference
            // between insert-or-replace and create.
            case KSPreparedStatementBuilderTypeInsertOrReplace:
                preparedStatementBuilder = new KNYCreatePreparedStatementBuilder(tableName, true);
                break;

            case KSPreparedStatementBuilderTypeReadDistinct:
                preparedStatementBuilder = new KNYReadPreparedStatementBuilder(tableName,true);
                break;

            // Reached for any enum constant not listed above; the error is logged, then thrown
            // with code 2901.
            default:
                KNYLoggerUtility.getSharedInstance().logError("Wrong Action Type is sent to PreparedStatementBuilderFactory");
                throw new KNYDatabaseException(2901,
                        "SDKCommonsDomain",
                        "Wrong Action Type is sent to PreparedStatementBuilderFactory");
        }

        return preparedStatementBuilder;
    }
}
