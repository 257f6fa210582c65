/*
 * Uploads one block of bytes to a backend with an HTTP PUT, driven by a JSON redirection template
 * taken from the task's input context. execute runs the steps in a fixed order: unpackInputContext
 * fills the fields, parseTemplate checks and populates the template and sets the url and headers,
 * an optional HMAC header step follows, and uploadToBackend sends the request. The network
 * callback reports completion or failure through the optional IBinaryUploadCallbacks and ends or
 * fails the task. Every failure path goes through invokeFailureCallbackAndRaiseError, which wraps
 * the cause in a 6006 BinaryDataException before raising it.
 */
package com.wellato.binarydatamanager.uploadHandlers;

import android.util.Log;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.S3HMACGenerator;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BytesUploadHandlerTask extends AbstractBackendUploadHandlerTask {

    /**
     * Created only when the template's Auth value is "HMACDigest"; otherwise it stays null.
     */
    private S3HMACGenerator s3HMACGenerator;
    
    /**
     * For HMACDigest uploads this is the objectName upload parameter; otherwise it is the
     * context's fileName entry.
     */
    private String uploadFileName;
    
    /**
     * Upload parameters copied from the context; parseTemplate substitutes them into the template
     * and the HMAC generator reads them.
     */
    private HashMap<String, Object> uploadParameters;

    /**
     * Request headers merged from the context, the optional authorization injection, the
     * template's headers object and the HMAC headers, with later sources replacing same-named
     * earlier entries.
     */
    private HashMap<String, String> headers;

    private String url;

    /**
     * The current redirection template
     */
    private String redirectionTemplate;
    
    /**
     * Parsed from the unpopulated redirection template and read only for its Auth value.
     */
    private JSONObject template;

    private byte[] rawBytes;
    
    /**
     * Auth value from the template; "HMACDigest" switches both the file-name source and the
     * signing step in execute.
     */
    private String authParam;

    /**
     * May be null; every callback site checks it and only logs a warning when it is absent.
     */
    private IBinaryUploadCallbacks binaryUploadCallbacks;
    


    /**
     * Creates the task.
     *
     * @param taskName - The name of this task.
     */
    public BytesUploadHandlerTask(String taskName) {
        super(taskName);
        headers = new HashMap<>();
        uploadParameters = new HashMap<>();
        
    }

    /**
     * Reads everything execute needs from inputContext and must run before parseTemplate, which
     * relies on redirectionTemplate, headers and uploadParameters. Any exception here, including a
     * missing Auth key in the template, reaches the catch in execute and is reported as an upload
     * failure.
     */
    private void unpackInputContext() throws IOException, JSONException {

        // The copy keeps later putAll calls from changing the caller's map; a missing uploadParams
        // entry makes the HashMap constructor throw NullPointerException.
        uploadParameters = new HashMap<>((Map<String, Object>) inputContext.get("uploadParams"));
    
        // Bytes passed in directly take precedence; FilePath is read only when rawBytes is absent.
        if (inputContext.containsKey("rawBytes")) {
            rawBytes = (byte[]) inputContext.get("rawBytes");
        } else {
            String filePath = (String) inputContext.get("FilePath");
            File myFile = new File(filePath);
            FileInputStream fis = new FileInputStream(myFile);
            // The buffer is sized from the file length cast to int and is filled completely.
            try {
                rawBytes = new byte[(int) myFile.length()];
                // readFully throws EOFException if the stream ends before the buffer is full, for
                // example when the file shrinks after its length was read.
                new DataInputStream(fis).readFully(rawBytes);
            } finally {
                fis.close();
            }
        }

        // Replaces the map made in the constructor, so headers start from the context's headers or
        // from empty.
        if (inputContext.containsKey("headers")) {
            headers = new HashMap<>((Map<String, String>) inputContext.get("headers"));
        } else {
            headers = new HashMap<>();
        }
        
        redirectionTemplate = (String) inputContext.get("redirectionTemplate");
    
        template = new JSONObject(redirectionTemplate);
    
        //Fetching the authentication parameter from uploadTemplate
        authParam = String.valueOf(template.get("Auth"));
    
        //Checking the Auth parameter for S3 upload otherwise the file name is taken from the input context
        if(authParam.equals("HMACDigest")){
            // String.valueOf turns a missing objectName into the text "null" rather than failing.
            uploadFileName = String.valueOf(uploadParameters.get("objectName"));
        }else{
            uploadFileName = (String) inputContext.get("fileName");
        }
        
        binaryUploadCallbacks = (IBinaryUploadCallbacks) inputContext.get("BinaryUploadCallbacks");
    }

    /**
     * Validates the redirection template and turns it into the target url and headers. The
     * opstatus check runs on the raw text first, then the template is populated with uploadParams
     * and must carry httpStatusCode 309; either failure throws, and JSON errors become code 6009.
     */
    @Override
    public void parseTemplate(String uploadSpecification, HashMap<String, Object> uploadParams) throws BinaryDataException {
        // When execute calls this, uploadParams is uploadParameters itself, so in that case this
        // merge adds nothing.
        uploadParameters.putAll(uploadParams);
    
        int opstatus = getOpstatusFromResponseBody(uploadSpecification);
        // A missing or unparsable opstatus yields Integer.MIN_VALUE, which also fails here and
        // becomes the exception's code.
        if (opstatus != 0) {
            throw new BinaryDataException(opstatus, "Upload error", getName());
        }
    
        try {
            // The processed text is stored back into redirectionTemplate, so the HMAC generator in
            // execute works on the populated template rather than the raw one.
            uploadSpecification = redirectionTemplate = TemplateUtil.populateJSONTemplate(uploadSpecification, uploadParams).get("processedTemplate").toString();
            JSONObject json = new JSONObject(uploadSpecification);
        
            // A missing status gives Integer.MIN_VALUE, so the message then ends with "upload :
            // -2147483648".
            int httpStatusCode = json.optInt("httpStatusCode", Integer.MIN_VALUE);
            if (httpStatusCode != 309) {
                throw new BinaryDataException(6008, "Unable to upload - Unexpected HTTP response code during upload : " + httpStatusCode, getName());
            }
            BinaryLogger.logInfo("Updating the url");
            if (json.has("endpointUrl")) {
                this.url = json.getString("endpointUrl");
            } else {
                // Authorization is injected only when the url is derived from service options, not
                // when an explicit endpointUrl is given.
                HashMap<String, Object> serviceOptions = (HashMap<String, Object>) getInputContext().get("options");
                this.url = CommonUtils.getEndPointURL(json, serviceOptions);
                this.headers = CommonUtils.injectKonyAuthorization(headers, serviceOptions);
            }
        
            BinaryLogger.logInfo("Updating the headers");
    
            JSONObject headers = json.optJSONObject("headers");
            if (headers != null) {
                // Template headers are copied last and overwrite any header of the same name from
                // the context or the injection.
                for (Iterator<String> iter = headers.keys(); iter.hasNext(); ) {
                    String headerName = iter.next();
                    this.headers.put(headerName, headers.getString(headerName));
                }
            }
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
     * Sends fileBytes as a plain-content PUT to the url set by parseTemplate; the outcome arrives
     * in the callback, while an exception thrown by the call itself is wrapped as code 6006.
     */
    @Override
    public void uploadToBackend(String fileName, byte[] fileBytes) throws BinaryDataException {
        try {
            BinaryLogger.logInfo("Performing upload to actual backend");
        
            KNYNetworkUtility.PUT(url, null, headers, KNYRequestContentType.KNYRequestContentTypePlain,
                    fileBytes, new INetworkCallback() {
                    @Override
                    public void onNetworkResponseReceived(HashMap responseMap, NetworkException e) {
                        // A null map means no response arrived; the NetworkException is logged and
                        // passed on as the cause.
                        if (responseMap == null) {
                            BinaryLogger.logError("Unexpected error : " + Log.getStackTraceString(e));
                            invokeFailureCallbackAndRaiseError(new BinaryDataException(6006, "Upload error", e, getName()), null);
                            return;
                        }
                        KNYHttpResponse httpResponse = (KNYHttpResponse) responseMap.get("httpResponse");
                        // On integrity failure the failure callback runs and the status handling
                        // below is skipped.
                        if (responseMap.get("IntegrityStatus").equals(KNYIntegrityCheckStatus.failed)) {
                            invokeFailureCallbackAndRaiseError(new BinaryDataException(1019,
                                    "Integrity check failed", null, getName()), httpResponse);
                            return;
                        }
    
                        // Any status other than 200 or 201, for example 404, fails the upload with
                        // that code in the message.
                        int statusCode = httpResponse.getStatusCode();
                        // The body is decoded with the platform default charset; an empty or
                        // absent body leaves an empty string.
                        String responseString = "";
                        if (httpResponse != null && httpResponse.getBody() != null && httpResponse.getBody().length > 0) {
                            responseString = new String(httpResponse.getBody());
                        }
    
                        if (statusCode == 200 || statusCode == 201) {
                            try {
                                if (binaryUploadCallbacks != null) {
                                    BinaryLogger.logInfo("Invoking onBytesUploadCompleted");
                                    BinaryLogger.logInfo("File details for " + getName() + " : " + responseString);
                                    // A throwing completion callback is only logged, so the task
                                    // still moves to Ended.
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
     * Always wraps ex in a new 6006 exception, so codes such as 1019 survive only as the cause.
     * The callback runs before raiseError, and anything it throws is logged so that raiseError is
     * still reached.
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
     * Any exception from the steps below, including a BinaryDataException already thrown by
     * parseTemplate or uploadToBackend, is wrapped once more and reported without an HTTP
     * response.
     */
    @Override
    public void execute() {
        try {
            unpackInputContext();

            if (binaryUploadCallbacks != null) {
                BinaryLogger.logInfo("Invoking onBytesUploadStarted callback");
                try {
                    // The start callback fires before the template is checked, so a caller may see
                    // a start followed directly by a failure.
                    binaryUploadCallbacks.onBytesUploadStarted(getName(), (HashMap<String, Object>) inputContext.get("Context"));
                } catch (Throwable t) {
                    BinaryLogger.logError("Unexpected error when invoking onBytesUploadStarted : " + Log.getStackTraceString(t));
                }
            } else {
                BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
            }
    
            parseTemplate(redirectionTemplate, uploadParameters);
            
            // Signing must follow parseTemplate so it sees the populated template, and its headers
            // are added last, replacing same-named template headers.
            if(authParam.equals("HMACDigest")){
                s3HMACGenerator = new S3HMACGenerator(uploadParameters,redirectionTemplate,rawBytes,
                        S3HMACGenerator.OperationType.UPLOAD);
                headers.putAll(s3HMACGenerator.getRequestHeaders());
            }

            uploadToBackend(uploadFileName, rawBytes);
        } catch (Exception e) {
            invokeFailureCallbackAndRaiseError(e, null);
        }
    }
}
