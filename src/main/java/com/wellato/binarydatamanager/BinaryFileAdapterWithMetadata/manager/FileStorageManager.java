/*
 * Singleton that validates each request, packs it into a HashMap input context and starts a task
 * to list, upload, download, update or delete. Every operation builds its context through
 * generateCommonInputContext, which adds the URL, callback, options, the stored Android context
 * and an integrity flag. setContext should be called first; otherwise each operation only logs a
 * warning. Exceptions from validation or task start are turned into a failure callback rather than
 * thrown. Download is the only operation that tracks its tasks: a map keyed by file id refuses
 * concurrent downloads of the same file, and task events clear the entry and invoke the callback.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.manager;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.Constants;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.UploadInputType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks.BinaryDeletionTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks.BinaryDownloaderTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks.BinaryListTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks.BinaryUpdaterTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks.BinaryUploaderTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.QueryParamUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ValidationUtils;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FileStorageManager implements ITaskListener {

	/**
	 * Shared by every operation; stays null until setContext is called.
	 */
	private Context context = null;
	/**
	 * Read and written only inside the synchronized download and taskEventReceived, so every
	 * access holds this object's lock.
	 */
	private Map<String, Task> downloadTaskMap = new HashMap<String, Task>();

	/**
	 * The holder class is initialized by the JVM on the first getInstance call, which creates
	 * INSTANCE lazily and exactly once.
	 */
	private static class SingletonHelper{
		private static final FileStorageManager INSTANCE = new FileStorageManager();
	}
	public static FileStorageManager getInstance() {
		return SingletonHelper.INSTANCE;
	}

	private FileStorageManager() {
		super();
	}

	// Action Methods
	public void setContext(Context context){
		this.context = context;
	}

	/**
	 * Blank or whitespace-only filters and null headers are left out of the context instead of
	 * being stored. A BinaryDataException reaches the callback unchanged, while any other
	 * exception is wrapped with code 6003.
	 */
	public void listFiles(String url,String filter,Map<String, String> headers, BinaryCallback callback, Map<String, Object> options ){
		try{
			ValidationUtils.validateUrl(url);
			BinaryListTask task = new BinaryListTask(true);
			HashMap<String, Object> inputContext = generateCommonInputContext(url, callback, options);
			if(filter != null && filter.trim().length() > 0){
				inputContext.put(Constants.FILTER, filter);
			}else{
				BinaryLogger.logWarning("No filter is defined");
			}
			if(headers!=null){
				inputContext.put("headers",headers);
			}else{
				BinaryLogger.logWarning("Headers are not defined");
			}
			task.setInputContext(inputContext);
			task.start();
		}catch(BinaryDataException e){
				CallbackUtility.executeFailureCallback(callback, e, "Unexpected exception");
		}catch(Exception e){
			CallbackUtility.executeFailureCallback(callback, new BinaryDataException(6003,"Network operation failed ", e, null), "Unexpected exception");
		}
	}

	public void upload(String url, UploadInputType uploadInputType, Map<String, Object> uploadParams, BinaryCallback callback ,Map<String, Object> options ){
		try{
			ValidationUtils.validateUrl(url);
			// Both validators return a map that replaces the argument, so the task sees the
			// validated uploadParams and adjusted options rather than the caller's originals.
			uploadParams = ValidationUtils.validateUploadParams(uploadParams, uploadInputType);
			options=ValidationUtils.fixChunkSizeIfNeeded(options);
			boolean update=false;

			Map<String, Object> metaData = (Map<String, Object>)uploadParams.get(Constants.METADATA);
			// For example, metadata {"file_id": "42"} starts BinaryUploaderTask(true), while
			// metadata without file_id starts BinaryUploaderTask(false). A null metadata entry
			// throws here and is reported as code 6006.
			if(metaData.containsKey(Constants.FILE_ID)){
				update=true;
			}
			BinaryUploaderTask task = new BinaryUploaderTask(update);

			HashMap<String, Object> inputContext = generateCommonInputContext(url, callback, options);
			inputContext.put("uploadParams", uploadParams);
			task.setInputContext(inputContext);
			task.start();
		}catch(BinaryDataException e){
			CallbackUtility.executeFailureCallback(callback, e, "Unexpected exception");
		}catch(Exception e){
			CallbackUtility.executeFailureCallback(callback, new BinaryDataException(6006,"Upload error", e, null), "Unexpected exception");
		}
	}

	/**
	 * Synchronized so that the check for an existing download and the insert into downloadTaskMap
	 * happen as one step, with no other download or task event running in between.
	 */
	synchronized public void download(String url, Map<String, Object> downloadParams, BinaryCallback callback ,Map<String, Object> options ){
		try{
			ValidationUtils.validateUrl(url);
			ValidationUtils.validateDownloadParams(downloadParams);
			Map<String, Object> metaData = (Map<String, Object>)downloadParams.get(Constants.METADATA);

			Map<String, String> headers = (Map<String, String>)downloadParams.get("headers");

			// A missing file_id throws NullPointerException, which the outer catch reports as code
			// 6006.
			String fileId = metaData.get(Constants.FILE_ID).toString();

			// For example, a second call for file id "7" while the first is still running only
			// gets failure 10002; no task is started.
			if(downloadTaskMap.containsKey(fileId)){
				CallbackUtility.executeFailureCallback(callback, new BinaryDataException(10002,"File download "
                        + "already in progress", fileId), "Another download is in progress for " + fileId);
			}else{
				BinaryDownloaderTask task = new BinaryDownloaderTask(fileId);
				HashMap<String, Object> inputContext = generateCommonInputContext(url, callback, options);
				inputContext.put("headers", headers);
                
                // The metadata is passed twice: once converted to a filter string and once as the
                // raw map, which comes back in the output as requestContext.
                inputContext.put(Constants.FILTER, QueryParamUtils.generateFilterString(metaData));
				inputContext.put(Constants.QUERY_PARAMS_FOR_DOWNLOAD, metaData);
				task.setInputContext(inputContext);
				// The subscription is made before start so that no state change is missed. Any
				// event the task sends waits on this object's lock until download returns, by
				// which time the map entry exists.
				task.subscribeForTaskUpdates(this);
				downloadTaskMap.put(fileId, task);
				task.start();
			}
		}catch(BinaryDataException e){
			CallbackUtility.executeFailureCallback(callback, e, "Unexpected exception");
		}catch(Exception e){
			CallbackUtility.executeFailureCallback(callback, new BinaryDataException(6006,"Upload error", e, null), "Unexpected exception");
		}
	}


	public void update(String url, Map<String, Object> updateParams, BinaryCallback callback ,Map<String, Object> options ){
		try{
			ValidationUtils.validateUrl(url);
			ValidationUtils.validateUpdateParams(updateParams);
			BinaryUpdaterTask task = new BinaryUpdaterTask();
			HashMap<String, Object> inputContext = generateCommonInputContext(url, callback, options);
			// Missing headers or metadata are stored as null values, which HashMap accepts.
			inputContext.put("headers", updateParams.get("headers"));
			inputContext.put(Constants.METADATA, updateParams.get(Constants.METADATA));
			task.setInputContext(inputContext);
			task.start();
		}catch(BinaryDataException e){
			CallbackUtility.executeFailureCallback(callback, e, "Unexpected exception");
		}catch(Exception e){
			CallbackUtility.executeFailureCallback(callback, new BinaryDataException(6020,"Update operation failed", e, null), "Unexpected exception");
		}

	}


	public void deleteById(String url, String fileId,Map<String, Object> queryParams,Map<String, String> headers, BinaryCallback callback ,Map<String, Object> options){
		try{
			ValidationUtils.validateUrl(url);
			ValidationUtils.validateFileIdForDeletion(fileId);
			// The caller's map is changed in place, and any file_id already in it is overwritten
			// by the fileId argument.
			queryParams=(queryParams==null?new HashMap<String, Object>():queryParams);
			queryParams.put(Constants.FILE_ID, fileId);
			startDeletionTask(url, queryParams,headers, callback, options);
		}catch(BinaryDataException e){
			CallbackUtility.executeFailureCallback(callback, e,"Unexpected exception");
		}catch(Exception e){
			CallbackUtility.executeFailureCallback(callback, new BinaryDataException(6024,"Unable to perform Delete", e, null), "Unexpected exception");
		}
	}


	public void deleteByCriteria(String url, Map<String,Object> queryParams,Map<String, String> headers, BinaryCallback callback ,Map<String, Object> options){
		try{
			ValidationUtils.validateUrl(url);
			// Unlike deleteById, the caller's map is passed to the task unchanged as the request
			// context.
			ValidationUtils.validateDeleteParams(queryParams);
			startDeletionTask(url, queryParams,headers, callback, options);
		}catch(BinaryDataException e){
			CallbackUtility.executeFailureCallback(callback, e,"Unexpected exception");
		}catch(Exception e){
			CallbackUtility.executeFailureCallback(callback, new BinaryDataException(6024, "Unable to perform Delete", e, null), "Unexpected exception");
		}
	}

	/**
	 * Declared to throw so that any exception raised while starting the task reaches the caller's
	 * catch and is reported with code 6024.
	 */
	private void startDeletionTask(String url, Map<String, Object> requestContext,Map<String, String> headers, BinaryCallback callback ,Map<String, Object> options)throws Exception{
		HashMap<String, Object> inputContext = generateCommonInputContext(url, callback, options);

		inputContext.put(Constants.REQUEST_CONTEXT,requestContext);
		if(headers!=null){
			inputContext.put("headers",headers);
		}else{
			BinaryLogger.logWarning("Headers are not defined");
		}
		BinaryDeletionTask task= new BinaryDeletionTask();
		task.setInputContext(inputContext);
		task.start();
	}
    /**
     * Builds the input context shared by all tasks.
     */
	private HashMap<String, Object> generateCommonInputContext(String url, BinaryCallback callback ,Map<String, Object> options){
		// Keys written are "url", "Callback", "options", "applicationContext" and
		// "disableIntegrityCheck". The first is always present, the next three only when non-null,
		// and the last is computed even when options is null.
		HashMap<String, Object> inputContext = new HashMap<String, Object>();
		inputContext.put(Constants.URL, url);

		if(callback != null){
			inputContext.put(Constants.CALLBACK, callback);
		}else{
			BinaryLogger.logWarning("Callback is not defined");
		}

		if(options != null){
			inputContext.put("options", options);
		}else{
			BinaryLogger.logWarning("Options is not defined");
		}

        if(this.context != null){
            inputContext.put("applicationContext", this.context);
        }
		else{
			BinaryLogger.logWarning("context is null - operation may fail");
		}
        inputContext.put("disableIntegrityCheck", ValidationUtils.getDisableIntegrityCheck(options));
		return inputContext;
	}

	@Override
	synchronized public void taskEventReceived(TaskEvent event) {

		if(event.getEventSourceTask() instanceof BinaryDownloaderTask){
			if(event.getCurrentTaskState() == TaskState.Ended){
				handleSuccessForDownloadTask(event);
			}else if(event.getCurrentTaskState() == TaskState.Errored || event.getCurrentTaskState() == TaskState.Cancelled){
				handleFailureForDownloadTask(event);
			}
		}
	}

	private void handleSuccessForDownloadTask(TaskEvent event){
		// The entry is removed using the task's name; the task was built with the file id.
		// Removing it before the callback runs lets a retry started from the callback go ahead
		// instead of being refused as already in progress.
		downloadTaskMap.remove(event.getEventSourceTask().getName());
		BinaryCallback binaryCallback = getBinaryCallback(event);
		if(binaryCallback != null){
			// The trim changes the task's output map in place rather than a copy.
			binaryCallback.execute(CallbackType.Success, trimOutputContextForDownloaderTask(event.getOutputContext()));
		}else{
			BinaryLogger.logWarning("Success callback not defined");
		}
	}

	private void handleFailureForDownloadTask(TaskEvent event){
		downloadTaskMap.remove(event.getEventSourceTask().getName());

		BinaryCallback binaryCallback = getBinaryCallback(event);
        
        Map<String, Object> contextMap= new HashMap<String, Object>();
       
        	// The output context is copied first and the error map second, so the error map's
        	// "ErrorContext" entry wins over any entry with the same key in the output.
        	Map<String, Object>outputMap =trimOutputContextForDownloaderTask(event.getOutputContext());
            contextMap.putAll(outputMap);
        	Map<String, Object>errorMap=extractErrorContext(event);
            contextMap.putAll(errorMap);
  		CallbackUtility.executeFailureCallback(binaryCallback, contextMap, "Failure callback not defined");
	}

	private BinaryCallback getBinaryCallback(TaskEvent event) {
		// Returns null when the operation was started with a null callback, because
		// generateCommonInputContext then stores no "Callback" entry.
		BinaryCallback binaryCallback = null;
		if(event.getInputContext().containsKey(Constants.CALLBACK)){
			binaryCallback = (BinaryCallback)event.getInputContext().get(Constants.CALLBACK);
		}
		return binaryCallback;
	}

	private HashMap<String, Object> extractErrorContext(TaskEvent event) {
		List<Throwable> errorContexts = (List<Throwable>)event.getErrorContext().get("ErrorContext");
		List<String> errorStringContexts = new ArrayList<String>();
		// Each Throwable is turned into its toString text, the class name followed by the message,
		// so the callback receives plain strings. For example, a single IOException gives a
		// one-element list.
		for(Throwable thr : errorContexts){
			errorStringContexts.add(thr.toString());
		}
		HashMap<String, Object> errorStringMap = new HashMap<String, Object>();
		errorStringMap.put("ErrorContext", errorStringContexts);
		return errorStringMap;
	}

	/**
	 * For example, {"records": [...], "queryParamsForDownload": {"file_id": "7"}} becomes
	 * {"requestContext": {"file_id": "7"}}.
	 */
	private Map<String, Object> trimOutputContextForDownloaderTask(Map<String, Object> outputContext){
		outputContext.remove(Constants.RECORDS);
		if(outputContext.containsKey(Constants.QUERY_PARAMS_FOR_DOWNLOAD)){
			Map<String, Object> queryParamsObj = (Map<String, Object>)outputContext.get(Constants.QUERY_PARAMS_FOR_DOWNLOAD);
			outputContext.remove(Constants.QUERY_PARAMS_FOR_DOWNLOAD);
			outputContext.put(Constants.REQUEST_CONTEXT, queryParamsObj);
		}
		return outputContext;
	}
}
