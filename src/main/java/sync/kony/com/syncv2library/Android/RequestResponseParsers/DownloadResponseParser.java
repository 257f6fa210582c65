package sync.kony.com.syncv2library.Android.RequestResponseParsers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectServiceDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectsInOSDownloadResponse;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncErrorsUtils;

/**
 * Collects records and per-object errors from download responses. State accumulates across calls,
 * so every list returned covers all objects parsed so far by this instance, not just the latest
 * response.
 */
public class DownloadResponseParser {

    private final String TAG = this.getClass().getName();
    /**
     * Keyed by object name, so records for the same object from several responses or nesting
     * levels all land in one SDKObject.
     */
    private final Map<String, SDKObject> sdkObjectMapFromDownloadResponse = new HashMap<>(32);
    private final List<HashMap<String,Object>> errorMessages = new ArrayList<>(32);

    //================ ObjectService download response Parser=======================================

    public List<SDKObject> getSDKObjectsListFromDownloadResponse(
            ObjectServiceDownloadResponse osDownloadResponse, String objectServiceName)
            throws OfflineObjectsException {

        // For each object, get error message or records
        List<ObjectsInOSDownloadResponse> objects = osDownloadResponse.getObjects();
        if (objects != null) {
            for (ObjectsInOSDownloadResponse objectFromResponse : objects) {

                String currentObjectInResponse = objectFromResponse.getName();
                int opStatus = objectFromResponse.getOpstatus();
                // Only opstatus 0 counts as success; any other value, negative included, is
                // recorded as a sync error for this object and its records are skipped.
                if (opStatus == 0) {
                    // Download of the object was successful

                    if (objectFromResponse.getRecords() != null) {

                        // Records returned for this object: parse and add to SDKObject
                        parseRecordDataInObject(objectFromResponse.getRecords(),
                                currentObjectInResponse);
                    } else {
                        SyncLogger.getSharedInstance().logInfo(TAG,"Download of object service is successful, but records key was not found in the response for the object: " + currentObjectInResponse);
                    }
                } else {
                    // opstatus != 0 => Error in downloading for the object
                    SyncLogger.getSharedInstance().logWarning(TAG,"Error downloading object: " + currentObjectInResponse + " during object service download, error: " + objectFromResponse.getErrmsg());

                    // No primary key is passed because a download failure applies to the whole
                    // object rather than to one record.
                    errorMessages.addAll(SyncErrorsUtils.formatSyncErrors(
                            objectServiceName,
                            Collections.singletonList(objectFromResponse.getErrmsg()),
                            null, opStatus, currentObjectInResponse));
                }
            }
        } else {
            SyncLogger.getSharedInstance().logInfo(TAG,"Download of object service is successful, but objects key was not found in the response for the object service");
        }

        // Returns an immutable empty list here; otherwise a fresh copy, so callers may change it
        // without touching the internal map.
        if (sdkObjectMapFromDownloadResponse.isEmpty()) {
            return Collections.emptyList();
        }
        return new ArrayList<>(sdkObjectMapFromDownloadResponse.values());
    }

    //================ Object download response Parser===============================================

    public List<SDKObject> getSDKObjectsListFromDownloadResponse(
            ObjectDownloadResponse objectDownloadResponse,String currentObjectInResponse,
            String objectServiceName)
            throws OfflineObjectsException {

        // A null records list with opstatus 0 is only logged, not treated as an error.
        List<Object> records = objectDownloadResponse.getRecords();
        int opStatus = objectDownloadResponse.getOpstatus();

        if (opStatus == 0) {
            // Download of the object was successful
            if (records != null) {
                // Records returned for this object: parse and add to SDKObject
                parseRecordDataInObject(records, currentObjectInResponse);
            } else {
                SyncLogger.getSharedInstance().logInfo(TAG,"Download of object is successful, with no records in the response for the object: " + currentObjectInResponse);
            }
        } else {
            // opstatus != 0 => Error in downloading for the object
            SyncLogger.getSharedInstance().logWarning(TAG,"Error downloading object: " + currentObjectInResponse + " during object service download, error: " + objectDownloadResponse.getErrmsg());

            errorMessages.addAll(SyncErrorsUtils.formatSyncErrors(
                    objectServiceName,
                    Collections.singletonList(objectDownloadResponse.getErrmsg()),
                    null, opStatus, currentObjectInResponse));
        }

        if (sdkObjectMapFromDownloadResponse.isEmpty()) {
            return Collections.emptyList();
        }
        return new ArrayList<>(sdkObjectMapFromDownloadResponse.values());
    }


