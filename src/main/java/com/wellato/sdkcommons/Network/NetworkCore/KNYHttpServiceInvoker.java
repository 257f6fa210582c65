package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.os.Build;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.Map;

/**
 * KNYHttpServiceInvoker runs an HTTP request through a background service and reports its phases to a completion listener.
 */
public class KNYHttpServiceInvoker {

    private final KNYHttpRequest request;
    private final Context context;
    private final Map<String, Object> options;

    /**
     * The HttpServiceInvoker init method accept the URL as a string and creates a request object for the Http connection.
     *
     * @param urlString String The url to which the request is to be sent.
     * @param options Map Options for the request
     */
    public KNYHttpServiceInvoker(String urlString, Map<String, Object> options) throws NetworkException {
        // The request constructor may throw NetworkException for the given URL string.
        this(new KNYHttpRequest(urlString), options);
    }

    /**
     * The HttpServiceInvoker init method accept the HTTP request object and creates a request object for the Http connection.
     *
     * @param request   HttpRequest HTTP request object
     * @param options Map Options for the request
     */
    public KNYHttpServiceInvoker(KNYHttpRequest request, Map<String, Object> options) {
         this.request = request;
         // options must not be null and should hold a Context under "context", since it is cast
         // and used to start the service.
         this.context = (Context) options.get("context");
         this.options = options;
    }

    /**
     * The Invoke method creates the HTTPService parameters which can be used to start either a service or an intent depending on the API version for further processing.
     */
    public void invoke(KNYHttpServiceInvokerCompletionListener completionListener) {
        KNYHttpServiceParameters serviceParams = new KNYHttpServiceParameters();
        serviceParams.setRequest(request);
        serviceParams.setCompletionListener(completionListener);
        serviceParams.setOptions(options);

        // From Android O the job intent service is used; on older releases the plain started
        // service is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KNYHttpJobIntentService.startHttpConnection(context, serviceParams);
        }else {
            KNYHttpService.startHttpConnection(context, serviceParams);
        }
    }
}
