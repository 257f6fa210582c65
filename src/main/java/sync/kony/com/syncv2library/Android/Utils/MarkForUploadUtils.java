/*
 * Builds prepared statements that move offline records out of their deferred change types so they
 * become eligible for upload, and a query that finds records still in a deferred state. The update
 * path yields one UPDATE per deferred action code, each combining the caller's key and where
 * conditions with a filter on that code and rewriting konysyncchangetype to its upload-ready
 * value. The select path reads the history table, filtering on the same deferred codes rendered as
 * a quoted list and grouping by primary keys. Both paths wrap database builder errors in
 * OfflineObjectsException.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

public class MarkForUploadUtils {

    /**
     * Deferred codes processed by the update loop, in this order, so the returned statements
     * follow create, update, delete, then deferred-and-don't-track.
     */
    private static ArrayList<Integer> deferredActionCodes = new ArrayList<Integer>() {{
        add(SDKObjectRecordAction.deferredcreate.getActionCode());
        add(SDKObjectRecordAction.deferredupdate.getActionCode());
        add(SDKObjectRecordAction.deferreddelete.getActionCode());
        add(SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates.getActionCode());
    }};

    /**
     * method prepares prepared statements to mark offline records for upload
     */
    @SuppressWarnings("unchecked")
    public static List<KNYPreparedStatement> getPreparedStatementToMarkForUpload(Map<String, Object> dataSet
            , TableType type) throws OfflineObjectsException {

        // Expects dataSet to hold "metadata" as ObjectMetadata, and optionally "primaryKeys",
        // "whereCondition" and "whereConditionAsAString"; type picks which table is updated.
        return buildUpdatePreparedStatement(dataSet, type);
    }

    private static List<KNYPreparedStatement> buildUpdatePreparedStatement(Map<String, Object> dataSet, TableType type) throws OfflineObjectsException {

        List<LinkedHashMap<String, Object>> whereConditionMapForUpdate;

        KNYBasePreparedStatementBuilder knyBasePreparedStatementBuilder;

        List<KNYPreparedStatement> preparedStatements = new ArrayList<>();

        whereConditionMapForUpdate = new ArrayList<>();

        // Required: its fully qualified name is dereferenced inside the loop to resolve the table
        // name.
        ObjectMetadata metadata = (ObjectMetadata) dataSet.get("metadata");

        // Primary key conditions, when given, replace the empty list; where-condition pairs are
        // appended after them, so keys come first in the WHERE clause.
        if (dataSet.containsKey("primaryKeys"))
            whereConditionMapForUpdate = CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>) dataSet.get("primaryKeys"), metadata);

        if (dataSet.containsKey("whereCondition")) {
            List<LinkedHashMap<String, Object>> whereConditionMap = CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>) dataSet.get("whereCondition"), metadata);
            whereConditionMapForUpdate.addAll(whereConditionMap);
        }

        try {
            // One UPDATE statement is built per deferred code, so the result always has one entry
            // per element of deferredActionCodes.
            for (int intermediateRecordActionTypeToBeFiltered : deferredActionCodes) {

                int actionTypeToBeUpdated;

                // Deferred-and-don't-track maps to don't-track-intermediate-updates; every other
                // deferred code maps to its base ORM action through CommonUtils.
                if (intermediateRecordActionTypeToBeFiltered == SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates.getActionCode()) {
                    actionTypeToBeUpdated = SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode();
                } else {
                    actionTypeToBeUpdated = CommonUtils.getBaseORMActionFromRecordActionCode(intermediateRecordActionTypeToBeFiltered);
                }

                // A fresh builder per iteration keeps each statement's columns and conditions
                // independent.
                knyBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), type), KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);

                // Final copy so the anonymous LinkedHashMap initializer can capture the value.
                final int finalActionTypeToBeUpdated = actionTypeToBeUpdated;
                // Column maps pair the column name with its value plus a "dataType" entry telling
                // the builder how to bind it.
                LinkedHashMap<String, Object> changeTypeMap = new LinkedHashMap<String, Object>() {{
                    put("konysyncchangetype", finalActionTypeToBeUpdated);
                    put("dataType", ObjectAttributeDataType.INTEGER);
                }};

                List<LinkedHashMap<String, Object>> updateColumnsMap = new ArrayList<LinkedHashMap<String, Object>>() {{
                    add(changeTypeMap);
                }};

                final int finalIntermediateRecordActionTypeToBeFiltered = intermediateRecordActionTypeToBeFiltered;
                LinkedHashMap<String, Object> recordTypeCondition = new LinkedHashMap<String, Object>() {{
                    put("konysyncchangetype", finalIntermediateRecordActionTypeToBeFiltered);
                    put("dataType", ObjectAttributeDataType.INTEGER);
                }};

                // Added only for this iteration so the statement touches rows currently holding
                // this deferred code.
                whereConditionMapForUpdate.add(recordTypeCondition);

                knyBasePreparedStatementBuilder.addUpdateColumnsMap(updateColumnsMap)
                        .addWhereConditionMap(whereConditionMapForUpdate);

                if (dataSet.containsKey("whereConditionAsAString")) {
                    knyBasePreparedStatementBuilder.addWhereConditionAsAString((String) dataSet.get("whereConditionAsAString"));
                }

                preparedStatements.add(knyBasePreparedStatementBuilder.build());

                // Removed after build() so the next iteration's filter does not stack onto this
                // one; removing before build would drop the change-type filter from this
                // statement.
                whereConditionMapForUpdate.remove(recordTypeCondition);
            }
        } catch (KNYDatabaseException dbException) {
            // Keeps the database error code, domain and message, with the original exception as
            // cause.
            throw new OfflineObjectsException(dbException.getErrorCode(), dbException.getDomain(), dbException.getMessage(), dbException);
        }

        return preparedStatements;
    }

    /* This query returns a result set which has unique primary key set with a deferred change type.
         * It returns a single record per primary key rather than returning multiple records of different change type for same primary key */
    public static KNYPreparedStatement getSelectPreparedStatementForDeferredRecords(Map<String, Object> dataSet, List<String> primaryKeys) throws OfflineObjectsException {

        String whereClause;

        ObjectMetadata metadata = (ObjectMetadata) dataSet.get("metadata");

        KNYBasePreparedStatementBuilder knyBasePreparedStatementBuilder;

        try {
            // Always reads the History table, regardless of which table the update path targets.
            knyBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.History), KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);

            // getDeferredActionCodesAsString joins codes with "','", so the surrounding quotes
            // here complete the list, e.g. codes a, b, c, d give konysyncchangetype IN
            // ('a','b','c','d') GROUP BY [id], returning one row per primary key.
            whereClause = "konysyncchangetype IN ('" + MarkForUploadUtils.getDeferredActionCodesAsString() + "') "
                    + buildGroupByStatementForPrimaryKeys(primaryKeys);

            knyBasePreparedStatementBuilder.addProjectionColumns(primaryKeys)
                    .addWhereConditionAsAString(whereClause);

            return knyBasePreparedStatementBuilder.build();
        } catch (KNYDatabaseException dbException) {
            throw new OfflineObjectsException(dbException.getErrorCode(), dbException.getDomain(), dbException.getMessage(), dbException);
        }
    }

    /**
     * Returns an empty string for a null or empty list, leaving the where clause ungrouped; for
     * ["id", "name"] it returns "GROUP BY [id], [name]", with brackets quoting each column name.
     */
    private static String buildGroupByStatementForPrimaryKeys(List<String> primaryKeys) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> primaryKeysIterator;
        if (primaryKeys != null && !primaryKeys.isEmpty()) {
            primaryKeysIterator = primaryKeys.iterator();
            stringBuilder.append("GROUP BY ");
            while (primaryKeysIterator.hasNext()) {
                stringBuilder.append("[");
                stringBuilder.append(primaryKeysIterator.next());
                stringBuilder.append("]");
                // Separator is written only when another key follows, so no trailing comma
                // appears.
                if (primaryKeysIterator.hasNext())
                    stringBuilder.append(", ");
            }
        }
        return stringBuilder.toString();
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    public static String getDeferredActionCodesAsString() {

        // Produces the codes joined by "','" without outer quotes; callers must wrap the result in
        // single quotes, as the select path does. Order differs from deferredActionCodes but does
        // not matter inside an IN list.
        StringBuilder deferredActionCodesAsString = new StringBuilder();
        deferredActionCodesAsString.append(SDKObjectRecordAction.deferredupdate.getActionCode());
        deferredActionCodesAsString.append("','");
        deferredActionCodesAsString.append(SDKObjectRecordAction.deferredcreate.getActionCode());
        deferredActionCodesAsString.append("','");
        deferredActionCodesAsString.append(SDKObjectRecordAction.deferreddelete.getActionCode());
        deferredActionCodesAsString.append("','");
        deferredActionCodesAsString.append(SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates.getActionCode());

        return deferredActionCodesAsString.toString();
    }
}
