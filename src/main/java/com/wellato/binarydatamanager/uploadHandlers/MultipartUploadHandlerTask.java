/*
 * Uploads bytes to a backend as a multipart POST whose parts are described by the requestBody
 * object of a JSON redirection template. execute reads the input context, reports the start
 * through the optional IBinaryUploadCallbacks, lets parseTemplate validate and populate the
 * template, set the url and headers and store the requestBody text in uploadParameters, then calls
 * uploadToBackend. uploadToBackend builds one part per usable requestBody key, using the file
 * bytes for keys holding the file-content placeholder, and posts them. The network callback ends
 * the task on 200 or 201 and otherwise reports a failure, and all failures pass through
 * invokeFailureCallbackAndRaiseError, which wraps them in a 6006 BinaryDataException.
 */
package com.wellato.binarydatamanager.uploadHandlers;

import android.util.Log;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.TemplateUtil;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartUploadHandlerTask extends AbstractBackendUploadHandlerTask {

    /**
     * Name placed in the binary part's filename; always taken from the context's fileName entry.
     */
    private String uploadFileName;

    /**
     * Copied from the context; after parseTemplate it also holds the requestBody JSON text that
     * uploadToBackend reads.
     */
    private HashMap<String, Object> uploadParameters;

    /**
     * Starts as the constructor's empty map, may be replaced by the authorization injection, then
     * receives the template's headers, later entries replacing same-named earlier ones.
     */
    private HashMap<String, String> headers;

    private String url;

    /**
     * The current redirection template
     */
    private String redirectionTemplate;

    /**
     * Bytes sent as the content of each binary part.
     */
    private byte[] rawBytes;

    /**
     * May be null; each use checks it and only logs a warning if it is absent.
     */
    private IBinaryUploadCallbacks binaryUploadCallbacks;

    /**
     * Creates the task.
     *
     * @param taskName - The name of this task.
     */
    public MultipartUploadHandlerTask(String taskName) {
        super(taskName);
        headers = new HashMap<>();
        uploadParameters = new HashMap<>();
    }

    /**
     * Must run before parseTemplate and uploadToBackend, which use the fields it sets. Headers are
     * not read from the context here, so they begin as the empty map from the constructor.
     */
    private void unpackInputContext() throws IOException {

        // The copy keeps later puts, such as requestBody, out of the caller's map; a missing
        // uploadParams entry makes the constructor throw NullPointerException, which execute
        // reports as a failure.
        uploadParameters = new HashMap<>((Map<String, Object>) inputContext.get("uploadParams"));

        uploadFileName = (String) inputContext.get("fileName");

        // Directly supplied bytes win; FilePath is only read when rawBytes is absent.
        if (inputContext.containsKey("rawBytes")) {
            rawBytes = (byte[]) inputContext.get("rawBytes");
        } else {
            String filePath = (String) inputContext.get("FilePath");
            File myFile = new File(filePath);
            FileInputStream fis = new FileInputStream(myFile);
            // The buffer is sized from the file length cast to int and is filled completely.
            try {
                rawBytes = new byte[(int) myFile.length()];
                // readFully throws EOFException if fewer bytes arrive than the length read
                // earlier.
                new DataInputStream(fis).readFully(rawBytes);
            } finally {
                fis.close();
            }
        }
        redirectionTemplate = (String) inputContext.get("redirectionTemplate");
        binaryUploadCallbacks = (IBinaryUploadCallbacks) inputContext.get("BinaryUploadCallbacks");
    }

    /**
     * Checks that the raw template has opstatus 0, populates it with uploadParams, requires
     * httpStatusCode 309, then sets url and headers and stores the part descriptions. JSON
     * problems, including a missing requestBody object, become code 6009.
     */
    @Override
    public void parseTemplate(String uploadSpecification, HashMap<String, Object> uploadParams) throws BinaryDataException {
        uploadParameters.putAll(uploadParams);

        int opstatus = getOpstatusFromResponseBody(uploadSpecification);
        // An absent or unparsable opstatus returns Integer.MIN_VALUE, which fails this check and
        // becomes the exception code.
        if (opstatus != 0) {
            throw new BinaryDataException(opstatus, "Upload error", getName());
        }

        try {
            // Only the local parameter is replaced; redirectionTemplate keeps the raw text.
            uploadSpecification = TemplateUtil.populateJSONTemplate(uploadSpecification, uploadParams).get("processedTemplate").toString();
            JSONObject json = new JSONObject(uploadSpecification);

            int httpStatusCode = json.optInt("httpStatusCode", Integer.MIN_VALUE);
            // A missing status gives Integer.MIN_VALUE and fails here as well.
            if (httpStatusCode != 309) {
                throw new BinaryDataException(6008, "Unable to upload - Unexpected HTTP response code during upload : " + httpStatusCode, getName());
            }
            BinaryLogger.logInfo("Updating the url");
            if (json.has("endpointUrl")) {
                this.url = json.getString("endpointUrl");
            } else {
                // Authorization is injected only when the url comes from service options rather
                // than an explicit endpointUrl.
                HashMap<String, Object> serviceOptions = (HashMap<String, Object>) getInputContext().get("options");
                this.url = CommonUtils.getEndPointURL(json, serviceOptions);
                this.headers = CommonUtils.injectKonyAuthorization(headers, serviceOptions);
            }

            BinaryLogger.logInfo("Updating the headers");

            JSONObject headers = json.optJSONObject("headers");
            if (headers != null) {
                // Template headers are applied last and replace same-named headers from earlier
                // steps.
                for (Iterator<String> iter = headers.keys(); iter.hasNext(); ) {
                    String headerName = iter.next();
                    this.headers.put(headerName, headers.getString(headerName));
                }
            }

            // The part descriptions travel to uploadToBackend as JSON text in uploadParameters, so
            // uploadToBackend depends on this call having run first.
            String partsTemplate = json.getJSONObject("requestBody").toString();
            uploadParameters.put("requestBody", partsTemplate);

        } catch (JSONException e) {
            throw new BinaryDataException(6009, "Unable to upload file - JSONException encountered while parsing template", e, getName());
        }
    }

    private int getOpstatusFromResponseBody(String responseBody) {
        BinaryLogger.logInfo("Attempting to extract opstatus");
        try {
            JSONObject response = new JSONObject(responseBody);
            return response.getInt("opstatus");
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Builds a JSON form field as three single-entry maps in the order disposition, content, type,
     * where the content is the JSON text of the template value. For key "meta" with value {"a":1}
     * the disposition is form-data; name="meta" and the content is {"a":1}.
     */
    private List<LinkedHashMap<String, Object>> getDataPart(String fileContentStr, String formName) {

        LinkedHashMap<String, Object> contentDisposition = new LinkedHashMap<>(1);
        contentDisposition.put("Content-Disposition", String.format("form-data; name=\"%s\"", formName));

        LinkedHashMap<String, Object> partContent = new LinkedHashMap<>(1);
        partContent.put("partContent", fileContentStr);

        LinkedHashMap<String, Object> contentType = new LinkedHashMap<>(1);
        contentType.put("Content-Type", "application/json");

        List<LinkedHashMap<String, Object>> part = new ArrayList<LinkedHashMap<String, Object>>();
        part.add(contentDisposition);
        part.add(partContent);
        part.add(contentType);

        return part;
    }

    /**
     * Builds a file part with disposition, type and content in that order. For form name "file"
     * and fileName "photo.jpg" the disposition reads form-data; name="file"; filename="photo.jpg"
     * and the content is the raw byte array.
     */
    private List<LinkedHashMap<String, Object>> getBinaryPart(String fileName, byte[] rawBytes, String formName) {

        LinkedHashMap<String, Object> contentDisposition = new LinkedHashMap<>(1);
        contentDisposition.put("Content-Disposition", String.format("form-data; name=\"%s\"; filename=\"%s\"", formName, fileName));

        LinkedHashMap<String, Object> contentType = new LinkedHashMap<>(1);
        contentType.put("Content-Type", "application/octet-stream");

        LinkedHashMap<String, Object> partContent = new LinkedHashMap<>(1);
        partContent.put("partContent", rawBytes);
        List<LinkedHashMap<String, Object>> part = new ArrayList<LinkedHashMap<String, Object>>();
        part.add(contentDisposition);
        part.add(contentType);
        part.add(partContent);
        return part;
    }

    /**
     * Turns the stored requestBody into multipart parts and posts them under the body key "parts".
     * If parseTemplate has not run, requestBody is missing, String.valueOf gives "null", the
     * JSONObject constructor throws, and the catch below wraps it as 6006.
     */
    @Override
    public void uploadToBackend(String fileName, byte[] fileBytes) throws BinaryDataException {
        try {
            BinaryLogger.logInfo("Performing upload to actual backend");

            Map<String, Object> body = new HashMap<String, Object>();
            List<List<LinkedHashMap<String, Object>>> multipartParts = new ArrayList<List<LinkedHashMap<String, Object>>>();
            String requestBodyTemplate = String.valueOf(uploadParameters.get("requestBody"));
            JSONObject partsJson = new JSONObject(requestBodyTemplate);
            List<LinkedHashMap<String, Object>> part = new ArrayList<>();
            // Parts are added in the order keys() returns them.
            for (Iterator<String> it = partsJson.keys(); it.hasNext(); ) {
                String key = it.next();
                // Only a value exactly equal to the placeholder text becomes a binary part, so
                // several such keys each get a part with the same bytes. Values of other types,
                // such as numbers, arrays or other strings, produce no part.
                if (partsJson.get(key) instanceof String && partsJson.getString(key).contentEquals("${fileContent}")) {
                    part = getBinaryPart(fileName, fileBytes, key);
                    multipartParts.add(part);
                } else if (partsJson.get(key) instanceof JSONObject) {
                    part = getDataPart(partsJson.getJSONObject(key).toString(), key);
                    multipartParts.add(part);
                }
            }
            body.put("parts", multipartParts);

            // The callback receives the response; exceptions thrown by the call itself go to the
            // catch below.
            KNYNetworkUtility.POST(url, null, headers, KNYRequestContentType.KNYRequestContentTypeMultipart, body, new INetworkCallback() {
                @Override
                public void onNetworkResponseReceived(HashMap responseMap, NetworkException e) {
                    // A null map means no response arrived; the NetworkException becomes the
                    // cause.
                    if (responseMap == null) {
                        BinaryLogger.logError("Unexpected error : " + Log.getStackTraceString(e));
                        invokeFailureCallbackAndRaiseError(new BinaryDataException(6006, "Upload error", e, getName()), null);
                        return;
                    }
                    KNYHttpResponse httpResponse = (KNYHttpResponse) responseMap.get("httpResponse");
                    // On integrity failure the failure callback runs and processing stops.
                    if (responseMap.get("IntegrityStatus").equals(KNYIntegrityCheckStatus.failed)) {
                        invokeFailureCallbackAndRaiseError(new BinaryDataException(1019,
                                "Integrity check failed", null, getName()), httpResponse);
                        return;
                    }
                    // Only 200 and 201 count as success; any other code, for example 500, fails
                    // with that code in the message.
                    int statusCode = httpResponse.getStatusCode();
                    // Decoded with the platform default charset; an empty or missing body leaves
                    // an empty string.
                    String responseString = "";
                    if (httpResponse != null && httpResponse.getBody() != null && httpResponse.getBody().length > 0) {
                        responseString = new String(httpResponse.getBody());
                    }

                    if (statusCode == 200 || statusCode == 201) {
                        try {
                            if (binaryUploadCallbacks != null) {
                                BinaryLogger.logInfo("Invoking onBytesUploadCompleted");
                                BinaryLogger.logInfo("File details for " + getName() + " : " + responseString);
                                // Exceptions from the completion callback are only logged, so the
                                // state still becomes Ended.
                                try {
                                    binaryUploadCallbacks.onBytesUploadCompleted(getName(), responseString, (HashMap<String, Object>) inputContext.get("Context"));
                                } catch (Throwable t) {
                                    BinaryLogger.logError("Unexpected error when invoking onBytesUploadCompleted : " + Log.getStackTraceString(t));
                                }
                            } else {
                                BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
                            }
                            setState(TaskState.Ended);
                        } catch (Exception e1) {
                            invokeFailureCallbackAndRaiseError(e1, httpResponse);
                        }
                    } else {
                        invokeFailureCallbackAndRaiseError(new Exception("Unable to upload - Unexpected HTTP response code during upload : " + statusCode), httpResponse);
                    }
                }
            }, CommonUtils.getNetworkOptions(inputContext));
        } catch (Exception e) {
            throw new BinaryDataException(6006, "Upload error", e, getName());
        }
    }

    /**
     * Each failure is wrapped in a new 6006 exception, leaving codes like 1019 or 6009 only as the
     * cause. Errors thrown by the failure callback are logged so that raiseError is always
     * reached.
     */
    private void invokeFailureCallbackAndRaiseError(Exception ex, KNYHttpResponse httpResponse) {
        BinaryDataException e = new BinaryDataException(6006, "Upload error", ex, getName());
        if (binaryUploadCallbacks != null) {
            BinaryLogger.logInfo("Invoking onUploadFailure");
            try {
                binaryUploadCallbacks.onUploadFailure(getName(), e, httpResponse, (HashMap<String, Object>) inputContext.get("Context"));
            } catch (Throwable t) {
                BinaryLogger.logError("Unexpected error when invoking onUploadFailure : " + Log.getStackTraceString(t));
            }
        } else {
            BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
        }
        raiseError(e);
    }

    /**
     * Exceptions from any step, including BinaryDataExceptions from parseTemplate and
     * uploadToBackend, are wrapped again and reported with no HTTP response.
     */
    @Override
    public void execute() {
        try {
            unpackInputContext();

            if (binaryUploadCallbacks != null) {
                BinaryLogger.logInfo("Invoking onBytesUploadStarted callback");
                try {
                    // The start callback fires before the template is validated, so a failure may
                    // follow it immediately.
                    binaryUploadCallbacks.onBytesUploadStarted(getName(), (HashMap<String, Object>) inputContext.get("Context"));
                } catch (Throwable t) {
                    BinaryLogger.logError("Unexpected error when invoking onBytesUploadStarted : " + Log.getStackTraceString(t));
                }
            } else {
                BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
            }

            parseTemplate(redirectionTemplate, uploadParameters);
            uploadToBackend(uploadFileName, rawBytes);
        } catch (Exception e) {
            invokeFailureCallbackAndRaiseError(e, null);
        }
    }
}
