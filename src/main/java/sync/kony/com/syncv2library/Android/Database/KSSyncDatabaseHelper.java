package sync.kony.com.syncv2library.Android.Database;

import android.content.Context;
import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYDatabaseAPI;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * The sync library's access to its SQLite database, over KNYDatabaseAPI. Database errors come back
 * as OfflineObjectsException with the database error's code.
 */
public class KSSyncDatabaseHelper {

    private static final String TAG = KSSyncDatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "konysyncv2.db";

    private static KNYDatabaseAPI konyDatabaseAPI;

    private KSSyncDatabaseHelper() {
    }

    /**
     * Opens the sync database in the application context; options holding "deviceDbEncryptionKey"
     * open it encrypted.
     */
    public static synchronized void initializeDatabase(HashMap<String, Object> options) throws OfflineObjectsException {
        Context context = KSApplicationObject.getInstance().getApplicationContext();
        if (context == null) {
            throw new OfflineObjectsException(2005, "OfflineObjectsError",
                    "Application context is not set, cannot open the database");
        }
        try {
            konyDatabaseAPI = KNYDatabaseAPI.initializeDatabase(context, DATABASE_NAME, options);
        } catch (KNYDatabaseException e) {
            throw databaseError(e);
        }
    }

    public static void executeQuery(String query) throws OfflineObjectsException {
        try {
            getDatabase().executeQuery(query);
        } catch (KNYDatabaseException e) {
            throw databaseError(e);
        }
    }

    public static void executeQueriesAsTransaction(List<String> queries) throws OfflineObjectsException {
        try {
            getDatabase().executeQueriesAsTransaction(queries);
        } catch (KNYDatabaseException e) {
            throw databaseError(e);
        }
    }

    public static void executePreparedStatement(KNYPreparedStatement preparedStatement) throws OfflineObjectsException {
        try {
            getDatabase().executePreparedStatement(preparedStatement);
        } catch (KNYDatabaseException e) {
            throw databaseError(e);
        }
    }

    public static void executePreparedStatementsAsTransaction(List<KNYPreparedStatement> preparedStatements) throws OfflineObjectsException {
        try {
            getDatabase().executePreparedStatementsAsTransaction(new ArrayList<>(preparedStatements));
        } catch (KNYDatabaseException e) {
            throw databaseError(e);
        }
    }

    /**
     * Plain queries as statements without parameters, so they can run in one transaction with
     * statements that have them.
     */
    public static ArrayList<KNYPreparedStatement> preparedStatementsForQueries(List<String> queries) {
        ArrayList<KNYPreparedStatement> statements = new ArrayList<>(queries.size());
        for (String query : queries) {
            statements.add(new KNYCUDPreparedStatement(query, new ArrayList<Pair<KNYSQLType, Object>>(0)));
        }
        return statements;
    }

    /**
     * The rows of a select, each a map of column name to value.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Map<String, Object>> List<T> executeSelectPreparedStatement(KNYPreparedStatement preparedStatement) throws OfflineObjectsException {
        try {
            return (List<T>) (List<?>) getDatabase().executeSelectPreparedStatement(preparedStatement);
        } catch (KNYDatabaseException e) {
            throw databaseError(e);
        }
    }

    public static List<HashMap<String, Object>> executeSelectQuery(String selectQuery) throws OfflineObjectsException {
        try {
            return getDatabase().executeSelectQuery(selectQuery);
        } catch (KNYDatabaseException e) {
            throw databaseError(e);
        }
    }

    /**
     * Whether a table exists; the name may be given in brackets, as "[konysyncMETADATA]".
     */
    public static boolean checkIfTableExists(String tableName) throws OfflineObjectsException {
        List<HashMap<String, Object>> result = executeSelectPreparedStatement(new KNYSelectPreparedStatement(
                "SELECT name FROM sqlite_master WHERE type = ? AND name = ?", "table", unbracketed(tableName)));
        return !result.isEmpty();
    }

