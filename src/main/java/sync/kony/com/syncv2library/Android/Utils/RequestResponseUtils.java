package sync.kony.com.syncv2library.Android.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DownloadResponseMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadRequestMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.ResponseParsers.HierarchicalUploadResponseParser;

/**
 * Converts between records and the JSON the sync server takes and sends. A record travels as its
 * fields plus "_metadata": {"action", "rowId" (its replay sequence number), "checksum"}; the
 * upload response gives each record back with "_metadata": {"action", "rowId", "checksum",
 * "opstatus", "errmsg", "intermediateErrors"}.
 */
public class RequestResponseUtils {

    private static final String TAG = RequestResponseUtils.class.getName();

    private RequestResponseUtils() {
    }

    public static JSONObject convertUploadRequestMetadataToJson(UploadRequestMetadata uploadRequestMetadata) throws JSONException {
        JSONObject metadata = new JSONObject();
        metadata.put("checksum", uploadRequestMetadata.getChecksum());
        metadata.put("sessionID", uploadRequestMetadata.getSessionID());
        metadata.put("hasMoreRecords", uploadRequestMetadata.isHasMoreRecords() ? "true" : "false");
        metadata.put("abortonError", uploadRequestMetadata.isShouldAbortOnError() ? "true" : "false");
        return metadata;
    }

