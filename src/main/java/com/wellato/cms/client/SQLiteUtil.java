/*
 * Keeps queued CMS events in a local SQLite table, each row holding one event serialized as JSON
 * text. initializeDatabase must run first: it opens the database, stores the shared handle and
 * creates the CMSEvents table. Every other method uses that static handle. Callers insert events,
 * read them back with optional ordering and a limit, tag the oldest batch with a request ID, count
 * tagged rows, and delete the oldest batch. Database errors are logged and rethrown as
 * KonyCMSException, except in getRecordInCMSTable, which logs and returns 0.
 */
package com.wellato.cms.client;

import android.content.Context;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYDatabaseAPI;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

class SQLiteUtil {
    /**
     * Static handle shared by every method; it stays null until initializeDatabase succeeds, so
     * all other calls depend on that having run.
     */
    private static KNYDatabaseAPI konyDatabaseAPI;
    private static String TAG = "SQLiteUtil";

    static void initializeDatabase(Context context, HashMap<String, Object> params) throws KonyCMSException {

        try {
            // If table creation fails, its KonyCMSException passes straight through, since only
            // KNYDatabaseException is caught here.
            konyDatabaseAPI = KNYDatabaseAPI.initializeDatabase(context, "CMS_DB", params);
            createCMSTable();
        } catch (KNYDatabaseException e) {
            KonyLogger.getSharedInstance().logException("Exception in initializing database ", e);
            throw new KonyCMSException(e.getMessage(), e);
        }
    }

    private static void createCMSTable() throws KonyCMSException {
        // IF NOT EXISTS keeps existing rows when initialization repeats. The autoincrement EventID
        // gives insertion order, which the batch update and delete rely on. EventRequestID stays
        // null until updateBatchWithRequestID sets it.
        String createQuery = " CREATE TABLE IF NOT EXISTS CMSEvents(EventID INTEGER PRIMARY KEY AUTOINCREMENT,EventJSON BLOB,EventRequestID TEXT)";
        executeQuery(createQuery);
    }

    static void executeQuery(String query) throws KonyCMSException {
        try {
            konyDatabaseAPI.executeQuery(query);
        } catch (KNYDatabaseException e) {
            KonyLogger.getSharedInstance().logException("Exception in executing query: ", e);
            throw new KonyCMSException(e.getMessage(), e);
        }
    }

