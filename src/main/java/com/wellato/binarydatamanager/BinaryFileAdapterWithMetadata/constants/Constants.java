/*
 * Shared keys, limits and fixed messages that the adapter uses to name entries in its context
 * maps, request parameters and headers. The string values are read and written as exact,
 * case-sensitive map keys, so changing one changes every lookup made with that constant.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants;

public class Constants {

    /**
     * 1 * 1024 * 1024 = 1,048,576 bytes.
     */
    public static final int DEFAULT_CHUNK_SIZE_IN_BYTES = 1 * 1024 * 1024; //1 MB

    public static final String FORCE_DOWNLOAD = "forceDownload";
    public static final String FORCE_UPLOAD = "forceUpload";
    public static final String RAW_BYTES = "rawBytes";

    public static final String RELATIVE_PATH = "relativepath";
    public static final String FILE_NAME = "file_name";
    public static final String FILE_NAMESPACE = "file_namespace";
    /**
     * Its presence in upload metadata makes FileStorageManager start an updating upload task. In
     * download metadata its value becomes the key that blocks a second download of the same file.
     */
    public static final String FILE_ID = "file_id";
    public static final String SECURITY_KEY = "security_key";
    public static final String TAGS = "tags";
    public static final String TYPE = "type";
    public static final String STATE = "state";
    public static final String PATCH = "PATCH";

    public static final String POLL_STATUS = "poll_status";
    public static final String POLLING_STATUS = "pollingStatus";
    public static final String POLL_API = "poll_api";
    /**
     * Declared long (1000L) so arithmetic with it stays in long.
     */
    public static final long POLLING_RETRY_INTERVAL_MILLISECONDS = 1000L; //1 second poll interval
    public static final int POLLING_RETRY_ATTEMPTS = 5; //5 retry attempts
    public static final String POLLING_SUCCESS_INDICATORS = "pollingSuccessIndicators";
    public static final String POLLING_URL = "pollingUrl";

    // Operational params
    public static final String CALLBACK = "Callback";
    public static final String POLLING_TIMEOUT_ERROR_MESSAGE = "Exceeded number of retries, the current operation is taking longer time, status is not available yet";
    /**
     * BinaryCallback stores an exception thrown by a success or progress handler under this key
     * before calling the failure handler.
     */
    public static final String ERROR = "Error";
    public static final String ERROR_MSG_DUPLICATE_METADATA  = "Duplicate entry, metadata already exists with given payload.";
    public static final String METADATA_URL_SUFFIX = "/objects/File";
    /**
     * FileStorageManager puts the download metadata under this key in the task input. When the
     * download finishes, the entry is moved in the output map to REQUEST_CONTEXT.
     */
    public static final String QUERY_PARAMS_FOR_DOWNLOAD = "queryParamsForDownload";
    public static final String DOWNLOAD_TEMPLATE = "download_template";
    /**
     * Header name, so its value follows HTTP header spelling rather than the snake_case or
     * camelCase used for map keys.
     */
    public static final String X_HTTP_METHOD_OVERRIDE = "X-HTTP-Method-Override";
    public static final String X_FABRIC_IGNORE_MAPPER_RESPONSE_FILTERING = "X-Fabric-Ignore-Mapper-Response-Filtering";
    public static final String CHUNK_SEQUENCE = "chunk_sequence";
    public static final String SERVICES = "services";
    public static final String COMMIT_PROPERTIES = "commit_properties";
    public static final String UPLOAD_TEMPLATE = "upload_template";
    public static final String CHUNK_ID = "chunkId";
    public static final String CHUNK_SIZE = "chunkSize";

    public static final String QUERY_PARAMS = "queryParams";
    public static final String COMMIT_URL = "commitUrl";
    public static final String UPLOAD_PARAMS = "uploadParams";
    public static final String FILE = "file";
    public static final String FILE_PATH = "filePath";
    public static final String METADATA = "metadata";
    public static final String URL = "url";
    public static final String DATA = "data";
    public static final String FILTER = "filter";
    public static final String IS_LAST_CHUNK = "isLastChunk";
    public static final String BYTES = "bytes";
    public static final String BYTES_OFFSET = "bytesOffset";
    public static final String BYTES_UPLOADED_TILL_NOW = "bytesUploadedTillNow";
    public static final String TOTAL_BYTES_TO_UPLOAD = "totalBytesToUpload";

    public static final String CURRENT_ITERATION = "currentIteration";
    public static final String PROGRESS_DATA = "progressData";
    /**
     * Deletion tasks receive their query parameters under this key, and finished downloads report
     * their metadata under it.
     */
    public static final String REQUEST_CONTEXT = "requestContext";

    public static final String OP_STATUS = "opstatus";
    public static final String ERROR_MSG_KEY = "errmsg";
    /**
     * HTTP 202 Accepted, the status meaning a request was taken but not yet completed.
     */
    public static final int HTTP_POLLING_CODE = 202;
    public static final String TOTAL_RECORDS = "totalRecords";
    /**
     * Removed from a download task's output before that output reaches the caller's callback.
     */
    public static final String RECORDS = "records";
    public static final String UPDATED_RECORDS = "updatedRecords";


}
