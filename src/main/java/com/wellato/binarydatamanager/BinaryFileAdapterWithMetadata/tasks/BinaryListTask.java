/*
 * Lists File records from the server, optionally narrowed by an OData-style $filter, through one
 * GET request. execute unpacks the URL, filter, headers and callback, builds query params, and
 * sends the request with this task as the network callback. onNetworkResponseReceived copies the
 * parsed reply into outputContext and ends the task, or raises 6003 on an invalid opstatus. The
 * invokeCallbacks flag chooses between two modes. In one, the caller's BinaryCallback is run. In
 * the other, options and the commit URL are passed on in outputContext for a following task.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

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
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

public final class BinaryListTask extends Task implements INetworkCallback {
    private String url = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, String> queryParams = null;
    private String filter = null;
    private BinaryCallback binaryCallback = null;
    /**
     * When false, the BinaryCallback is never called, even on failure. This is how
     * BinaryDownloaderTask uses the task.
     */
    private boolean invokeCallbacks;

    public BinaryListTask(boolean invokeCallbacks) {
        this.invokeCallbacks = invokeCallbacks;
    }

    private void unpackInputContext() {
        this.url = this.inputContext.get("url").toString() + "/objects/File";

        // A "filter" key present with a null value throws on toString, and execute reports that as
        // 5001. Surrounding whitespace is trimmed, so "  name eq 'a'  " is sent trimmed.
        if (this.inputContext.containsKey("filter")) {
            this.filter = this.inputContext.get("filter").toString();
            if (this.filter != null)
                this.filter = this.filter.trim();
        }
        if (this.inputContext.containsKey("headers")) {
            this.headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) this.inputContext.get("headers"));
        }
        if (this.headers == null) {
            this.headers = new HashMap<String, String>();
        }
        // Content-Type is forced to JSON, replacing any value the caller passed in headers.
        this.headers.put("Content-Type", "application/json");
        if (this.inputContext.containsKey("Callback")) {
            this.binaryCallback = (BinaryCallback) this.inputContext.get("Callback");
        }
    }

    private void generateQueryParams() {
        // Only a non-empty filter creates queryParams. Otherwise they stay null and the GET goes
        // out without a $filter.
        if ((this.filter != null) && (this.filter.length() > 0)) {
            this.queryParams = new HashMap<>();
            this.queryParams.put("$filter", this.filter);
        }
    }
    @Override
    public void execute() {
        try {
            unpackInputContext();
            generateQueryParams();
            KNYNetworkUtility.GET(url, this.queryParams, this.headers, this, CommonUtils.getNetworkOptions(this.inputContext));
        }
        catch (Exception e) {
            if (e instanceof BinaryDataException) {
                if (this.invokeCallbacks) {
                    CallbackUtility.executeFailureCallback(this.binaryCallback, e, "Unexpected exception");
                }
                this.raiseError(e);
            }
            else {
                // Any exception that is not already a BinaryDataException, such as a missing
                // "url", is wrapped with code 5001.
                BinaryDataException exceptionObj = new BinaryDataException(5001, "Binary record is in invalid state to perform the operation ", e, null);
                if (this.invokeCallbacks) {
                    CallbackUtility.executeFailureCallback(this.binaryCallback, exceptionObj, "Unexpected exception");
                }
                this.raiseError(exceptionObj);
            }
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap result, NetworkException exceptionObj) {
        if (exceptionObj != null) {
            if (this.invokeCallbacks) {
                CallbackUtility.executeFailureCallback(this.binaryCallback, exceptionObj, "Error in BinaryListTask");
            }
            this.raiseError(exceptionObj);
        }
        else {
            KNYHttpResponse httpResponse = (KNYHttpResponse) result.get("httpResponse");
            HashMap responseMap = ResponseParser.parseBody(httpResponse);
            ConversionUtils.copyDataToOtherMapWithNullValueCleanup(responseMap, this.outputContext);
            // queryParamsForDownload is passed through before opstatus is checked, so it appears
            // in outputContext even when the task errors.
            if (inputContext.containsKey("queryParamsForDownload")) {
                this.outputContext.put("queryParamsForDownload", inputContext.get("queryParamsForDownload"));
            }
            if (ResponseParser.isValidOpStatus(responseMap)) {
                if (this.invokeCallbacks) {
                    // In callback mode, the trimmed filter string is reported under
                    // requestContext, and only when a filter was given.
                    if (this.filter != null)
                        this.outputContext.put("requestContext", this.filter);
                    if (this.binaryCallback != null) {
                        this.binaryCallback.execute(CallbackType.Success, outputContext);
                    } else {
                        BinaryLogger.logWarning("Success callback not defined");
                    }
                } else {
                    // Without callbacks, the listing URL is exposed as commitUrl, along with any
                    // caller options, for the task that runs next.
                    if (inputContext.containsKey("options")) {
                        this.outputContext.put("options", inputContext.get("options"));
                    }
                    this.outputContext.put("commitUrl", url);
                }
                this.setState(TaskState.Ended);
            }
            else {
                // The failure callback, when enabled, gets this exception rather than
                // outputContext.
                BinaryDataException exceptionObj2 = new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null);
                if (this.invokeCallbacks) {
                    CallbackUtility.executeFailureCallback(this.binaryCallback, exceptionObj2, "Failure callback not defined");
                }
                this.raiseError(exceptionObj2);
            }
        }
    }
}