    /**
     * The names of the tables the sync library made, leaving out SQLite's and Android's own.
     */
    public static List<String> getAllTables() throws OfflineObjectsException {
        List<HashMap<String, Object>> result = executeSelectPreparedStatement(new KNYSelectPreparedStatement(
                "SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name <> ?",
                "table", "sqlite_%", "android_metadata"));
        List<String> tables = new ArrayList<>(result.size());
        for (HashMap<String, Object> row : result) {
            tables.add(String.valueOf(row.get("name")));
        }
        return tables;
    }

    /**
     * Drops every table of the sync database in one transaction: the objects' tables and the meta
     * tables. True when done.
     */
    public static boolean dropAllTables(HashMap<String, Object> options) throws OfflineObjectsException {
        if (konyDatabaseAPI == null) {
            initializeDatabase(options);
        }
        List<String> tables = getAllTables();
        if (tables.isEmpty()) {
            SyncLogger.getSharedInstance().logInfo(TAG, "No tables to drop");
            return true;
        }
        List<String> dropQueries = new ArrayList<>(tables.size());
        for (String table : tables) {
            dropQueries.add("DROP TABLE IF EXISTS [" + table + "]");
        }
        executeQueriesAsTransaction(dropQueries);
        return true;
    }

    /**
     * A select of one column of a meta table with a where condition given as text.
     */
    public static KNYSelectPreparedStatement buildReadPreparedStatementOnMetaTable(String tableName, String whereCondition, String projectionColumn) throws OfflineObjectsException {
        List<String> projection = new ArrayList<>(1);
        projection.add(projectionColumn);
        try {
            return (KNYSelectPreparedStatement) KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(unbracketed(tableName), KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                    .addProjectionColumns(projection)
                    .addWhereConditionAsAString(whereCondition)
                    .build();
        } catch (KNYDatabaseException e) {
            throw databaseError(e);
        }
    }

    /**
     * An update of a meta table; columnValues holds one map per column ({column: value, "dataType": type}).
     */
    public static KNYPreparedStatement buildUpdatePreparedStatementOnMetaTable(String tableName, List<LinkedHashMap<String, Object>> columnValues, String whereCondition) throws OfflineObjectsException {
        try {
            return KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(unbracketed(tableName), KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                    .addUpdateColumnsMap(columnValues)
                    .addWhereConditionAsAString(whereCondition)
                    .build();
        } catch (KNYDatabaseException e) {
            throw databaseError(e);
        }
    }

    /**
     * An insert into a meta table; columnValues holds one map per column ({column: value, "dataType": type}).
     */
    public static KNYPreparedStatement buildCreatePreparedStatementOnMetaTable(String tableName, List<LinkedHashMap<String, Object>> columnValues) throws OfflineObjectsException {
        try {
            return KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(unbracketed(tableName), KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                    .addInsertValuesMap(columnValues)
                    .build();
        } catch (KNYDatabaseException e) {
            throw databaseError(e);
        }
    }

    /**
     * The row of the object's table of the given type with these primary key values, or null when
     * there is none.
     */
    public static HashMap<String, Object> getRecordByPK(Map<String, Object> primaryKeys, ObjectMetadata objectMetadata, TableType tableType) throws OfflineObjectsException {
        List<HashMap<String, Object>> rows = getRecordsInTableByWhereCondition(tableType, primaryKeys, objectMetadata);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The rows of the object's table of the given type whose columns equal the values of the map
     * (all rows for an empty or null map).
     */
    public static List<HashMap<String, Object>> getRecordsInTableByWhereCondition(TableType tableType, Map<String, Object> whereCondition, ObjectMetadata objectMetadata) throws OfflineObjectsException {
        try {
            return executeSelectPreparedStatement(KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(CommonUtils.getSQLTableName(objectMetadata.getFullyQualifiedName(), tableType),
                            KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                    .addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePairs(whereCondition, objectMetadata))
                    .build());
        } catch (KNYDatabaseException e) {
            throw databaseError(e);
        }
    }

    /**
     * An update of the object's table of the given type; both lists hold one map per column
     * ({column: value, "dataType": type}).
     */
    public static KNYPreparedStatement getUpdatePreparedStatementWithWhereCondition(ObjectMetadata objectMetadata, TableType tableType,
            List<LinkedHashMap<String, Object>> columnValues, List<LinkedHashMap<String, Object>> whereCondition) throws OfflineObjectsException {
        try {
            return KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(CommonUtils.getSQLTableName(objectMetadata.getFullyQualifiedName(), tableType),
                            KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                    .addUpdateColumnsMap(columnValues)
                    .addWhereConditionMap(whereCondition)
                    .build();
        } catch (KNYDatabaseException e) {
            throw databaseError(e);
        }
    }

    /**
     * The number of rows of the table (given with or without brackets) meeting the where clause;
     * all rows for a null or empty clause.
     */
    public static int getNumberOfRecordsInTableByWhereClause(String tableName, String whereClause) throws OfflineObjectsException {
        String query = "SELECT COUNT(*) AS count FROM [" + unbracketed(tableName) + "]"
                + (whereClause == null || whereClause.isEmpty() ? "" : " WHERE " + whereClause);
        List<HashMap<String, Object>> rows = executeSelectQuery(query);
        return ((Number) rows.get(0).get("count")).intValue();
    }

    /**
     * The rows of the query as records of the object: integral numbers as Integer, the action from
     * the row's change type, and the replay sequence number as the record's row id.
     */
    public static List<SDKObjectRecord> getRecordsForQueryToUpload(String query, SDKObject sdkObject) throws OfflineObjectsException {
        return recordsOfRows(executeSelectQuery(query), sdkObject);
    }

    /**
     * As getRecordsForQueryToUpload(String, SDKObject), for a select with bound values.
     */
    public static List<SDKObjectRecord> getRecordsForQueryToUpload(KNYPreparedStatement query, SDKObject sdkObject) throws OfflineObjectsException {
        return recordsOfRows(KSSyncDatabaseHelper.<HashMap<String, Object>>executeSelectPreparedStatement(query), sdkObject);
    }

    private static List<SDKObjectRecord> recordsOfRows(List<HashMap<String, Object>> rows, SDKObject sdkObject) {
        List<SDKObjectRecord> records = new ArrayList<>(rows.size());
        for (HashMap<String, Object> row : rows) {
            for (Map.Entry<String, Object> column : row.entrySet()) {
                if (column.getValue() instanceof Long && (Long) column.getValue() == ((Long) column.getValue()).intValue()) {
                    column.setValue(((Long) column.getValue()).intValue());
                }
            }
            SDKObjectRecord record = new SDKObjectRecord(row, sdkObject);
            Object changeType = row.get("konysyncchangetype");
            if (changeType instanceof Number) {
                int code = CommonUtils.getBaseORMActionFromRecordActionCode(((Number) changeType).intValue());
                for (SDKObjectRecordAction action : SDKObjectRecordAction.values()) {
                    if (action.getActionCode() == code) {
                        record.setAction(action);
                    }
                }
            }
            if (row.get("replaysequencenumber") instanceof Number) {
                record.setRowId(((Number) row.get("replaysequencenumber")).intValue());
            }
            records.add(record);
        }
        return records;
    }

    private static KNYDatabaseAPI getDatabase() throws OfflineObjectsException {
        KNYDatabaseAPI databaseAPI = konyDatabaseAPI;
        if (databaseAPI == null) {
            throw new OfflineObjectsException(2005, "OfflineObjectsError",
                    "Database is not initialized, setup must be called first");
        }
        return databaseAPI;
    }

    /**
     * The builders put the table name in brackets themselves.
     */
    private static String unbracketed(String tableName) {
        if (tableName != null && tableName.startsWith("[") && tableName.endsWith("]")) {
            return tableName.substring(1, tableName.length() - 1);
        }
        return tableName;
    }

    private static OfflineObjectsException databaseError(KNYDatabaseException e) {
        SyncLogger.getSharedInstance().logError(TAG, "Database operation failed: " + e.getMessage());
        return new OfflineObjectsException(e.getErrorCode(), "OfflineObjectsError",
                String.format("%s: %s", "An error occurred in the database", e.getMessage()), e);
    }
}
