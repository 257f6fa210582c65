/*
 * Parses the array of per-object entries from a hierarchical upload response into SDKObjects
 * holding the successfully uploaded records, plus a list of formatted sync errors. Parsing runs
 * once, inside the constructor, so a built instance already holds its results and
 * getRecordsToPersist only packages them. Records of related objects nested inside a parent record
 * are parsed recursively into their own SDKObjects, keyed by object name and shared across the
 * whole response. Failed records add only errors; any malformed JSON aborts construction with an
 * OfflineObjectsException.
 */
package sync.kony.com.syncv2library.Android.ResponseParsers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncErrorsUtils;

/**
 * This is used to parse the upload response of a hierarchical object service.
 * It also collects the errors in upload into a sync errors list.
 * Usage:
 * create an object using the constructor of this class and then call .getRecordsToPersist()
 */
public class HierarchicalUploadResponseParser {

    private final String TAG = this.getClass().getName();
    private final JSONArray objects;
    /**
     * One SDKObject per object name, filled both by top-level entries and by nested child records,
     * so records of the same object from different places accumulate in one instance.
     */
    private final Map<String, SDKObject> successObjectsMap;
    private final List<HashMap<String, Object>> syncErrors;

    /**
     * Usage:
     * create an object using this constructor and then
     * call this.getRecordsToPersist()
     * This method will return records to persist in db and the sync errors from upload
     */
    public HierarchicalUploadResponseParser(JSONArray objectsFromUploadResponse) throws OfflineObjectsException {
        // The fields must be assigned before parseResponse runs, because it reads objects and
        // writes to both collections.
        this.objects = objectsFromUploadResponse;
        this.successObjectsMap = new HashMap<>(32);
        this.syncErrors = new ArrayList<>(32);
        parseResponse();
    }

    /**
     * get records to persist in db and the sync errors from upload
     */
    public Map<String, Object> getRecordsToPersist() {
        // The map values are copied into a new list, but syncErrors is handed out as the parser's
        // own list instance.
        final List<SDKObject> successObjects = new ArrayList<>(successObjectsMap.values());
        // Builds an anonymous HashMap subclass whose two keys, "dataObjects" and
        // "uploadBatchErrors", are the contract with the caller.
        return new HashMap<String, Object>(){{
            put("dataObjects", successObjects);
            put("uploadBatchErrors", syncErrors);
        }};
    }

    private void parseResponse() throws OfflineObjectsException {

        // Each entry is expected to be a JSON object with a "records" array and a "name"; a
        // missing key raises JSONException, which is rethrown as error 2470.
        for (int i = 0; i < objects.length(); i++) {

            JSONArray records;
            String currentObjectInResponse;

            try {
                records = (JSONArray) (objects.optJSONObject(i))
                        .get("records");
                currentObjectInResponse = (objects.optJSONObject(i))
                        .get("name")
                        .toString();
            } catch (JSONException e) {
                throw new OfflineObjectsException(
                        2470,
                        "OfflineObjectsError",
                        String.format("%s: %s",
                                "An error occurred while parsing json",
                                e.getMessage()), e);
            }
            parseRecords(records, currentObjectInResponse);
        }
    }

