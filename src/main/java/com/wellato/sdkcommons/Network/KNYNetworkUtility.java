/*
 * Static entry points for GET, POST, PUT and DELETE, each handing off to
 * KNYNetworkCore.getResponse with the matching method. POST and PUT first check the options map,
 * add a multipart boundary when needed, and turn the body into bytes through the formatter
 * KNYContentFormatterFactory picks for the content type. GET and DELETE send no body and skip the
 * options check. Exceptions raised while preparing or starting a request are not thrown to the
 * caller: they are logged and passed to the callback with a null response, wrapped first with code
 * 2030 unless already a NetworkException.
 */
package com.wellato.sdkcommons.Network;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.ContentFormattingFactory.KNYContentFormatterFactory;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpMethod;
import com.wellato.sdkcommons.Network.NetworkCore.KNYNetworkCore;

import java.util.HashMap;
import java.util.Map;

public final class KNYNetworkUtility {
    /**
     * Obtained once when the class loads and shared by every request method.
     */
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    public static void GET(String url, Map<String, String> queryParams, HashMap<String, String> httpHeaders, INetworkCallback networkCallback, Map<String, Object> options) {
        try {
            KNYNetworkCore.getResponse(url, KNYHttpMethod.GET, httpHeaders, queryParams, null, networkCallback, options);
        } catch (NetworkException networkException) {
            loggerUtility.logError(networkException.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, networkException);
        } catch (Exception requestException) {
            loggerUtility.logError(requestException.getMessage());
            NetworkException convertedNetworkException = KNYNetworkHelper.convertToNetworkException(requestException);
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, convertedNetworkException);
        }
    }

    public static void POST(String url, Map<String, String> queryParams, HashMap<String, String> httpHeaders, KNYRequestContentType requestContentType, Object postContent, INetworkCallback networkCallback, Map<String, Object> options) {
        try {
            // Runs before the body is touched, so a non-Boolean skip flag fails before the body
            // map or headers change. A null options map throws NullPointerException here, which
            // the generic catch turns into a code-2030 NetworkException.
            KNYNetworkHelper.validateOptions(options);
            // Must come before formatting so the formatted bytes are produced from a body map that
            // already holds the boundary entry.
            postContent = addBoundaryConditionForMultiPartRequest(httpHeaders, requestContentType, postContent);
            // A null body sends no data rather than reaching the formatter.
            byte data[] = (postContent != null) ? getFormattedBody(postContent, requestContentType) : null;
            KNYNetworkCore.getResponse(url, KNYHttpMethod.POST, httpHeaders, queryParams, data, networkCallback, options);
        } catch (NetworkException networkException) {
            loggerUtility.logError(networkException.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, networkException);
        } catch (Exception requestException) {
            loggerUtility.logError(requestException.getMessage());
            NetworkException convertedNetworkException = KNYNetworkHelper.convertToNetworkException(requestException);
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, convertedNetworkException);
        }
    }

    /**
     * Follows the same steps as POST, differing only in the HTTP method passed on.
     */
    public static void PUT(String url, Map<String, String> queryParams, HashMap<String, String> httpHeaders, KNYRequestContentType requestContentType, Object putContent, INetworkCallback networkCallback, Map<String, Object> options) {
        try {
            KNYNetworkHelper.validateOptions(options);
            putContent = addBoundaryConditionForMultiPartRequest(httpHeaders, requestContentType, putContent);
            byte data[] = (putContent != null) ? getFormattedBody(putContent, requestContentType) : null;
            KNYNetworkCore.getResponse(url, KNYHttpMethod.PUT, httpHeaders, queryParams, data, networkCallback, options);
        } catch (NetworkException networkException) {
            loggerUtility.logError(networkException.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, networkException);
        } catch (Exception requestException) {
            loggerUtility.logError(requestException.getMessage());
            NetworkException convertedNetworkException = KNYNetworkHelper.convertToNetworkException(requestException);
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, convertedNetworkException);
        }
    }

    /**
     * Like GET, sends no body and skips the options check.
     */
    public static void DELETE(String url, Map<String, String> queryParams, HashMap<String, String> httpHeaders, INetworkCallback networkCallback, Map<String, Object> options) {
        try {
            KNYNetworkCore.getResponse(url, KNYHttpMethod.DELETE, httpHeaders, queryParams, null, networkCallback, options);
        } catch (NetworkException networkException) {
            loggerUtility.logError(networkException.getMessage());
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, networkException);
        } catch (Exception requestException) {
            loggerUtility.logError(requestException.getMessage());
            NetworkException convertedNetworkException = KNYNetworkHelper.convertToNetworkException(requestException);
            KNYNetworkHelper.checkAndInvokeNetworkCallback(networkCallback, null, convertedNetworkException);
        }
    }

    /**
     * Any NetworkException from the formatter reaches the caller's catch and is passed to the
     * callback unchanged.
     */
    private static byte[] getFormattedBody(Object bodyContent, KNYRequestContentType contentType) throws NetworkException {
        return KNYContentFormatterFactory.getContentFormatter(contentType).formatContent(bodyContent);
    }

    /**
     * For multipart, the body must be a modifiable Map and the header map non-null. Otherwise the
     * cast or put throws and the generic catch reports it. Both caller maps are changed in place:
     * for boundary "u", the body gets "boundaryCondition"="u" and Content-Type becomes
     * "multipart/form-data; boundary=u". Other content types return the body unchanged.
     */
    private static Object addBoundaryConditionForMultiPartRequest(HashMap<String, String> headerParams, KNYRequestContentType contentType, Object bodyContent) {
        if (contentType == KNYRequestContentType.KNYRequestContentTypeMultipart) {
            Map postInput = (Map) bodyContent;
            String boundaryCondition = KNYNetworkHelper.generateRandomUUID();
            postInput.put(KNYNetworkConstants.BOUNDARYCONDITION, boundaryCondition);
            headerParams.put(KNYNetworkConstants.CONTENTTYPE, "multipart/form-data; boundary=" + boundaryCondition);
            bodyContent = postInput;
        }

        return bodyContent;
    }
}
