package sync.kony.com.syncv2library.Android.MetadataParser;

import java.util.ArrayList;
import java.util.List;

import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;

import org.json.JSONArray;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * SQL text for setup and schema upgrades: table names, drops, renames and the schema version row.
 * Table names go into the text in brackets; no row values are put into it.
 */
public class KSQueryGenerator {

    private static final String UNNAMED_NAMESPACE_PREFIX = "kony_unnamed.";

    private KSQueryGenerator() {
    }

    /**
     * The table name in brackets, e.g. "ns.Orders_HISTORY" gives "[ns.Orders_HISTORY]".
     */
    public static String formattedTableName(String tableName) {
        return "[" + tableName + "]";
    }

    /**
     * The bracketed name of the object's table of the given type.
     */
    public static String getTableNameforSql(ObjectMetadata objectMetadata, TableType tableType) {
        return formattedTableName(CommonUtils.getSQLTableName(objectMetadata.getFullyQualifiedName(), tableType));
    }

    /**
     * One DROP TABLE IF EXISTS per name, in the order given.
     */
    public static List<String> getDropQueryForTables(List<String> tableNames) {
        List<String> queries = new ArrayList<>(tableNames.size());
        for (String tableName : tableNames) {
            queries.add("DROP TABLE IF EXISTS " + formattedTableName(tableName) + ";");
        }
        return queries;
    }

    /**
     * Renames each table of oldNames to the name at the same index of newNames.
     */
    public static List<String> getAlterQueries(List<String> oldNames, List<String> newNames) {
        List<String> queries = new ArrayList<>(oldNames.size());
        for (int i = 0; i < oldNames.size() && i < newNames.size(); i++) {
            queries.add(String.format("ALTER TABLE %s RENAME TO %s;", formattedTableName(oldNames.get(i)), formattedTableName(newNames.get(i))));
        }
        return queries;
    }

    /**
     * Renames the rows of the schema 801 upgrade: each value of oldValues in the column becomes the
     * value at the same index of newValues, which is the old one without the unnamed-namespace
     * prefix. The statement cuts that prefix off the rows carrying it, so no value goes into its
     * text. Empty when there is nothing to rename.
     */
    public static String getUpdateQueryOnMultipleRows(String tableName, String columnName, List<String> oldValues, List<String> newValues) {
        if (oldValues == null || newValues == null || oldValues.isEmpty()) {
            return "";
        }
        return String.format("UPDATE %s SET [%s] = substr([%s], %d) WHERE substr([%s], 1, %d) = '%s';",
                tableName, columnName, columnName, UNNAMED_NAMESPACE_PREFIX.length() + 1,
                columnName, UNNAMED_NAMESPACE_PREFIX.length(), UNNAMED_NAMESPACE_PREFIX);
    }

    /**
     * Stores the database schema version in [konysyncPROPERTIES] under "dbschemaversion".
     */
    public static String getDatabaseSchemaVersionUpdateQuery(int version) {
        return String.format("INSERT OR REPLACE INTO [konysyncPROPERTIES] (key, value) VALUES ('dbschemaversion', '%d');", version);
    }

    /**
     * The history rows of a flat object with the given actions, after the previous batch's last
     * replay sequence number, in replay order, at most the batch's free slots.
     */
    public static String getQueryForReadingRecordsFromHistoryTableForFlatObject(SDKObject sdkObject, List<SDKObjectRecordAction> actions, UploadBatchParams uploadBatchParams) {
        StringBuilder codes = new StringBuilder();
        for (SDKObjectRecordAction action : actions) {
            codes.append(codes.length() == 0 ? "" : ", ").append(action.getActionCode());
        }
        return String.format("SELECT * FROM %s WHERE konysyncchangetype IN (%s) AND replaysequencenumber > %d ORDER BY replaysequencenumber ASC LIMIT %d;",
                getTableNameforSql(sdkObject.getMetadata(), TableType.History), codes, uploadBatchParams.getLastRSNOfPreviousBatch(),
                uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch());
    }

