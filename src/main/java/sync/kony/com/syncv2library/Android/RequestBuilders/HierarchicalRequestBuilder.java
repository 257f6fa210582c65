package sync.kony.com.syncv2library.Android.RequestBuilders;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders.IUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadRequestMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;

/**
 * Request Builder helper class for hierarchical Objects
 */
public class HierarchicalRequestBuilder implements IUploadRequestBuilder {

    private final String TAG = getClass().getName();
    private final ISyncableObject syncableObject;
    private final SyncBatch uploadStats;
    private final UploadBatchParams uploadBatchParams;

    public HierarchicalRequestBuilder(ISyncableObject syncableObject, SyncBatch stats,
            UploadBatchParams uploadBatchParams) {
        this.syncableObject = syncableObject;
        this.uploadStats = stats;
        this.uploadBatchParams = uploadBatchParams;
    }

    @Override
    public JSONObject getUploadRequestJson() throws OfflineObjectsException {
        JSONObject requestObject = new JSONObject();
        UploadRequestMetadata uploadRequestMetadata = new UploadRequestMetadata();

        try {
            requestObject.put("checksum", uploadRequestMetadata.getChecksum());
            requestObject.put("sessionID", uploadRequestMetadata.getSessionID());
            // Both flags are sent as the strings "true" and "false", not as JSON booleans.
            requestObject.put("hasMoreRecords", (uploadRequestMetadata.isHasMoreRecords() ? "true" : "false"));
            requestObject.put("abortonError", (uploadRequestMetadata.isShouldAbortOnError() ? "true" : "false"));
            requestObject.put("_metadata", RequestResponseUtils.convertUploadRequestMetadataToJson(uploadRequestMetadata));

            // Building the records changes shared batch state, including free slots, last sequence
            // number, pending records and pass count, so this method is not idempotent.
            JSONArray records = getRecordsToUploadAsJsonArray();
            requestObject.put("records", records);

        } catch (JSONException e) {
            SyncLogger.getSharedInstance().logDebug(TAG,
                    "Exception in while trying to retrive attributes from uploadRequestMetadata: "+ Arrays.toString(e.getStackTrace()));
            throw new OfflineObjectsException(
                    2470,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
        }
        return requestObject;
    }

    @Override
    public boolean areThereRecordsToUpload() throws OfflineObjectsException {
        // This check only asks whether any history table has rows. It does not apply batch limits
        // or the skip map, so it can report true when a later payload build adds nothing.
        LinkedHashMap<String, NamespaceMetadata> namespaceMetadataMap = MetadataUtils
                .getNamespaceMetadataMap(syncableObject);
        if (namespaceMetadataMap == null) {
            throw new OfflineObjectsException(2334,
                    "OfflineObjectsError",
                    "Namespace metadata not found for the given offline object");
        }

        for (Map.Entry<String, NamespaceMetadata> namespaceMetadataEntry : namespaceMetadataMap.entrySet()) {
            String currentNamespace = namespaceMetadataEntry.getKey();
            NamespaceMetadata namespaceMetadata = namespaceMetadataEntry.getValue();
            SyncLogger.getSharedInstance()
                    .logInfo(TAG, "Started building the upload payload for the namespace: " + currentNamespace);

            LinkedHashMap<String, ObjectMetadata> objectMetadataMap = namespaceMetadata.getObjectMetadataDictionary();
            for (Map.Entry<String, ObjectMetadata> objectMetadataEntry : objectMetadataMap.entrySet()) {
                ObjectMetadata objectMetadata = objectMetadataEntry.getValue();
                String historyTableName = KSQueryGenerator
                        .getTableNameforSql(objectMetadata, TableType.History);
                if(KSSyncDatabaseHelper.
                        getNumberOfRecordsInTableByWhereClause(historyTableName, null) > 0){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Get all record in a namespace as a JSON array
     * <p>
     * Steps:
     * <p>
     * 1. get all hierarchies for the namespace metadata
     * 2. iterate through each hierarchy's records
     * 3. merge all the iterated records of a hierarchy to a bigger array
     *
     * @return the records as JSONArray
     */
    private JSONArray getRecordsToUploadAsJsonArray() throws OfflineObjectsException {

        JSONArray recordsArray = new JSONArray();

        SyncLogger.getSharedInstance().logInfo("[HierarchicalUploadPerformance]",
                "Started building the records json to upload for the object service: "
                        + syncableObject.getFullyQualifiedName());

        long startTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance()
                .logPerformance(TAG, "Starting to build hierarchical upload. Start time: " + startTime);

        //Get namespace metadata from Objectservice object

        LinkedHashMap<String, NamespaceMetadata> namespaceMetadataMap = MetadataUtils.getNamespaceMetadataMap(syncableObject);
        // One instance of each builder serves every namespace, so their record counts add up to
        // the total reported in the stats below.
        HierarchicalUploadPayloadBuilder hierarchicalUploadPayloadBuilder = new HierarchicalUploadPayloadBuilder(uploadBatchParams);
        FlatUploadPayloadBuilder flatUploadPayloadBuilder = new FlatUploadPayloadBuilder(uploadBatchParams);

        // Both builders are created before this null check, which is harmless because their
        // constructors only store the batch params.
        if (namespaceMetadataMap == null) {
            throw new OfflineObjectsException(2334,
                    "OfflineObjectsError", "Namespace metadata not found for the given offline object");
        }

        for (Map.Entry<String, NamespaceMetadata> namespaceMetadataEntry : namespaceMetadataMap.entrySet()) {
            String currentNamespace = namespaceMetadataEntry.getKey();
            //if the namespace is konyunnamednamespace then pass empty string for the current namespace
            if(MetadataUtils.isKonyUnnamed(currentNamespace)){
                // The unnamed namespace goes into each SDKObject as an empty string.
                currentNamespace = "";
            }

            NamespaceMetadata namespaceMetadata = namespaceMetadataEntry.getValue();
            SyncLogger.getSharedInstance()
                    .logInfo(TAG, "Started building the upload payload for the namespace: " + currentNamespace);

            //build hierarchical payload and after that flat objects along with single objects
            buildRecordsPayload(namespaceMetadata, currentNamespace, hierarchicalUploadPayloadBuilder,
                    flatUploadPayloadBuilder,recordsArray);

        }
        StatsUtils.setNumberOfRecordsForGivenStats(uploadStats,
                hierarchicalUploadPayloadBuilder.getNumberOfRecordsToUpload() + flatUploadPayloadBuilder
                        .getNumberOfRecordsToUpload());
        long endTime = System.currentTimeMillis();
        SyncLogger.getSharedInstance()
                .logPerformance("[HierarchicalUploadPerformance]",
                        "Finished building hierarchical upload. End time: " + endTime + " ms");
        SyncLogger.getSharedInstance()
                .logPerformance("[HierarchicalUploadPerformance]",
                        "Total time to build hierarchical upload : " + (endTime - startTime) + " ms");
        return recordsArray;
    }

    /**
     * Builds the records payload
     *
     * @param namespaceMetadata the namespace metadata
     * @param currentNamespace the current namespace
     * @param hierarchicalUploadPayloadBuilder the builder for hierarchical objects
     * @param flatUploadPayloadBuilder the builder for flat objects
     * @param resultArray the result array
     * @throws OfflineObjectsException the offline objects exception
     */
    private void buildRecordsPayload(NamespaceMetadata namespaceMetadata,
            String currentNamespace,  HierarchicalUploadPayloadBuilder hierarchicalUploadPayloadBuilder,
            FlatUploadPayloadBuilder flatUploadPayloadBuilder, JSONArray resultArray) throws OfflineObjectsException {

        // The hierarchical pass fills this map so the flat pass can skip objects already handled
        // as part of a hierarchy.
        Map<String,Boolean> processedHierarchicalObjectsMap = new HashMap<>(32);
        //build hierarchical objects payload
        buildRecordsPayloadForHierarchicalObjects(namespaceMetadata, currentNamespace,hierarchicalUploadPayloadBuilder,
                    flatUploadPayloadBuilder, resultArray, processedHierarchicalObjectsMap);
        // A full batch stops work for this namespace. The caller's loop still goes on to later
        // namespaces, which then stop at their own checks.
        if(uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch() == 0){
            return;
        }
        //build flat objects payload
        buildRecordsPayloadForFlatObjects(namespaceMetadata, currentNamespace,hierarchicalUploadPayloadBuilder,
                flatUploadPayloadBuilder, resultArray, processedHierarchicalObjectsMap);
        if(uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch() == 0){
            return;
        }
        // Runs only when the batch still has room, so the pass count goes up only while records
        // are pending and space is left.
        buildJsonRecordsToUploadForPendingRecords();
    }

    /**
     * Build records payload for hierarchical objects
     *
     * @param namespaceMetadata the namespace metadata
     * @param currentNamespace the current namespace
     * @param hierarchicalUploadPayloadBuilder the builder for hierarchical objects
     * @param flatUploadPayloadBuilder the builder for flat objects
     * @param resultArray the result array
     * @param processedHierarchicalObjectsMap processed hierarchical objects
     * @throws OfflineObjectsException the offline objects exception
     */
    private void buildRecordsPayloadForHierarchicalObjects(NamespaceMetadata namespaceMetadata,
            String currentNamespace, HierarchicalUploadPayloadBuilder hierarchicalUploadPayloadBuilder,
            FlatUploadPayloadBuilder flatUploadPayloadBuilder, JSONArray resultArray,
            Map<String, Boolean> processedHierarchicalObjectsMap)
            throws OfflineObjectsException {
        List<String> orderedHierarchicalObjectList = namespaceMetadata.getOrderedHierarchicalObjectNameList();
        //build records for hierarchical objects
        for (String objectName : orderedHierarchicalObjectList) {
            // Marked before the build so the flat pass skips the object even if building it
            // returns no records.
            processedHierarchicalObjectsMap.put(objectName, true);
            //objectMetadataMap is a linked map , hence it is going to return objects in same order, that they were added
            ObjectMetadata objectMetadata = namespaceMetadata.getObjectMetadataDictionary().get(objectName);
            String fullyQualifiedName = objectMetadata.getName();

            JSONArray recordsArrayTemp = buildJsonRecordsToUploadForAnObject(fullyQualifiedName, currentNamespace,
                    hierarchicalUploadPayloadBuilder,
                    flatUploadPayloadBuilder, true);

            try {
                // Whether the returned array is resultArray itself, and so whether the caller sees
                // these records, depends on mergeArrayTwoIntoArrayOne; only the local parameter is
                // reassigned here.
                resultArray = CommonUtils.mergeArrayTwoIntoArrayOne(resultArray, recordsArrayTemp);
            } catch (JSONException e) {
                throw new OfflineObjectsException(
                        2470,
                        "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while parsing json", e.getMessage()),
                        e);
            }

            // Stops taking further hierarchies once the batch is full; the rest are left for a
            // later batch.
            if (uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch() == 0) {
                return;
            }
        }

    }

    /**
     * Build records payload for flat objects
     *
     * @param namespaceMetadata the namespace metadata
     * @param currentNamespace the current namespace
     * @param hierarchicalUploadPayloadBuilder the builder for hierarchical objects
     * @param flatUploadPayloadBuilder the builder for flat objects
     * @param resultArray the result array
     * @param processedHierarchicalObjectsMap processed hierarchical objects
     * @throws OfflineObjectsException the offline objects exception
     */
    private void buildRecordsPayloadForFlatObjects(NamespaceMetadata namespaceMetadata,
            String currentNamespace, HierarchicalUploadPayloadBuilder hierarchicalUploadPayloadBuilder,
            FlatUploadPayloadBuilder flatUploadPayloadBuilder, JSONArray resultArray,
            Map<String, Boolean> processedHierarchicalObjectsMap)
            throws OfflineObjectsException {
        //objectMetadataMap is a linked map , hence it is going to return objects in same order, that they were added
        LinkedHashMap<String, ObjectMetadata> objectMetadataMap = namespaceMetadata.getObjectMetadataDictionary();
        JSONArray flatObjectRecordArray = new JSONArray();
        //build records for flat objects
        for (Map.Entry<String, ObjectMetadata> objectMetadataEntry : objectMetadataMap.entrySet()) {
            ObjectMetadata objectMetadata = objectMetadataEntry.getValue();
            // A null check guards the unboxing, because objects outside any hierarchy have no
            // entry in the map.
            if ((processedHierarchicalObjectsMap.get(objectMetadata.getName()) != null && processedHierarchicalObjectsMap
                    .get(objectMetadata.getName()))) {
                continue;
            }
            String fullyQualifiedName = objectMetadata.getName();

            JSONArray recordsArrayTemp = buildJsonRecordsToUploadForAnObject(fullyQualifiedName, currentNamespace,
                    hierarchicalUploadPayloadBuilder, flatUploadPayloadBuilder,false);
            try {
                flatObjectRecordArray = CommonUtils.mergeArrayTwoIntoArrayOne(flatObjectRecordArray, recordsArrayTemp);
            } catch (JSONException e) {
                throw new OfflineObjectsException(
                        2470,
                        "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while parsing json", e.getMessage()),
                        e);
            }
            processedHierarchicalObjectsMap.put(objectMetadata.getName(), true);
        }
        // Flat records from all flat objects of the namespace are collected first, so they can be
        // sorted together by sequence number before the batch limit cuts them off.
        chunkFlatRecords(flatObjectRecordArray, resultArray);
    }

    /**
     * Populates the given array with a batch of flat object records
     * @param flatRecordsArray the flat object records
     * @param payloadArray the payload array to fill
     * @throws OfflineObjectsException if json is invalid
     */
    private void chunkFlatRecords(JSONArray flatRecordsArray, JSONArray payloadArray)
            throws OfflineObjectsException {
        try {
            // Merging with an empty array is done only to get the records sorted by replay
            // sequence number.
            flatRecordsArray = RequestResponseUtils
                    .mergeArraysAndSortRecordsByReplaySequenceNumber(flatRecordsArray, new JSONArray());
            int freeSlots = uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch();
            int currentRecordRSN = -1;
            int i;
            JSONArray tempArray  = new JSONArray();
            // Takes at most freeSlots records in sequence order. For example, 7 sorted records
            // with 5 free slots send the first 5 and leave the last 2 for a later batch.
            for (i = 0; i < flatRecordsArray.length() && i < freeSlots; i++) {
                JSONObject record = flatRecordsArray.getJSONObject(i);
                JSONObject metaDataJSONObject = record.getJSONObject("_metadata");
                currentRecordRSN = metaDataJSONObject.getInt("rowId");
                // Marking the sequence number as added lets getFlatPayloadToUploadForObject skip
                // this record in later passes, and removes it from the records still pending.
                uploadBatchParams.getHierarchyContext().getReplaySequenceNumberLookUpMap().put(currentRecordRSN, true);
                uploadBatchParams.getHierarchyContext().getPendingRecords().remove(currentRecordRSN);
                // The index matches the loop counter, so tempArray fills densely from position 0.
                tempArray.put(i, flatRecordsArray.get(i));
            }

            payloadArray = CommonUtils.mergeArrayTwoIntoArrayOne(payloadArray, tempArray);
            // With no records taken this stores -1, because the sequence number stays at its
            // initial value.
            uploadBatchParams.setLastRSNOfPreviousBatch(currentRecordRSN);
            // Free slots are worked out from the final payload length. For example, a batch size
            // of 50 with 42 records gives 8. This only holds if payloadArray is the caller's array
            // after the merge.
            uploadBatchParams.setNumberOfFreeSlotsInCurrentBatch(
                    uploadBatchParams.getUploadBatchSize() - payloadArray.length());
        } catch (JSONException e) {
            throw new OfflineObjectsException(
                    2470,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while parsing json", e.getMessage()),
                    e);
        }
    }

    /**
     * Checks whether records are still pending and starts another pass for them, failing once the
     * maximum number of passes is exceeded.
     *
     * @throws OfflineObjectsException the offline objects exception
     */
    private void buildJsonRecordsToUploadForPendingRecords() throws OfflineObjectsException {
        int passes = uploadBatchParams.getHierarchyContext().getPassCount();
        SparseArray<?> recordsSkippedForFirstPassMap = uploadBatchParams.getHierarchyContext().getPendingRecords();
        SyncLogger.getSharedInstance()
                .logDebug(TAG, "Records skipped in run " + passes + ": " + recordsSkippedForFirstPassMap.size());
        if (recordsSkippedForFirstPassMap.size() > 0) {

            // Passes 0 to 10 are allowed to go on. Pending records found when the count is already
            // above 10 end the build with error 2469, so records that can never be placed cannot
            // loop forever.
            if (passes > 10) {
                //We cannot build the upload request because there are pending records that cannot be added to the payload
                throw new OfflineObjectsException(
                        2469,
                        "OfflineObjectsError", String.format("%s: %s",
                        "Unable to build hierarchical upload payload for the given set of records even after maximum iterations",
                        "10 passes"));
            } else {
                SyncLogger.getSharedInstance().logDebug(TAG, "Starting pass : " + passes);
                // Only the counter is raised here; the next pass itself is started by whoever
                // calls the builder again.
                uploadBatchParams.getHierarchyContext().setPassCount(++passes);
            }
        }
    }

    /**
     * Build json records to upload for an object
     *
     * @param fullyQualifiedName object name for which records need to be processed
     * @param currentNamespace the current namespace
     * @param hierarchicalUploadPayloadBuilder the builder for hierarchical objects
     * @param flatUploadPayloadBuilder the builder for flat objects
     * @param isHierarchicalObject true if the given object is hierarchical, else false if the object belongs to flat category
     * @return the records of the object as JSONArray
     * @throws OfflineObjectsException if json is invalid
     */
    private JSONArray buildJsonRecordsToUploadForAnObject(String fullyQualifiedName, String currentNamespace,
            HierarchicalUploadPayloadBuilder hierarchicalUploadPayloadBuilder,
            FlatUploadPayloadBuilder flatUploadPayloadBuilder, boolean isHierarchicalObject)
            throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logInfo(TAG,
                "Started building the upload payload for the object: " + fullyQualifiedName);
        // A new SDKObject is made per call, so no record state carries over between objects.
        SDKObject ksSDKObject = new SDKObject(fullyQualifiedName, currentNamespace, true);
        return  isHierarchicalObject ? hierarchicalUploadPayloadBuilder.populateGivenHierarchyWithRecords(ksSDKObject)
                : flatUploadPayloadBuilder.getFlatPayloadToUploadForObject(ksSDKObject);
    }
}
