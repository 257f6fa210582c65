/*
 * Holds the key strings used in script tables and server messages, plus three progress codes.
 */
package com.wellato.binary.utility;

public class OnDemandUtilityConstants {
	// Server Communication
	static String CLIENT_REQUEST_D = "d";
	static String NETWORK_HEADERS = "headers";
	static String NETWORK_BODY = "body";
	static String NETWORK_QUERY_PARAMS = "queryParams";
	static String SERVER_RESPONSE_D = "d";
	static String SYNC_OBJECTS = "syncobjects";
	static String SERVER_RESPONSE_RESULTS = "results";
	static String UPLOAD_REQUEST = "uploadrequest";
	static String SERVER_ERROR = "error";
	/**
	 * JobListener reads REQUEST_STATE, REQUEST_TYPE, NETWORK_TIMEOUT and the JOB_ keys from each
	 * job table, so changing one of these strings changes which table field is read.
	 */
	static String REQUEST_STATE = "requestState";
	static String ERROR_MESSAGE = "errorMessage";
	static String STATUS_CODE = "statusCode";
	static String TAG = "BINARY";
	/**
	 * Only these three codes are public and final; the other keys are package-visible and not
	 * final, so code in this package can reassign them.
	 */
	public static final String UPLOAD_IN_PROGRESS = "74.0";
	public static final String DOWNLOAD_IN_PROGRESS = "64";
	public static final String DELETE_IN_PROGRESS = "202";
	static String REQUEST_TYPE = "requestType";
	static String NETWORK_OPTIONS = "options";
	static String NETWORK_TIMEOUT = "networktimeout";
	static String JOB = "job";
	static String HTTP_RESPONSE = "httpResponse";
	static String ERROR_RESPONSE = "errorResponse";
	static String FILE_PATH = "filePath";
	static String JOB_URL = "url";
	static String JOB_BLOBID = "blobid";
	static String JOB_BLOBNAME = "blobname";
	static String JOB_HTTP_PARAMS = "params";
	static String JOB_HTTP_HEADERS = "httpheaders";
}
