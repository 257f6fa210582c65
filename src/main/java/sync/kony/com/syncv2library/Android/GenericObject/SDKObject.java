/*
 * Represents one object of an object service through the ObjectMetadata its constructors fetch
 * from the SetupManager shared instance, and gives it a CRUD side and a sync side. Each CRUD
 * method ties the record to this object and sets its action. It then puts the metadata into the
 * caller's options under "metadata", hands both to the ORM manager the factory returns for that
 * action, and casts the result. Most sync methods forward to a SyncableObjectSupport bound to this
 * object, which keeps the listeners, the operation type and the queue of objects a download or
 * upload leaves to persist. prepareForSession and the persist methods empty that queue. Parsers
 * fill the records and primary key lists through addRecord and addPrimaryKeyValuePairToSet.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncListener;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSOperationType;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseParsers.DownloadResponseParser;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.CRUD.ICRUDAble;
import sync.kony.com.syncv2library.Android.ORMManager.KSORMManagerFactory;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;

import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

/**
 * An object of an object service, the unit records, CRUD and sync work on: its metadata (looked up
 * in SetupManager by its constructors) and names, the records and primary keys parsers collect in
 * it, its CRUD side and its object-level sync side.
 */
public class SDKObject implements ICRUDAble, ISyncableObject {

    /**
     * Set by the constructors. Every name getter, the version, the endpoint URL and the CRUD
     * options read it. If it is null, those getters throw NullPointerException and
     * isSyncPermittedNow returns false.
     */
    private ObjectMetadata metadata;

    /**
     * Records collected for this object (from a download or an upload response).
     */
    private final List<SDKObjectRecord> records = new ArrayList<>(32);

    /**
     * The primary key values of the records an upload response named, one map per record.
     */
    private final List<HashMap<String, Object>> primaryKeyValueSet = new ArrayList<>(32);

    /**
     * Built with this object as owner, so its requests and delta context row use this object's
     * endpoint URL, version and fully qualified name.
     */
    private final SyncableObjectSupport syncSupport = new SyncableObjectSupport(this);

    /**
     * Same as the two-argument form with isInternal false.
     */
    public SDKObject(String fullyQualifiedName) throws OfflineObjectsException {
        this(fullyQualifiedName, false);
    }

    public SDKObject(String fullyQualifiedName, boolean isInternal) throws OfflineObjectsException {
        // Splits the namespace out of the fully qualified name with MetadataUtils and passes it
        // on.
        this(fullyQualifiedName, MetadataUtils.namespaceNameFromFullyQualifiedName(fullyQualifiedName), isInternal);
    }

    public SDKObject(String fullyQualifiedName, String namespaceName, boolean isInternal) throws OfflineObjectsException {
        // Looks the metadata up by the object-name part of the fully qualified name and the given
        // namespace; an OfflineObjectsException from the lookup reaches the caller.
        metadata = SetupManager.getSharedInstance().objectMetadataForSDKObjectName(
                MetadataUtils.objectNameFromFullyQualifiedName(fullyQualifiedName), namespaceName);
    }