    /**
     * Builds one create statement per hashtable, then runs them all in a single
     * executePreparedStatements call. For example, three hashtables give three statements, each
     * inserting one row. An empty vector passes an empty list.
     */
    static void executeInsert(String tableName, Vector<Hashtable> vectorCopy) throws KonyCMSException {
        try {
            ArrayList<KNYPreparedStatement> bulkPreparedStatement = new ArrayList<>(8);
            for (int iIndex = 0; iIndex < vectorCopy.size(); iIndex++) {
                KNYBasePreparedStatementBuilder sqLitePSBuilder = KNYPreparedStatementBuilderFactory
                        .getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);
                List<LinkedHashMap<String, Object>> eventMap = new ArrayList<>(2);
                Hashtable eventHashTable = vectorCopy.get(iIndex);
                // Each hashtable becomes one row that sets only EventJSON, so EventRequestID
                // starts null.
                LinkedHashMap<String, Object> map = getLinkedHashMapForInsert(eventHashTable);
                eventMap.add(map);
                bulkPreparedStatement.add(sqLitePSBuilder.addInsertValuesMap(eventMap).build());
            }
            konyDatabaseAPI.executePreparedStatements(bulkPreparedStatement);
        } catch (KNYDatabaseException e) {
            KonyLogger.getSharedInstance().logException("Exception in inserting records in DB: ", e);
            throw new KonyCMSException(e.getMessage(), e);
        }
    }

    static List<HashMap<String, Object>> fetchDataQuery(String tableName, List<String> projection, List<HashMap<String, Object>> orderBy, int limit) throws KonyCMSException {
        try {
            KNYBasePreparedStatementBuilder sqLitePSBuilder = KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                    .addProjectionColumns(projection)
                    .addOrderByMap(orderBy);

            // A positive limit keeps the first rows from offset 0; for example, limit 50 returns
            // at most 50 rows. Zero or a negative value adds no limit, as getRecordInCMSTable
            // relies on.
            if (limit > 0) {
                sqLitePSBuilder.addLimitCondition(limit, 0);
            }
            KNYPreparedStatement statement = sqLitePSBuilder.build();
            return konyDatabaseAPI.executeSelectPreparedStatement(statement);
        } catch (KNYDatabaseException e) {
            KonyLogger.getSharedInstance().logException("Exception in fetching records from DB: ", e);
            throw new KonyCMSException(e.getMessage(), e);
        }
    }

    /**
     * Counts by loading every row with no projection, order or limit and taking the list size. On
     * failure it returns 0, so an empty table and an error look the same to the caller.
     */
    static long getRecordInCMSTable(String tableName) {
        long totalCount = 0;
        try {
            List<HashMap<String, Object>> hashMapList = fetchDataQuery(tableName, null, null, 0);
            totalCount = hashMapList.size();
        } catch (KonyCMSException e) {
            KonyLogger.getSharedInstance().logException("Exception in fetching records from DB: ", e);
        }
        return totalCount;
    }

    private static LinkedHashMap<String, Object> getLinkedHashMapForInsert(Hashtable eventObject) {
        // The hashtable's entries become a JSONObject, and String.valueOf turns it into the text
        // stored in EventJSON. The map also carries a dataType entry set to TEXT beside that
        // column value.
        JSONObject jsonObjectForEvent = new JSONObject(eventObject);
        LinkedHashMap<String, Object> eventMap = new LinkedHashMap<>(2);

        eventMap.put("EventJSON", String.valueOf(jsonObjectForEvent));
        eventMap.put("dataType", ObjectAttributeDataType.TEXT);

        return eventMap;
    }

    static void deleteBatchEventsFromDB(int batchSize) throws KonyCMSException {
        try {
            // The subquery picks the batchSize lowest EventIDs, which are the oldest rows. For
            // example, with IDs 1 to 25 and batchSize 10, rows 1 to 10 are deleted. batchSize is
            // an int, so it is concatenated straight into the SQL text.
            String queryString = "EventID IN ( SELECT EventID FROM " + "CMSEvents" + " ORDER BY " + "EventID" + " ASC LIMIT " + batchSize + ")";

            KNYPreparedStatement statement = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("CMSEvents", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                    .addWhereConditionAsAString(queryString)
                    .build();
            konyDatabaseAPI.executePreparedStatement(statement);
        } catch (KNYDatabaseException e) {
            KonyLogger.getSharedInstance().logException("Exception in delete Batch Events From DB: ", e);
            throw new KonyCMSException(e.getMessage(), e);
        }
    }

    static void updateBatchWithRequestID(int batchSize, List<LinkedHashMap<String, Object>> updateColumnMap) throws KonyCMSException {
        try {
            // This is the same subquery as the delete, so both pick the same oldest rows for the
            // same batchSize. New inserts get higher IDs and do not change which rows are picked,
            // unless rows are removed in between.
            String queryString = "EventID IN ( SELECT EventID FROM " + "CMSEvents" + " ORDER BY " + "EventID" + " ASC LIMIT " + batchSize + ")";

            KNYPreparedStatement statement = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("CMSEvents", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                    .addUpdateColumnsMap(updateColumnMap)
                    .addWhereConditionAsAString(queryString)
                    .build();
            konyDatabaseAPI.executePreparedStatement(statement);
        } catch (KNYDatabaseException e) {
            KonyLogger.getSharedInstance().logException("Exception in update Batch With Request ID: ", e);
            throw new KonyCMSException(e.getMessage(), e);
        }
    }

    static int getCountOfEventsWithRequestID() throws KonyCMSException {
        try {
            // Loads every row whose EventRequestID is set and returns the list size as the count
            // of events already tagged with a request.
            List<HashMap<String, Object>> counterList = konyDatabaseAPI.executeSelectQuery("SELECT * FROM " + "CMSEvents" + " WHERE " + "EventRequestID" + " is not null ");
            return counterList.size();
        } catch (KNYDatabaseException e) {
            KonyLogger.getSharedInstance().logException("Exception in getCountOfEventsWithRequestID: ", e);
            throw new KonyCMSException(e.getMessage(), e);
        }
    }
}
