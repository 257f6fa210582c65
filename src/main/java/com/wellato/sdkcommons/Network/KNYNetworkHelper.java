/*
 * Static helpers shared by the request methods. They build URL-encoded form strings, validate
 * option and query maps, wrap failures in NetworkException and hand them to callbacks, produce
 * multipart boundary bytes and check host names. The application Context is kept in a static field
 * that setApplicationContext must fill before getApplicationContext or isTablet are used.
 */
package com.wellato.sdkcommons.Network;

import android.content.Context;
import android.content.res.Configuration;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class KNYNetworkHelper {
    /**
     * Each dot-separated label must be one or more ASCII letters, digits or hyphens.
     */
    private static Pattern domainNamePattern = Pattern.compile("[a-zA-Z0-9\\-]+");
    private static Context context;

    /**
     * Keys are appended unencoded. String values are URL-encoded as UTF-8, and other values go
     * through String.valueOf, so null becomes "null". For example, {a:"x y", n:5} gives
     * "a=x+y&n=5" in map iteration order, and an empty map gives "".
     */
    public static String getEncodedStringFromDictionary(Map<String, Object> params) throws NetworkException {
        StringBuilder sbQueryString = new StringBuilder("");

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    String encodedString = URLEncoder.encode(value.toString(), KNYInternalNetworkConstants.CHARSET_NAME);
                    sbQueryString.append(key).append('=').append(encodedString);
                } else {
                    sbQueryString.append(key).append('=').append(String.valueOf(value));
                }
            } catch (UnsupportedEncodingException e) {
                KNYLoggerUtility.getSharedInstance().logWarning("Error while encoding params. So we are ignoring the  params with name: " + entry.getKey());
                KNYLoggerUtility.getSharedInstance().logDebug("value: " + entry.getValue());
                throw new NetworkException(2030, SDKCommonsErrorDomains.KNYCONSTANT_NETWORK_ERROR, "Error while encoding string from dictionary.", null);
            }
            // A '&' follows every pair, and the final one is removed after the loop.
            sbQueryString.append('&');
        }

        int sbLength = sbQueryString.length();
        if (sbLength > 0) {
            sbQueryString.delete(sbLength - 1, sbLength);
        }
        return sbQueryString.toString();
    }

    public static synchronized String generateRandomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * options must be non-null. The value is checked only when the key is present, and a null
     * value fails the instanceof test and is rejected.
     */
    public static void validateOptions(Map options) throws NetworkException {
        if (options.containsKey(KNYNetworkConstants.SKIP_MESSAGE_INTEGRITY)) {
            Object value = options.get(KNYNetworkConstants.SKIP_MESSAGE_INTEGRITY);
            if (!(value instanceof Boolean)) {
                String errorMessage = "Integrity flag 'enableIntegrity' should be a valid Boolean data type.";
                KNYLoggerUtility.getSharedInstance().logError(errorMessage);
                throw new NetworkException(2030, SDKCommonsErrorDomains.KNYCONSTANT_NETWORK_ERROR, errorMessage, null);
            }
        }
    }

    /**
     * A null callback only produces a warning; the response and exception are then dropped.
     */
    public static void checkAndInvokeNetworkCallback(INetworkCallback networkCallback, HashMap responseHashMap, NetworkException exception) {
        if (networkCallback != null) {
            networkCallback.onNetworkResponseReceived(responseHashMap, exception);
        } else {
            KNYLoggerUtility.getSharedInstance().logWarning("Callback not provided.");
        }
    }

    /**
     * Always uses code 2030 and the network domain, copying the message and keeping the original
     * exception as the cause.
     */
    public static NetworkException convertToNetworkException(Exception networkRequestException) {
        return new NetworkException(2030, SDKCommonsErrorDomains.KNYCONSTANT_NETWORK_ERROR, networkRequestException.getMessage(), networkRequestException);
    }

    /**
     * Stops and returns false at the first value that fails isValidString; an empty map returns
     * true.
     */
    public static boolean validateQueryParams(Map<String, String> queryParams) {
        for (String key : queryParams.keySet()) {
            if (!KNYCommonUtility.isValidString(queryParams.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * For boundary "abc" this yields the bytes of "\r\n--abc\r\n", encoded with the platform
     * default charset.
     */
    public static byte[] getFormattedDataForBoundaryCondition(String boundaryCondition) {
        String dataString = String.format("\r\n--%s\r\n", boundaryCondition);
        return dataString.getBytes();
    }

    /**
     * For boundary "abc" this gives "\r\n--abc--", the closing delimiter, with no trailing line
     * break.
     */
    public static byte[] getFormattedDataForBoundaryConditionForBodyEnding(String boundaryCondition) {
        String dataString = String.format("\r\n--%s--", boundaryCondition);
        return dataString.getBytes();
    }

    public static void setApplicationContext(Context contextTemp) {
        context = contextTemp;
    }

    public static Context getApplicationContext() {
        return context;
    }

    /**
     * "*.api.test" loses its "*." prefix and splits into two labels, so it passes. "localhost" has
     * one label and fails. "a..b" has an empty label that fails the pattern. split drops trailing
     * empty strings, so "api.test." still passes.
     */
    public static boolean isHostNameValidWithRegexPrefix(String hostName) {
        final String prefix = "*.";
        String hostWithoutPrefix = hostName.startsWith(prefix) ? hostName.substring(prefix.length()) : hostName;
        String[] split = hostWithoutPrefix.split("\\.");
        if (split.length <= 1) {
            return false;
        }
        for (String value : split) {
            if (!domainNamePattern.matcher(value).matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Needs setApplicationContext to have run, or getApplicationContext returns null and this
     * throws. Large and extra-large screen sizes both count as tablets.
     */
    public static boolean isTablet() {
        return (getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