    public SDKObject(String objectServiceName, String objectName, String namespaceName, boolean isInternal) throws OfflineObjectsException {
        // Looks the metadata up by object service, object and namespace name.
        metadata = SetupManager.getSharedInstance().objectMetadataForSDKObjectName(objectServiceName, objectName, namespaceName);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<HashMap<String, Object>> readRecordsFromDatabaseWithOptions(Map<String, Object> options) throws OfflineObjectsException {
        // The caller's map is changed in place, so it still holds the "metadata" entry after the
        // call.
        options.put("metadata", metadata);
        // The read manager gets no record, only the options, and its result is cast unchecked to a
        // list of row maps.
        return (List<HashMap<String, Object>>) KSORMManagerFactory.getORMManager(SDKObjectRecordAction.read).perform(null, options);
    }

    @Override
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> createRecordsInDatabase(SDKObjectRecord recordToBeInserted, Map<String, Object> options) throws OfflineObjectsException {
        // The record is tied to this object and marked create before it goes to the ORM manager;
        // the returned map is cast unchecked.
        recordToBeInserted.setParentObject(this);
        recordToBeInserted.setAction(SDKObjectRecordAction.create);
        options.put("metadata", metadata);
        return (HashMap<String, Object>) KSORMManagerFactory.getORMManager(SDKObjectRecordAction.create).perform(recordToBeInserted, options);
    }

    @Override
    public int updateRecordsInDatabase(SDKObjectRecord recordToBeUpdated, Map<String, Object> options) throws OfflineObjectsException {
        recordToBeUpdated.setParentObject(this);
        recordToBeUpdated.setAction(SDKObjectRecordAction.update);
        options.put("metadata", metadata);
        // Same steps as create, with the update action; the manager's Integer result is unboxed to
        // the returned int.
        return (Integer) KSORMManagerFactory.getORMManager(SDKObjectRecordAction.update).perform(recordToBeUpdated, options);
    }

    /**
     * Deletes the rows the options' "primaryKeys" (a delete by primary key) or where condition choose.
     */
    @Override
    public Boolean deleteRecordsInDatabase(Map<String, Object> options) throws OfflineObjectsException {
        // The delete manager still takes a record: an empty one tied to this object and marked
        // delete, because the rows to delete are chosen by the options.
        SDKObjectRecord record = new SDKObjectRecord(new HashMap<String, Object>(4), this);
        record.setAction(SDKObjectRecordAction.delete);
        options.put("metadata", metadata);
        // A caller-set "isDeleteByPK" wins. Otherwise it is true exactly when "primaryKeys" holds
        // a non-null value: options with primaryKeys {id: 5} give true, and options with no
        // primaryKeys entry give false.
        if (!options.containsKey("isDeleteByPK")) {
            options.put("isDeleteByPK", options.get("primaryKeys") != null);
        }
        return (Boolean) KSORMManagerFactory.getORMManager(SDKObjectRecordAction.delete).perform(record, options);
    }

    public ObjectMetadata getMetadata() {
        return metadata;
    }

    public String getName() {
        return metadata.getName();
    }

    /**
     * The namespace's name as the metadata has it ("kony_unnamed" for the unnamed namespace).
     */
    public String getNamespace() {
        return metadata.getParentNamespaceMetadata().getName();
    }

    public String getFullyQualifiedName() {
        return metadata.getFullyQualifiedName();
    }

    public String getObjectServiceName() {
        return metadata.getObjectServiceName();
    }

    public void addRecord(SDKObjectRecord record) {
        records.add(record);
    }

    public List<SDKObjectRecord> getRecords() {
        return records;
    }

    public void addPrimaryKeyValuePairToSet(HashMap<String, Object> primaryKeyValuePair) {
        primaryKeyValueSet.add(primaryKeyValuePair);
    }

    // region ISyncableObject, at object level

    @Override
    public String version() {
        return metadata.getVersion();
    }

    @Override
    public SyncLevel getSyncLevel() {
        // Fixed at the object level for every SDKObject.
        return SyncLevel.Object;
    }

    @Override
    public void prepareForSession() {
        // A new session starts with no objects left over to persist from an earlier download or
        // upload.
        syncSupport.clearObjectsToPersist();
    }

    @Override
    public String getEndPointURLString() {
        return metadata.getEndpointURL();
    }

    @Override
    public KSOperationType getOperationType() {
        return syncSupport.getOperationType();
    }

    @Override
    public void setOperationType(KSOperationType syncOperationType) {
        syncSupport.setOperationType(syncOperationType);
    }

    @Override
    public ArrayList<String> getObjectNames() {
        // Exactly one name: this object's fully qualified one.
        ArrayList<String> names = new ArrayList<>(1);
        names.add(getFullyQualifiedName());
        return names;
    }

    @Override
    public boolean subscribeForSyncSessionUpdates(ISyncListener object) {
        // Returns false for a null listener or one that is already subscribed.
        return syncSupport.subscribe(object);
    }

    @Override
    public boolean unsubscribeForSyncSessionUpdates(ISyncListener object) {
        return syncSupport.unsubscribe(object);
    }

    @Override
    public boolean unsubscribeAllSyncSessionUpdates() {
        return syncSupport.unsubscribeAll();
    }

    @Override
    public void syncProgressEventNotification(ISyncableObject syncableObject, SyncSessionPhase syncSessionPhase, SyncSessionState syncSessionState, HashMap<String, Object> syncSessionPhaseContext) {
        // Session listeners get the phase first; the progress listener then gets it through the
        // support's single-thread executor.
        syncSupport.notifyProgress(syncableObject, syncSessionPhase, syncSessionState, syncSessionPhaseContext);
    }

    @Override
    public void subscribeForSyncProgressEvents(ISyncProgressEventListener object) {
        syncSupport.subscribeForProgressEvents(object);
    }

    @Override
    public void unsubscribeForSyncProgressEvents() {
        syncSupport.unsubscribeForProgressEvents();
    }

    @Override
    public boolean areThereAnyListenersForSyncProgressEvents() {
        // True also when only session listeners are subscribed and no progress listener is set.
        return syncSupport.hasProgressListener();
    }

    @Override
    public boolean isSyncPermittedNow() {
        // Depends only on the metadata having been found; no network or session state is checked.
        return metadata != null;
    }

    @Override
    public ArrayList<SDKObject> objectsToUpload(SyncBatch batch, UploadBatchParams uploadBatchParams) {
        // The list holds only this object, whatever batch and params are given.
        ArrayList<SDKObject> objects = new ArrayList<>(1);
        objects.add(this);
        return objects;
    }

    @Override
    public void onObjectsUpload(List<SDKObject> schemaObjects, UploadResponseMetadata uploadResponseMetadata) {
        // Queues the uploaded objects so persistUpdatesFromUploadResponse can later clear their
        // history rows.
        syncSupport.addObjectsToPersist(schemaObjects);
    }

    @Override
    public HashMap<String, Object> createUploadRequest(SyncBatch batch, UploadBatchParams uploadBatchParams, Map<String, Object> parameters) throws OfflineObjectsException {
        // When nothing is pending, the result holds only "areThereChangesToUpload" false and no
        // url or body.
        return syncSupport.createUploadRequest(batch, uploadBatchParams);
    }

    @Override
    public HashMap<String, Object> parseUploadResponse(String response) throws OfflineObjectsException {
        // Converts the reply into a map through RequestResponseUtils with this object as context,
        // then copies it into a new HashMap.
        return new HashMap<>(RequestResponseUtils.getResponseDictionaryFormResponse(this, response));
    }

    @Override
    public HashMap<String, Object> createDownloadRequest(Map<String, Object> syncContext) throws OfflineObjectsException {
        return syncSupport.createDownloadRequest(syncContext);
    }

    @Override
    public String buildDownloadRequestBodyParam(List<HashMap<String, Object>> customparameters) throws OfflineObjectsException {
        // Independent of this object's state: the body is one JSON object merging the custom
        // parameter maps, with later keys overwriting earlier ones.
        return SyncableObjectSupport.buildDownloadRequestBodyParam(customparameters);
    }

    /**
     * A download reply of the object: {"opstatus", "records": [...], "hasMoreRecords",
     * "deltacontext", "batch_context"}.
     */
    @Override
    public HashMap<String, Object> parseDownloadResponse(String response, SyncBatch batch) throws OfflineObjectsException {
        try {
            // A fresh parser per call, so the errors it collects belong to this reply only.
            DownloadResponseParser parser = new DownloadResponseParser();
            // The reply is parsed here into objects matching this object's fully qualified and
            // service name, and parsed again in the support for the response metadata.
            List<SDKObject> dataObjects = parser.getSDKObjectsListFromDownloadResponse(
                    new ObjectDownloadResponse(new JSONObject(response)), getFullyQualifiedName(), getObjectServiceName());
            return syncSupport.parseDownloadResponse(response, batch, dataObjects, parser.getDownloadSyncErrors());
        } catch (JSONException e) {
            // A malformed reply becomes OfflineObjectsException code 2470, carrying the JSON
            // parser's message and the cause.
            throw new OfflineObjectsException(2470, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
        }
    }

    @Override
    public void persistDeltaContext(SyncContext syncContext) throws OfflineObjectsException {
        syncSupport.persistDeltaContext(syncContext);
    }

    @Override
    public List<HashMap<String, Object>> getDeltaContext() throws OfflineObjectsException {
        return syncSupport.getDeltaContext();
    }

    @Override
    public void persistUpdatesFromUploadResponse() throws OfflineObjectsException {
        syncSupport.persistUpdatesFromUploadResponse();
    }

    @Override
    public void persistDownloadChangesWithDeltaContext(SyncContext syncContext) throws OfflineObjectsException {
        // Records and context are written in one transaction, and the queue is then emptied.
        syncSupport.persistDownloadChangesWithDeltaContext(syncContext);
    }

    @Override
    public List<SDKObject> getObjectsToPersist() {
        // Returns a copy, so changing it leaves the queue unchanged.
        return syncSupport.getObjectsToPersist();
    }

    @Override
    public void clearObjectsToPersist() {
        syncSupport.clearObjectsToPersist();
    }

    // endregion
}
