/*
 * Holds the per-owner sync state and the database work of a sync session for an ISyncableObject
 * owner. The session listener list and the objects-to-persist queue are guarded by this instance's
 * lock, and listeners are called from a snapshot. The queue links the phases:
 * parseDownloadResponse or the owner's upload callback fills it, then
 * persistDownloadChangesWithDeltaContext or persistUpdatesFromUploadResponse writes it to the
 * database and empties it. Table names come from CommonUtils per table type (Main, Original,
 * History). The delta context lives in one table, keyed by the owner's fully qualified name. The
 * static rollback and clear helpers work from metadata alone and need no owner.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncListener;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSOperationType;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.RequestBuilders.HierarchicalRequestBuilder;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * The sync side SDKObject and KSSDKObjectService share: session listeners, the download request
 * and the persisting of downloaded records, the upload request and the persisting of the records
 * the server accepted, rollback and clearing of the local changes. Row values always go into the
 * statements as parameters.
 */
final class SyncableObjectSupport {

    private static final String TAG = SyncableObjectSupport.class.getSimpleName();

    /**
     * Supplies the version, endpoint URL and fully qualified name that the requests and the delta
     * context row use.
     */
    private final ISyncableObject owner;
    /**
     * Sync by default; stored for the owner, and this class never branches on it.
     */
    private KSOperationType operationType = KSOperationType.Sync;
    /**
     * Guarded by this instance's lock; listeners are notified in the order they subscribed.
     */
    private final List<ISyncListener> syncListeners = new ArrayList<>(4);
    /**
     * At most one progress listener; subscribing again replaces it.
     */
    private ISyncProgressEventListener progressEventListener;
    /**
     * One thread, so progress events reach the listener in the order they were posted.
     */
    private final ExecutorService progressEventExecutor = Executors.newSingleThreadExecutor();
    /**
     * Guarded by this instance's lock. A download parse or an upload callback fills it; a persist
     * or clear empties it.
     */
    private final List<SDKObject> objectsToPersist = new ArrayList<>(8);

    SyncableObjectSupport(ISyncableObject owner) {
        this.owner = owner;
    }

    KSOperationType getOperationType() {
        return operationType;
    }

    void setOperationType(KSOperationType operationType) {
        this.operationType = operationType;
    }

    synchronized boolean subscribe(ISyncListener listener) {
        // Short-circuits, so a null or duplicate listener is rejected without touching the list;
        // otherwise add returns true.
        return listener != null && !syncListeners.contains(listener) && syncListeners.add(listener);
    }

    synchronized boolean unsubscribe(ISyncListener listener) {
        // Removes by equals and returns false when the listener was not subscribed.
        return syncListeners.remove(listener);
    }

    synchronized boolean unsubscribeAll() {
        // Reports whether anything was removed, so a second call in a row returns false.
        boolean hadListeners = !syncListeners.isEmpty();
        syncListeners.clear();
        return hadListeners;
    }

    void subscribeForProgressEvents(ISyncProgressEventListener listener) {
        progressEventListener = listener;
    }

    void unsubscribeForProgressEvents() {
        progressEventListener = null;
    }

    boolean hasProgressListener() {
        // True when either kind of listener would receive progress.
        return progressEventListener != null || !syncListeners.isEmpty();
    }

    void notifyProgress(ISyncableObject syncableObject, SyncSessionPhase phase, SyncSessionState state, HashMap<String, Object> context) {
        List<ISyncListener> listeners;
        synchronized (this) {
            // The snapshot is taken under the lock, so listeners may subscribe or unsubscribe
            // during the callbacks without a ConcurrentModificationException on this loop.
            listeners = new ArrayList<>(syncListeners);
        }
        for (ISyncListener listener : listeners) {
            listener.syncSessionPhaseNotification(syncableObject, phase, context);
        }
        // A null context is replaced by an empty map before it goes to the progress listener.
        SyncUtils.sendSyncProgressEventNotification(syncableObject, progressEventListener, phase, state,
                context != null ? context : new HashMap<String, Object>(4), progressEventExecutor);
    }

