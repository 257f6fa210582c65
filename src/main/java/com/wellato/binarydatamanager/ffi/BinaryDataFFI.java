package com.wellato.binarydatamanager.ffi;

import android.content.Context;
import android.util.Base64;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.manager.BinaryDataHandler;
import com.wellato.binarydatamanager.manager.BinaryDataManager;
import com.wellato.binarydatamanager.manager.OnlineBinaryDownloadManager;
import com.wellato.binarydatamanager.manager.OnlineBinaryUploadManager;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.HashMap;
import java.util.Hashtable;

public class BinaryDataFFI {


	/**
	 * The context is read once, when the class loads; if the app context is not yet set, the
	 * manager gets whatever value it returns until setContext is called.
	 */
	private static Context context = KonyMain.getAppContext();

	static {
		// The shared manager gets a context before any FFI method runs, because createTask and the
		// download methods call it without setting one first.
		BinaryDataManager.getInstance().setContext(context);
	}

	/**
	 * Sets the current {@link android.content.Context}
	 * @param context The current application's context
	 */
	public static void setContext(Context context) {
		// The static field is replaced as well, because the upload and online download paths pass
		// this field to their own managers on every call.
		BinaryDataFFI.context = context;
		BinaryDataManager.getInstance().setContext(BinaryDataFFI.context);
	}

	/**
	 * Creates and starts an online file upload task
	 * @param uploadParams A hashtable containing the required parameters to create an upload task
	 * @param onFileUploadStartedCallback A function reference of the callback to be invoked when the upload starts
	 * @param onFileChunkUploadCompletedCallback A function reference of the callback to be invoked when a chunk of file data is uploaded successfully
	 * @param onFileUploadCompletedCallback  A function reference of the callback to be invoked when the upload is completed
	 * @param onFileUploadFailureCallback A function reference of the callback to be invoked when the upload fails
	 * @param contextParams A JSON object which will be available in the callbacks as is. It can be used to supply any information
	 *                      required by the callbacks to take completion/failure actions
	 * @return unique identifier for the current file upload task
	 */
	public static String uploadBinaryData(Hashtable<String, Object> uploadParams,
										Function onFileUploadStartedCallback,
										Function onFileChunkUploadCompletedCallback,
										Function onFileUploadCompletedCallback,
										Function onFileUploadFailureCallback,
										Hashtable<String, Object> contextParams) {

		// The callers' Hashtables are copied into HashMaps, which is the type the managers take;
		// later changes to the originals do not reach the task.
		HashMap<String, Object> uploadParameters = new HashMap<>(uploadParams);
		HashMap<String, Object> context = new HashMap<>(contextParams);

		// A "rawBytes" value that arrives as a String is taken as Base64 and decoded to a byte
		// array before the upload manager sees it. Any other type is passed through unchanged.
		if(uploadParameters.containsKey("rawBytes")) {
			Object file = uploadParameters.get("rawBytes");
			if(file instanceof String) {
				// Base64.decode throws IllegalArgumentException on bad input. There is no catch
				// here, so the exception reaches the caller and no upload task is created.
				uploadParameters.put("rawBytes", Base64.decode((String) file, Base64.DEFAULT));
			}
		}

		// The context is set again just before the upload starts, so a context changed through
		// setContext is used for this task.
		OnlineBinaryUploadManager.getInstance().setContext(BinaryDataFFI.context);
		// The returned string is the task identifier the upload manager makes. Each upload event
		// is passed on to the matching script callback through BinaryDataFFIHelper.
		return OnlineBinaryUploadManager.getInstance().createAndStartOnlineUploadTask(uploadParameters, new IBinaryUploadCallbacks() {
			@Override
			public void onBytesUploadStarted(String blobId, HashMap<String, Object> context) {
				BinaryDataFFIHelper.executeFileUploadStartedCallback(onFileUploadStartedCallback, blobId, context);

			}

			@Override
			public void onByteChunkUploadCompleted(String blobId, String commitPartId, HashMap<String, Object> context) {
				BinaryDataFFIHelper.executeFileUploadChunkCompletedCallback(onFileChunkUploadCompletedCallback, blobId, commitPartId, context);

			}

			@Override
			public void onBytesUploadCompleted(String blobId, String commitPartsId, HashMap<String, Object> context) {
				BinaryDataFFIHelper.executeFileUploadCompletedCallback(onFileUploadCompletedCallback, blobId, commitPartsId, context);

			}

			@Override
			public void onUploadFailure(String blobId, BinaryDataException errorContext, KNYHttpResponse httpResponse, HashMap<String, Object> context) {
				BinaryDataFFIHelper.executeFileUploadErrorCallback(onFileUploadFailureCallback, blobId, errorContext, httpResponse, context);

			}
		}, context);
	}

