/*
 * Makes one network call by building a KNYHttpRequest from the URL, method, headers, body and
 * options, then handing it to KNYHttpServiceInvoker. The EndRequest report is turned into a single
 * callback. Global and per-call query params are encoded onto the URL first, and global headers
 * are merged under per-call ones. Invalid query params, an unreachable network, and a failed or
 * non-2xx response are each passed to the callback as a NetworkException rather than thrown. A
 * log-level response header can change the log level and is then sent on later requests as a
 * global header.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYGlobalNetworkParams;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import com.wellato.sdkcommons.Network.Utils.PerformanceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KNYNetworkCore {

    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    /**
     * If validateQueryParams rejects the values, the callback gets a null result with error 2030
     * and no request is made. A null map skips validation, but global query params are still
     * appended.
     */
    public static void getResponse(String url,
                                   KNYHttpMethod httpMethod,
                                   HashMap<String, String> headers,
                                   Map<String, String> urlEncodedQueryParams,
                                   byte[] body,
                                   INetworkCallback callback,
                                   Map<String, Object> options
    ) throws NetworkException {

        if (urlEncodedQueryParams != null && !KNYNetworkHelper.validateQueryParams(urlEncodedQueryParams)) {
            String errorMessage = "Query params values sent are either null/empty string.";
            NetworkException exception = new NetworkException(2030, "SDKCommonsDomain", errorMessage, null);

            if (callback != null) {
                callback.onNetworkResponseReceived(null, exception);
            } else {
                loggerUtility.logWarning("Callback not provided.");
            }
            return;
        }

        url = urlEncodeQueryParamsAndAddToUrl(url, urlEncodedQueryParams);
        getResponse(url, httpMethod, headers, body, callback, options);

    }

    /**
     * options must hold a Context under context, which is used for the reachability check and by
     * the invoker to start the service.
     */
    public static void getResponse(String url,
                                   KNYHttpMethod method,
                                   HashMap<String, String> headers,
                                   byte[] body,
                                   INetworkCallback networkCallback,
                                   Map<String, Object> options
    ) throws NetworkException {

        Context context = (Context) options.get("context");
        if(isNetworkReachable(context)) {
            // The start time is taken before the request is built, so the logged elapsed time
            // covers building, queuing and the round trip.
            final long networkCallStartDate = System.currentTimeMillis();
            KNYHttpRequest request = new KNYHttpRequest(url, method);

            KNYLoggerUtility.getSharedInstance().logPerformance("Initialize");
            setBodyInRequest(body, request);
            addHeaders(headers, request);
            KNYHTTPMessageIntegrityManager.checkAndAddMessageIntegrityToRequest(request, options);

            KNYLoggerUtility.getSharedInstance().logDebug("Request body of network call : "  + body);

            KNYHttpServiceInvoker httpServiceInvoker = new KNYHttpServiceInvoker(request, options);
            // The listener runs on the request's worker thread once per phase, and only EndRequest
            // is acted on, so the callback fires once.
            httpServiceInvoker.invoke(new KNYHttpServiceInvokerCompletionListener() {
                @Override
                public void knyHTTPServiceCompletionHandler(KNYHttpResponse response, KNYHttpRequest sentRequest, KNYHttpServicePhase phase, NetworkException networkException) {
                    if (phase == KNYHttpServicePhase.EndRequest) {
                        // This stays notDone on an error, on a missing response, or when integrity
                        // checking is not enabled for the sent request.
                        KNYIntegrityCheckStatus integrityCheckStatus = KNYIntegrityCheckStatus.notDone;
                        if (networkException == null) {
                            if (response != null) {
                                // Headers are read before the status check, so any reply,
                                // including a non-2xx one, can set the log level.
                                setLogLevelFromResponseHeaders(response.getHeaders());
                                if (KNYHTTPMessageIntegrityManager.isHTTPMessageIntegrityEnabledForResponseSentForRequest(sentRequest, options)) {
                                    integrityCheckStatus = KNYHTTPMessageIntegrityManager.checkHTTPMessageIntegrityForResponse(response, response.getBody(), sentRequest);
                                }
                                // A status outside 200 to 299 becomes error 2030, but the response
                                // is still passed in the result map. Example: a 404 gives a
                                // message ending in 404 and a non-null httpResponse.
                                if (response.getStatusCode() < 200 || response.getStatusCode() > 299) {
                                    String errorMessage = "Network call to server failed with Http Status Code : " + response.getStatusCode();
                                    networkException = new NetworkException(2030, "SDKCommonsDomain", errorMessage, null);
                                }
                            } else {
                                // Having neither a response nor an exception is reported as 2030,
                                // so this path never returns two nulls.
                                loggerUtility.logError("Network layer threw neither error or populated response.");
                                String errorMessage = "Network layer threw neither error or populated response.";
                                networkException = new NetworkException(2030, "SDKCommonsDomain", errorMessage, null);
                            }

                        } else {
                            loggerUtility.logError("Error occurred in network call. " + networkException.toString());
                        }

                        KNYLoggerUtility.getSharedInstance().logPerformance(PerformanceUtils.getElapsedTimeSince(networkCallStartDate));

                        // The result map always has both keys, and httpResponse is null when no
                        // response arrived.
                        if (networkCallback != null) {
                            HashMap<String, Object> responseAndResultMap = new HashMap<>();
                            responseAndResultMap.put("httpResponse", response);
                            responseAndResultMap.put("IntegrityStatus", integrityCheckStatus);
                            networkCallback.onNetworkResponseReceived(responseAndResultMap, networkException);
                        } else {
                            loggerUtility.logWarning("Callback not provided.");
                        }
                    }
                }
            });
        } else {
            // There is no active network that is connected or connecting, so error 2034 is
            // reported and nothing is started.
            loggerUtility.logError("Network not reachable.");
            String errorMessage = "Unable to connect to host";
            NetworkException error = new NetworkException(2034, "SDKCommonsDomain", errorMessage, null);
            if (networkCallback != null) {
                networkCallback.onNetworkResponseReceived(null, error);
            } else {
                loggerUtility.logWarning("Callback not provided.");
            }
        }

    }

    /**
     * Global headers go in first, so a per-call header with the same name replaces the global one.
     * Example: global {A: 1, B: 2} with call {B: 3} sends A: 1 and B: 3.
     */
    private static void addHeaders(HashMap<String, String> headers, KNYHttpRequest request) {
        HashMap<String, String> mergedHeaders = new HashMap<>();
        mergedHeaders.putAll(KNYGlobalNetworkParams.getInstance().getHeaders());
        if (headers != null) {
            mergedHeaders.putAll(headers);
        }
        for (Map.Entry<String, String> stringStringEntry : mergedHeaders.entrySet()) {
            request.setHeaders(stringStringEntry.getKey(), stringStringEntry.getValue());
        }
    }

    /**
     * A null or zero-length body is not set, which leaves the request without a body.
     */
    private static void setBodyInRequest(byte[] body, KNYHttpRequest request) {
        if (body != null && body.length > 0) {
            request.setBody(body);
        }
    }

    /**
     * Merges global query params with the call's, with the call's value winning on a duplicate
     * name, then encodes them with KNYNetworkHelper and appends them. The separator is & when the
     * URL already contains ?, and ? otherwise. Example: /items?page=1 with {q: x} gives
     * /items?page=1& followed by the encoded pairs. With no params at all the URL is returned
     * unchanged.
     */
    private static String urlEncodeQueryParamsAndAddToUrl(String url, Map<String, String> queryParams) throws NetworkException{

        StringBuilder appendedUrl = new StringBuilder("");
        StringBuilder queryParamsString = new StringBuilder("");
        Map<String, Object> givenQueryParam = new HashMap<String, Object>();
        Map<String, String> globalQueryParams = new HashMap<String, String>();

        appendedUrl.append(url);

        globalQueryParams.putAll(KNYGlobalNetworkParams.getInstance().getQueryParams());
        if (!globalQueryParams.isEmpty()) {
            givenQueryParam.putAll(globalQueryParams);
        }
        if (queryParams != null && !queryParams.isEmpty()) {
            givenQueryParam.putAll(queryParams);
        }

        if (!givenQueryParam.isEmpty()) {
            queryParamsString.append(KNYNetworkHelper.getEncodedStringFromDictionary(givenQueryParam));
            if (url.contains("?")) {
                appendedUrl.append('&').append(queryParamsString);
            } else {
                appendedUrl.append('?').append(queryParamsString);
            }
        }

        return appendedUrl.toString();
    }

    /**
     * Takes the first value of the log-level header and applies it. OFF removes the header from
     * the global set, and any other level is stored there, so later requests carry it through
     * addHeaders. The header name must match a map key exactly.
     */
    private static void setLogLevelFromResponseHeaders(Map<String, List<String>> headers) {
        if (headers != null && headers.containsKey("X-KONY-DEVICE-LOG-LEVEL")) {
            if (headers.get("X-KONY-DEVICE-LOG-LEVEL") != null) {
                final String logLevelFromServer = headers.get("X-KONY-DEVICE-LOG-LEVEL").get(0);
                KNYLoggerUtility.setLogLevel(logLevelFromServer);
                if (logLevelFromServer.equalsIgnoreCase("OFF")) {
                    KNYGlobalNetworkParams.getInstance().removeHeader("X-KONY-DEVICE-LOG-LEVEL");
                }
                else {
                    KNYGlobalNetworkParams.getInstance().addHeaders(new HashMap<String, String>() {
                        {
                            put("X-KONY-DEVICE-LOG-LEVEL", logLevelFromServer);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; no active
     * network gives false.
     */
    private static boolean isNetworkReachable(Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }
}
