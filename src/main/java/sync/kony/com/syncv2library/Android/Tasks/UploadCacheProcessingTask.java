/*
 * Replays cached upload requests for a syncable object and its related objects, one object at a
 * time, through asynchronous callbacks. execute builds the retry list. For an object-service-level
 * object, it first adds the Object-type objects named in the upload cache entries, in query order.
 * For an object-level object, it first adds the owning object service. The object itself always
 * goes last. retryCacheInOrder sends each entry to UploadCacheManager and moves to the next entry
 * from that entry's callback, merging any returned errors into cacheUploadErrors. The first
 * failure raises an error, and finishing the list sets the task to Ended.
 */
package sync.kony.com.syncv2library.Android.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheSqlQueryGenerator;

public class UploadCacheProcessingTask extends Task {
    private ISyncableObject syncObject;
    /**
     * Filled by execute and then consumed by index in retryCacheInOrder.
     */
    private List<ISyncableObject> syncableObjectsToRetry = new ArrayList<>();

    public UploadCacheProcessingTask(ISyncableObject syncObject) {
        inputContext.put("SyncObject", syncObject);
    }

    private void unpackInputs() {
        syncObject = (ISyncableObject) inputContext.get("SyncObject");
    }

    @Override
    public void execute() {
        unpackInputs();
        try {
            //All the cache enabled object here will be either a SDKObject or KSSDKObjectService
            if (syncObject.getSyncLevel() == SyncLevel.ObjectService) {
                syncableObjectsToRetry.addAll(getSyncObjectForRelatedCacheEntries(syncObject));
            } else if (syncObject.getSyncLevel() == SyncLevel.Object) {
                syncableObjectsToRetry.add(KSSDKObjectService.getInstanceByName(syncObject.getObjectServiceName()));
            }
            // The object itself is retried after its related entries. For an object-level object
            // the list becomes its service, then the object.
            syncableObjectsToRetry.add(syncObject);
        } catch (OfflineObjectsException offlineObjectsError) {
            // If building the retry list fails, the error is raised and no retries start.
            SyncLogger.getSharedInstance().logError("UploadCacheProcessingTask", "Error in upload cache processing task: " + offlineObjectsError.toString());
            this.raiseError(offlineObjectsError);
            return;
        }

        retryCacheInOrder(0);
    }

    private void populateOutputContext(List<HashMap<String, Object>> cacheErrors) {
        // A null list is ignored. The first non-null list is stored as-is, and later errors are
        // appended to that same list.
        if (cacheErrors != null) {
            List<HashMap<String, Object>> uploadCacheErrors = (List<HashMap<String, Object>>) outputContext.get("cacheUploadErrors");
            if (uploadCacheErrors != null) {
                uploadCacheErrors.addAll(cacheErrors);
            } else {
                outputContext.put("cacheUploadErrors", cacheErrors);
            }
        }
    }

    private List<ISyncableObject> getSyncObjectForRelatedCacheEntries(ISyncableObject objectService) throws OfflineObjectsException {
        List<ISyncableObject> syncObjects = new ArrayList<>();
        List<Map<String, Object>> queryResults = KSSyncDatabaseHelper.executeSelectPreparedStatement(UploadCacheSqlQueryGenerator.getQueryForGettingUploadCacheEntriesInOrder(objectService.getObjectNames()));
        // Rows are taken in query order. Only rows whose object_type matches the Object level
        // become SDKObjects; all other rows are skipped.
        for (Map<String, Object> row : queryResults) {
            String name = (String) row.get("object_name");
            String syncLevel = (String) row.get("object_type");
            if (syncLevel.equals(SyncLevel.Object.toString())) {
                syncObjects.add(new SDKObject(name));
            }
        }
        return syncObjects;
    }

    private void retryCacheInOrder(final int indexToBeProcessed) {
        // Each step starts the next one only from a successful callback, so retries run in
        // sequence. For example, a list of size 2 retries index 0, then 1, then reaches 2 and
        // finishes.
        if (indexToBeProcessed < syncableObjectsToRetry.size()) {
            ISyncableObject psyncableObject = syncableObjectsToRetry.get(indexToBeProcessed);
            UploadCacheManager.getSharedInstance().retryCachedRequests(psyncableObject, new ICompletionHandler() {
                @Override
                public void completion(Object callbackParams, OfflineObjectsException callbackError) {
                    if (callbackError == null) {
                        Map<String, Object> operationResponse = (Map<String, Object>) callbackParams;
                        List<HashMap<String, Object>> cacheErrors = (List<HashMap<String, Object>>) operationResponse.get("cacheUploadErrors");
                        populateOutputContext(cacheErrors);
                        retryCacheInOrder(indexToBeProcessed + 1);
                    } else {
                        SyncLogger.getSharedInstance().logError("UploadCacheProcessingTask", "Error in upload cache processing task: " + callbackError.toString());
                        // Raising the error stops the chain, so the remaining objects in the list
                        // are not retried.
                        raiseError(callbackError);
                    }
                }
            });
        } else {
            SyncLogger.getSharedInstance().logInfo("UploadCacheProcessingTask", "Successfully completed the upload cache processing task");
            // Copies the input entries, including SyncObject, into the output alongside any
            // cacheUploadErrors.
            this.outputContext.putAll(this.getInputContext());
            // The state becomes Ended only on this path, after the last retry's callback has
            // returned.
            this.setState(TaskState.Ended);
        }
    }
}
