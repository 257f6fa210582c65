/*
 * Holds an upload reply's top-level status and counts, read once in the constructor and returned
 * unchanged by the IUploadResponseMetadata getters. ClientChangeUploaderTask builds one from an
 * empty JSONObject when there is nothing to upload, so every count is then 0 and the status is
 * 200.
 */
package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IUploadResponseMetadata;

/**
 * The status and counts of an upload response, read from its top level:
 * {"opstatus", "errcode", "errmsg", "httpStatusCode", "timestamp", "successCount",
 * "failureCount", "recordCount", "processCount"}. Absent numbers read as 0 (httpStatusCode as
 * 200).
 */
public class UploadResponseMetadata implements IUploadResponseMetadata {
    private final int opStatus;
    private final int errorCode;
    private final String errorMessage;
    private final int httpStatusCode;
    private final String timestamp;
    private final int successCount;
    private final int failureCount;
    private final int recordCount;
    private final int processCount;

    /**
     * Each number is read with optInt and a default, so a missing key does not throw. An opStatus
     * of 0 is the value MetadataUtils.checkForErrorsInMetadata treats as no error.
     */
    public UploadResponseMetadata(JSONObject response) {
        opStatus = response.optInt("opstatus", 0);
        errorCode = response.optInt("errcode", 0);
        // The two string fields go through DownloadResponseMetadata's helper rather than
        // JSONObject.optString, so they get the same handling of absent keys as download replies.
        errorMessage = DownloadResponseMetadata.optString(response, "errmsg");
        // The default is 200 rather than 0, so a reply without this key reads as an HTTP success.
        httpStatusCode = response.optInt("httpStatusCode", 200);
        timestamp = DownloadResponseMetadata.optString(response, "timestamp");
        successCount = response.optInt("successCount", 0);
        failureCount = response.optInt("failureCount", 0);
        recordCount = response.optInt("recordCount", 0);
        processCount = response.optInt("processCount", 0);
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
    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public int getSuccessCount() {
        return successCount;
    }

    @Override
    public int getFailureCount() {
        return failureCount;
    }

    @Override
    public int getRecordCount() {
        return recordCount;
    }

    @Override
    public int getProcessCount() {
        return processCount;
    }
}
