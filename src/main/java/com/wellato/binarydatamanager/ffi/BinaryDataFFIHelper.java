/*
 * Turns upload progress events into Hashtable payloads and hands each one, as the only argument,
 * to a script-side Function callback. When a callback is missing, only a warning is logged.
 * Exceptions thrown by a callback are caught and logged, so they never reach the caller. The
 * failure path flattens a BinaryDataException into a string map through
 * getErrorContextFromException and attaches the HTTP response body as text. A separate check
 * ensures that the completion callback matching the chosen download mode is present.
 */
package com.wellato.binarydatamanager.ffi;

import android.util.Log;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.solvavo.vm.Function;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Helper to invoke the upload callbacks:
 * onFileUploadStartedCallback
 * onFileUploadCompletedCallback
 * onFileUploadFailureCallback
 * onFileChunkUploadCompletedCallback
 */
class BinaryDataFFIHelper {
    /**
     * Sends a payload with keys SessionID and Context. Hashtable rejects null values, so a null
     * sessionID or context makes put throw NullPointerException. That happens before the try
     * block, so the exception reaches the caller instead of being logged.
     */
    public static void executeFileUploadStartedCallback(Function onFileUploadStartedCallback,
                                                        String sessionID,
                                                        HashMap<String, Object> context) {
        if (onFileUploadStartedCallback != null) {
            Hashtable<String, Object> returnData = new Hashtable<String, Object>();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileUploadStartedCallback] Started " +
                    "upload for session ID :  " + sessionID);
            returnData.put("SessionID", sessionID);
            returnData.put("Context", context);

