/*
 * Holds the process-wide message-integrity configuration in static volatile fields and applies it
 * to outgoing requests and their responses. setIntegrityCheck validates and stores a properties
 * map under a lock, and removeIntegrityCheck clears it. Per request, callers check eligibility
 * (the per-request skipMessageIntegrity flag, the enabled state and the host list) before a
 * "<id>;<checksum>" header is added. For a response, the identifier in that request header is
 * reused to recompute and compare the checksum. Readers copy the properties reference into a local
 * variable first, so a removal that runs at the same time cannot null it partway through a method.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KNYHTTPMessageIntegrityManager {

    /**
     * Writes to this field and the properties are made while holding integrityLock.
     */
    private static volatile Boolean isHTTPMessageIntegrityEnabled = false;
    private static final Object integrityLock = new Object();
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();
    /**
     * Read without the lock; volatile makes a new or cleared map visible to other threads. Readers
     * check both the flag and the map, because they are written as two separate steps.
     */
    private static volatile HashMap propertiesForIntegrityCheck;

    private KNYHTTPMessageIntegrityManager()
    {
    }

    /**
     * All behavior is static, so this instance carries no state of its own.
     */
    public static KNYHTTPMessageIntegrityManager getInstance()
    {
        return KNYHTTPMessageIntegrityManager.KNYGlobalNetworkParamsSingleton.INSTANCE;
    }

    /**
     * State changes only after validation passes; a validation exception propagates and leaves any
     * earlier settings in place. The caller's map is stored by reference, so later changes the
     * caller makes to it are seen here.
     */
    public static void setIntegrityCheck(HashMap integrityCheckProperties) throws Exception {
        synchronized (integrityLock) {
            if (KNYHTTPMessageIntegrityHelper.validateHTTPMessageIntegrityProperties(integrityCheckProperties)) {
                isHTTPMessageIntegrityEnabled = true;
                propertiesForIntegrityCheck = integrityCheckProperties;
                loggerUtility.logDebug("Message integrity enabled.");
            }
        }
    }

    public static void removeIntegrityCheck() {
        synchronized (integrityLock) {
            isHTTPMessageIntegrityEnabled = false;
            propertiesForIntegrityCheck = null;
            loggerUtility.logDebug("Message integrity disabled.");
        }
    }

    /**
     * The per-request flag must be a Boolean when present; true disables the check for this
     * request before the global settings are consulted.
     */
    static boolean isHTTPMessageIntegrityEnabledForRequest(KNYHttpRequest request, Map<String, Object> configuration) {

        // Check for configuration whether to skip integrity or not.
        if (configuration != null && configuration.containsKey("skipMessageIntegrity")) {
            if (configuration.get("skipMessageIntegrity") != null && ((Boolean) configuration.get("skipMessageIntegrity"))) {
                return false;
            }
        }

        // Reads the volatile field once so that the null check and the use below see the same map.
        HashMap properties = propertiesForIntegrityCheck;
        if (isHTTPMessageIntegrityEnabled && properties != null) {
            String urlString = request.getUrl().toString();
            return KNYHTTPMessageIntegrityHelper.isIntegrityCheckRequiredForURL(urlString, properties);
        }
        return false;
    }

    /**
     * Same eligibility rules as for requests, plus validateResp must be present and true. When it
     * is absent, responses are not checked, even for covered hosts.
     */
    static boolean isHTTPMessageIntegrityEnabledForResponseSentForRequest(KNYHttpRequest request, Map<String, Object> configuration) {

        // Check for configuration whether to skip integrity or not.
        if (configuration != null && configuration.containsKey("skipMessageIntegrity")) {
            if (configuration.get("skipMessageIntegrity") != null && ((Boolean) configuration.get("skipMessageIntegrity"))) {
                return false;
            }
        }

        HashMap properties = propertiesForIntegrityCheck;
        if (isHTTPMessageIntegrityEnabled && properties != null) {
            String urlString = request.getUrl().toString();
            if (KNYHTTPMessageIntegrityHelper.isIntegrityCheckRequiredForURL(urlString, properties)) {
                if (properties.containsKey("validateResp")) {
                    return (Boolean) properties.get("validateResp");
                }
            }
        }
        return false;
    }

    // when a decision of adding message integrity has been taken.
    static void addMessageIntegrityToRequest(KNYHttpRequest request) {
        // The checksum covers request.getBody(), so the body must be final before this runs.
        HashMap properties = propertiesForIntegrityCheck;
        if (properties == null) {
            return;
        }
        byte[] data = request.getBody();
        String requestHeaderForKey = KNYHTTPMessageIntegrityHelper.generateRequestHeaderForIntegrity(data, properties);
        // The header name comes from the validated "headerName" property, and its value is
        // "<id>;<checksum>".
        request.setHeaders(properties.get("headerName").toString(), requestHeaderForKey);
    }

    static void checkAndAddMessageIntegrityToRequest(KNYHttpRequest request, Map<String, Object> configuration) {
        if (isHTTPMessageIntegrityEnabledForRequest(request, configuration)) {
            addMessageIntegrityToRequest(request);
        }
    }

    /**
     * Returns notDone when no settings are stored. It returns failed when the response lacks the
     * header or its checksum differs. It expects the request to still carry the header added by
     * addMessageIntegrityToRequest, since the identifier is read from there.
     */
    static KNYIntegrityCheckStatus checkHTTPMessageIntegrityForResponse(KNYHttpResponse response, byte[] data, KNYHttpRequest request) {
        KNYIntegrityCheckStatus integrityCheckStatus;
        HashMap properties = propertiesForIntegrityCheck;
        if (properties == null) {
            return KNYIntegrityCheckStatus.notDone;
        }
        String headerKey = properties.get("headerName").toString();
        if (response.getHeaders().containsKey(headerKey)) {
            // The request header value is "<requestIdentifier>;<checksum>".
            String requestHeaderValue = request.getHeaders().get(headerKey);
            // Recovers the identifier that was used for the request checksum, so the response
            // checksum is computed with the same value.
            String requestIdentifier = requestHeaderValue.split(";")[0];

            String generatedCheckSum = KNYHTTPMessageIntegrityHelper.generateCheckSumForData(data, requestIdentifier, KNYNetworkExchangeType.Response, properties);

            // Response header values are held as Lists, and only the first value is compared.
            String checkSum = (String) ((List) response.getHeaders().get(headerKey)).get(0);
            // The comparison is case-sensitive, and the helper produces uppercase hex, so the
            // checksum in the response header must be uppercase too.
            if (checkSum.toString().equals(generatedCheckSum)) {
                integrityCheckStatus = KNYIntegrityCheckStatus.successful;
                loggerUtility.logDebug("Integrity check successful.");
            } else {
                integrityCheckStatus = KNYIntegrityCheckStatus.failed;
                loggerUtility.logError("Integrity check failed.");
            }
        } else {
            integrityCheckStatus = KNYIntegrityCheckStatus.failed;
            loggerUtility.logError("Response headers doesn't contain integrity header.");
        }
        return integrityCheckStatus;
    }

    /**
     * Holder class that lazily creates the instance returned by getInstance.
     */
    private static class KNYGlobalNetworkParamsSingleton {
        private static final KNYHTTPMessageIntegrityManager INSTANCE = new KNYHTTPMessageIntegrityManager();
    }
}
