/*
 * Numeric error codes and their message texts for binary operations, kept as public static final
 * constants. Each CODE_ constant has an MSG_ string, usually with the same suffix;
 * CODE_UNEXPECTED_UPLOAD_MODE, for example, pairs with MSG_UNEXPECTED_UPLOAD_MODE_RECEIVED.
 * MF_METHOD_NOT_SUPPORTED has no message. Callers pair a code with its text by choosing both
 * constants; nothing in the class links them.
 */
package com.wellato.binarydatamanager.constant;

public class BinaryErrorConstants {
    
    // IDs for various errors
    public static final String ERROR_DOMAIN = "Binary";
    /**
     * No two codes here share a value. The list is not in numeric order, though: 6006 follows
     * 6012, and 5001 to 5012 are scattered. Check the whole list before choosing a new number.
     */
    public static final int MF_METHOD_NOT_SUPPORTED = 14047;
    /**
     * The block from 6001 to 6027 covers connection, URL, HTTP and parameter errors. Upload,
     * download and update each have missing, data-type and value codes (6010-6012, 6015-6017,
     * 6021-6023). Delete has missing and value codes plus 6027 for an unexpected parameter.
     */
    public static final int CODE_FAILED_TO_CONNECT_TO_SERVER = 6001;
    public static final int CODE_BINARY_DOWNLOAD_FAILED = 6002;
    public static final int CODE_HTTP_REQUEST_FAILED = 6003;
    public static final int CODE_CONTENT_RANGE_NOT_RECEIVED = 6004;
    public static final int CODE_MISSING_SERVER_URL = 6005;
    public static final int CODE_UPLOAD_IO_ERROR = 6007;
    public static final int CODE_UPLOAD_UNEXPECTED_HTTP_RESPONSE_CODE = 6008;
    public static final int CODE_UPLOAD_JSON_PARSING_ERROR = 6009;
    public static final int CODE_UPLOAD_MISSING_PARAMETER = 6010;
    public static final int CODE_UPLOAD_INVALID_PARAMETER_DATA_TYPE = 6011;
    public static final int CODE_UPLOAD_INVALID_PARAMETER_VALUE = 6012;
    public static final int CODE_UPLOAD_FAILURE = 6006;
    public static final int CODE_EMPTY_BODY_RECEIVED = 6014;
    public static final int CODE_DOWNLOAD_MISSING_PARAMETER = 6015;
    public static final int CODE_DOWNLOAD_INVALID_PARAMETER_DATA_TYPE = 6016;
    public static final int CODE_DOWNLOAD_INVALID_PARAMETER_VALUE = 6017;
    public static final int CODE_MALFORMED_URL = 6018;
    public static final int CODE_UNEXPECTED_HTTP_RESPONSE_CODE = 6019;
    public static final int CODE_UPDATE_FAILURE = 6020;
    public static final int CODE_UPDATE_MISSING_PARAMETER = 6021;
    public static final int CODE_UPDATE_INVALID_PARAMETER_DATA_TYPE = 6022;
    public static final int CODE_UPDATE_INVALID_PARAMETER_VALUE = 6023;
    public static final int CODE_DELETE_FAILURE = 6024;
    public static final int CODE_DELETE_MISSING_PARAMETER = 6025;
    public static final int CODE_DELETE_INVALID_PARAMETER_VALUE = 6026;
    public static final int CODE_DELETE_INVALID_PARAMETER = 6027;
    /**
     * From here the codes leave the 6000 block. They are 1019 for integrity and 5001 to 5012 for
     * record and task state, encoding, JSON, hashing and upload mode. Then come 7001 for SQL, 8001
     * for file IO, 9001 and 9501-9502 for interruption and missing callbacks, 10002-10003 for
     * queue and template, and 11001 for chunk saving.
     */
    public static final int CODE_INTEGRITY_CHECK_FAILED = 1019;
    public static final int CODE_NO_SUCH_ALGORITHM_EXCEPTION = 5008;
    public static final int CODE_TEMPLATE_PARSING = 10003;
    public static final int CODE_UNSUPPORTED_ENCODING_EXCEPTION = 5007;
    public static final int CODE_JSON_EXCEPTION = 5009;
    public static final int CODE_HMAC_ALGORITHM_EXCEPTION = 5010;
    public static final int CODE_MISSING_FILE_DOWNLOAD_COMPLETION_CALLBACK = 9502;
    public static final int CODE_MISSING_CHUNK_DOWNLOAD_CALLBACK = 9501;
    public static final int CODE_BINARY_RECORD_DOES_NOT_EXIST = 5004;
    public static final int CODE_INVALID_STATE_FOR_BINARY_OPERATION = 5001;
    public static final int CODE_INVALID_STATE_FOR_DOWNLOAD_TASK_CREATION = 5002;
    public static final int CODE_NULL_DOWNLOAD_TASK_ID_RECEIVED = 5005;
    public static final int CODE_TASK_ALREADY_STARTED_EXCEPTION = 5006;
    public static final int CODE_DOWNLOAD_TASK_NOT_CREATED = 5003;
    public static final int CODE_DOWNLOAD_NOT_STARTED_ALREADY_EXISTS_IN_QUEUE = 10002;
    public static final int CODE_DOWNLOAD_OPERATION_INTERRUPTED = 9001;
    public static final int CODE_TASK_CANNOT_CANCEL_EXCEPTION = 5011;
    public static final int CODE_UNEXPECTED_UPLOAD_MODE = 5012;
    public static final int CODE_FILE_OPERATION_FAILED = 8001;
    public static final int CODE_CHUNK_NOT_SAVED = 11001;
    public static final int CODE_SQLITE_EXECUTE_FAILED = 7001;
    