            try {
                // The callback receives a one-element argument array holding the payload map, and
                // any Exception it throws is only logged.
                Object params[] = {returnData};
                onFileUploadStartedCallback.execute(params);
            } catch (Exception exp) {
                BinaryLogger.logError("[BinaryFFI - onFileUploadStartedCallback] Error in " +
                        "invoking callback " + Log.getStackTraceString(exp));
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileUploadStartedCallback] Callback not " +
                    "defined !");
        }
    }

    /**
     * Follows the same pattern as the started callback and adds ChunkID, so chunkID must also be
     * non-null.
     */
    public static void executeFileUploadChunkCompletedCallback(Function onFileUploadChunkCompletedCallback,
                                                               String sessionID, String chunkID,
                                                               HashMap<String, Object> context) {
        if (onFileUploadChunkCompletedCallback != null) {
            Hashtable<String, Object> returnData = new Hashtable<String, Object>();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileChunkUploadCompletedCallback] " +
                    "Completed chunk upload for session ID :  " + sessionID);
            returnData.put("SessionID", sessionID);
            returnData.put("ChunkID", chunkID);
            returnData.put("Context", context);

            try {
                Object params[] = {returnData};
                onFileUploadChunkCompletedCallback.execute(params);
            } catch (Exception exp) {
                BinaryLogger.logError("[BinaryFFI - onFileChunkUploadCompletedCallback] Error in " +
                        "invoking callback " + Log.getStackTraceString(exp));
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileChunkUploadCompletedCallback] Callback " +
                    "not defined !");
        }
    }

    /**
     * Adds FileDetails to the payload, so fileDetails must be non-null for the same Hashtable
     * reason.
     */
    public static void executeFileUploadCompletedCallback(Function onFileUploadCompletedCallback,
                                                          String sessionID, String fileDetails,
                                                          HashMap<String, Object> context) {
        if (onFileUploadCompletedCallback != null) {
            Hashtable<String, Object> returnData = new Hashtable<String, Object>();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileUploadCompletedCallback] Completed " +
                    "file upload for session ID :  " + sessionID);
            returnData.put("SessionID", sessionID);
            returnData.put("FileDetails", fileDetails);
            returnData.put("Context", context);
            try {
                Object params[] = {returnData};
                onFileUploadCompletedCallback.execute(params);
            } catch (Exception exp) {
                BinaryLogger.logError("[BinaryFFI - onFileUploadCompletedCallback] Error in " +
                        "invoking callback " + Log.getStackTraceString(exp));
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileUploadCompletedCallback] Callback not " +
                    "defined !");
        }
    }

    /**
     * Unlike the other callbacks, Error and details are optional here. Error is added only when an
     * exception is given, and details only when a response is given.
     */
    public static void executeFileUploadErrorCallback(Function onFileUploadFailureCallback,
                                                      String sessionID,
                                                      BinaryDataException errorMessage,
                                                      KNYHttpResponse details,
                                                      HashMap<String, Object> context) {
        if (onFileUploadFailureCallback != null) {
            Hashtable<String, Object> returnData = new Hashtable<String, Object>();
            BinaryLogger.logDebug("[BinaryDataFFI - onFileUploadFailureCallback] ERROR in upload " +
                    "for session ID :  " + sessionID);
            returnData.put("SessionID", sessionID);
            returnData.put("Context", context);
            if (errorMessage != null) {
                returnData.put("Error", getErrorContextFromException(errorMessage));
            }
            // When a response exists but its body is null or empty, details is sent as an empty
            // string. Otherwise the body bytes are decoded with the platform default charset. When
            // no response exists, the details key is left out.
            String errorDetail = "";
            if (details != null) {
                if (details.getBody() != null && details.getBody().length > 0) {
                    errorDetail = new String(details.getBody());
                }
            }
            if (details != null) {
                returnData.put("details", errorDetail);
            }
            try {
                Object params[] = {returnData};
                onFileUploadFailureCallback.execute(params);
            } catch (Exception exp) {
                BinaryLogger.logError("[BinaryFFI - onFileUploadFailureCallback] Error in " +
                        "invoking callback " + Log.getStackTraceString(exp));
            }
        } else {
            BinaryLogger.logWarning("[BinaryFFI - onFileUploadFailureCallback] Callback not " +
                    "defined !");
        }
    }

    /**
     * Only the callback for the selected mode is checked, and the other one may be null. Chunk
     * mode throws code 9501 if its callback is null, and whole-file mode throws 9502.
     */
    public static void validateInputsForFileDownload(Hashtable<String, Object> inputData, boolean isChunk,
                                                     Function onChunkDownloadCompletedCallback, Function onFileDownloadCompletedCallback) throws BinaryDataException {
        // The completion callback required for the download mode must be present
        if (isChunk) {
            if (onChunkDownloadCompletedCallback == null) {
                throw new BinaryDataException(9501, "onChunkDownloadCompletedCallback is null or " +
                        "undefined", new NullPointerException("onChunkDownloadCompletedCallback"), null
                );
            }
        } else {
            if (onFileDownloadCompletedCallback == null) {
                throw new BinaryDataException(9502, "onFileDownloadCompletedCallback is null or " +
                        "undefined", new NullPointerException("onFileDownloadCompletedCallback"), null
                );
            }
        }

    }

    /**
     * Builds a string-valued map from the exception. errorCode is always present, errorMessage
     * holds the domain, and cause holds the cause's text when each exists. The exception must be
     * non-null and getInnerExceptions() must return a non-null list, because both are
     * dereferenced.
     */
    public static Hashtable<String, Object> getErrorContextFromException(BinaryDataException exp) {

        Hashtable<String, Object> resultMap = new Hashtable<String, Object>();
        //Populate other known fields
        resultMap.put("errorCode", String.valueOf(exp.getErrorCode()));
        if (exp.getDomain() != null) {
            resultMap.put("errorMessage", exp.getDomain());
        }
        if ((exp.getCause()) != null) {
            resultMap.put("cause", exp.getCause().toString());
        }

        //Put all inner exceptions
        if (exp.getInnerExceptions().size() > 0) {
            // Each inner exception gets a key numbered from its list index. For example, two inner
            // exceptions yield innerError0 and innerError1, holding their toString() text.
            int inner = 0;
            int innerExpSize = exp.getInnerExceptions().size();
            while (inner < innerExpSize) {
                resultMap.put("innerError" + inner, exp.getInnerExceptions().get(inner).toString());
                inner++;
            }
        }
        return resultMap;
    }
}