	/**
     * API to download a pre-uploaded file or stream a pre-uploaded file in chunks based on the input parameters mentioned in the method.
     *
     * @param blobParams  A Hashtable(dictionary) representing the blob to download/stream for the consumer to identify the handler
     * @param streamFile  A boolean value to stream the file in chunks instead of downloading
     * @param downloadParams  A Hashtable(dictionary) representing the download requirements
     * @param onFileDownloadStartedCallback  A callback invoked when the download starts
     * @param onStreamChunkDownloadCompletedCallback  A callback passes the file chunk using which, the consumer can stream the file
     * @param onFileDownloadCompletedCallback  A callback invoked when the download completes
     * @param onFileDownloadFailureCallback  A callback invoked when the download fails
     * @param customContextParams A JSON object which will be available in the callbacks as is. It can be used to supply any information
     *                            required by the callbacks to take completion/failure actions
     */
    public static void getBinaryData(Hashtable<String, String> blobParams,
                                            boolean streamFile,
                                            Hashtable<String, Object> downloadParams,
                                            Function onFileDownloadStartedCallback,
                                            Function onStreamChunkDownloadCompletedCallback,
                                            Function onFileDownloadCompletedCallback,
                                             Function onFileDownloadFailureCallback,
                                            Hashtable<String, Object> customContextParams) {
		try {
			// Validation runs first, inside the try block, so bad input ends up in the failure
			// callback with error code 6002 and does not throw to the caller.
			BinaryDataFFIHelper.validateInputsForFileDownload(downloadParams, streamFile, onStreamChunkDownloadCompletedCallback, onFileDownloadCompletedCallback);

			HashMap<String, Object> blobParameters = new HashMap< >(blobParams);
			HashMap<String, Object> downloadParameters = new HashMap< >(downloadParams);
			HashMap<String, Object> context = new HashMap< >(customContextParams);

			// This is read from the original downloadParams and copied under the key "URL". The
			// "endpointUrl" entry stays in the map as well.
			String endPointUrl = (String) downloadParams.get("endpointUrl");
			if(endPointUrl != null) {
				downloadParameters.put("URL", endPointUrl);
			}

			// The context is set again before each download so that a context changed through
			// setContext is used.
			OnlineBinaryDownloadManager.getInstance().setContext(BinaryDataFFI.context);

			OnlineBinaryDownloadManager.getInstance().createAndStartOnlineDownloadTask(blobParameters, streamFile, downloadParameters, new IBinaryDownloadCallbacks() {
			@Override
			public void onFileDownloadStarted(String blobId, HashMap<String, Object> context) {
				// Each download callback is optional. A missing one is only logged as a warning,
				// and the download continues.
				if(onFileDownloadStartedCallback != null) {
					Hashtable<String, Object> callbackData = new Hashtable<>();
					BinaryLogger.logDebug("[BinaryDataFFI - onFileDownloadStartedCallback] Started download for blobID " + blobId);
					callbackData.put("BlobID", blobId);
					callbackData.put("Context", context);
					Object[] params = new Object[] { callbackData };
					try {
						// Exceptions thrown by a script callback are caught and logged, so they
						// never reach the download manager.
						onFileDownloadStartedCallback.execute(params);
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - onFileDownloadStartedCallback] Error in invoking callback " + e);
						e.printStackTrace();
					}

				} else {
					BinaryLogger.logWarning("[BinaryFFI - onFileDownloadStartedCallback] Callback not defined !");
				}
			}

			@Override
			public void onStreamDownloadCompleted(String blobId, Chunk chunk, HashMap<String, Object> context) {
				// Stream chunks and progress updates (onChunkDownloadCompleted) both go to the
				// same script callback. The payload keys tell them apart: "ChunkData" in one case,
				// "TotalBytesDownloaded" and "TotalFileSize" in the other.
				if(onStreamChunkDownloadCompletedCallback != null) {
					Hashtable<String, Object> callbackData = new Hashtable<>();
					BinaryLogger.logDebug("[BinaryDataFFI - onStreamDownloadCompleted] Got a chunk for download with blobID " + blobId);
					callbackData.put("BlobID", blobId);
					// The chunk bytes are Base64-encoded so they can be passed to the script as a
					// string. With DEFAULT flags the encoder adds line breaks.
					callbackData.put("ChunkData", android.util.Base64.encodeToString(chunk.getChunkBuffer(), android.util.Base64.DEFAULT));
					callbackData.put("Context", context);
					Object[] params = new Object[] { callbackData };
					try {
						onStreamChunkDownloadCompletedCallback.execute(params);
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - onStreamDownloadCompleted] Error in invoking callback " + e);
						e.printStackTrace();
					}

				} else {
					BinaryLogger.logWarning("[BinaryFFI - onStreamDownloadCompleted] Callback not defined !");
				}

			}

			@Override
			public void onChunkDownloadCompleted(String blobId, int bytesDownloaded, int totalBytes, HashMap<String, Object> context) {
				if(onStreamChunkDownloadCompletedCallback != null) {
					Hashtable<String, Object> callbackData = new Hashtable<>();
					BinaryLogger.logDebug("[BinaryDataFFI - onChunkDownloadCompletedCallback] Got a chunk for download with blobID " + blobId);
					callbackData.put("BlobID", blobId);
					callbackData.put("TotalBytesDownloaded", bytesDownloaded);
					callbackData.put("TotalFileSize", totalBytes);
					callbackData.put("Context", context);
					Object[] params = new Object[] { callbackData };
					try {
						onStreamChunkDownloadCompletedCallback.execute(params);
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - onChunkDownloadCompletedCallback] Error in invoking callback " + e);
						e.printStackTrace();
					}

				} else {
					BinaryLogger.logWarning("[BinaryFFI - onChunkDownloadCompletedCallback] Callback not defined !");
				}
			}

			@Override
			public void onFileDownloadCompleted(String blobId, String filePath, HashMap<String, Object> context) {
				if(onFileDownloadCompletedCallback != null) {
					Hashtable<String, Object> callbackData = new Hashtable<>();
					BinaryLogger.logDebug("[BinaryDataFFI - onFileDownloadCompletedCallback] Completed file download with blobID " + blobId);
					callbackData.put("BlobID", blobId);
					// "FilePath" is left out when it is null, for example when the file was
					// streamed and not saved, so scripts have to check that the key exists.
					if(filePath != null) {
						callbackData.put("FilePath", filePath);
					}
					callbackData.put("Context", context);
					Object[] params = new Object[] { callbackData };
					try {
						onFileDownloadCompletedCallback.execute(params);
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - onFileDownloadCompletedCallback] Error in invoking callback " + e);
						e.printStackTrace();
					}

				} else {
					BinaryLogger.logWarning("[BinaryFFI - onFileDownloadCompletedCallback] Callback not defined !");
				}
			}