    /**
     * The history rows of a root parent object with the action; pending records are read from the
     * start, the others after the previous batch.
     */
    public static String getQueryForReadingRecordsFromHistoryTableOfRootParentObject(SDKObject sdkObject, SDKObjectRecordAction action, UploadBatchParams uploadBatchParams, boolean isPendingRecordsQuery) {
        return String.format("SELECT * FROM %s WHERE konysyncchangetype = %d AND replaysequencenumber > %d ORDER BY replaysequencenumber ASC;",
                getTableNameforSql(sdkObject.getMetadata(), TableType.History), action.getActionCode(),
                isPendingRecordsQuery ? 0 : uploadBatchParams.getLastRSNOfPreviousBatch());
    }

    /**
     * The history rows of the object with the action that belong to the parent record, through the
     * relationship of the parent's object to it; the parent's values are bound.
     */
    public static KNYSelectPreparedStatement getQueryForReadingRelatedChildRecordsFromHistoryTable(SDKObject sdkObject, SDKObjectRecordAction action, SDKObjectRecord parentRecord, UploadBatchParams uploadBatchParams, boolean isPendingRecordsQuery) {
        List<String> values = new ArrayList<>(2);
        String where = relationshipCondition(parentRecord.getParentObject(), sdkObject, parentRecord, true, values);
        return new KNYSelectPreparedStatement(String.format("SELECT * FROM %s WHERE konysyncchangetype = %d AND replaysequencenumber > %d%s ORDER BY replaysequencenumber ASC;",
                getTableNameforSql(sdkObject.getMetadata(), TableType.History), action.getActionCode(),
                isPendingRecordsQuery ? 0 : uploadBatchParams.getLastRSNOfPreviousBatch(), where), values.toArray(new String[0]));
    }

    /**
     * The rows of the parent object's table of the given type that the child record points to; the
     * child's values are bound.
     */
    public static KNYSelectPreparedStatement getQueryForReadingRelatedParentRecordsFromMainTable(SDKObjectRecord childRecord, SDKObject childObject, SDKObject parentObject, TableType tableType) {
        List<String> values = new ArrayList<>(2);
        String where = relationshipCondition(parentObject, childObject, childRecord, false, values);
        return new KNYSelectPreparedStatement(String.format("SELECT * FROM %s WHERE 1 = 1%s;", getTableNameforSql(parentObject.getMetadata(), tableType), where),
                values.toArray(new String[0]));
    }

    /**
     * " AND column = ?" for each field pair of the parent's relationship to the child (" AND
     * column IS NULL" for a missing value); the values come from the given record (the parent's
     * when forChild, else the child's) and are added to values.
     */
    private static String relationshipCondition(SDKObject parentObject, SDKObject childObject, SDKObjectRecord record, boolean forChild, List<String> values) {
        StringBuilder where = new StringBuilder();
        if (parentObject == null) {
            return where.toString();
        }
        JSONArray relationships = parentObject.getMetadata().getRawChildRelationships();
        for (int i = 0; i < relationships.length(); i++) {
            JSONObject relationship = relationships.optJSONObject(i);
            if (relationship == null || !childObject.getFullyQualifiedName().equals(relationship.optString("target_object"))) {
                continue;
            }
            JSONArray sourceFields = relationship.optJSONArray("source_fields");
            JSONArray targetFields = relationship.optJSONArray("target_fields");
            for (int j = 0; sourceFields != null && targetFields != null && j < sourceFields.length() && j < targetFields.length(); j++) {
                String column = forChild ? targetFields.optString(j) : sourceFields.optString(j);
                Object value = record.objectForKey(forChild ? sourceFields.optString(j) : targetFields.optString(j));
                where.append(" AND [").append(column).append(value == null ? "] IS NULL" : "] = ?");
                if (value != null) {
                    values.add(value.toString());
                }
            }
            break;
        }
        return where.toString();
    }
}
