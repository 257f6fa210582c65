/*
 * Builds the statements for the upload cache table: an insert-or-replace from a column map, a
 * select and delete by object name, a raw update string for retry bookkeeping, and an ordered read
 * of names and types. Every builder failure (KNYDatabaseException) is rethrown as
 * OfflineObjectsException with the same code, domain, message and cause, so callers deal with a
 * single exception type. Values in the hand-written SQL pieces have single quotes doubled so each
 * stays one string literal.
 */
package sync.kony.com.syncv2library.Android.UploadCacheManager;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

public class UploadCacheSqlQueryGenerator {

    //This method is used to generate prepared statement for insert statement to upload cache table
    public static KNYPreparedStatement getPreparedStatementForCreate(final Map<String, Object> keyValuePairs) throws OfflineObjectsException {

        try {
            // Each column is a one-entry LinkedHashMap of column to value plus a dataType entry;
            // insertion order keeps the column key ahead of dataType. A key missing from the input
            // map gives a null value.
            KNYPreparedStatement preparedStatement = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace).
                    addInsertValuesMap(new ArrayList<LinkedHashMap<String, Object>>() {{
                        add(new LinkedHashMap<String, Object>() {{
                            put("object_name", keyValuePairs.get("object_name"));
                            put("dataType", ObjectAttributeDataType.TEXT);
                        }});
                        add(new LinkedHashMap<String, Object>() {{
                            put("object_type", keyValuePairs.get("object_type"));
                            put("dataType", ObjectAttributeDataType.TEXT);
                        }});
                        add(new LinkedHashMap<String, Object>() {{
                            put("request_body", keyValuePairs.get("request_body"));
                            put("dataType", ObjectAttributeDataType.TEXT);
                        }});
                        add(new LinkedHashMap<String, Object>() {{
                            put("request_id", keyValuePairs.get("request_id"));
                            put("dataType", ObjectAttributeDataType.TEXT);
                        }});
                        add(new LinkedHashMap<String, Object>() {{
                            put("request_context", keyValuePairs.get("request_context"));
                            put("dataType", ObjectAttributeDataType.TEXT);
                        }});
                        add(new LinkedHashMap<String, Object>() {{
                            // The count is typed INTEGER and the timestamp string is typed DATE.
                            put("no_of_reattempts", keyValuePairs.get("no_of_reattempts"));
                            put("dataType", ObjectAttributeDataType.INTEGER);
                        }});
                        add(new LinkedHashMap<String, Object>() {{
                            put("last_attempted", keyValuePairs.get("last_attempted"));
                            put("dataType", ObjectAttributeDataType.DATE);
                        }});
                    }}).build();

            return preparedStatement;
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(
                    e.getErrorCode(),
                    e.getDomain(),
                    e.getMessage(),
                    e
            );
        }
    }

    // This method is used to generate prepared statement for select query for upload cache table with given objectName
    public static KNYPreparedStatement getPreparedStatementForSelect(final String objectName) throws OfflineObjectsException {

        try {
            // Reads every column, with one equality condition on object_name.
            KNYBasePreparedStatementBuilder preparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            preparedStatementBuilder.addWhereConditionMap(new ArrayList<LinkedHashMap<String, Object>>() {
                {
                    add(new LinkedHashMap<String, Object>() {{
                        put("object_name", objectName);
                        put("dataType", ObjectAttributeDataType.TEXT);
                    }});
                }
            });
            return preparedStatementBuilder.build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(
                    e.getErrorCode(),
                    e.getDomain(),
                    e.getMessage(),
                    e
            );
        }
    }

    // This method is used to generate prepared statement for delete query for upload cache table with given objectName.
    // if objecctName parameter is null then it will execute delete query without where clause
    public static KNYPreparedStatement getPreparedStatementForDelete(final String objectName) throws OfflineObjectsException {

        try {
            KNYBasePreparedStatementBuilder preparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
            // With a null name no condition is added and the statement deletes the whole table;
            // clearAll depends on this.
            if (objectName != null) {
                preparedStatementBuilder.addWhereConditionMap(new ArrayList<LinkedHashMap<String, Object>>() {
                    {
                        add(new LinkedHashMap<String, Object>() {{
                            put("object_name", objectName);
                            put("dataType", ObjectAttributeDataType.TEXT);
                        }});
                    }
                });
            }
            return preparedStatementBuilder.build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(
                    e.getErrorCode(),
                    e.getDomain(),
                    e.getMessage(),
                    e
            );
        }
    }

    //This method is used to generate query to increment the retry count by one and to update last attempt details.
    public static String getQueryForUpdatingLastAttemptDetails(String requestCacheId) {
        // Quotes in the id are doubled so it stays a single SQL string literal
        return "UPDATE [konysyncUPLOADCACHE] SET [last_attempted] = '" + CommonUtils.getCurrentTimeStampAsString() + "', [no_of_reattempts] = [no_of_reattempts] + 1 WHERE [request_id] = '" + String.valueOf(requestCacheId).replace("'", "''") + "'";
    }

    // This method is used to generate query for retrieving the objectName, objectType of the cache in  the order of cach attempt timestamp
    public static KNYPreparedStatement getQueryForGettingUploadCacheEntriesInOrder(List<String> relationshipforObject) throws OfflineObjectsException {

        // Builds the IN list by hand, for example ["A", "B's"] becomes 'A','B''s'; String.valueOf
        // writes a null element as 'null'.
        StringBuilder queryClause = new StringBuilder();
        for (int i = 0; i < relationshipforObject.size(); i++) {
            queryClause.append("'").append(String.valueOf(relationshipforObject.get(i)).replace("'", "''")).append("'");
            if (i + 1 < relationshipforObject.size()) {
                queryClause.append(",");
            }
        }
        KNYBasePreparedStatementBuilder preparedStatementBuilder = null;
        try {
            preparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            // Only the name and type columns are returned.
            preparedStatementBuilder.addProjectionColumns(new ArrayList<String>() {{
                add("object_name");
                add("object_type");
            }});

            // The quoted list goes into the condition as literal SQL text instead of bound values.
            preparedStatementBuilder.addWhereConditionAsAString("[object_name] IN (" + queryClause.toString() + ")");

            // Sorting by last_attempted ascending puts the entry attempted longest ago first;
            // retryCachedRequests updates that time before each send, so a retried entry moves to
            // the end.
            preparedStatementBuilder.addOrderByMap(new ArrayList<HashMap<String, Object>>() {{
                add(new HashMap<String, Object>() {{
                    put("last_attempted", "ASC");
                }});
            }});

            return preparedStatementBuilder.build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(
                    e.getErrorCode(),
                    e.getDomain(),
                    e.getMessage(),
                    e
            );
        }
    }
}
