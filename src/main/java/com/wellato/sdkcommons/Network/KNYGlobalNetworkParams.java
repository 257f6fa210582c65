/*
 * Holds process-wide headers and query parameters in two static ConcurrentHashMaps, reached
 * through a lazily created singleton. The add methods merge a caller's map and replace values for
 * keys already present. The remove methods drop a single key, and each change is logged at debug
 * level. The getters return fresh HashMap copies, so callers can change the result without
 * touching the shared maps.
 */
package com.wellato.sdkcommons.Network;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KNYGlobalNetworkParams {

    private static ConcurrentHashMap<String, String> globalHeaders = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> globalQueryParams = new ConcurrentHashMap<>();

    private KNYGlobalNetworkParams() {}

    public static KNYGlobalNetworkParams getInstance() {
        return KNYGlobalNetworkParamsSingleton.INSTANCE;
    }

    public void addHeaders(HashMap<String, String> headers) {
        KNYLoggerUtility.getSharedInstance().logDebug("Adding header " + headers);
        // ConcurrentHashMap rejects null keys and values, so a map holding a null throws
        // NullPointerException, possibly after some entries were already copied; a null headerKey
        // in removeHeader throws the same way.
        globalHeaders.putAll(headers);
    }

    public void removeHeader(String headerKey) {
        KNYLoggerUtility.getSharedInstance().logDebug("removing header for header key " + headerKey);
        globalHeaders.remove(headerKey);
    }

    public void addQueryParams(HashMap<String, String> addQueryParams) {
        KNYLoggerUtility.getSharedInstance().logDebug("Adding query param " + addQueryParams);
        globalQueryParams.putAll(addQueryParams);
    }

    public void removeQueryParam(String key) {
        KNYLoggerUtility.getSharedInstance().logDebug("Removing query param for key " + key);
        globalQueryParams.remove(key);
    }

    public Map<String, String> getHeaders() {
        return new HashMap<>(globalHeaders);
    }

    public Map<String, String> getQueryParams() {
        return new HashMap<>(globalQueryParams);
    }

    private static class KNYGlobalNetworkParamsSingleton {
        private static final KNYGlobalNetworkParams INSTANCE = new KNYGlobalNetworkParams();
    }

}
