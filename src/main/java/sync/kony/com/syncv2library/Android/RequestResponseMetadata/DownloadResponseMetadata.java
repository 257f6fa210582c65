/*
 * Reads the status, error, paging and sync-context fields of a download response JSON once, in the
 * constructor, into fields that the interface getters return. Numbers and strings fall back to
 * defaults through optInt and optString, and the conflict policy name is matched to the enum.
 * ObjectDownloadResponse and ObjectsInOSDownloadResponse also use optString.
 */
package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Constants.SyncConflictResolutionPolicy;
import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IDownloadResponseMetadata;

/**
 * The status and paging fields of a download response, read from its top level:
 * {"opstatus", "errcode", "errmsg", "httpStatusCode", "deltacontext", "batch_context",
 * "hasMoreRecords", "batchid", "nextbatchid", "conflictPolicy", "totalRecords", "recordCount",
 * "createdRecords", "partialUpdatedRecords", "updatedRecords", "deletedRecords"}.
 * Absent numbers read as 0 (httpStatusCode as 200), absent strings as null.
 */
public class DownloadResponseMetadata extends IDownloadResponseMetadata {
    private final int opStatus;
    private final int errorCode;
    private final String errorMessage;
    private final int httpStatusCode;
    private final SyncConflictResolutionPolicy conflictPolicy;
    /**
     * The only field whose object can change later: callers set its batch context flag through the
     * returned instance.
     */
    private final SyncContext syncContext;
    private final boolean hasMoreRecords;
    private final String batchID;
    private final String nextBatchID;
    private final int totalRecords;
    private final int recordCount;
    private final int createdRecords;
    private final int partialUpdatedRecords;
    private final int updatedRecords;
    private final int deletedRecords;

    public DownloadResponseMetadata(JSONObject response) {
        // optInt also parses numeric strings, so "0" reads as 0. Any value it can't read as a
        // number falls back to the default.
        opStatus = response.optInt("opstatus", 0);
        errorCode = response.optInt("errcode", 0);
        errorMessage = optString(response, "errmsg");
        // A missing status reads as 200, so a response without it looks like HTTP success.
        httpStatusCode = response.optInt("httpStatusCode", 200);
        // "hasMoreRecords" comes as a JSON boolean or as the string "true"/"false".
        hasMoreRecords = response.optBoolean("hasMoreRecords", false);
        // Either context is null when its key is missing, and the new SyncContext's batch context
        // flag starts false.
        syncContext = new SyncContext(optString(response, "deltacontext"), optString(response, "batch_context"));
        batchID = optString(response, "batchid");
        nextBatchID = optString(response, "nextbatchid");
        // A missing or unknown name gives ServerWins.
        conflictPolicy = conflictPolicyFromString(optString(response, "conflictPolicy"));
        totalRecords = response.optInt("totalRecords", 0);
        recordCount = response.optInt("recordCount", 0);
        createdRecords = response.optInt("createdRecords", 0);
        partialUpdatedRecords = response.optInt("partialUpdatedRecords", 0);
        updatedRecords = response.optInt("updatedRecords", 0);
        deletedRecords = response.optInt("deletedRecords", 0);
    }

    /**
     * The value of a string field, null when it is absent or JSON null.
     */
    static String optString(JSONObject json, String key) {
        // opt returns null for a missing key and JSONObject.NULL for an explicit null, and the
        // next line maps both to null.
        Object value = json.opt(key);
        // Values that aren't strings become text; for example, {"batchid": 7} gives "7".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    private static SyncConflictResolutionPolicy conflictPolicyFromString(String policy) {
        for (SyncConflictResolutionPolicy value : SyncConflictResolutionPolicy.values()) {
            // equalsIgnoreCase(null) is false, so a null policy matches no constant and reaches
            // the fallback. "serverwins" matches ServerWins.
            if (value.name().equalsIgnoreCase(policy)) {
                return value;
            }
        }
        return SyncConflictResolutionPolicy.ServerWins;
    }

    @Override
    public int getOpStatus() {
        return opStatus;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public int getHTTPStatusCode() {
        return httpStatusCode;
    }

    @Override
    public SyncConflictResolutionPolicy getConflictPolicy() {
        return conflictPolicy;
    }

    @Override
    public SyncContext getSyncContext() {
        return syncContext;
    }

    @Override
    public boolean getHasMoreRecords() {
        return hasMoreRecords;
    }

    @Override
    public String getBatchID() {
        return batchID;
    }

    /**
     * Null when the response has no "nextbatchid".
     */
    @Override
    public String getNextBatchID() {
        return nextBatchID;
    }

    @Override
    public int getTotalRecords() {
        return totalRecords;
    }

    @Override
    public int getRecordCount() {
        return recordCount;
    }

    @Override
    public int getCreatedRecords() {
        return createdRecords;
    }

    @Override
    public int getPartialUpdatedRecords() {
        return partialUpdatedRecords;
    }

    @Override
    public int getUpdatedRecords() {
        return updatedRecords;
    }

    @Override
    public int getDeletedRecords() {
        return deletedRecords;
    }
}
