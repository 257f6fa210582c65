/*
 * Carries one request's inputs and outputs between the invoker, the service and the handler. The
 * request, listener and options are set before start, and the response and exception are set
 * through their setters and read back in processRequest. Two option lookups supply defaults: a
 * request runs in the background unless told otherwise, and the connection timeout is 180000.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.Map;

class KNYHttpServiceParameters {

    private KNYHttpRequest request;
    private KNYHttpServiceInvokerCompletionListener completionListener;
    private Map<String, Object> options;
    private KNYHttpResponse response;
    private NetworkException exception;

    public KNYHttpRequest getRequest() {
        return request;
    }

    public void setRequest(KNYHttpRequest request) {
        this.request = request;
    }

    public KNYHttpServiceInvokerCompletionListener getCompletionListener() {
        return completionListener;
    }

    public void setCompletionListener(KNYHttpServiceInvokerCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOptions(Map<String, Object> options) { this.options = options; }

    /**
     * To retrieve Options
     * @return Map Options
     */
    public Map<String, Object> getOptions() { return options; }

    /**
     * A missing key gives true. A present value is cast and unboxed, so it must be a Boolean; any
     * other type throws ClassCastException to the caller, and a null options map throws
     * NullPointerException.
     */
    public boolean isRunInBackground() {
        boolean isRunInBackground = true;
        Object backgroundSyncOption = this.options.get("backgroundSyncEnabled");
        if (backgroundSyncOption != null) {
            isRunInBackground = (boolean) backgroundSyncOption;
        }
        return isRunInBackground;
    }

    public KNYHttpResponse getResponse() {
        return response;
    }

    public void setResponse(KNYHttpResponse response) {
        this.response = response;
    }

    public NetworkException getException() {
        return exception;
    }

    public void setException(NetworkException exception) {
        this.exception = exception;
    }

    /**
     * Any failure falls back to 180000. A missing key returns null, and casting null to int throws
     * NullPointerException on unboxing; a null options map also lands there. A value of another
     * type throws ClassCastException. Example: an Integer 30000 gives 30000, while a Long 30000L
     * gives 180000.
     */
    public int getConnectionTimeout() {
        int networkTimeout = 180000;
        try {
            networkTimeout = (int) options.get("networkConnectionTimeout");
            KNYLoggerUtility.getSharedInstance().logInfo("Network Connection Timeout Option = " + networkTimeout );
        } catch(NullPointerException nullPointerException) {
            KNYLoggerUtility.getSharedInstance().logInfo("Network Connection Timeout Option is not provided " + nullPointerException.toString());
            KNYLoggerUtility.getSharedInstance().logInfo("Falling back to default Network Connection Timeout value : " + networkTimeout);
        } catch(ClassCastException classCastException) {
            KNYLoggerUtility.getSharedInstance().logWarning("Error in Casting the Network Connection Timeout Option " + classCastException.toString());
            KNYLoggerUtility.getSharedInstance().logInfo("Falling back to default Network Connection Timeout value : " + networkTimeout);
        } catch (Exception exp) {
            KNYLoggerUtility.getSharedInstance().logWarning("Exception occurred while retrieving Network Connection Timeout from Options "+ exp.toString());
            KNYLoggerUtility.getSharedInstance().logInfo("Falling back to default Network Connection Timeout value : " + networkTimeout);
        }
        return networkTimeout;
    }
}
