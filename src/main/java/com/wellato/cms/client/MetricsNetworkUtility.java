/*
 * Sends metrics POST requests with form-urlencoded bodies through KNYNetworkUtility and turns the
 * network result into a success or error string for an INetworkMetricsCallback. POST builds
 * headers from the app configuration, the version constants and a request ID chosen by request
 * type. It merges the caller's options with the application context and a flag that skips message
 * integrity. The wrapped callback accepts status 200 or 504, checks any opstatus in the JSON body,
 * and passes on either the body or an error description.
 */
package com.wellato.cms.client;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MetricsNetworkUtility {
    public static void POST(String url, HashMap<String, String> queryParams, MetricsRequestType metricsRequestType,
            Object body, INetworkMetricsCallback networkCallback, Map<String, Object> options) {
        KNYNetworkUtility.POST(url, queryParams, getHeaders(metricsRequestType),
                KNYRequestContentType.KNYRequestContentTypeFormURLEncoded, body,
                MetricsNetworkUtility.getNetworkCallbackHandler(networkCallback), getConsolidatedOptions(options));
    }

    /**
     * Caller options are copied first, so "context" and "skipMessageIntegrity" always overwrite
     * any caller entries with the same keys. A null options map yields just those two entries.
     */
    private static Map<String,Object> getConsolidatedOptions(Map<String, Object> options) {
        final Map<String, Object> consolidatedOptions = new HashMap<>(8);
        if (options != null) {
            consolidatedOptions.putAll(options);
        }
        consolidatedOptions.put("context", KonyCMSClient.getContext());
        consolidatedOptions.put("skipMessageIntegrity", true);

        return consolidatedOptions;
    }

    /**
     * TYPE_METRICS reuses the batch request ID from BatchEventManager, while custom-metrics and
     * session requests each get a fresh UUID on every call. Any other type adds no
     * X-Kony-RequestId header, and a null type throws from the switch.
     */
    public static HashMap<String, String> getHeaders(MetricsRequestType metricsRequestType) {
        HashMap<String, String> headers = new HashMap<>();
        // Add App Key & App Secret
        headers.put("X-Kony-App-Key", KonyCMSSettings.appConfiguration.get("appkey"));
        headers.put("X-Kony-App-Secret", KonyCMSSettings.appConfiguration.get("appsecret"));
        headers.put("X-Kony-SDK-Type", KonyCMSVersion.getSdkType());
        headers.put("X-Kony-SDK-Version", KonyCMSVersion.getSdkVersion());
        headers.put("X-Kony-Platform-Type", KonyCMSVersion.getPlatformType());
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        switch (metricsRequestType) {
            case TYPE_METRICS:
                headers.put("X-Kony-RequestId", BatchEventManager.getRequestID());
                break;
            case TYPE_CUSTOM_METRICS:
                String requestId = MetricsUtility.generateUUID();
                headers.put("X-Kony-RequestId", requestId);
                break;
            case TYPE_SESSION:
                String sessionRequestId = MetricsUtility.generateUUID();
                headers.put("X-Kony-RequestId", sessionRequestId);
                break;
        }
        return headers;
    }

    /**
     * On success the same errorMessage variable carries the response body to onSuccess, so the
     * name covers both outcomes.
     */
    private static INetworkCallback getNetworkCallbackHandler(final INetworkMetricsCallback networkCallback) {
        return new INetworkCallback() {

            @Override
            public void onNetworkResponseReceived(HashMap map, NetworkException exception) {
                boolean isError = false;
                String errorMessage = null;
                if (map != null) {
                    KNYHttpResponse httpResponse = (KNYHttpResponse) map.get("httpResponse");
                    // A 504 is handled like a 200: its body is still validated, so a 504 with body
                    // {"opstatus":0} ends in onSuccess.
                    if (httpResponse != null && (httpResponse.getStatusCode() == 200 || httpResponse.getStatusCode() == 504)) {
                        byte[] responseBytes = httpResponse.getBody();
                        String responseString = null;
                        if (responseBytes != null) {
                            responseString = new String(responseBytes);
                        }

                        // With no body, isError stays false and errorMessage stays null, so
                        // onSuccess receives null.
                        if (responseString != null) {
                            try {
                                MetricsNetworkUtility.validateOpStatus(responseString);
                                // On success the callback receives the raw response body
                                errorMessage = responseString;
                            } catch (KonyCMSException konyCMSException) {
                                errorMessage = konyCMSException.toString();
                                isError = true;
                                KonyLogger.getSharedInstance().logError(errorMessage);
                            }
                        }
                    } else if (exception != null) {
                        isError = true;
                        errorMessage = exception.toString();
                    } else {
                        isError = true;
                        errorMessage = "Invalid StatusCode " + httpResponse.getStatusCode();
                    }
                } else {
                    // With no result map, the error text comes from the network exception alone.
                    isError = true;
                    errorMessage = exception.toString();
                }

                if (isError) {
                    networkCallback.onError(errorMessage);
                } else {
                    networkCallback.onSuccess(errorMessage);
                }

            }
        };
    }

    /**
     * A body without "opstatus" passes unchecked, and only opstatus 0 is accepted:
     * {"opstatus":8009} throws with code "-1". A body that is not JSON, such as "abc", is logged
     * and rethrown as KonyCMSException wrapping the parse error.
     */
    private static void validateOpStatus(String responseString) throws KonyCMSException {
        try {
            JSONObject object = new JSONObject(responseString);
            if (object.has("opstatus")) {
                int opStatus = object.getInt("opstatus");
                KonyLogger.getSharedInstance().logInfo("Server responded with opstatus:  " + opStatus);
                if (opStatus != 0) {
                    throw new KonyCMSException("Server responded with invalid opstatus" ,"-1");
                }
            }
        } catch (NullPointerException | JSONException exception) {
            KonyLogger.getSharedInstance().logError("Error in converting response to JSON object.");
            throw new KonyCMSException("Error in converting response to JSON object." + exception.toString(), exception);
        }
    }
}
