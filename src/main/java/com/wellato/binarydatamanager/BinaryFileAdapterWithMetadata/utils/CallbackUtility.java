/*
 * Routes success, failure and progress results to a BinaryCallback, and writes log messages
 * instead when no callback is given. The failure and progress helpers either pass a map through or
 * wrap their input in a small map keyed "Error", or "state" and "progressData". They then call
 * execute with the matching CallbackType. constructBinaryCallback builds a BinaryCallback in which
 * any missing success or failure handler is replaced by one that only logs the result.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.IFailureCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.ISuccessCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.OperationState;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.util.HashMap;
import java.util.Map;

public class CallbackUtility {
	
	/**
	 * Only e.toString() is passed on, under "Error", so the receiver gets the exception's class
	 * and message but not the object or its cause. Without a callback, the same text is logged
	 * after message.
	 */
	public static void executeFailureCallback(BinaryCallback binaryCallback, Exception e, String message) {
		if(binaryCallback!=null) {
			Map<String,Object> result = new HashMap<>();
			result.put("Error",e.toString());

			binaryCallback.execute(CallbackType.Failure, result);
		} else {
			BinaryLogger.logError(message +" : "+e.toString());
		}
	}

	/**
	 * Unlike the exception overload, the map goes to the callback unchanged. The fallback log
	 * holds only the given message, not the map's contents.
	 */
	public static void executeFailureCallback(BinaryCallback binaryCallback, Map<String,Object> result, String messageIfCallbackIsNotDefined) {
		if(binaryCallback!=null) {
			binaryCallback.execute(CallbackType.Failure, result);
		} else {
			BinaryLogger.logError(messageIfCallbackIsNotDefined);
		}
	}

	public static void executeProgressCallback(BinaryCallback binaryCallback, OperationState state, Map<String,Object> progressData) {
		if(binaryCallback!=null) {
			HashMap<String,Object> callbackData = new HashMap<>();
			callbackData.put("state",state);
			// progressData is left out rather than stored as null, so receivers see only "state"
			// when there is nothing to report.
			if(progressData!=null) {
				callbackData.put("progressData", progressData);
			}
			binaryCallback.execute(CallbackType.Progress, callbackData);
		} else {
			BinaryLogger.logWarning("Progress callback is not defined");
		}
	}




  /**
   * Each handler is chosen on its own, so passing only a failure handler still yields a success
   * handler that logs.
   */
  public static BinaryCallback constructBinaryCallback(ISuccessCallback successCallback, IFailureCallback failureCallback) {
    BinaryCallback binaryCallback = new BinaryCallback();
    if(successCallback==null) {
      binaryCallback.setSuccessCallback(new ISuccessCallback() {
        @Override
        public void onSuccess(Object result) {
          BinaryLogger.logTrace("Success callback invoked : Result = ");
          // Map results are logged entry by entry at debug level; any other result is logged
          // through its toString.
          if (result instanceof Map) {
            logMapData((Map) result, false);
          } else {
            BinaryLogger.logDebug(result.toString());
          }
        }
      });
    } else {
      binaryCallback.setSuccessCallback(successCallback);
    }
    if(failureCallback==null) {
      binaryCallback.setFailureCallback(new IFailureCallback() {
        @Override
        public void onFailure(Object result) {
          BinaryLogger.logError("Failure callback invoked : Result = ");
          if (result instanceof Map) {
            logMapData((Map) result, true);
          } else {
            BinaryLogger.logError(result.toString());
          }
        }
      });
    } else {
      binaryCallback.setFailureCallback(failureCallback);
    }
    return binaryCallback;
  }




  /**
   * The flag picks the log level for every line: error for failure results and debug for success.
   * A null map logs the single word Null.
   */
  private static void logMapData(Map<String,Object> data, boolean error) {
    if(data!=null) {
      for(String key : data.keySet()) {
        if(error) {
          BinaryLogger.logError(key+" = "+data.get(key));
        } else {
          BinaryLogger.logDebug(key+" = "+data.get(key));
        }
      }
    } else {
      if(error)
        BinaryLogger.logError("Null");
      else
        BinaryLogger.logDebug("Null");
    }
  }
}