    private void parseRecordDataInObject(List<Object> records, String currentObjectInResponse)
            throws OfflineObjectsException {

        // An empty records list creates no SDKObject for this name, so the object does not appear
        // in the result.
        if (records.size() > 0) {
            // Fetched once per call so all records of this batch, and of later batches, attach to
            // the same instance.
            SDKObject parentObject = getSDKObjectByObjectName(currentObjectInResponse);
            String[] relatedObjects = getChildObjectNames(parentObject);
            List<String> parentObjectColumns = new ArrayList<>(
                    parentObject.getMetadata().getAttributes().keySet());
            for (int i = 0; i < records.size(); i++) {
                // Each record is expected to be a JSON-like map; any other element type fails with
                // a ClassCastException.
                Map<String, Object> currentRecord = (Map<String, Object>) records.get(i);

                // Parse the record for parent attributes
                SDKObjectRecord objectRecord = getSDKObjectRecordFromRecordInResponse(currentRecord, parentObjectColumns);

                // Add record to SDKObject
                parentObject.addRecord(objectRecord);

                // Parse related child objects existing in the parent record
                for (String downloadedObjectInResponse : relatedObjects) {
                    // Child records are nested in the parent record under the child object's name,
                    // matching the target_object of each relationship.
                    List<Object> currentChildRecordsList = (List<Object>) currentRecord.get(downloadedObjectInResponse);

                    // Parse records downloaded for the child object
                    if (currentChildRecordsList != null) {
                        // Recurses per parent record, so children of several parents accumulate
                        // into one child SDKObject via the shared map.
                        parseRecordDataInObject(currentChildRecordsList, downloadedObjectInResponse);
                    }
                }
            }
        } else {
            SyncLogger.getSharedInstance().logInfo(TAG," Records are not available for object: " + currentObjectInResponse);
        }

    }

    /**
     * This method extracts parent data and returns {@link SDKObjectRecord}
     */
    private static SDKObjectRecord getSDKObjectRecordFromRecordInResponse(Map<String, Object> currentRecord,
                                                                          List<String> parentObjectColumns) throws OfflineObjectsException {


        // Extract actionForRecord from record and create an SDK object record
        SDKObjectRecordAction action = RequestResponseUtils.getActionFromRecord(currentRecord);

        SDKObjectRecord objectRecord;
        objectRecord = new SDKObjectRecord();
        // Any action other than delete, including a null action, is stored as update, so
        // downloaded inserts are applied as upserts.
        objectRecord.setAction(action != SDKObjectRecordAction.delete ?
                SDKObjectRecordAction.update : action);
        objectRecord.setChecksum(RequestResponseUtils.
                getValueForKeyFromRecordMetadata(currentRecord, "checksum"));

        // Copy relevant parent columns from the record into the object's data
        for (String parentColumn : parentObjectColumns) {
            // Only attributes declared in metadata are copied; unknown keys in the record are
            // dropped.
            if (currentRecord.containsKey(parentColumn)) {
                Object value = currentRecord.get(parentColumn);
                // Ignore values that are lists since they are specific to child relationships
                if (!(value instanceof List)) {
                    objectRecord.setObjectForKey(parentColumn, value);
                }
            }
        }
        return objectRecord;
    }

    /**
     * Returns one name per relationship in metadata order; an empty relationship array gives an
     * empty array and no child parsing.
     */
    private static String[] getChildObjectNames(SDKObject parentObject) throws OfflineObjectsException {
        // Retrieve list of objects in the response that are child objects of the current parent
        JSONArray childRelationships = parentObject.getMetadata().getRawChildRelationships();
        String[] childObjectNames = new String[childRelationships.length()];
        for (int i = 0; i < childRelationships.length(); i++) {
            try {
                childObjectNames[i] = childRelationships
                        .getJSONObject(i)
                        .getString("target_object");
            } catch (JSONException e) {
                // Any relationship entry lacking a string target_object aborts the whole parse
                // rather than skipping that child.
                throw new OfflineObjectsException(2338,
                        "OfflineObjectsError",
                        String.format("%s: %s",
                                "Error parsing relationships",
                        "Failed to get related child objects list for object: " + parentObject.getName()), e);
            }
        }
        return childObjectNames;
    }

    /**
     * This method returns {@link SDKObject} containing list of records downloaded.
     *
     * @param currentObjectInResponse name of the object to be downloaded
     * @return {@link SDKObject} if object exists else a new {@link SDKObject} for the object name
     */
    private SDKObject getSDKObjectByObjectName(String currentObjectInResponse)
            throws OfflineObjectsException {

        // Find object in map or create a new one if it does not exist
        SDKObject sdkObject = sdkObjectMapFromDownloadResponse.get(currentObjectInResponse);

        if (sdkObject == null) {
            sdkObject = new SDKObject(currentObjectInResponse, true);
            sdkObjectMapFromDownloadResponse.put(currentObjectInResponse, sdkObject);
        }
        return sdkObject;
    }

    /**
     * Returns the live internal list, so later parse calls keep adding to a list the caller
     * already holds.
     */
    public List<HashMap<String, Object>> getDownloadSyncErrors() {
        return errorMessages;
    }

}