    private void parseRecords(JSONArray records, String currentObjectInResponse) throws OfflineObjectsException {
        // Fetched or created once per call, so its primary key names are read once and reused for
        // every record of this object.
        SDKObject sdkObject = getSDKObjectByObjectName(currentObjectInResponse);
        List<String> primaryKeyNamesList = sdkObject.getMetadata().getPrimaryKey().getPrimaryKeyNamesList();
        for (int i = 0; i < records.length(); i++) {
            try {
                JSONObject object = records.getJSONObject(i);
                // The record is built from the data without its metadata; action, checksum and
                // opstatus are then copied from the metadata in the next step.
                SDKObjectRecord uploadRecord = RequestResponseUtils.createSDKObjectRecordFromJSONExcludingMetadata(object); // Use data in record to create a new upload record
                populateSDKRecordMetadataInRecord(uploadRecord, object);
                String uploadErrors = (String) RequestResponseUtils.getValueForKeyFromRecordMetadata(object, "errmsg"); // Get error string from the record metadata of the upload response
                JSONObject intermediateErrors = (JSONObject) RequestResponseUtils.getValueForKeyFromRecordMetadata(
                        object, "intermediateErrors");

                // Create the primaryKeyValuePair
                HashMap<String, Object> primaryKeyValuePair =
                        uploadRecord.getPrimaryKeyValueMapOfUploadRecord(primaryKeyNamesList);

                // if error occured, don't add the SDKRecordObject, but add the error to the error list
                if (uploadErrors != null) {

                    // Add error message to errors list
                    SyncLogger.getSharedInstance().logError(TAG,
                            "Upload record failed for OBJECT " + currentObjectInResponse + " with ERROR MESSAGE " + uploadErrors);

                    // A failed record is not added to the SDKObject; the error carries its primary
                    // key values and opstatus so the caller can tell which record failed.
                    syncErrors.addAll(SyncErrorsUtils.formatSyncErrors(
                            sdkObject.getObjectServiceName(),
                            Collections.singletonList(uploadErrors),
                            primaryKeyValuePair, uploadRecord.getOpStatus(),
                            currentObjectInResponse));
                } else {
                    try {
                        // A successful record must have a rowId in its metadata; if the key is
                        // missing, the whole parse stops with error 2473 naming the object.
                        uploadRecord.setRowId((Integer) RequestResponseUtils.getJSONRecordMetadataForKey(object, "rowId"));
                    } catch (JSONException e) {
                        throw new OfflineObjectsException(
                                2473,
                                "OfflineObjectsError",
                                String.format("%s: %s",
                                        "Sync upload failed with an error",
                                "rowId key missing for a record of object - " + sdkObject.getName()
                                        + " in upload response " + e.getMessage()), e);
                    }
                    // Intermediate errors are attached to the record and also copied into
                    // syncErrors, yet the record still counts as a success and is persisted.
                    RequestResponseUtils.setIntermediateErrors(intermediateErrors, sdkObject, uploadRecord);
                    ArrayList<String> intermediateErrorsList = uploadRecord.getIntermediateErrors();

                    // add intermediate errors to syncErrors list
                    if(intermediateErrorsList != null && intermediateErrorsList.size() > 0){
                        syncErrors.addAll(SyncErrorsUtils.formatSyncErrors(
                                sdkObject.getObjectServiceName(),
                                intermediateErrorsList,
                                primaryKeyValuePair, uploadRecord.getOpStatus(),
                                currentObjectInResponse));
                    }

                    uploadRecord.setParentObject(sdkObject);
                    // Add the PrimaryKeyValuePair to PrimaryKeyValueSet
                    sdkObject.addPrimaryKeyValuePairToSet(primaryKeyValuePair);

                    // For each related object name, a nested array in the record is parsed
                    // recursively into that object's SDKObject. For example, an Order record
                    // holding two OrderItem records adds both to the OrderItem object and keeps no
                    // OrderItem key itself.
                    for (String relatedObjectsName : MetadataUtils.getRelatedObjectNameList(sdkObject)) {
                        JSONArray relatedRecordsList = (JSONArray) uploadRecord.objectForKey(relatedObjectsName);

                        if (relatedRecordsList != null) {
                            parseRecords(relatedRecordsList, relatedObjectsName);
                        }
                        //Remove the parsed related records from the parent record's data
                        uploadRecord.getData().remove(relatedObjectsName);
                    }
                    // The parent record is added only after its children are parsed, so child
                    // records reach their SDKObjects before the parent reaches its own.
                    sdkObject.addRecord(uploadRecord);
                }
            } catch (JSONException e1) {
                // Any JSON failure on one record stops the whole parse, so the constructor throws
                // and no partial results reach the caller.
                throw new OfflineObjectsException(
                        2470,
                        "OfflineObjectsError",
                        String.format("%s: %s",
                                "An error occurred while parsing json", e1.toString()), e1);
            }
        }
    }

    private static void populateSDKRecordMetadataInRecord(SDKObjectRecord record, JSONObject object)
            throws OfflineObjectsException {

        // Every action other than delete is stored as update, so a record created on the device is
        // kept as an update after upload.
        SDKObjectRecordAction action = RequestResponseUtils.actionForRecord(object);

        record.setAction(action != SDKObjectRecordAction.delete ?
                SDKObjectRecordAction.update : action);

        Object checksum = RequestResponseUtils.getValueForKeyFromRecordMetadata(object, "checksum");
        record.setChecksum((String) checksum);

        // String.valueOf lets both a numeric 0 and a string "0" parse to 0; if opstatus is absent,
        // the record keeps whatever opstatus it already had.
        Object opstatusValue = RequestResponseUtils.getValueForKeyFromRecordMetadata(object, "opstatus");
        if(opstatusValue != null) {
            record.setOpStatus(Integer.parseInt(String.valueOf(opstatusValue)));
        }
    }

    /**
     * Creates the SDKObject the first time an object name appears, so later calls for that name,
     * including recursive ones for child records, add to the same instance.
     */
    private SDKObject getSDKObjectByObjectName(String objectName) throws OfflineObjectsException{
        SDKObject sdkObject = successObjectsMap.get(objectName);
        if(sdkObject == null) {
            sdkObject = new SDKObject(objectName, true);
            successObjectsMap.put(objectName, sdkObject);
        }
        return sdkObject;
    }

}
