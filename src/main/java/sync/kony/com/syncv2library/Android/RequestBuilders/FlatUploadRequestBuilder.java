package sync.kony.com.syncv2library.Android.RequestBuilders;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders.IUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadRequestMetadata;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.SortingUtils;

public class FlatUploadRequestBuilder implements IUploadRequestBuilder {

    private final String TAG = FlatUploadRequestBuilder.class.getName();
    /**
     * Only populated when a syncable object is given; a null syncable object leaves objectsToUpload
     * null and recordsToUpload empty.
     */
    private List<SDKObject> objectsToUpload;
    private List<SDKObjectRecord> recordsToUpload = new ArrayList<>();
    private final SyncBatch uploadStats;

    /**
     * Instantiates a new Flat upload request builder.
     *
     * @param syncableObject the syncable object
     * @param stats the upload stats
     * @param uploadBatchParams the upload batch params
     * @throws OfflineObjectsException the offline objects exception
     */
    public FlatUploadRequestBuilder(ISyncableObject syncableObject, SyncBatch stats, UploadBatchParams uploadBatchParams) throws OfflineObjectsException {
        this.uploadStats = stats;
        if (syncableObject != null) {
            populateObjectsAndRecordsToUploadFromSyncableObject(syncableObject, uploadBatchParams);
        }
    }

    @Override
    public JSONObject getUploadRequestJson() {
        return RequestResponseUtils.buildUploadPayloadFromObjects(recordsToUpload, new UploadRequestMetadata());
    }

    @Override
    public boolean areThereRecordsToUpload() {
        // Returns false if the builder was created with a null syncable object,
        // because recordsToUpload then stays empty.
        return this.recordsToUpload.size() > 0;
    }

    /**
     * Collects the records of the objects to upload and sorts them by replay sequence number.
     * @param syncableObject the syncable object
     * @param uploadBatchParams the upload batch params
     * @throws OfflineObjectsException the offline objects exception
     */
    private void populateObjectsAndRecordsToUploadFromSyncableObject(ISyncableObject syncableObject,
            UploadBatchParams uploadBatchParams) throws OfflineObjectsException {
        this.recordsToUpload = new ArrayList<>(32);
        objectsToUpload = syncableObject.objectsToUpload(uploadStats, uploadBatchParams);
        // This logs before records are collected, so the count shown is always 0.
        SyncLogger.getSharedInstance().logInfo(TAG,
                "Creating payload to upload OBJECT " + syncableObject.getFullyQualifiedName() + " with RECORDS "
                        + recordsToUpload.size());
        for (SDKObject kssdkObject : objectsToUpload) {
            recordsToUpload.addAll(kssdkObject.getRecords());
        }
        // With nothing to upload the list stays empty and unsorted, which areThereRecordsToUpload
        // reports as false.
        if (this.recordsToUpload.size() == 0) {
            SyncLogger.getSharedInstance().logInfo(TAG,
                    "No pending changes found to upload in object: " + syncableObject.getFullyQualifiedName());
            return;
        }
        // The payload must replay changes in the order they were made, so records from all objects
        // are merged and then sorted by replay sequence number.
        this.recordsToUpload = SortingUtils.sortKSSDKRecordsByReplaySequenceNumber(this.recordsToUpload);
    }
}
