/*
 * Instances are cached in a static map, one per object service name, and one is created only after
 * the service's meta info is found. Each instance delegates per-session state, such as the
 * operation type, listeners and the objects waiting to be persisted, to a SyncableObjectSupport
 * bound to it. The instance itself supplies the service-level facts. Its url and version come from
 * SetupManager's services context, and its objects come from the namespaces of the setup context.
 * Upload sends one SDKObject per object. A download reply is turned into SDKObjects by
 * DownloadResponseParser before syncSupport handles it. Rollback and clearData run over the
 * metadata of every object of the service.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Interfaces.Capabilities.IOfflineCapabilities;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncListener;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSOperationType;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectServiceDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseParsers.DownloadResponseParser;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetaInfoUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * An object service as one syncable unit of its objects: its instances (one per object service
 * that setup stored), their counters, and the service-level sync, rollback and clearing of data.
 */
public class KSSDKObjectService implements ISyncableObject, IOfflineCapabilities {

    private static final String TAG = KSSDKObjectService.class.getSimpleName();

    /**
     * Reads, inserts and clearing all synchronize on this map itself.
     */
    private static final HashMap<String, KSSDKObjectService> objectServiceMap = new HashMap<>(4);

    private final String objectServiceName;
    private final KSSyncMetaInfo syncMetaInfo;
    /**
     * The support is created with this instance. Because getInstanceByName hands the same instance
     * to every caller of a name, its session state is shared by all of them.
     */
    private final SyncableObjectSupport syncSupport = new SyncableObjectSupport(this);

    private KSSDKObjectService(String objectServiceName) throws OfflineObjectsException {
        this.objectServiceName = objectServiceName;
        // KSSyncMetaInfo can throw here. In that case getInstanceByName never reaches the put, and
        // nothing is cached for the name.
        this.syncMetaInfo = new KSSyncMetaInfo(objectServiceName);
    }

    /**
     * The one instance of the object service; the service must have been set up (2401 otherwise).
     */
    public static KSSDKObjectService getInstanceByName(String objectServiceName) throws OfflineObjectsException {
        // Lookup and creation happen under one lock, so two threads asking for a new name cannot
        // build two instances.
        synchronized (objectServiceMap) {
            KSSDKObjectService objectService = objectServiceMap.get(objectServiceName);
            if (objectService == null) {
                // The meta info is checked only when an instance is first created. After that the
                // cached instance is returned without consulting the meta info again, until
                // clearObjectServiceMap empties the map.
                if (CommonUtils.isNullOrEmptyString(objectServiceName)
                        || MetaInfoUtils.getMetaInfoForObjectServiceName(objectServiceName) == null) {
                    SyncLogger.getSharedInstance().logError(TAG, "Object service is not set up: " + objectServiceName);
                    throw new OfflineObjectsException(2401, "OfflineObjectsError",
                            String.format("%s: %s", "Offline object service not found, setup must be called first", objectServiceName));
                }
                objectService = new KSSDKObjectService(objectServiceName);
                objectServiceMap.put(objectServiceName, objectService);
            }
            return objectService;
        }
    }

    /**
     * Forgets every instance (after a reset or drop, their counters start again).
     */
    public static void clearObjectServiceMap() {
        synchronized (objectServiceMap) {
            // The next getInstanceByName for any name builds a new instance, with a new
            // KSSyncMetaInfo and new support state.
            objectServiceMap.clear();
        }
    }

    public String getObjectServiceName() {
        return objectServiceName;
    }

    public KSSyncMetaInfo getSyncMetaInfo() {
        return syncMetaInfo;
    }

    /**
     * The metadata of every object of the service, namespace by namespace.
     */
    private List<ObjectMetadata> getObjectMetadataList() {
        List<ObjectMetadata> objects = new ArrayList<>(8);
        // If the setup context has no root metadata for this name, the list stays empty. Rollback
        // and clearData then have no objects to act on.
        RootMetadataObject rootMetadataObject = SetupManager.getSharedInstance().getSetupContext().get(objectServiceName);
        if (rootMetadataObject != null) {
            // The order of objects follows the iteration order of the namespace and object
            // dictionaries.
            for (NamespaceMetadata namespaceMetadata : rootMetadataObject.getNamespaceMetadataDictionary().values()) {
                objects.addAll(namespaceMetadata.getObjectMetadataDictionary().values());
            }
        }
        return objects;
    }

    private Map<String, String> getServiceContext() {
        Map<String, Map<String, String>> services = SetupManager.getSharedInstance().getObjectServicesListContext();
        // This is null when the services context is missing or lacks this name. version,
        // getEndPointURLString and isSyncPermittedNow all depend on it.
        return services != null ? services.get(objectServiceName) : null;
    }

    // region IOfflineCapabilities

    @Override
    public void startSync(Map<String, Object> theOptions, ICompletionHandler theCompletionCallback, SyncProgressCallback theSyncProgressCallback) {
        syncSupport.startSync(theOptions, theCompletionCallback, theSyncProgressCallback);
    }

    @Override
    public boolean cancelSync() throws OfflineObjectsException {
        return SyncEngine.getSharedInstance().cancelSyncSessionForObject(this);
    }

    /**
     * Undoes the service's local changes that are not uploaded yet, in one transaction.
     */
    public void rollback() throws OfflineObjectsException {
        // All rollback statements run in one transaction, so if any one fails, the data is left as
        // it was before.
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(buildPreparedStatementsForRollbackForObjectService());
    }

