/*
 * Creates the file's metadata record by POSTing the metadata as JSON to url + "/objects/File",
 * after firing the UploadStarted progress callback. On a valid opstatus it puts file_id, an upload
 * URL built from upload_template, commitUrl, metadata, headers, options, file and Callback into
 * the output context. These match the keys ChunkUploaderTask reads from its input. On a rejected
 * opstatus, the request metadata and the response fields go into the output context, which is
 * handed to the failure callback before error 6003 is raised.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.OperationState;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

public final class FileMetadataCreatorTask extends Task implements INetworkCallback {
    private String url = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, String> metadata = null;
    private HashMap<String, Object> options = null;
    private BinaryCallback binaryCallback = null;
    private String bodyString = null;
    private HashMap<String, Object> fileMap = null;

    /**
     * Headers, metadata and file come from the uploadParams map, while url, Callback and options
     * are read from the top level of the input; a missing url or uploadParams makes execute report
     * error 6006.
     */
    private void unpackInputContext() {
        url = inputContext.get("url").toString() + "/objects/File";
        Map<String, Object> uploadParams = (Map<String, Object>) inputContext.get("uploadParams");
        headers = ConversionUtils.getStringHashMapFromMap((Map) uploadParams.get("headers"));
        // This JSON Content-Type travels on in the headers, and ChunkUploaderTask removes it again
        // for its multipart POST.
        headers.put("Content-Type", "application/json");
        headers.put("X-Fabric-Ignore-Mapper-Response-Filtering", String.valueOf(true));
        metadata = ConversionUtils.getStringHashMapFromMap((Map) uploadParams.get("metadata"));
        // The metadata map becomes a JSON object body, e.g. {"file_name":"a.png"}.
        bodyString = new Gson().toJson(metadata);

        if (inputContext.containsKey("Callback")) {
            binaryCallback = (BinaryCallback) inputContext.get("Callback");
        }

        fileMap = ConversionUtils.getHashMapFromMap((Map) uploadParams.get("file"));

        options = ConversionUtils.getHashMapFromMap((Map) inputContext.get("options"));
    }

    @Override
    public void execute() {

        try {

            unpackInputContext();

            // notify that the upload has started
            CallbackUtility.executeProgressCallback(binaryCallback, OperationState.UploadStarted, null);

            // The request has no query parameters, and the response comes back to
            // onNetworkResponseReceived on this object.
            KNYNetworkUtility.POST(url, null, headers, KNYRequestContentType.KNYRequestContentTypeJSON, bodyString, this, CommonUtils.getNetworkOptions(inputContext));

        } catch (Exception e) {
            if (e instanceof BinaryDataException) {
                CallbackUtility.executeFailureCallback(binaryCallback, e, "Unexpected exception");
                raiseError(e);
            } else {
                // No file id exists yet at this stage, so the wrapped 6006 error carries null.
                BinaryDataException binaryDataException = new BinaryDataException(6006, "Upload error", e, null);
                CallbackUtility.executeFailureCallback(binaryCallback, binaryDataException, "Unexpected exception");
                raiseError(binaryDataException);
            }
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap params, NetworkException exception) {

        if (exception != null) {
            CallbackUtility.executeFailureCallback(binaryCallback, exception, "Error in MetadataCreatorTask");
            raiseError(exception);
        } else {
            KNYHttpResponse httpResponse = (KNYHttpResponse) params.get("httpResponse");
            HashMap<String, Object> responseMap = null;
            Exception parseException = null;
            try {
                String responseBody = new String(httpResponse.getBody());
                Gson gson = new Gson();
                responseMap = gson.fromJson(responseBody, HashMap.class);
            } catch (Exception e) {
                parseException = e;
            }

            // A null map covers both a parse failure and a body Gson reads as null, such as an
            // empty one.
            if (responseMap == null) {
                BinaryDataException binaryDataException = new BinaryDataException(6006, "Upload error", parseException, null);
                CallbackUtility.executeFailureCallback(binaryCallback, binaryDataException, "Error in MetadataCreatorTask");
                raiseError(binaryDataException);
                return;
            }

            if (ResponseParser.isValidOpStatus(responseMap)) {
                try {

                    if (!responseMap.containsKey("file_id")) {
                        // A response without file_id falls to the catch below and becomes error
                        // 8001.
                        throw new Exception("file_id not found in response");
                    }

                    // build the upload url from the upload template
                    outputContext.put("file_id", responseMap.get("file_id"));
                    // The upload URL is built from upload_template, this request's /objects/File
                    // URL and the new file_id.
                    String updatedUrl = ResponseParser.extractFileOperationUrl(responseMap.get("upload_template").toString(), url, responseMap.get("file_id").toString());
                    outputContext.put("url", updatedUrl);


                    if (metadata != null) {
                        outputContext.put("metadata", metadata);
                    } else {
                        BinaryLogger.logWarning("metadata is null");
                    }

                    // commitUrl is the same /objects/File URL this request was posted to.
                    outputContext.put("commitUrl", url);

                    if (headers != null) {
                        outputContext.put("headers", headers);
                    } else {
                        BinaryLogger.logDebug("headers is null - skipping propagting it further");
                    }

                    if (options != null) {
                        outputContext.put("options", options);
                    } else {
                        BinaryLogger.logDebug("options is null - skipping propagting it further");
                    }

                    if (fileMap != null) {
                        outputContext.put("file", fileMap);
                    } else {
                        BinaryLogger.logWarning("fileMap is null - skipping propagating it further");
                    }

                    if (binaryCallback != null) {
                        outputContext.put("Callback", binaryCallback);
                    } else {
                        BinaryLogger.logDebug("binaryCallback is not defined - skipping propagating it");
                    }

                    setState(TaskState.Ended);
                } catch (Exception e) {
                    CallbackUtility.executeFailureCallback(binaryCallback, e, "Failure callback not defined");

                    // The failure callback gets the raw exception, while the raised 8001 error
                    // embeds its toString in the message.
                    raiseError(new BinaryDataException(8001, "Binary operation failed due to IO Operation Unexpected error : " + e.toString(), null));
                }
            } else {

                if (metadata != null) {
                    // The request metadata goes out as requestContext so the failure callback can
                    // see what was sent.
                    outputContext.put("requestContext", metadata);
                } else {
                    BinaryLogger.logWarning("metadata is null");
                }

                ConversionUtils.copyDataToOtherMapWithNullValueCleanup(responseMap, outputContext);

                // The failure callback receives the output context with the response fields merged
                // in.
                CallbackUtility.executeFailureCallback(binaryCallback, outputContext, "Failure callback not defined");
                raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
            }
        }

    }
}
