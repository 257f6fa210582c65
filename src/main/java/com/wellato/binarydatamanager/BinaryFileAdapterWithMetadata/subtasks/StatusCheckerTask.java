/*
 * Polls a status endpoint once per run and reports whether the JSON reply matches a set of
 * expected field values. execute unpacks the URL, headers, query params, success indicators and
 * iteration number from inputContext, then sends a GET with this task as the callback.
 * onNetworkResponseReceived parses the body and writes pollingStatus and the reply's fields into
 * outputContext. It then ends the task, or raises a TimeoutException on iteration 5 if the
 * indicators still do not match.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class StatusCheckerTask extends Task implements INetworkCallback {

    private HashMap<String, String> headers;
    private HashMap<String, String> queryParams;
    private int currentIteration;
    private String pollingUrl;
    private HashMap<String, Object> pollingSuccessIndicators;


    /**
     * A missing headers map becomes empty, but queryParams and pollingSuccessIndicators may stay
     * null. A missing pollingUrl throws on toString, and execute reports that through raiseError.
     */
    private void unpackInputContext() {
        pollingUrl = inputContext.get("pollingUrl").toString();
        headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) inputContext.get("headers"));
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        queryParams = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) inputContext.get("queryParams"));
        pollingSuccessIndicators = (HashMap<String, Object>) inputContext.get("pollingSuccessIndicators");
        // The iteration is parsed from its text, so 3 and "3" both give 3. A value such as "3.0"
        // throws NumberFormatException, and execute reports it as an error. Without the key, the
        // run counts as the first.
        if (inputContext.containsKey("currentIteration")) {
            currentIteration = Integer.parseInt(inputContext.get("currentIteration").toString());
        }
        else {
            currentIteration = 1;
        }
    }

    @Override
    public void execute() {
        try {
            unpackInputContext();
            KNYNetworkUtility.GET(pollingUrl, queryParams, headers, this, CommonUtils.getNetworkOptions(inputContext));
        }
        catch (Exception e) {
            this.raiseError(e);
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap result, NetworkException exceptionObj) {
        if (exceptionObj != null) {
            this.raiseError(exceptionObj);
        }
        else {
            try {
                KNYHttpResponse httpResponse = (KNYHttpResponse) result.get("httpResponse");
                String responseBody = new String(httpResponse.getBody());
                HashMap responseMap = new Gson().fromJson(responseBody, HashMap.class);
                // With no indicators, any reply counts as success. Otherwise every indicator key
                // must be present and its value must match by toString. Gson reads JSON numbers as
                // Double, so a reply value of 1 prints as "1.0" and only matches an indicator
                // whose text is "1.0". A JSON false prints as "false".
                boolean pollingStatus = true;
                if (this.pollingSuccessIndicators != null) {
                    for(String key : this.pollingSuccessIndicators.keySet()) {
                        if (!responseMap.containsKey(key) || !responseMap.get(key).toString().equals(this.pollingSuccessIndicators.get(key).toString())) {
                            pollingStatus = false;
                            break;
                        }
                    }
                }
                outputContext.put("pollingStatus", pollingStatus);
                ConversionUtils.copyDataToOtherMapWithNullValueCleanup(responseMap, outputContext);

                // Only iteration 5 can fail for a mismatch. On earlier iterations the task ends
                // normally with pollingStatus false in outputContext, for whatever consumes that
                // output.
                if (currentIteration == 5) { //Last iteration out of allowed number of retries
                    if (!pollingStatus) {
                        this.raiseError(new TimeoutException("Exceeded number of retries, the current operation is taking longer time, status is not available yet"));
                    }
                    else {
                        this.setState(TaskState.Ended);
                    }
                }
                else {
                    this.setState(TaskState.Ended);
                }
            }
            catch (Exception e) {
                this.raiseError(e);
            }
        }
    }
}
