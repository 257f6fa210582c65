/*
 * Processes the phases of one HTTP request as messages on a worker Looper and reports each phase
 * to the request's completion listener. The first three phases only notify the listener.
 * ProcessRequest performs the connection, reads the response and exception back from the shared
 * parameters, reports EndRequest with both, and then releases whichever owner a setter registered.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

class KNYHttpServiceHandler extends Handler{

    /**
     * processRequest reads the response and exception from this object after invokeHttpConnection
     * returns.
     */
    private final KNYHttpServiceParameters serviceParameters;
    private KNYHttpService service;
    private KNYHttpJobIntentService jobIntentService;
    private Context context;
    /**
     * startClientId and key identify this request to its owner's stopService. startClientId stays
     * 0 until a setter runs, so the BeginPrepare log may show 0.
     */
    private int startClientId;
    private String key;
    /**
     * Only the two setters assign this field. Otherwise it stays 0, and with both owner references
     * null, processRequest then stops nothing.
     */
    private int currentAPIVersion;

    public KNYHttpServiceHandler(Looper looper, KNYHttpServiceParameters params) {
        super(looper);
        this.serviceParameters = params;

    }

    public void setJobIntentService(KNYHttpJobIntentService jobIntentService, int startClientId, String key) {
        this.jobIntentService = jobIntentService;
        this.startClientId = startClientId;
        this.context = jobIntentService.getApplicationContext();
        this.key = key;
        currentAPIVersion = android.os.Build.VERSION.SDK_INT;
    }

    public void setService(KNYHttpService service, int startClientId, String key) {
        this.service = service;
        this.startClientId = startClientId;
        this.context = service.getApplicationContext();
        this.key = key;
        currentAPIVersion = android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Used on the non-background path, and it leaves the owner references and the API level unset.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(final Message message) {
        // message.what must be a phase ordinal, as KNYHttpServicePhase.sendMessageTo sends; any
        // other value throws ArrayIndexOutOfBoundsException.
        KNYHttpServicePhase phase = KNYHttpServicePhase.values()[message.what];

        switch (phase) {
            case BeginPrepare:
                beginPrepare();
                break;
            case EndPrepare:
                endPrepare();
                break;
            case BeginRequest:
                beginRequest();
                break;
            case ProcessRequest:
                processRequest();
                break;
            case EndRequest:
                // End Request is being called from ProcessRequest (HTTPConnectionService API)
                break;
        }
    }

    private void beginPrepare() {
        KNYLoggerUtility.getSharedInstance().logDebug("Begin Prepare with startClientId: " + this.startClientId + " for " + this.serviceParameters.getRequest().getUrl());
        // The listener is optional, and the phases before EndRequest pass null for the response,
        // request and exception.
        KNYHttpServiceInvokerCompletionListener completionListener = this.serviceParameters.getCompletionListener();
        if (completionListener != null) {
            completionListener.knyHTTPServiceCompletionHandler(null, null, KNYHttpServicePhase.BeginPrepare, null);
        }
    }

    private void endPrepare() {
        KNYLoggerUtility.getSharedInstance().logDebug("End Prepare with startClientId: " + this.startClientId + " for " + this.serviceParameters.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener completionListener = this.serviceParameters.getCompletionListener();
        if (completionListener != null) {
            completionListener.knyHTTPServiceCompletionHandler(null, null, KNYHttpServicePhase.EndPrepare, null);
        }
    }

    private void beginRequest() {
        KNYLoggerUtility.getSharedInstance().logDebug("Begin Request with startClientId: " + this.startClientId + " for " + this.serviceParameters.getRequest().getUrl());
        KNYHttpServiceInvokerCompletionListener completionListener = this.serviceParameters.getCompletionListener();
        if (completionListener != null) {
            completionListener.knyHTTPServiceCompletionHandler(null, null, KNYHttpServicePhase.BeginRequest, null);
        }
    }

    private void processRequest() {
        KNYLoggerUtility.getSharedInstance().logDebug("Process Request with startClientId: " + this.startClientId + " for " + this.serviceParameters.getRequest().getUrl());

        KNYNetworkHelper.setApplicationContext(context);
        // This call runs on this worker thread, and its results are read from serviceParameters
        // only after it returns.
        KNYHttpConnectionUtil.invokeHttpConnection(context, serviceParameters);
        KNYHttpServiceInvokerCompletionListener completionListener = this.serviceParameters.getCompletionListener();
        if (completionListener != null) {
            // The stored exception is wrapped in a new NetworkException with the same code and
            // message, the domain SDKCommonsDomain, and the original as its cause.
            NetworkException exception = (this.serviceParameters.getException() == null)? null : new NetworkException(this.serviceParameters.getException().getErrorCode(), "SDKCommonsDomain", this.serviceParameters.getException().getMessage(), this.serviceParameters.getException());
            completionListener.knyHTTPServiceCompletionHandler(this.serviceParameters.getResponse(), this.serviceParameters.getRequest(), KNYHttpServicePhase.EndRequest, exception);
        }

        // The listener has already seen EndRequest, so releasing the owner comes last. On O and
        // above the job intent service is released, and below that KNYHttpService is released,
        // whose stopService also quits this Looper.
        if (currentAPIVersion >= Build.VERSION_CODES.O) {
            if (this.jobIntentService != null) {
                this.jobIntentService.stopService(this.startClientId, this.key);
            }
        }
        else {
            if (this.service != null) {
                this.service.stopService(this.startClientId, this.key);
            }
        }
    }

}
