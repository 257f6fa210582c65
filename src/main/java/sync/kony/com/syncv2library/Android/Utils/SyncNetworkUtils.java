/*
 * Sends JSON GET and POST requests through KNYNetworkUtility and turns the raw network reply into
 * a response body plus an optional NetworkException for an INetworkSyncCallback. Both GET and POST
 * first merge the default headers, the reporting parameters and token stored in SyncMFUtils, and
 * the caller's headers, then wrap the caller's callback in an adapter. For a delivered reply, the
 * adapter checks the integrity status and the opstatus field of the JSON body. For a transport
 * error, it adds the HTTP status and body to the error. Each branch of the adapter ends in one
 * call to the caller's callback.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

public final class SyncNetworkUtils {
    /**
     * Later puts win, so a custom header with the same name overrides any default, reporting or
     * token header; customHeaders must be non-null because putAll is called on it.
     */
    private static HashMap<String, String> getConsolidatedHeaders(HashMap<String, String> customHeaders) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Http-Method-Override", "GET");
        headers.put("Content-Type", "application/json");

        String reportingParams = SyncMFUtils.getReportingParams();
        // Missing reporting parameters only log a warning; the header is left out and the request
        // still goes out.
        if (CommonUtils.isNullOrEmptyString(reportingParams)) {
            SyncLogger.getSharedInstance().logWarning(SyncNetworkUtils.class.getName(), "ReportingParams are either null or empty");
        } else {
            headers.put("X-Kony-ReportingParams", reportingParams);
        }
        // The token header is added whatever the stored value is, including null if setToken was
        // never called.
        String authToken = SyncMFUtils.getToken();
        SyncLogger.getSharedInstance().logDebug("SyncNetworkUtils","Setting token for RequestHeader");
        headers.put("X-Kony-Authorization",authToken);
        headers.putAll(customHeaders);
        return headers;
    }

    public static void POST(String urlString,
                            HashMap<String, String> customHeaders,
                            Map<String, String> queryParams,
                            String httpBody,
                            INetworkSyncCallback completionHandler,
                            Map<String, Object> extraOptions) {
        // Headers are built at call time, so a token set after this call does not affect this
        // request.
        HashMap<String, String> headers = getConsolidatedHeaders(customHeaders);
        // The body is sent with the JSON content type, and the wrapped callback lets the caller
        // see only a body string and an error.
        KNYNetworkUtility.POST(
                urlString,
                queryParams,
                headers,
                KNYRequestContentType.KNYRequestContentTypeJSON,
                httpBody,
                getNetworkCallbackHandler(completionHandler),
                extraOptions);
    }

    public static void GET(String urlString,
                           HashMap<String, String> customHeaders,
                           Map<String, String> queryParams,
                           INetworkSyncCallback completionHandler,
                           Map<String, Object> extraOptions) {
        HashMap<String, String> headers = getConsolidatedHeaders(customHeaders);
        KNYNetworkUtility.GET(
                urlString,
                queryParams,
                headers,
                getNetworkCallbackHandler(completionHandler),
                extraOptions);
    }

    /**
     * The returned adapter captures the caller's callback; every branch below finishes with one
     * call to it, passing a body, an error, or both.
     */
    private static INetworkCallback getNetworkCallbackHandler(final INetworkSyncCallback networkCallback) {
        INetworkCallback completionHandler = new INetworkCallback() {
            /**
             * Checks the network response and passes the response body or an error to the caller.
             * Possible errors: 1. Network issues between client and security framework, 2. Message tampering detected between client and security framework
             */
            @Override
            public void onNetworkResponseReceived(HashMap response, NetworkException error) {
                String actualResponseBody = null;
                NetworkException responseError = null;
                if (error == null) {
                    if (response != null) {
                        // The raw reply is stored under the httpResponse key of the response map.
                        KNYHttpResponse httpResponse = (KNYHttpResponse) response.get("httpResponse");
                        if (httpResponse != null) {
                            byte[] responseData = httpResponse.getBody();
                            if (responseData != null) {
                                actualResponseBody = new String(responseData);
                                SyncLogger.getSharedInstance().logDebug("SyncNetworkUtils", "Response body of network call : " + actualResponseBody);
                            }

                            // The IntegrityStatus entry is read from the same map; only the failed
                            // status counts as tampering, and any other status passes.
                            if (isMessageIntegrityPreserved(KNYIntegrityCheckStatus.valueOf(((KNYIntegrityCheckStatus) response.get("IntegrityStatus")).getKNYIntegrityCheckStatusValue()))) {
                                //Extracting the opstatus and checking
                                try {
                                    // A body with an accepted opstatus leaves responseError null.
                                    // A rejected opstatus gives 2038, while parse problems and the
                                    // in-progress opstatus arrive as thrown NetworkExceptions that
                                    // are caught below.
                                    if (!validateOpStatus(actualResponseBody)) {
                                        //Invalid response from the network(hence failure)
                                        responseError = new NetworkException(2038,
                                                "OfflineObjectsError",
                                                "Server responded with error opstatus");
                                    }
                                } catch (NetworkException netException) {
                                    responseError = netException;
                                }
                            } else {
                                // HTTP message tampering detected
                                SyncLogger.getSharedInstance().logError("SyncNetworkUtils", "HTTP message integrity check failed.");
                                responseError = new NetworkException(2043, "OfflineObjectsError", "HTTP message integrity check failed.");
                            }
                            // The body is passed even when responseError is set, so the caller can
                            // inspect a server error payload alongside the error.
                            networkCallback.onNetworkResponseReceived(actualResponseBody, responseError);
                        } else {
                            SyncLogger.getSharedInstance().logError(SyncNetworkUtils.class.getName(), "No response object sent from server.");
                            // A reply map without an HttpResponse is reported as code 2037 with no
                            // body.
                            networkCallback.onNetworkResponseReceived(null, new NetworkException(2037, "OfflineObjectsError", "Network response is either null or invalid JSON"));
                        }
                    } else {
                        SyncLogger.getSharedInstance().logError(SyncNetworkUtils.class.getName(), "No response dictionary sent from server.");
                        networkCallback.onNetworkResponseReceived(null, new NetworkException(2037, "OfflineObjectsError", "Network response is either null or invalid JSON"));
                    }
                } else {
                    // On a transport error the original error is kept, except that HTTP 504
                    // replaces it with a 2031 timeout error. In both cases the status code and,
                    // when present, the body text are attached as userInfo.
                    if (response != null) {
                        KNYHttpResponse httpResponse = (KNYHttpResponse) response.get("httpResponse");
                        if (httpResponse != null) {
                            if (httpResponse.getStatusCode() == 504) {
                                error = new NetworkException(2031,
                                        "OfflineObjectsError",
                                        "Network call failed due to connection timeout");
                            }
                            HashMap<String, Object> errorDetails = new HashMap<>();
                            errorDetails.put("httpStatus", httpResponse.getStatusCode());
                            if (httpResponse.getBody() != null) {
                                errorDetails.put("userInfo", new String(httpResponse.getBody()));
                            }
                            error.setUserInfo(errorDetails);
                        }
                    }
                    // If the response map or the HttpResponse is missing, the error is passed on
                    // without userInfo.
                    networkCallback.onNetworkResponseReceived(null, error);
                }
            }
        };

        return completionHandler;
    }

    /**
     * Useful when we get a successful network call but opstatus is non zero valid value and non success
     */
    private static boolean validateOpStatus(String response) throws NetworkException {
        // Starts at 0 but is only read after the JSON has been parsed, since every path without an
        // opstatus throws.
        int opStatus = 0;

        try {
            JSONObject jsonResponse = new JSONObject(response);
            if (jsonResponse.has("opstatus")) {
                opStatus = jsonResponse.getInt("opstatus");

                SyncLogger.getSharedInstance().logInfo(SyncNetworkUtils.class.getName(), "Server responded with opstatus:  " + opStatus);

            } else {
                SyncLogger.getSharedInstance().logError(SyncNetworkUtils.class.getName(), "Server response doesn't contain the key opstatus.");
                throw new NetworkException(2037,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Network response is either null or invalid JSON", "opstatus key missing in response"));
            }
        } catch (NullPointerException | JSONException e) {
            SyncLogger.getSharedInstance().logError(SyncNetworkUtils.class.getName(), "Error in converting response to JSON object.");
            // Covers a body that is not valid JSON or an opstatus that isn't an integer; both
            // become 2037, with the original exception kept as the cause.
            throw new NetworkException(2037,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Network response is either null or invalid JSON", "Error occurred while retrieving opstatus: " + e.toString()), e);
        }
        boolean success;
        // Accepted values are 0 and the inclusive range 500100 to 500200, so 500150 succeeds while
        // 500201 and 42 fail.
        if (opStatus == 0 ||
                (opStatus >= 500100 && opStatus <= 500200)) {
            success = true;
        } else {
            success = false;
        }

        // 500210 is singled out as an upload already in progress and thrown as 2044 instead of
        // returning false, so the caller sees 2044 rather than the generic 2038.
        if (!success && opStatus == 500210) {
            throw new NetworkException(2044,
                    "OfflineObjectsError",
                    "The upload request is already in progress");
        }

        return success;
    }

    /**
     * Returns true for every status except failed.
     */
    private static Boolean isMessageIntegrityPreserved(KNYIntegrityCheckStatus integrityCheckStatus) {
        Boolean status = true;

        if (integrityCheckStatus == KNYIntegrityCheckStatus.failed) {
            status = false;
        }

        return status;

    }

    /**
     * Throws when the code is nonzero or the message is non-empty. (0, null) and (0, "") return
     * normally, while (0, "timeout") throws with code 0 and (5, null) throws with a null message.
     */
    public static void checkErrorCode(int errorCode, String message) throws NetworkException {
        String errorMessage = message;
        if (errorCode != 0 || (errorMessage != null && errorMessage.length() > 0)) {
            throw new NetworkException(errorCode, "OfflineObjectsError", errorMessage, null);
        }
    }
}
