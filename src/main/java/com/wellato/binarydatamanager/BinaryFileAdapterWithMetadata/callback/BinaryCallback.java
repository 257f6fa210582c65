/*
 * Holds up to three listener interfaces and hands a result map to one of them, chosen by
 * CallbackType. Success and failure handlers each run on a newly started thread. Progress handlers
 * are queued on one single-thread executor, so they run one at a time in submission order. An
 * exception thrown by a success or progress handler is wrapped in a map under Constants.ERROR and
 * sent to the failure handler; one thrown by the failure handler is only logged. A handler left
 * unset makes execute log a warning and drop the result.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.Constants;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BinaryCallback {

	private ISuccessCallback successCallback = null;
	private IFailureCallback failureCallback = null;
	private IProgressCallback progressCallback = null;
	/**
	 * One worker thread per instance, so progress reports for this callback never overlap and
	 * arrive in the order they were submitted.
	 */
	private ExecutorService progressExecutorService = Executors.newSingleThreadExecutor();


	public void setSuccessCallback(ISuccessCallback successCallback){
		this.successCallback = successCallback;
	}
	public void setFailureCallback(IFailureCallback failureCallback){
		this.failureCallback = failureCallback;
	}
	public void setProgressCallback(IProgressCallback progressCallback){
		this.progressCallback = progressCallback;
	}

	/**
	 * A null callbackType makes the enum switch throw NullPointerException to the caller; it is
	 * not caught here.
	 */
	public void execute(CallbackType callbackType, Map<String, Object> result){
		switch(callbackType){
			case Success:
				executeSuccess(result);
				break;
			case Failure:
				executeFailure(result);
				break;
			case Progress:
				executeProgress(result);
				break;
		}
	}

	private void executeSuccess(final Map<String, Object> result){
		if(successCallback != null){
			try{
				if(result == null){
					BinaryLogger.logWarning("Null result sent to Success callback");
				}
				// The null result is still delivered after the warning. The handler runs on its
				// own thread so the calling task thread is not blocked by user code.
				new Thread(new Runnable(){
					@Override
					public void run(){
						try{
							successCallback.onSuccess(result);
						}catch(Exception exp){
							// If onSuccess throws, the failure handler is called with a
							// single-entry map such as {"Error": exception}.
							HashMap<String, Object> exceptionMap = new HashMap<String, Object>(){{put(Constants.ERROR, exp);}};
							executeFailure(exceptionMap);
						}
					}
				}).start();

			}catch(Exception e){
				BinaryLogger.logError("Failed to execute Success callback : " + e);
			}
		}else{
			BinaryLogger.logWarning("Success callback was not defined.");
		}
	}

	private void executeFailure(final Map<String, Object> result){
		if(failureCallback != null){
			try{
				if(result == null){
					BinaryLogger.logWarning("Null result sent to Failure callback");
				}

				new Thread(new Runnable(){
					@Override
					public void run(){
						try{
							failureCallback.onFailure(result);
						}catch(Exception e){
							BinaryLogger.logError("Failed to execute Failure callback : " + e);
						}
					}
				}).start();

			}catch(Exception e){
				BinaryLogger.logError("Failed to execute Failure callback : " + e);
			}
		}else{
			BinaryLogger.logWarning("Failure callback was not defined.");
		}
	}

	private void executeProgress(final Map<String, Object> result){
		if(progressCallback != null){
			try{
				if(result == null){
					BinaryLogger.logWarning("Null result sent to Progress callback");
				}else{
					// Unlike success and failure, a null progress result is dropped and never
					// delivered. The Thread object is only used as a Runnable, so its run method
					// executes on the executor's worker thread.
					progressExecutorService.submit( new Thread(new Runnable(){
						@Override
						public void run(){
							try{
								progressCallback.onProgress(result);
							}catch(Exception exp){
								HashMap<String, Object> exceptionMap = new HashMap<String, Object>(){{put(Constants.ERROR, exp);}};
								executeFailure(exceptionMap);
							}
						}
					}));
				}
			}catch(Exception e){
				BinaryLogger.logError("Failed to execute Progress callback : " + e);
			}
		}else{
			BinaryLogger.logWarning("Progress callback was not defined.");
		}
	}

}
