/*
 * Sends a file's metadata as a JSON PUT to the objects/File endpoint and reports the result
 * through an optional callback. execute first copies the task's inputContext into fields. It then
 * serialises the metadata with Gson and starts an asynchronous PUT, with this task as the network
 * callback. onNetworkResponseReceived finishes the work. Success needs both a response without a
 * transport error and an opstatus of 0 in the parsed body; it fires the success callback and ends
 * the task. Every failure path fires the failure callback, or logs when there is none, before
 * raising the error.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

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

public final class BinaryUpdaterTask extends Task implements INetworkCallback {

  private String url = null;
  private HashMap<String, Object> metadata = null;
  private HashMap<String, String> headers = null;
  private BinaryCallback binaryCallback;
  private String fileId = null;

    private void unpackInputContext() {
    // The base URL gets a fixed suffix, so "h/svc" becomes "h/svc/objects/File". The headers map
    // is a new string copy, so forcing Content-Type to JSON leaves the caller's headers map
    // untouched.
    url = inputContext.get("url").toString()+"/objects/File";
    headers = ConversionUtils.getStringHashMapFromMap((Map) inputContext.get("headers"));
    headers.put("Content-Type", "application/json");
    metadata = ConversionUtils.getHashMapFromMap((Map) inputContext.get("metadata"));
    if(inputContext.containsKey("Callback")) {
      // The callback is read before file_id. A metadata map that lacks file_id therefore still
      // reaches the failure callback from execute.
      binaryCallback = (BinaryCallback) inputContext.get("Callback");
    }
    // file_id must be present and non-null here. It is kept only to tag the 6020 error built in
    // execute.
    fileId = metadata.get("file_id").toString();
  }



  @Override
  public void execute() {
    try{
      unpackInputContext();
      String body = getBody();
      // execute returns before any response arrives; the task's outcome is decided later in
      // onNetworkResponseReceived.
      KNYNetworkUtility.PUT(url, null, headers, KNYRequestContentType.KNYRequestContentTypeJSON, body, this, CommonUtils.getNetworkOptions(inputContext));
    } catch (Exception e) {
        // A BinaryDataException is passed on unchanged. Any other exception is wrapped as 6020
        // carrying fileId, which is still null if unpacking failed before reaching file_id.
        if(e instanceof BinaryDataException) {
            CallbackUtility.executeFailureCallback(binaryCallback, e, "Unexpected exception");
            raiseError(e);
        } else {
            BinaryDataException binaryDataException = new BinaryDataException(6020,"Update operation failed", e, fileId);
            CallbackUtility.executeFailureCallback(binaryCallback, binaryDataException, "Unexpected exception");
            raiseError(binaryDataException);
        }
    }
  }

  private String getBody() {
    return new Gson().toJson(metadata);
  }


  @Override
  public void onNetworkResponseReceived(HashMap networkResult, NetworkException error) {
    if(error!=null) {
      // The NetworkException itself is passed, so a registered callback receives its toString
      // under "Error".
      CallbackUtility.executeFailureCallback(binaryCallback, error, "Error in MetadataCreatorTask");
      raiseError(error);
    } else {
      KNYHttpResponse httpResponse = (KNYHttpResponse) networkResult.get("httpResponse");
      // When the body is not JSON, result is null: nothing is copied, and the opstatus check below
      // fails.
      Map result = ResponseParser.parseBody(httpResponse);
      ConversionUtils.copyDataToOtherMapWithNullValueCleanup(result, outputContext);
      // outputContext carries the non-null response fields plus the metadata that was sent, under
      // requestContext. Both the success and failure callbacks receive this same map.
      outputContext.put("requestContext", metadata);

      if(ResponseParser.isValidOpStatus(result)) {
        if(binaryCallback!=null) {
          binaryCallback.execute(CallbackType.Success, outputContext);
        } else {
          BinaryLogger.logWarning("Success callback not defined");
        }
        // Ended is set only on this branch. The transport-error and bad-opstatus paths raise an
        // error instead.
        setState(TaskState.Ended);
      } else {
        // Here the failure callback gets the whole outputContext rather than a map with an "Error"
        // entry.
        CallbackUtility.executeFailureCallback(binaryCallback, outputContext, "Failure callback not defined");
        raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
      }
    }
  }
}
