/*
 * Commits an uploaded file's metadata to the server with one JSON request. execute reads the
 * commit URL, file id and uploadParams from inputContext, then builds a string map of metadata and
 * PUTs it as the body, with a PATCH method-override header. onNetworkResponseReceived merges the
 * metadata, the parsed reply and the untouched request metadata into outputContext. It then runs
 * the optional BinaryCallback with Success when the reply's opstatus is valid, and with failure
 * otherwise. Each failure path calls the failure callback before raiseError.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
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

public final class UploadCommitterTask extends Task implements INetworkCallback {
    private String fileId = null;
    private String url = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, String> metadata = null;
    private HashMap<String, Object> requestContext = null;
    private BinaryCallback binaryCallback = null;

    public UploadCommitterTask() {
    }

    private void unpackInputContext() {
        //Parsing Input Context
        Object fileIdValue = inputContext.get("file_id");
        // fileId is read null-tolerantly first, so it is already set if a later unpacking step
        // throws, and the 6006 error built in execute can carry it.
        fileId = fileIdValue == null ? null : fileIdValue.toString();
        url = inputContext.get("commitUrl").toString();
        Map<String, Object> uploadParams = (Map<String, Object>) inputContext.get("uploadParams");
        headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) uploadParams.get("headers"));
        // Commit is sent as a PATCH override with a JSON body
        headers.put("X-HTTP-Method-Override", "PATCH");
        headers.put("Content-Type", "application/json");
        metadata = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) uploadParams.get("metadata"));
        requestContext = new HashMap<>();
        // requestContext is copied from the raw metadata before file_name is removed below, so
        // file_name stays in requestContext but is not sent in the body.
        ConversionUtils.copyDataToOtherMapWithNullValueCleanup((Map<String, Object>) uploadParams.get("metadata"), this.requestContext);
        metadata.remove("file_name");
        // file_id is overwritten from inputContext even if the metadata had its own. A missing
        // file_id throws here, and execute reports it as error 6006.
        metadata.put("file_id", inputContext.get("file_id").toString());
        // Default commit_properties to an empty JSON object when absent
        if (!metadata.containsKey("commit_properties")) {
            metadata.put("commit_properties", "{}");
        }
        if (inputContext.containsKey("Callback")) {
            this.binaryCallback = (BinaryCallback) inputContext.get("Callback");
        }
    }

    @Override
    public void execute() {
        try {
            unpackInputContext();
            Gson gson = new Gson();
            // Every metadata value is a String, so each becomes a JSON string member, for example
            // {"file_id":"42", ...}.
            String body = gson.toJson(metadata);

            KNYNetworkUtility.PUT(url, null, headers, KNYRequestContentType.KNYRequestContentTypeJSON, body, this, CommonUtils.getNetworkOptions(inputContext));
        }
        catch (Exception e) {
            // A BinaryDataException is passed on unchanged. Anything else, such as a
            // NullPointerException from a missing commitUrl or uploadParams, is wrapped as 6006
            // with the file id.
            if (e instanceof BinaryDataException) {
                CallbackUtility.executeFailureCallback(this.binaryCallback, e, "Unexpected exception");
                this.raiseError(e);
            }
            else {
                BinaryDataException exceptionObj = new BinaryDataException(6006, "Upload error", e, this.fileId);
                CallbackUtility.executeFailureCallback(this.binaryCallback, exceptionObj, "Unexpected exception");
                this.raiseError(exceptionObj);
            }
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap result, NetworkException exceptionObj) {
        if (exceptionObj != null) {
            CallbackUtility.executeFailureCallback(this.binaryCallback, exceptionObj, "Error in MetadataCreatorTask");
            this.raiseError(exceptionObj);
        }
        else {
            // Metadata goes in first, so a reply field with the same key overwrites it.
            // requestContext is put last, so it wins over any reply field of that name.
            outputContext.putAll(metadata);
            KNYHttpResponse httpResponse = (KNYHttpResponse) result.get("httpResponse");
            HashMap responseMap = ResponseParser.parseBody(httpResponse);
            if (responseMap != null) {
                ConversionUtils.copyDataToOtherMapWithNullValueCleanup(responseMap, outputContext);
            }
            outputContext.put("requestContext", requestContext);
            // A null parse result counts as failure, just like an invalid opstatus. Both paths
            // raise 6003 after the failure callback.
            if (responseMap != null && ResponseParser.isValidOpStatus(responseMap)) {

                if (this.binaryCallback != null) {
                    this.binaryCallback.execute(CallbackType.Success, outputContext);
                }
                else {
                    BinaryLogger.logWarning("Success callback not defined");
                }
                this.setState(TaskState.Ended);
            }
            else {
                CallbackUtility.executeFailureCallback(this.binaryCallback, outputContext, "Failure callback not defined");
                this.raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
            }
        }
    }
}