    /**
     * The upload request body: {checksum, sessionID, hasMoreRecords, abortonError, _metadata,
     * records}. A record that cannot be converted is logged and left out.
     */
    public static JSONObject buildUploadPayloadFromObjects(List<SDKObjectRecord> records, UploadRequestMetadata uploadRequestMetadata) {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("checksum", uploadRequestMetadata.getChecksum());
            requestObject.put("sessionID", uploadRequestMetadata.getSessionID());
            requestObject.put("hasMoreRecords", uploadRequestMetadata.isHasMoreRecords() ? "true" : "false");
            requestObject.put("abortonError", uploadRequestMetadata.isShouldAbortOnError() ? "true" : "false");
            requestObject.put("_metadata", convertUploadRequestMetadataToJson(uploadRequestMetadata));
            JSONArray recordsArray = new JSONArray();
            if (records != null) {
                for (SDKObjectRecord record : records) {
                    try {
                        recordsArray.put(convertSDKObjectRecordToJson(record));
                    } catch (OfflineObjectsException e) {
                        SyncLogger.getSharedInstance().logError(TAG, "Record left out of the upload payload: " + e.getMessage());
                    }
                }
            }
            requestObject.put("records", recordsArray);
        } catch (JSONException e) {
            SyncLogger.getSharedInstance().logError(TAG, "Error while building the upload payload: " + e.getMessage());
        }
        return requestObject;
    }

    /**
     * The record as it is uploaded: the fields of its object (all its fields when it has no
     * object) and "_metadata" with its action, replay sequence number as "rowId" and checksum.
     */
    public static JSONObject convertSDKObjectRecordToJson(SDKObjectRecord record) throws OfflineObjectsException {
        try {
            JSONObject recordJson = new JSONObject();
            Map<String, ?> attributes = record.getParentObject() != null ? record.getParentObject().getMetadata().getAttributes() : null;
            for (Map.Entry<String, Object> field : record.getData().entrySet()) {
                if (attributes == null || attributes.containsKey(field.getKey())) {
                    recordJson.put(field.getKey(), field.getValue() == null ? JSONObject.NULL : field.getValue());
                }
            }
            JSONObject metadata = new JSONObject();
            if (record.getAction() != null) {
                metadata.put("action", record.getAction().name());
            }
            Object replaySequenceNumber = record.objectForKey("replaysequencenumber");
            metadata.put("rowId", replaySequenceNumber != null ? replaySequenceNumber : record.getRecordMetadata().getRowId());
            if (record.getChecksum() != null) {
                metadata.put("checksum", record.getChecksum());
            }
            recordJson.put("_metadata", metadata);
            return recordJson;
        } catch (JSONException e) {
            throw new OfflineObjectsException(2470, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
        }
    }

    /**
     * The records of both arrays in one new array, ordered by the "rowId" of their "_metadata".
     */
    public static JSONArray mergeArraysAndSortRecordsByReplaySequenceNumber(JSONArray arrayOne, JSONArray arrayTwo) throws JSONException {
        List<JSONObject> records = new ArrayList<>(arrayOne.length() + arrayTwo.length());
        for (int i = 0; i < arrayOne.length(); i++) {
            records.add(arrayOne.getJSONObject(i));
        }
        for (int i = 0; i < arrayTwo.length(); i++) {
            records.add(arrayTwo.getJSONObject(i));
        }
        final List<Integer> rowIds = new ArrayList<>(records.size());
        for (JSONObject record : records) {
            rowIds.add(record.getJSONObject("_metadata").getInt("rowId"));
        }
        List<Integer> order = new ArrayList<>(records.size());
        for (int i = 0; i < records.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer first, Integer second) {
                return Integer.compare(rowIds.get(first), rowIds.get(second));
            }
        });
        JSONArray merged = new JSONArray();
        for (int index : order) {
            merged.put(records.get(index));
        }
        return merged;
    }

    /**
     * A record rebuilt from its upload JSON: its fields, action, checksum and "rowId" as its
     * replay sequence number.
     */
    public static SDKObjectRecord getSDKObjectRecordFromJSONObject(JSONObject recordJson) throws JSONException, OfflineObjectsException {
        SDKObjectRecord record = createSDKObjectRecordFromJSONExcludingMetadata(recordJson);
        SDKObjectRecordAction action = actionForRecord(recordJson);
        if (action != null) {
            record.setAction(action);
        }
        Object checksum = getValueForKeyFromRecordMetadata(recordJson, "checksum");
        if (checksum != null) {
            record.setChecksum(checksum.toString());
        }
        Object rowId = getValueForKeyFromRecordMetadata(recordJson, "rowId");
        if (rowId != null) {
            int replaySequenceNumber = Integer.parseInt(rowId.toString());
            record.setRowId(replaySequenceNumber);
            record.setObjectForKey("replaysequencenumber", replaySequenceNumber);
        }
        return record;
    }

    public static SyncContext getSyncContext(DownloadResponseMetadata downloadResponseMetadata) {
        return downloadResponseMetadata != null ? downloadResponseMetadata.getSyncContext() : null;
    }

    /**
     * Parses an upload response {"opstatus", ..., "objects": [{"name", "records"}]} into
     * "metadataObject" (UploadResponseMetadata), "dataObjects" (the objects with their records
     * uploaded) and "uploadBatchErrors" (the errors of the records that failed).
     */
    public static Map<String, Object> getResponseDictionaryFormResponse(ISyncableObject syncableObject, String response) throws OfflineObjectsException {
        try {
            JSONObject responseJson = new JSONObject(response);
            JSONArray objects = responseJson.optJSONArray("objects");
            if (objects == null) {
                SyncLogger.getSharedInstance().logInfo(TAG, "No objects in the upload response of " + syncableObject.getFullyQualifiedName());
                objects = new JSONArray();
            }
            Map<String, Object> parsedResponse = new HierarchicalUploadResponseParser(objects).getRecordsToPersist();
            parsedResponse.put("metadataObject", new UploadResponseMetadata(responseJson));
            return parsedResponse;
        } catch (JSONException e) {
            throw new OfflineObjectsException(2470, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while parsing json", e.getMessage()), e);
        }
    }

    /**
     * The action in the record's "_metadata" (a Map), or null when it has none.
     */
    public static SDKObjectRecordAction getActionFromRecord(Map<String, Object> record) throws OfflineObjectsException {
        return actionFromString(getValueForKeyFromRecordMetadata(record, "action"));
    }

    /**
     * The action in the record's "_metadata" (a JSON object), or null when it has none.
     */
    public static SDKObjectRecordAction actionForRecord(JSONObject record) throws OfflineObjectsException {
        Object action = getValueForKeyFromRecordMetadata(record, "action");
        return actionFromString(action != null ? action.toString() : null);
    }

    private static SDKObjectRecordAction actionFromString(String action) throws OfflineObjectsException {
        if (action == null) {
            return null;
        }
        for (SDKObjectRecordAction recordAction : SDKObjectRecordAction.values()) {
            if (recordAction.name().equalsIgnoreCase(action)) {
                return recordAction;
            }
        }
        throw new OfflineObjectsException(2470, "OfflineObjectsError",
                String.format("%s: %s", "An error occurred while parsing json", "unknown action " + action));
    }

    /**
     * A new record with every field of the JSON record except "_metadata"; JSON null becomes
     * null, nested arrays stay JSON arrays.
     */
    public static SDKObjectRecord createSDKObjectRecordFromJSONExcludingMetadata(JSONObject recordJson) throws JSONException {
        SDKObjectRecord record = new SDKObjectRecord();
        Iterator<String> keys = recordJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!"_metadata".equals(key)) {
                Object value = recordJson.get(key);
                record.setObjectForKey(key, value == JSONObject.NULL ? null : value);
            }
        }
        return record;
    }

    /**
     * A value from the "_metadata" map of a downloaded record, as text; null when absent.
     */
    public static String getValueForKeyFromRecordMetadata(Map<String, Object> record, String key) {
        Object metadata = record.get("_metadata");
        if (!(metadata instanceof Map)) {
            return null;
        }
        Object value = ((Map<?, ?>) metadata).get(key);
        return value != null ? value.toString() : null;
    }

    /**
     * A value from the "_metadata" of a JSON record; null when it or the key is absent or null.
     */
    public static Object getValueForKeyFromRecordMetadata(JSONObject record, String key) {
        JSONObject metadata = record.optJSONObject("_metadata");
        if (metadata == null) {
            return null;
        }
        Object value = metadata.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * A value from the "_metadata" of a JSON record that must be there.
     */
    public static Object getJSONRecordMetadataForKey(JSONObject record, String key) throws JSONException {
        return record.getJSONObject("_metadata").get(key);
    }

    /**
     * Sets on the record the messages of the "intermediateErrors" of its upload response: each
     * value, or each element of a value that is an array.
     */
    public static void setIntermediateErrors(JSONObject intermediateErrors, SDKObject sdkObject, SDKObjectRecord record) throws JSONException {
        if (intermediateErrors == null || intermediateErrors.length() == 0) {
            return;
        }
        ArrayList<String> errors = new ArrayList<>(intermediateErrors.length());
        Iterator<String> keys = intermediateErrors.keys();
        while (keys.hasNext()) {
            Object value = intermediateErrors.get(keys.next());
            if (value instanceof JSONArray) {
                JSONArray values = (JSONArray) value;
                for (int i = 0; i < values.length(); i++) {
                    errors.add(values.get(i).toString());
                }
            } else {
                errors.add(value.toString());
            }
        }
        SyncLogger.getSharedInstance().logWarning(TAG, "Intermediate errors for a record of " + sdkObject.getName() + ": " + errors);
        record.setIntermediateErrors(errors);
    }
}