    synchronized List<SDKObject> getObjectsToPersist() {
        // Returns a copy, so persisting can iterate without holding the lock while other threads
        // add objects.
        return new ArrayList<>(objectsToPersist);
    }

    synchronized void clearObjectsToPersist() {
        objectsToPersist.clear();
    }

    synchronized void addObjectsToPersist(List<SDKObject> objects) {
        if (objects != null) {
            objectsToPersist.addAll(objects);
        }
    }

    // region download

    /**
     * "url", "requestBody", "queryParams" (the stored delta context and the batch context of the
     * previous batch) and "requestHeader" for one download batch.
     */
    HashMap<String, Object> createDownloadRequest(Map<String, Object> syncContext) throws OfflineObjectsException {
        // Query parameters are strings, so stored values are sent through toString.
        HashMap<String, String> queryParams = new HashMap<>(4);
        List<HashMap<String, Object>> deltaContext = getDeltaContext();
        // Only the first row the select returns is used.
        if (!deltaContext.isEmpty() && deltaContext.get(0).get("deltacontext") != null) {
            queryParams.put("deltacontext", deltaContext.get(0).get("deltacontext").toString());
        }
        // The batch context from the session wins over the stored one. Session "b2" with stored
        // "b1" sends "b2"; a session with none falls back to "b1"; with neither, no batch_context
        // is sent.
        Object batchContext = syncContext.get("batch_context");
        if (batchContext == null && !deltaContext.isEmpty() && deltaContext.get(0).get("batchcontext") != null) {
            batchContext = deltaContext.get(0).get("batchcontext");
        }
        if (batchContext != null) {
            queryParams.put("batch_context", batchContext.toString());
        }
        HashMap<String, String> requestHeader = new HashMap<>(2);
        // The API version header is left out when the owner has no version.
        String version = owner.version();
        if (version != null) {
            requestHeader.put("X-Kony-API-Version", version);
        }
        HashMap<String, Object> request = new HashMap<>(4);
        request.put("url", owner.getEndPointURLString());
        // No custom parameters are passed, so download requests always send "{}" as the body.
        request.put("requestBody", buildDownloadRequestBodyParam(null));
        request.put("queryParams", queryParams);
        request.put("requestHeader", requestHeader);
        return request;
    }

