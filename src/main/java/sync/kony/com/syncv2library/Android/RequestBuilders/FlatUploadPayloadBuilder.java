package sync.kony.com.syncv2library.Android.RequestBuilders;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSObjectOperationType;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.Operations;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;

/**
 * It is a utility class for creating FLAT payload to upload in json format
 */
class FlatUploadPayloadBuilder {

    /**
     * Shared with the hierarchical builder; its hierarchy context holds the replay sequence number
     * lookup map used to skip records already placed in a payload.
     */
    private final UploadBatchParams uploadBatchParams;
    private final String TAG = getClass().getName();
    /**
     * Running total across every call to getFlatPayloadToUploadForObject on this instance, so one
     * builder counts all flat objects of an upload.
     */
    private int numberOfRecordsToUpload = 0;

    /**
     * Instantiates a new Flat upload payload builder.
     * @param uploadBatchParams the upload batch params
     */
    FlatUploadPayloadBuilder(UploadBatchParams uploadBatchParams) {
        this.uploadBatchParams = uploadBatchParams;
    }

    public int getNumberOfRecordsToUpload() {
        return numberOfRecordsToUpload;
    }

    /**
     * Gets flat payload to upload for object.
     *
     * @param kssdkObject the KS sdk object
     * @return the flat payload to upload for object
     * @throws OfflineObjectsException if the records cannot be read or converted
     */
    JSONArray getFlatPayloadToUploadForObject(SDKObject kssdkObject)
            throws OfflineObjectsException {
        JSONArray recordsArray = new JSONArray();
        // Any operation type other than get becomes a record action used to filter history rows; a
        // null operations object yields an empty array and leaves the count unchanged.
        Operations operations = kssdkObject.getMetadata().getOperations();

        if (operations != null) {

            Set<KSObjectOperationType> ksObjectOperationTypeSet = operations.getAllowedOperations();
            List<SDKObjectRecordAction> recordActionList = new ArrayList<>(32);

            for (KSObjectOperationType ksObjectOperationType : ksObjectOperationTypeSet) {
                // Reads never produce history rows to upload, so get is left out of the action
                // filter.
                if (ksObjectOperationType != KSObjectOperationType.get) {
                    SDKObjectRecordAction action = CommonUtils
                            .getSDKObjectRecordActionFromKSOperationType(ksObjectOperationType);
                    recordActionList.add(action);
                }
            }
            //Add SDKObjectRecordAction.dontTrackIntermediateUpdates in the list
            recordActionList.add(SDKObjectRecordAction.dontTrackIntermediateUpdates);

            /* Read records from the actions and construct a payload using it */
            String recordsQueryForGivenAction = KSQueryGenerator
                    .getQueryForReadingRecordsFromHistoryTableForFlatObject(kssdkObject,recordActionList,uploadBatchParams);
            List<SDKObjectRecord> objectRecords = KSSyncDatabaseHelper.getRecordsForQueryToUpload(recordsQueryForGivenAction,kssdkObject);

            for (SDKObjectRecord sdkObjectRecord : objectRecords) {
                // The cast assumes the column is present and holds an Integer; a missing value
                // throws NullPointerException on unboxing.
                int currentRecordRSN = (Integer) sdkObjectRecord.objectForKey("replaysequencenumber");
                // Unboxing assumes the lookup map returns a Boolean for every sequence number; an
                // absent key throws NullPointerException here.
                boolean isRecordAlreadyExist = uploadBatchParams.getHierarchyContext()
                        .getReplaySequenceNumberLookUpMap().get(currentRecordRSN);

                //Check if current record already exists in the result too
                if (isRecordAlreadyExist) {
                    SyncLogger.getSharedInstance().logDebug(TAG,
                            "This record was already added in the payload so skipping the processing of such records");
                    continue;
                }
                // The parent object is set before conversion so the JSON form can draw on the
                // owning object.
                sdkObjectRecord.setParentObject(kssdkObject);

                JSONObject recordAsJsonObject = RequestResponseUtils.convertSDKObjectRecordToJson(sdkObjectRecord);
                recordsArray.put(recordAsJsonObject);

            }
        } else {
            SyncLogger.getSharedInstance()
                    .logWarning(TAG, "No operations are defined for this object : " + kssdkObject.getName());
        }
        // Adds this object's records to the running total; the total includes only records not
        // skipped as already added.
        numberOfRecordsToUpload += recordsArray.length();
        return recordsArray;
    }
}
