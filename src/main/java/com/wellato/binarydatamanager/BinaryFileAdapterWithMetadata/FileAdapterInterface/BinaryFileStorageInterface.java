package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.FileAdapterInterface;

import android.content.Context;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.IFailureCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.ISuccessCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.UploadInputType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.manager.FileStorageManager;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.util.Map;

/**
 * Static facade over the FileStorageManager singleton. Each call wraps the caller's success and
 * failure callbacks in one BinaryCallback and hands off to the manager, so results arrive on other
 * threads after the method returns.
 */
public class BinaryFileStorageInterface {

	/**
	 * Initialize context, all the Kony Mobile Fabric Binary file operations make use of the same context. <br/>
	 * In event where setApplicationContext is not set, the API's which use the context may fail.
	 * @param context the application context
	 */
	public static void setApplicationContext(Context context) {
		BinaryLogger.logTrace("Begin SetApplicationContext");
		// The context is held by the shared singleton, so a later call replaces it for every
		// operation started afterwards. A context passed here is not used by tasks that were
		// already built.
		FileStorageManager.getInstance().setContext(context);
		BinaryLogger.logDebug("Application Context set as:" + context);
	}
	/**
	 * Invokes list operation from Kony Fabric required to be made all the pre-requisites for list. The operation is asynchronous.
	 * @param url which provides the end point to make a list call
	 * @param filter a filter string to be applied for the response
	 * @param headers to customize the list operation, like custom authentication
	 * @param successCallback a callback which will be received on success of the list operation
	 * @param failureCallback a callback which will be received on failure of the list operation
	 * @param options low level options for fine tuning the list operation
	 */
	public static void listFiles(String url, String filter, java.util.Map<String,String> headers,  ISuccessCallback successCallback, IFailureCallback failureCallback, Map<String, Object> options) {
		// Validation and startup errors are reported through the failure callback rather than
		// thrown, so callers should not expect an exception from this method.
		BinaryCallback binaryCallback = CallbackUtility.constructBinaryCallback(successCallback, failureCallback);
		FileStorageManager.getInstance().listFiles(url, filter,headers, binaryCallback, options);
	}
	/**
	 * Invokes upload operation of Kony Fabric required to create the meta data before uploading the file. The operation is asynchronous.
	 * @param url which provides the end point to make a upload call
	 * @param uploadInputType name of the UploadInputType of the input
	 * @param uploadParams to customize the upload, like headers, url metadata,query params and input
	 * @param successCallback a callback which will be received on success of upload file
	 * @param failureCallback a callback which will be received on failure of upload file
	 * @param options low level options for fine tuning the upload operation
	 */
	public static void uploadWithUrl(String url,String uploadInputType, Map<String, Object> uploadParams, ISuccessCallback successCallback, IFailureCallback failureCallback, Map<String, Object> options) {
		BinaryCallback binaryCallback = CallbackUtility.constructBinaryCallback(successCallback, failureCallback);
		// valueOf needs the exact constant name and throws IllegalArgumentException for an unknown
		// name or NullPointerException for null. This runs before the manager's try block, so that
		// exception reaches the caller instead of the failure callback.
		UploadInputType uploadType = UploadInputType.valueOf(uploadInputType);
		// The manager switches to update mode when the metadata in uploadParams already holds a
		// file_id, so one entry point covers both new uploads and re-uploads.
		FileStorageManager.getInstance().upload(url, uploadType, uploadParams, binaryCallback, options);
	}
	/**
	 * Invokes download operation of Kony Fabric required to make the pre-requisites for download. The operation is asynchronous.
	 * @param url which provides the end point to make a download call
	 * @param downloadParams to customize download, like metadata, query params,headers, filter
	 * @param successCallback a callback which will be received on success of download file
	 * @param failureCallback a callback which will be received on failure of download file
	 * @param options low level options for fine tuning the download operation
	 */
	public static void download(String url, Map<String, Object> downloadParams, ISuccessCallback successCallback, IFailureCallback failureCallback, Map<String, Object> options) {
		BinaryCallback binaryCallback = CallbackUtility.constructBinaryCallback(successCallback, failureCallback);
		// The manager turns away a second download of the same file_id while the first is still
		// running, and reports it through the failure callback.
		FileStorageManager.getInstance().download(url,downloadParams,binaryCallback, options);
	}
   /**
	* Deletes a file from the file system and all its metadata from the database, based on the ID of the file being deleted.
	* @param url provides the end point to make a Delete By Id call
	* @param fileId which needs to be deleted
	* @param queryParams to customize the Delete call, like metadata filter query params
	* @param headers to customize the delete operation, like custom authentication
	* @param successCallback a callback which will be received on success of delete op
	* @param failureCallback a callback which will be received on failure of delete operation
	* @param options low level options for fine tuning the delete operation
	*/
	public static void deleteById(String url, String fileId, Map<String, Object> queryParams, java.util.Map<String,String> headers, ISuccessCallback successCallback, IFailureCallback failureCallback, Map<String, Object> options) {
		BinaryCallback binaryCallback = CallbackUtility.constructBinaryCallback(successCallback, failureCallback);
		// The manager copies fileId into queryParams under file_id, so a caller's map gains that
		// key.
		FileStorageManager.getInstance().deleteById(url, fileId, queryParams ,headers,binaryCallback, options);
	}
   /**
	* Deletes files from the file system and all its metadata from the database, based on the search criteria of the metadata.
	* @param url provides the end point to make a delete by criteria call
	* @param queryParams to customize the Delete call, like metadata filter query params
	* @param headers to customize the delete operation, like custom authentication
	* @param successCallback a callback which will be received on success of delete op
	* @param failureCallback a callback which will be received on failure of delete operation
	* @param options low level options for fine tuning the delete operation
	*/
	public static void deleteByCriteria(String url,Map<String, Object> queryParams, java.util.Map<String,String> headers, ISuccessCallback successCallback, IFailureCallback failureCallback, Map<String, Object> options) {
		BinaryCallback binaryCallback = CallbackUtility.constructBinaryCallback(successCallback, failureCallback);
		FileStorageManager.getInstance().deleteByCriteria(url, queryParams,headers, binaryCallback, options);
	}
  /**
	*Updates file metadata.
	* @param url end point to make the update call
	* @param queryParams to customize the update call, like headers and metadata
	* @param successCallback a callback which will be received on success of update op
	* @param failureCallback a callback which will be received on failure of update operation
	* @param options low level options for fine tuning the update operation
	*/
	public static void update(String url, Map<String, Object> queryParams, ISuccessCallback successCallback, IFailureCallback failureCallback, Map<String, Object> options) {
		BinaryCallback binaryCallback = CallbackUtility.constructBinaryCallback(successCallback, failureCallback);
		// The queryParams map is passed on as the update parameters, and only its headers and
		// metadata entries are forwarded to the task.
		FileStorageManager.getInstance().update(url, queryParams, binaryCallback, options);
	}
	/**
	* Aborts an upload by deleting the file with the given ID.
	* @param url end point to make the Abort an Upload call
	* @param fileId which needs to be aborted
	* @param queryParams to customize Abort an Upload call, like metadata filter query params
	* @param headers to customize the abort operation, like custom authentication
	* @param successCallback a callback which will be received on success of abort op
	* @param failureCallback a callback which will be received on failure of abort operation
	* @param options low level options for fine tuning the abort operation
	*/
	public static void abort(String url, String fileId, Map<String, Object> queryParams,java.util.Map<String,String> headers, ISuccessCallback successCallback, IFailureCallback failureCallback, Map<String, Object> options) {
		BinaryCallback binaryCallback = CallbackUtility.constructBinaryCallback(successCallback, failureCallback);
		// An abort is the same request as deleteById, sent to the given URL with the given file
		// ID.
		FileStorageManager.getInstance().deleteById(url, fileId,queryParams ,headers,binaryCallback, options);
	}

}