			@Override
			public void onDownloadFailure(String blobId, BinaryDataException errorContext, HashMap<String, Object> context) {
				if(onFileDownloadFailureCallback != null) {
					Hashtable<String, Object> callbackData = new Hashtable<>();
					BinaryLogger.logError("[BinaryDataFFI - onFileDownloadFailureCallback] Error in file download with blobID " + blobId);
					callbackData.put("BlobID", blobId);
					// The exception is turned into a plain map by the helper before being handed
					// to the script.
					callbackData.put("Error", BinaryDataFFIHelper.getErrorContextFromException(errorContext));
					callbackData.put("Context", context);
					Object[] params = new Object[] { callbackData };
					try {
						onFileDownloadFailureCallback.execute(params);
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - onFileDownloadFailureCallback] Error in invoking callback " + e);
						e.printStackTrace();
					}

				} else {
					BinaryLogger.logWarning("[BinaryFFI - onFileDownloadFailureCallback] Callback not defined !");
				}
			}
		}, context);
		} catch (Exception e) {
			// This path handles errors thrown synchronously while the task is being set up, such
			// as failed validation or null maps, and reports them through the same failure
			// callback.
			if(onFileDownloadFailureCallback != null) {
				Hashtable<String, Object> callbackData = new Hashtable<>();
				String blobID = null;
				// "fileId" is the only blob parameter used here as the BlobID. If it is missing,
				// the "BlobID" key is left out and null appears in the log.
				if(blobParams != null && blobParams.containsKey("fileId")) {
					blobID = blobParams.get("fileId");
				}
				BinaryLogger.logError("[BinaryDataFFI - onFileDownloadFailureCallback] Error in file download with blobID " + blobID);
				if(blobID != null) {
					callbackData.put("BlobID", blobID);
				}
				// 6002 is the error code for every synchronous failure on this path, whatever the
				// cause.
				callbackData.put("Error", BinaryDataFFIHelper.getErrorContextFromException(new BinaryDataException(6002, e.getMessage(), e, blobID)));
				// Unlike the asynchronous failures, "Context" here holds the blob parameters, not
				// the caller's custom context.
				if(blobParams != null) {
					callbackData.put("Context", blobParams);
				}
				Object[] params = new Object[] { callbackData };
				try {
					onFileDownloadFailureCallback.execute(params);
				} catch (Exception ex) {
					BinaryLogger.logError("[BinaryFFI - onFileDownloadFailureCallback] Error in invoking callback " + ex);
					ex.printStackTrace();
				}

			} else {
				BinaryLogger.logWarning("[BinaryFFI - onFileDownloadFailureCallback] Callback not defined !");
			}
		}
	}


	/**
	 * Method to create a binary download/upload task in Binary Manager
	 *
	 * @param entityName
	 *            - name of the entity
	 * @param tableName
	 *            - name of the table which contains the binary data
	 * @param binaryColumnName
	 *            - name of the column in the table which contains the binary
	 *            data
	 * @param primaryKeys
	 *            - primary keys of the table to identify the record
	 * @param contextParams
	 *            - Context object
	 * @param successCallback
	 *            - call back that has to be called if the task is created
	 *            with the object containing the blobid
	 * @param errorCallback
	 *            - call back that has to be called if the task creation fails
	 */
	public static void createTask(String entityName, String tableName,
								  String binaryColumnName,
								  Hashtable< String, String> primaryKeys,
								  Hashtable<String, Object> contextParams, final Function successCallback,
								  final Function errorCallback) {

		// Copying throws NullPointerException when primaryKeys or contextParams is null. No
		// callback is invoked in that case, and the exception reaches the caller.
		HashMap<String, String> keys = new HashMap< >(primaryKeys);
		HashMap<String, Object> context = new HashMap<String, Object>(contextParams);

		BinaryLogger.logDebug(String.format(
				"[BinaryDataFFI - createTask] Creating downloadTask for %s tablename %s with binaryColName %s with primary keys %s ",
				entityName, tableName, binaryColumnName, keys));

		BinaryDataManager.getInstance().createTask(entityName, tableName, binaryColumnName, keys, context,new BinaryDataHandler() {

			@Override
			public void onCreateTask(String taskId, boolean status, HashMap<String, Object> context) {

				Hashtable<String, Object> callbackData = new Hashtable<>();
				Object[] params;
				// On success only "BlobID" is sent. On failure the entries of the manager's
				// context map are merged into the top level of the callback data.
				if(status) {
					BinaryLogger.logDebug("[BinaryDataFFI - createTask] Created task with blobID " + taskId);
					callbackData.put("BlobID", taskId);
					params = new Object[] { callbackData };

					try {
						if (successCallback != null) {
						successCallback.execute(params);
						}
					}
					catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - createTask] Error in invoking successCallback " + e);
						e.printStackTrace();
					}

				} else {
					// Hashtable rejects null keys and values, so a null entry in this context
					// would throw here, before errorCallback is reached.
					callbackData.putAll(context);
					BinaryLogger.logError("[BinaryDataFFI - createTask] error in creating task " + context);
					params = new Object[] { callbackData };
					try {
						if (errorCallback != null) {
							errorCallback.execute(params);
						}
					}
					catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - createTask] Error in invoking errorCallback " + e);
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * Method to start the download of the specified binary download task based on its blob id
	 *
	 * @param blobId
	 *            - Blob Id of the task
	 * @param successCallback
	 *            - The success callback function pointer
	 * @param errorCallback  - The error callback function pointer
	 */
	public static void startDownload(String blobId,
										final Function successCallback,
										final Function errorCallback) {

		BinaryDataManager.getInstance().startDownload(blobId, new BinaryDataHandler() {

			@Override
			public void onDownloadComplete(String blobId, boolean status, String filePath, HashMap<String, Object> context) {
				BinaryLogger.logDebug("[BinaryDataFFI - startDownload] onDownloadComplete invoked for " + blobId);

				// The payload always carries "BlobID". A success adds "FilePath"; a failure adds
				// the manager's context entries.
				Object[] params = new Object[1];
				Hashtable<String, Object> callbackData = new Hashtable<>();
				callbackData.put("BlobID", blobId);
				if(status) {
					BinaryLogger.logInfo("[BinaryDataFFI - startDownload] filePath saved is " + filePath);
					callbackData.put("FilePath", filePath);
					params[0] = callbackData;
					try {
						if (successCallback != null) {
							successCallback.execute(params);
						}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - startDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
					}
				} else {
					// If the context holds a "BlobID" key, putAll overwrites the one set above.
					callbackData.putAll(context);
					params[0] = callbackData;
					try {
						if (errorCallback != null) {
							errorCallback.execute(params);
						}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - startDownload] Error in invoking errorCallback " + e);
						e.printStackTrace();
					}
				}

			}

		});
	}

	/**
	 * Method to pause an ongoing download
	 *
	 * @param blobId
	 *            - Blob id of the task
	 * @param successCallback
	 *            - The success callback function pointer
	 * @param errorCallback
	 *            - The error callback function pointer
	 */
	public static void pauseDownload(String blobId,
										final Function successCallback, final Function errorCallback) {
		BinaryLogger.logTrace("[BinaryDataFFI - pauseDownload] Entered pauseDownload for blobId " + blobId);
		BinaryDataManager.getInstance().pauseDownload(blobId, new BinaryDataHandler() {

			@Override
			public void onDownloadPaused(String blobId, boolean success,
									HashMap<String, Object> output, HashMap<String, Object> error) {
				BinaryLogger.logInfo("[BinaryDataFFI - pauseDownload] onDownloadPaused invoked for " + blobId);
				BinaryLogger.logInfo("[BinaryDataFFI - pauseDownload] outputContext " + output + " errorContext " + error);

				Object[] params = new Object[1];
				Hashtable<String, Object> callbackData = new Hashtable<>();
				callbackData.put("BlobID", blobId);
				if(success) {
					// Output and error maps are merged flat into the payload. Entries with the
					// same keys overwrite "BlobID".
					callbackData.putAll(output);
					params[0] = callbackData;
					try {
						if (successCallback != null) {
							successCallback.execute(params);
						}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - pauseDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
					}
				} else {
					callbackData.putAll(error);
					params[0] = callbackData;
					try {
						if (errorCallback != null) {
							errorCallback.execute(params);
						}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - pauseDownload] Error in invoking errorCallback " + e);
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Method to resume a paused download
	 *
	 * @param blobId
	 *            - Blob id of the task
	 * @param successCallback
	 *            - The success callback function pointer

	 * @param errorCallback
	 *            - The error callback function pointer
	 */
	public static void resumeDownload(String blobId,
									  final Function successCallback, final Function errorCallback) {

		// Resuming reports through onDownloadComplete, so the success callback runs only when the
		// file has finished, not when the download restarts.
		BinaryDataManager.getInstance().resumeDownload(blobId, new BinaryDataHandler() {

			@Override
			public void onDownloadComplete(String blobId, boolean status, String filePath, HashMap<String, Object> context) {
				BinaryLogger.logDebug("[BinaryDataFFI - resumeDownload] onDownloadComplete invoked for " + blobId);

				Object[] params = new Object[1];
				Hashtable<String, Object> callbackData = new Hashtable<>();
				callbackData.put("BlobID", blobId);
				BinaryLogger.logDebug("[BinaryDataFFI - resumeDownload] filePath saved is " + filePath);
				if(status) {
					callbackData.put("FilePath", filePath);
					params[0] = callbackData;
					try {
						if (successCallback != null) {
							successCallback.execute(params);
						}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - resumeDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
					}
				} else {
					callbackData.putAll(context);
					params[0] = callbackData;
					try {
						if (errorCallback != null) {
							errorCallback.execute(params);
						}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - resumeDownload] Error in invoking errorCallback " + e);
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Method to stop an ongoing download
	 * 
	 * @param blobId
	 *            - Blob id of the task
	 * @param successCallback
	 *            - The success callback function pointer
	 * @param errorCallback
	 *            - The error callback function pointer
	 */
	public static void cancelDownload(String blobId,
			final Function successCallback, final Function errorCallback) {

		// Cancelling is handed to the manager's stopDownload.
		BinaryDataManager.getInstance().stopDownload(blobId, new BinaryDataHandler() {

			@Override
			public void onDownloadCancelled(String blobId, boolean status, HashMap<String, Object> context) {

				// The log text says onDownloadComplete, but this line runs in onDownloadCancelled.
				BinaryLogger.logDebug("[BinaryDataFFI - cancelDownload] onDownloadComplete invoked for " + blobId);
				Object[] params = new Object[1];
				Hashtable<String, Object> callbackData = new Hashtable<>();
				callbackData.put("BlobID", blobId);
				if(status) {
					params[0] = callbackData;
					try {
						if (successCallback != null) {
							// On success the callback receives only "BlobID".
							successCallback.execute(params);
						}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - cancelDownload] Error in invoking successCallback " + e);
						e.printStackTrace();
					}
				} else {
					callbackData.putAll(context);
					params[0] = callbackData;
					try {
						if (errorCallback != null) {
							errorCallback.execute(params);
						}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - cancelDownload] Error in invoking errorCallback " + e);
						e.printStackTrace();
					}
				}
			}
		});
	}


	/**
	 * Method to fetch the file path of the specified binary data
	 *
	 * @param entityName
	 *            - name of the entity
	 * @param tableName
	 *            - name of the table which contains the binary data
	 * @param binaryColumnName
	 *            - name of the column in the table which contains the binary
	 *            data
	 * @param primaryKeys
	 *            - primary keys of the table to identify the record
	 * @param successCallback
	 *            - call back that has to be called with the file path if it
	 *            a successful response
	 * @param errorCallback
	 *            - call back that has to be called with the error context
	 *            otherwise
	 */
	public static void getBinaryDataFilePath(String entityName, String tableName,
			String binaryColumnName,
			Hashtable<String, String> primaryKeys, final Function successCallback,
			final Function errorCallback) {

		HashMap<String, String> keys = new HashMap<>(primaryKeys);
		BinaryLogger.logInfo(String.format(
				"[BinaryDataFFI - getBinaryDataFilePath] getBinaryDataFilePath for %s tablename %s with binaryColName %s with primary keys %s ",
				entityName, tableName, binaryColumnName, keys));

		BinaryDataManager.getInstance().getBinaryDataFilePath(entityName, tableName, binaryColumnName, keys, new BinaryDataHandler() {

			@Override
			public void onFilePathReceived(boolean status, String filePath,
									  HashMap<String, Object> errorContext) {
				Object[] params = new Object[1];
				Hashtable<String, Object> callbackData = new Hashtable<>();
				// This payload carries no BlobID. The success side has only "FilePath", and the
				// error side is a copy of the error context map.
				if(status) {
					callbackData.put("FilePath", filePath);
					params[0] = callbackData;
					try {
						if (successCallback != null) {
							successCallback.execute(params);
						}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - getBinaryDataFilePath] Error in invoking successCallback " + e);
						e.printStackTrace();
					}
				} else {
					// The error map is copied into a Hashtable, so a null key or value in it would
					// throw before errorCallback is reached.
					params[0] = new Hashtable<>(errorContext);
					try {
						if (errorCallback != null) {
							errorCallback.execute(params);
						}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - getBinaryDataFilePath] Error in invoking errorCallback " + e);
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Method to clear internal states of binary manager
	 */
	public static void clearBinaryDataManagerState(){
		BinaryLogger.logInfo("[BinaryDataFFI - clearBinaryDataManagerState] Clearning BinaryDataManager state. ");
		// All internal state is handed to the manager to clear. This method does not touch the
		// upload or online download managers.
		BinaryDataManager.getInstance().clearBinaryDataManagerState();
	}

	/**
	 * Deletes a binary object
	 * @param entityName the name of the entity
	 * @param tableName the name of the table which contains the binary data
	 * @param binaryColumnName the name of the column in the table which contains the binary data
	 * @param primaryKeys a JSON object containing the primary keys of the table to identify the record
	 * @param context a JSON object containing context information. This optional param can be passed by a caller
	 *                to provide information about the current deletion, and receive it as is on completion/error.
	 * @param successCallback the callback function for successful deletions
	 * @param errorCallback the callback function for deletion errors.
	 */
	public static void deleteBinaryObject(String entityName, String tableName,
										  String binaryColumnName,
										  Hashtable<String, String> primaryKeys,
										  Hashtable<String, Object> context, final Function successCallback,
										  final Function errorCallback) {

		HashMap<String, String > keys = new HashMap<>(primaryKeys);
		HashMap<String, Object> contextMap = new HashMap<String, Object>(context);

		BinaryLogger.logDebug(String.format(
				"[BinaryDataFFI - deleteBinaryObject] delete binary for %s tablename %s with binaryColName %s with primary keys %s ",
				entityName, tableName, binaryColumnName, keys));

		BinaryDataManager.getInstance().deleteBinaryObject(entityName, tableName, binaryColumnName, keys, contextMap, new BinaryDataHandler() {
			@Override
			public void onBinaryDeleteComplete(boolean status, HashMap<String, Object> outputContext, HashMap<String, Object> errorContext) {
				Hashtable<String, Object> callbackData = new Hashtable<>();
				Object[] params = new Object[1];
				BinaryLogger.logInfo("[BinaryDataFFI deleteBinaryObject] onBinaryDeleteComplete with output " + outputContext + " and error " + errorContext);
				if(status) {
					// The success and error payloads are just the manager's maps flattened, with
					// no BlobID key added here.
					callbackData.putAll(outputContext);
					params[0] = callbackData;
					try {
						if (successCallback != null) {
							successCallback.execute(params);
						}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - deleteBinaryObject] Error in invoking successCallback " + e);
						e.printStackTrace();
					}
				} else {
					callbackData.putAll(errorContext);
					params[0] = callbackData;
					try {
						if (errorCallback != null) {
							errorCallback.execute(params);
						}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - deleteBinaryObject] Error in invoking errorCallback " + e);
						e.printStackTrace();
					}
				}
			}
		});
	}
}