    static String buildDownloadRequestBodyParam(List<HashMap<String, Object>> customParameters) throws OfflineObjectsException {
        // Entries are added in list order, so a key repeated in a later map overwrites the earlier
        // value.
        JSONObject body = new JSONObject();
        try {
            if (customParameters != null) {
                for (HashMap<String, Object> parameters : customParameters) {
                    for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                        // A NaN or infinite number value makes put throw JSONException, which
                        // becomes error 2470.
                        body.put(parameter.getKey(), parameter.getValue());
                    }
                }
            }
        } catch (JSONException e) {
            throw jsonError(e);
        }
        return body.toString();
    }

    /**
     * Parses one batch: "dataObjects" (kept to be persisted by the commit), "metadataObject" and
     * "downloadBatchErrors".
     */
    HashMap<String, Object> parseDownloadResponse(String response, SyncBatch batch, List<SDKObject> dataObjects, List<HashMap<String, Object>> errors)
            throws OfflineObjectsException {
        try {
            // Parsed only to build the response metadata; an unparseable reply fails here, before
            // any objects are queued.
            JSONObject responseJson = new JSONObject(response);
            int numberOfRecords = 0;
            // The batch statistic counts records across all objects: two objects with 3 and 5
            // records record 8.
            for (SDKObject sdkObject : dataObjects) {
                numberOfRecords += sdkObject.getRecords().size();
            }
            StatsUtils.setNumberOfRecordsForGivenStats(batch, numberOfRecords);
            // Queued before returning so the commit can persist them; a later batch's parse adds
            // to the same queue.
            addObjectsToPersist(dataObjects);
            HashMap<String, Object> parsed = new HashMap<>(4);
            parsed.put("dataObjects", dataObjects);
            parsed.put("metadataObject", new DownloadResponseMetadata(responseJson));
            parsed.put("downloadBatchErrors", errors);
            return parsed;
        } catch (JSONException e) {
            throw jsonError(e);
        }
    }

    /**
     * Writes the downloaded records into the objects' main tables (deletes by primary key, the
     * rest inserted or replaced as synced rows) and keeps the sync context, in one transaction.
     */
    void persistDownloadChangesWithDeltaContext(SyncContext syncContext) throws OfflineObjectsException {
        ArrayList<KNYPreparedStatement> statements = new ArrayList<>(32);
        // Works on a snapshot of the queue taken at the start.
        for (SDKObject sdkObject : getObjectsToPersist()) {
            ObjectMetadata metadata = sdkObject.getMetadata();
            String mainTable = CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.Main);
            for (SDKObjectRecord record : sdkObject.getRecords()) {
                // Delete records are removed by primary key. Any other action is written in full
                // as the server sent it.
                if (record.getAction() == SDKObjectRecordAction.delete) {
                    statements.add(deleteByPrimaryKey(mainTable, metadata, record.getData()));
                } else {
                    // Only attributes the metadata knows and the record holds become columns;
                    // other keys in the record are dropped.
                    statements.add(insertOrReplace(mainTable, metadata, record.getData()));
                }
            }
        }
        // A null context leaves the stored delta context untouched.
        if (syncContext != null) {
            statements.add(deltaContextStatement(syncContext));
        }
        // All deletes, upserts and the context row commit or fail together. If this throws, the
        // clear below is not reached and the objects stay queued.
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
        clearObjectsToPersist();
    }

    private KNYPreparedStatement deltaContextStatement(SyncContext syncContext) {
        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(3);
        // The object name is bound as text, and the other two values go through typed, so null
        // binds as SQL NULL.
        values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, owner.getFullyQualifiedName()));
        values.add(typed(syncContext.getDeltaContext()));
        // Without the batch context flag, the stored batch context is set to NULL, so the next
        // download falls back to no stored batch context.
        values.add(typed(syncContext.getBatchContextFlag() ? syncContext.getBatchContext() : null));
        return new KNYCUDPreparedStatement("INSERT OR REPLACE INTO [konysyncOBJECTDELTACONTEXT] (objectname, deltacontext, batchcontext) VALUES (?, ?, ?)", values);
    }

    void persistDeltaContext(SyncContext syncContext) throws OfflineObjectsException {
        // Runs as a single statement of its own and does not touch the queue.
        KSSyncDatabaseHelper.executePreparedStatement(deltaContextStatement(syncContext));
    }

    List<HashMap<String, Object>> getDeltaContext() throws OfflineObjectsException {
        // Returns zero or more rows keyed by column name, with the owner's fully qualified name
        // bound as the parameter.
        return KSSyncDatabaseHelper.executeSelectPreparedStatement(new KNYSelectPreparedStatement(
                "SELECT deltacontext, batchcontext FROM [konysyncOBJECTDELTACONTEXT] WHERE objectname = ?", owner.getFullyQualifiedName()));
    }

    // endregion

    // region upload

    /**
     * The upload request of one batch, or only "areThereChangesToUpload" false when the history
     * tables hold nothing to send. "hasMoreRecords" is true when the batch is full.
     */
    HashMap<String, Object> createUploadRequest(SyncBatch batch, UploadBatchParams uploadBatchParams) throws OfflineObjectsException {
        HashMap<String, Object> request = new HashMap<>(8);
        HierarchicalRequestBuilder requestBuilder = new HierarchicalRequestBuilder(owner, batch, uploadBatchParams);
        // getUploadRequestJson is called only when the builder reports records to upload.
        JSONObject requestJson = requestBuilder.areThereRecordsToUpload() ? requestBuilder.getUploadRequestJson() : null;
        JSONArray records = requestJson != null ? requestJson.optJSONArray("records") : null;
        // A missing or empty "records" array counts as nothing to upload. Such a request carries
        // no url or body, so the caller must check the flag first.
        if (records == null || records.length() == 0) {
            request.put("areThereChangesToUpload", false);
            request.put("hasMoreRecords", false);
            return request;
        }
        HashMap<String, String> requestHeader = new HashMap<>(2);
        // Uploads carry a method override header with the value UPLOAD.
        requestHeader.put("X-Http-Method-Override", "UPLOAD");
        String version = owner.version();
        if (version != null) {
            requestHeader.put("X-Kony-API-Version", version);
        }
        request.put("areThereChangesToUpload", true);
        // A full batch means more may wait: with batch size 50, 50 records give true and 49 give
        // false, even when exactly 50 were pending.
        request.put("hasMoreRecords", records.length() >= uploadBatchParams.getUploadBatchSize());
        request.put("url", owner.getEndPointURLString());
        request.put("requestBody", requestJson.toString());
        // Empty query parameters; unlike a download, no context is sent.
        request.put("queryParams", new HashMap<String, String>(2));
        request.put("requestHeader", requestHeader);
        return request;
    }

    /**
     * For each record the server accepted: its history rows up to the uploaded one are removed;
     * once none is left, its original row goes and its main row counts as synced.
     */
    void persistUpdatesFromUploadResponse() throws OfflineObjectsException {
        for (SDKObject sdkObject : getObjectsToPersist()) {
            ObjectMetadata metadata = sdkObject.getMetadata();
            // The key names pick the record's key values; the same map feeds the history check and
            // both where clauses.
            List<String> primaryKeyNames = metadata.getPrimaryKey().getPrimaryKeyNamesList();
            String historyTable = CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.History);
            for (SDKObjectRecord record : sdkObject.getRecords()) {
                HashMap<String, Object> primaryKeys = record.getPrimaryKeyValueMapOfRecord(primaryKeyNames);
                ArrayList<KNYPreparedStatement> statements = new ArrayList<>(4);
                ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(4);
                // Key columns are bound first and the row id last, matching the order of the ?
                // marks.
                StringBuilder where = new StringBuilder(primaryKeyCondition(metadata, primaryKeys, values));
                // The record's row id is compared with replaysequencenumber, so history rows up to
                // it go and later local edits stay: row id 7 removes sequences 1 to 7 and keeps 8.
                values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, record.getRecordMetadata().getRowId()));
                where.append(" AND replaysequencenumber <= ?");
                statements.add(new KNYCUDPreparedStatement("DELETE FROM [" + historyTable + "] WHERE " + where, values));
                // Each record's history delete is its own transaction, committed before the check
                // below reads the table.
                KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
                // Only when no history is left for the key is the record treated as synced; a
                // pending later edit keeps the original row and the change type.
                if (KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.History, primaryKeys, metadata).isEmpty()) {
                    statements.clear();
                    statements.add(deleteByPrimaryKey(CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.Original), metadata, primaryKeys));
                    ArrayList<Pair<KNYSQLType, Object>> mainValues = new ArrayList<>(4);
                    String mainWhere = primaryKeyCondition(metadata, primaryKeys, mainValues);
                    statements.add(new KNYCUDPreparedStatement("UPDATE [" + CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.Main)
                            + "] SET konysyncchangetype = NULL WHERE " + mainWhere, mainValues));
                    KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
                }
            }
        }
        // Cleared only after every record is handled. An exception midway leaves the queue intact,
        // while earlier records' statements are already committed.
        clearObjectsToPersist();
    }

    // endregion

    // region rollback and clear data

    /**
     * Per object: rows changed on the device (those with an original row) leave the main table,
     * the original rows of rows that existed before their first change come back, and the history and original tables empty.
     */
    static ArrayList<KNYPreparedStatement> rollbackStatements(List<ObjectMetadata> objects) {
        // Four statements per object, returned unexecuted for the caller to run.
        ArrayList<KNYPreparedStatement> statements = new ArrayList<>(objects.size() * 4);
        for (ObjectMetadata metadata : objects) {
            String main = "[" + CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.Main) + "]";
            String original = "[" + CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.Original) + "]";
            String history = "[" + CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.History) + "]";
            StringBuilder columns = new StringBuilder();
            // The bracketed attribute names, used as the column list on both sides of the copy.
            for (String column : metadata.getAttributes().keySet()) {
                columns.append(columns.length() == 0 ? "" : ", ").append('[').append(column).append(']');
            }
            // The two create codes, bound to the NOT IN below.
            ArrayList<Pair<KNYSQLType, Object>> createCodes = new ArrayList<>(2);
            createCodes.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, SDKObjectRecordAction.create.getActionCode()));
            createCodes.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, SDKObjectRecordAction.deferredcreate.getActionCode()));
            StringBuilder samePrimaryKey = new StringBuilder();
            // Matches original and main rows on every primary key column. A key (id, region) gives
            // original.[id] = main.[id] AND original.[region] = main.[region].
            for (ObjectAttribute attribute : metadata.getPrimaryKey().getPrimaryKeyAttributeSet()) {
                samePrimaryKey.append(samePrimaryKey.length() == 0 ? "" : " AND ").append(original).append(".[").append(attribute.getName())
                        .append("] = ").append(main).append(".[").append(attribute.getName()).append(']');
            }
            // Must run before the copy below; otherwise the rows just restored would also match an
            // original row and be deleted.
            statements.add(new KNYCUDPreparedStatement("DELETE FROM " + main + " WHERE EXISTS (SELECT 1 FROM " + original + " WHERE " + samePrimaryKey + ")",
                    new ArrayList<Pair<KNYSQLType, Object>>(0)));
            // The IS NULL test is needed because NOT IN on a NULL change type yields unknown,
            // which would skip rows that should be restored.
            statements.add(new KNYCUDPreparedStatement("INSERT OR REPLACE INTO " + main + " (" + columns + ") SELECT " + columns + " FROM " + original
                    + " WHERE konysyncchangetype IS NULL OR konysyncchangetype NOT IN (?, ?)", createCodes));
            // The original and history tables are emptied last, after the copy has read them.
            statements.add(new KNYCUDPreparedStatement("DELETE FROM " + original, new ArrayList<Pair<KNYSQLType, Object>>(0)));
            statements.add(new KNYCUDPreparedStatement("DELETE FROM " + history, new ArrayList<Pair<KNYSQLType, Object>>(0)));
        }
        return statements;
    }

    /**
     * Empties the objects' main, original and history tables and forgets their delta contexts.
     */
    static void clearData(List<ObjectMetadata> objects, List<String> deltaContextNames) throws OfflineObjectsException {
        // Three deletes per object plus one per delta context name, run in one transaction.
        ArrayList<KNYPreparedStatement> statements = new ArrayList<>(objects.size() * 3 + deltaContextNames.size());
        for (ObjectMetadata metadata : objects) {
            for (TableType tableType : new TableType[]{TableType.Main, TableType.Original, TableType.History}) {
                statements.add(new KNYCUDPreparedStatement("DELETE FROM [" + CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), tableType) + "]",
                        new ArrayList<Pair<KNYSQLType, Object>>(0)));
            }
        }
        for (String name : deltaContextNames) {
            // The delta context names are given separately, so they need not match the objects
            // list.
            statements.add(sync.kony.com.syncv2library.Android.Utils.DeltaContextUtils.queryToDeleteARowByObjectName(name));
        }
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
    }

    // endregion

    void startSync(Map<String, Object> options, sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler completionHandler,
                   sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback progressCallback) {
        try {
            // A null options map becomes an empty one, and the owner is passed as the object to
            // sync.
            SyncEngine.getSharedInstance().startSyncSessionForObject(options != null ? options : new HashMap<String, Object>(2),
                    owner, completionHandler, progressCallback);
        } catch (OfflineObjectsException e) {
            // A start failure is logged and reported to the handler with status -1 and the
            // exception instead of being thrown; with no handler it is only logged.
            SyncLogger.getSharedInstance().logError(TAG, "Sync could not start for " + owner.getFullyQualifiedName() + ": " + e.getMessage());
            if (completionHandler != null) {
                HashMap<String, Object> result = new HashMap<>(2);
                result.put("status", -1);
                completionHandler.completion(result, e);
            }
        }
    }

    private static Pair<KNYSQLType, Object> typed(Object value) {
        // Null and JSON null both bind as NULL with the default type.
        if (value == null || value == JSONObject.NULL) {
            return new Pair<KNYSQLType, Object>(KNYSQLType.SQLDEFAULT, null);
        }
        if (value instanceof Boolean) {
            // Booleans follow the engine-wide setting: 1 or 0 as integers, or "true" and "false"
            // as text.
            return SyncEngine.getTreatBooleanFieldValuesAsNumeric()
                    ? new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, (Boolean) value ? 1 : 0)
                    : new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, value.toString());
        }
        // The small integer types bind as int directly.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, value);
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            // Whole numbers within int range bind as int, so 42.0 or a Long 42 become 42. 3.5 or
            // 3000000000 bind as real with the original object.
            if (number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE) {
                return new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, (int) number);
            }
            return new Pair<KNYSQLType, Object>(KNYSQLType.SQLREAL, value);
        }
        // Anything else, such as strings or JSON objects and arrays, binds as its toString text.
        return new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, value.toString());
    }

    private static KNYPreparedStatement insertOrReplace(String table, ObjectMetadata metadata, Map<String, Object> data) {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(data.size());
        // Columns follow the metadata's attribute order, keeping columns, marks and values
        // aligned; a key present with a null value still writes NULL.
        for (String column : metadata.getAttributes().keySet()) {
            if (data.containsKey(column)) {
                columns.append(columns.length() == 0 ? "" : ", ").append('[').append(column).append(']');
                marks.append(marks.length() == 0 ? "?" : ", ?");
                values.add(typed(data.get(column)));
            }
        }
        return new KNYCUDPreparedStatement("INSERT OR REPLACE INTO [" + table + "] (" + columns + ") VALUES (" + marks + ")", values);
    }

    private static KNYPreparedStatement deleteByPrimaryKey(String table, ObjectMetadata metadata, Map<String, Object> data) {
        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(2);
        // A key value missing from the data binds as NULL, and "= NULL" matches no row, so such a
        // delete removes nothing.
        String where = primaryKeyCondition(metadata, data, values);
        return new KNYCUDPreparedStatement("DELETE FROM [" + table + "] WHERE " + where, values);
    }

    /**
     * Adds one bound value per key column to the caller's list, in the order of the ? marks, so
     * callers must append any further values after it.
     */
    private static String primaryKeyCondition(ObjectMetadata metadata, Map<String, Object> data, List<Pair<KNYSQLType, Object>> values) {
        StringBuilder where = new StringBuilder();
        for (ObjectAttribute attribute : metadata.getPrimaryKey().getPrimaryKeyAttributeSet()) {
            where.append(where.length() == 0 ? "" : " AND ").append('[').append(attribute.getName()).append("] = ?");
            values.add(typed(data.get(attribute.getName())));
        }
        return where.toString();
    }

    private static OfflineObjectsException jsonError(JSONException e) {
        // Same code 2470 and message shape as the parse error in SDKObject.parseDownloadResponse.
        return new OfflineObjectsException(2470, "OfflineObjectsError",
                String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
    }
}