    public ArrayList<KNYPreparedStatement> buildPreparedStatementsForRollbackForObjectService() {
        return SyncableObjectSupport.rollbackStatements(getObjectMetadataList());
    }

    /**
     * Removes the service's offline data: the rows of its objects and their download contexts.
     */
    public void clearData(Map<String, Object> options) throws OfflineObjectsException {
        // getObjectNames returns a new list, so appending the service name here changes no shared
        // state.
        List<String> names = getObjectNames();
        names.add(objectServiceName);
        SyncableObjectSupport.clearData(getObjectMetadataList(), names);
    }

    // endregion

    // region ISyncableObject, at object service level

    @Override
    public String getFullyQualifiedName() {
        return objectServiceName;
    }

    @Override
    public String version() {
        Map<String, String> service = getServiceContext();
        // This is null when the service is not in the services context or has no "version" entry.
        return service != null ? service.get("version") : null;
    }

    @Override
    public SyncLevel getSyncLevel() {
        return SyncLevel.ObjectService;
    }

    @Override
    public void prepareForSession() {
        // Emptying the objects to persist at the start of a session keeps objects uploaded in an
        // earlier session from being persisted again.
        syncSupport.clearObjectsToPersist();
    }

    /**
     * The service's url; the download and upload of the whole service go to it.
     */
    @Override
    public String getEndPointURLString() throws OfflineObjectsException {
        Map<String, String> service = getServiceContext();
        // The same 2401 error covers two cases: the service is missing from the services context,
        // or it has no "url".
        if (service == null || service.get("url") == null) {
            throw new OfflineObjectsException(2401, "OfflineObjectsError",
                    String.format("%s: %s", "Offline object service not found, setup must be called first", objectServiceName));
        }
        return service.get("url");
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
        // The names are fully qualified, taken from each object's metadata in the order of
        // getObjectMetadataList.
        ArrayList<String> names = new ArrayList<>(8);
        for (ObjectMetadata objectMetadata : getObjectMetadataList()) {
            names.add(objectMetadata.getFullyQualifiedName());
        }
        return names;
    }

    @Override
    public boolean subscribeForSyncSessionUpdates(ISyncListener object) {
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
        return syncSupport.hasProgressListener();
    }

    @Override
    public boolean isSyncPermittedNow() {
        // The only condition checked is that the services context still has an entry for this
        // name.
        return getServiceContext() != null;
    }

    @Override
    public ArrayList<SDKObject> objectsToUpload(SyncBatch batch, UploadBatchParams uploadBatchParams) throws OfflineObjectsException {
        // One SDKObject is built per object metadata, from the service name, the object name and
        // its namespace's name. The upload request itself is built later by syncSupport.
        ArrayList<SDKObject> objects = new ArrayList<>(8);
        for (ObjectMetadata objectMetadata : getObjectMetadataList()) {
            objects.add(new SDKObject(objectServiceName, objectMetadata.getName(), objectMetadata.getParentNamespaceMetadata().getName(), true));
        }
        return objects;
    }

    @Override
    public void onObjectsUpload(List<SDKObject> schemaObjects, UploadResponseMetadata uploadResponseMetadata) {
        // Uploaded objects are queued in syncSupport. getObjectsToPersist returns them, and
        // prepareForSession or clearObjectsToPersist empties the queue.
        syncSupport.addObjectsToPersist(schemaObjects);
    }

    @Override
    public HashMap<String, Object> createUploadRequest(SyncBatch batch, UploadBatchParams uploadBatchParams, Map<String, Object> parameters) throws OfflineObjectsException {
        return syncSupport.createUploadRequest(batch, uploadBatchParams);
    }

    @Override
    public HashMap<String, Object> parseUploadResponse(String response) throws OfflineObjectsException {
        // The parsed response map is copied into a new HashMap before being returned.
        return new HashMap<>(RequestResponseUtils.getResponseDictionaryFormResponse(this, response));
    }

    @Override
    public HashMap<String, Object> createDownloadRequest(Map<String, Object> syncContext) throws OfflineObjectsException {
        return syncSupport.createDownloadRequest(syncContext);
    }

    @Override
    public String buildDownloadRequestBodyParam(List<HashMap<String, Object>> customparameters) throws OfflineObjectsException {
        return SyncableObjectSupport.buildDownloadRequestBodyParam(customparameters);
    }

    /**
     * A download reply of the service: {"opstatus", "objects": [{"name", "opstatus", "records"}],
     * "hasMoreRecords", "deltacontext", "batch_context"}.
     */
    @Override
    public HashMap<String, Object> parseDownloadResponse(String response, SyncBatch batch) throws OfflineObjectsException {
        try {
            DownloadResponseParser parser = new DownloadResponseParser();
            // The reply is parsed as JSON and turned into SDKObjects for this service. The
            // per-object sync errors the parser gathers go to syncSupport along with the objects.
            List<SDKObject> dataObjects = parser.getSDKObjectsListFromDownloadResponse(
                    new ObjectServiceDownloadResponse(new JSONObject(response)), objectServiceName);
            return syncSupport.parseDownloadResponse(response, batch, dataObjects, parser.getDownloadSyncErrors());
        } catch (JSONException e) {
            // Malformed JSON is reported as 2470, with the JSONException kept as the cause.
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
        syncSupport.persistDownloadChangesWithDeltaContext(syncContext);
    }

    @Override
    public List<SDKObject> getObjectsToPersist() {
        return syncSupport.getObjectsToPersist();
    }

    @Override
    public void clearObjectsToPersist() {
        syncSupport.clearObjectsToPersist();
    }

    // endregion
}