    // Error Messages
    public static final String MSG_INTEGRITY_CHECK_FAILED = "Integrity check failed";
    public static final String MSG_DOWNLOAD_INVALID_PARAMETER_DATA_TYPE = "Unable to download file - Invalid data type of parameter";
    public static final String MSG_DOWNLOAD_INVALID_PARAMETER_VALUE = "Unable to download file - Invalid parameter value";
    public static final String MSG_DOWNLOAD_MISSING_PARAMETER = "Unable to download file - Missing parameter";
    /**
     * This message and several others end with a space, so detail concatenated straight after the
     * text stays separated from it. Messages without the trailing space need their own separator.
     */
    public static final String MSG_BINARY_DOWNLOAD_FAILED = "Download operation of binary failed ";
    public static final String MSG_CHUNK_NOT_SAVED = "Chunk could not be saved";
    /**
     * These two texts name the callbacks as onFileDownloadCompletedCallback and
     * onChunkDownloadCompletedCallback, not by the method names of IBinaryDownloadCallbacks. They
     * pair with 9502 and 9501.
     */
    public static final String MSG_MISSING_FILE_DOWNLOAD_COMPLETION_CALLBACK = "onFileDownloadCompletedCallback is null or undefined";
    public static final String MSG_MISSING_CHUNK_DOWNLOAD_CALLBACK = "onChunkDownloadCompletedCallback is null or undefined";
    public static final String MSG_UNSUPPORTED_ENCODING_EXCEPTION = "Unsupported Encoding";
    public static final String MSG_TEMPLATE_PARSING = "Template Parsing error";
    public static final String MSG_NO_SUCH_ALGORITH_EXCEPTION = "No Such Algorithm Found";
    public static final String MSG_JSON_EXCEPTION = "Unable to covert to JSON Object";
    public static final String MSG_HMAC_ALGORITHM_EXCEPTION = "Error in Applying HmacSHA-256 Algorithm on data";
    /**
     * Both invalid-state messages end at a word followed by a space ("operation ", "state "), so
     * the text reads as a full sentence only with something appended.
     */
    public static final String MSG_INVALID_STATE_FOR_BINARY_OPERATION = "Binary record is in invalid state to perform the operation ";
    public static final String MSG_INVALID_STATE_FOR_DOWNLOAD_TASK_CREATION = "Binary record can't be downloaded in the state ";
    public static final String MSG_NULL_DOWNLOAD_TASK_ID_RECEIVED = "Null value received for the binary operation ";
    public static final String MSG_TASK_ALREADY_STARTED_EXCEPTION = "Download Task is already started! ";
    public static final String MSG_BINARY_RECORD_DOES_NOT_EXIST = "Binary record doesn't exist for the given primary keys ";
    public static final String MSG_DOWNLOAD_NOT_STARTED_ALREADY_EXISTS_IN_QUEUE = "File download already in progress";
    public static final String MSG_DOWNLOAD_OPERATION_INTERRUPTED = "Binary download operation is interrupted ";
    public static final String MSG_DOWNLOAD_TASK_NOT_CREATED = "Download task is not created!! ";
    public static final String MSG_TASK_CANNOT_CANCEL_EXCEPTION = "Task cannot be cancelled";
    public static final String MSG_UPLOAD_MISSING_PARAMETER = "Unable to upload file - Missing parameter";
    public static final String MSG_UPLOAD_INVALID_PARAMETER_DATA_TYPE = "Unable to upload file - Invalid data type of parameter";
    public static final String MSG_UPLOAD_INVALID_PARAMETER_VALUE = "Unable to upload file - Invalid parameter value";
    public static final String MSG_UPLOAD_FAILURE = "Upload error";
    public static final String MSG_UPLOAD_IO_ERROR = "Unable to upload file - IOException while uploading";
    public static final String MSG_UPLOAD_UNEXPECTED_HTTP_RESPONSE_CODE = "Unable to upload - Unexpected HTTP response code during upload";
    /**
     * Although CODE_UNEXPECTED_HTTP_RESPONSE_CODE (6019) has a generic name, this text speaks of
     * template parsing. MSG_UPLOAD_UNEXPECTED_HTTP_RESPONSE_CODE above holds the upload wording
     * for 6008.
     */
    public static final String MSG_UNEXPECTED_HTTP_RESPONSE_CODE = "Unexpected HTTP response code during template parsing";
    public static final String MSG_UPLOAD_JSON_PARSING_ERROR = "Unable to upload file - JSONException encountered while parsing template";
    public static final String MSG_UNEXPECTED_UPLOAD_MODE_RECEIVED = "Unexpected upload mode received";
    /**
     * A server sends Content-Range with a 206 partial reply to a Range request. This text belongs
     * to CODE_CONTENT_RANGE_NOT_RECEIVED (6004).
     */
    public static final String MSG_CONTENT_RANGE_NOT_RECEIVED  = "Content-Range response header not received from the server.";
    public static final String MSG_FAILED_TO_CONNECT_TO_SERVER = "Cannot connect to the server ";
    public static final String MSG_MISSING_SERVER_URL = "Missing server url";
    public static final String MSG_EMPTY_BODY_RECEIVED = "Empty Body Received from Server";
    public static final String MSG_MALFORMED_URL = "URL is not in proper format";
    public static final String MSG_DELETE_FAILURE = "Unable to perform Delete";
    public static final String MSG_DELETE_MISSING_PARAMETER = "Unable to perform Delete - missing parameter";
    public static final String MSG_DELETE_INVALID_PARAMETER_VALUE = "Unable to perform Delete - Invalid parameter value";
    public static final String MSG_DELETE_INVALID_PARAMETER = "Unable to perform Delete - unexpected parameter found";
    public static final String MSG_UPDATE_FAILURE = "Update operation failed";
    public static final String MSG_UPDATE_MISSING_PARAMETER = "Unable to perform update - missing parameter";
    public static final String MSG_UPDATE_INVALID_PARAMETER_DATA_TYPE = "Unable to perform update - Invalid data type of parameter";
    public static final String MSG_UPDATE_INVALID_PARAMETER_VALUE = "Unable to perform update - Invalid parameter value";
    public static final String MSG_FILE_OPERATION_FAILED = "Binary operation failed due to IO Operation ";
    /**
     * The SQL message pairs with 7001. The network message below pairs with
     * CODE_HTTP_REQUEST_FAILED (6003), not with CODE_FAILED_TO_CONNECT_TO_SERVER (6001), which has
     * its own text.
     */
    public static final String MSG_SQLITE_EXECUTE_FAILED = "Binary operation failed due to SQL query ";
    public static final String MSG_HTTP_REQUEST_FAILED = "Network operation failed ";
}
