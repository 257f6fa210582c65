/*
 * execute copies the inputs the later upload steps need into the output context, then POSTs the
 * upload parameters. The network callback checks the answer and ends the task with the template
 * stored. Because the pass-through outputs are written before the request, they are already set
 * when the callback runs. The task's name, the session ID, is the blob ID of every error it
 * raises.
 */
package com.wellato.binarydatamanager.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of an online upload: POSTs the upload parameters (JSON) to the configured "URL" and
 * outputs the answer as "redirectionTemplate", together with the inputs the upload handler reads
 * (uploadParams, rawBytes or FilePath, headers, fileName, BinaryUploadCallbacks). A template
 * whose opstatus is not 0 is an error with that opstatus as its code; the upload mode and the rest
 * are checked by the steps after it.
 */
public class UploadTemplateGetterTask extends Task implements INetworkCallback {

    /**
     * Copied as they are, with no check; a key absent from the input becomes a null output value.
     */
    private static final String[] PASSED_ON = {"rawBytes", "FilePath", "headers", "BinaryUploadCallbacks"};

    /**
     * @param sessionId the upload's session ID; it is the task's name
     */
    public UploadTemplateGetterTask(String sessionId) {
        super(sessionId);
    }

    @Override
    public void execute() {
        try {
            String url = (String) inputContext.get("URL");
            HashMap<String, Object> uploadParams = new HashMap<>();
            if (inputContext.get("uploadParams") instanceof Map) {
                uploadParams.putAll((Map<String, Object>) inputContext.get("uploadParams"));
            }
            HashMap<String, String> headers = new HashMap<>();
            if (inputContext.get("headers") instanceof Map) {
                headers.putAll((Map<String, String>) inputContext.get("headers"));
            }
            // The request headers are the caller's headers plus the authorization derived from the
            // "options" input.
            headers = CommonUtils.injectKonyAuthorization(headers, (HashMap<String, Object>) inputContext.get("options"));

            for (String key : PASSED_ON) {
                outputContext.put(key, inputContext.get(key));
            }
            outputContext.put("uploadParams", uploadParams);
            // An explicit "fileName" input wins even when its value is null; only when the key is
            // absent is the name taken from uploadParams.
            Object fileName = inputContext.containsKey("fileName") ? inputContext.get("fileName") : uploadParams.get("fileName");
            outputContext.put("fileName", fileName);

            BinaryLogger.logInfo("[UploadTemplateGetterTask] Fetching the upload template from " + url);
            // uploadParams is sent as the JSON body; an absent or non-Map input sends an empty
            // object.
            KNYNetworkUtility.POST(url, null, headers, KNYRequestContentType.KNYRequestContentTypeJSON,
                    uploadParams, this, CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception e) {
            // Failures before the request is sent, such as a failed cast of an input, give 6006.
            raiseError(new BinaryDataException(6006, "Upload error", e, getName()));
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap response, NetworkException exception) {
        if (exception != null) {
            raiseError(exception);
            return;
        }
        KNYHttpResponse httpResponse = (KNYHttpResponse) response.get("httpResponse");
        // A missing response or an empty body gives 6014.
        if (httpResponse == null || httpResponse.getBody() == null || httpResponse.getBody().length == 0) {
            raiseError(new BinaryDataException(6014, "Empty body received for the upload template", getName()));
            return;
        }
        String template = new String(httpResponse.getBody());
        BinaryLogger.logDebug("[UploadTemplateGetterTask] Upload template received : " + template);
        int opstatus;
        try {
            // A template without opstatus counts as success. For example, {"opstatus":12} ends the
            // task with an error whose code is 12.
            opstatus = new JSONObject(template).optInt("opstatus", 0);
        } catch (JSONException e) {
            // A body that is not a JSON object gives 5009.
            raiseError(new BinaryDataException(5009, "Unable to covert to JSON Object", e, getName()));
            return;
        }
        if (opstatus != 0) {
            raiseError(new BinaryDataException(opstatus, "Upload error", getName()));
            return;
        }
        // The output is the raw template text, not a parsed object; the upload handler parses it.
        outputContext.put("redirectionTemplate", template);
        setState(TaskState.Ended);
    }
}
