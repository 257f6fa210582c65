/*
 * Sends log payloads as HTTP POST requests through one shared Volley request queue.
 * prepareRequestObject builds each request with the URL and claims token from NetworkPersistorUtil
 * and the payload as a UTF-8 text body. send then places the request on the queue. When a request
 * finishes, the caller's CallBack receives true and null on success, or false and the original
 * payload on failure, so the caller gets back whatever was not delivered.
 */
package com.wellato.logger.NetworkPersistor;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class NetworkService implements iNetworkService {
    private static NetworkService instance;
    public static RequestQueue requestQueue;


    private NetworkService(){
        //Do nothing
    }



    /**
     * The instance and the queue are created only once an application context is available. Until
     * then this returns null and requestQueue stays null, so callers must check the result before
     * calling send.
     */
    public static synchronized NetworkService getInstance(){
        if(instance == null) {
            if(LoggerGlobals.getAppContext() != null) {
                requestQueue = Volley.newRequestQueue(LoggerGlobals.getAppContext());
                instance = new NetworkService();
            }
        }
        return instance;
    }


    private LogNetworkRequest prepareRequestObject(final String payload, final CallBack callBack){

        // The URL and token are read when the request is built or its headers are requested, so
        // later changes to NetworkPersistorUtil affect only requests made after that.
        LogNetworkRequest jsObjRequest = new LogNetworkRequest(Request.Method.POST, NetworkPersistorUtil.getURL(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoggerUtils.log(LoggerGlobals.getAppID(), LogLevel.INFO, "Network Logger: Request sent Successfully");
                // On success no payload is returned, because there is nothing left to resend.
                callBack.networkCallback(true,null);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any failure, including a timeout or a missing response, ends with the callback
                // receiving false and the payload that was not sent.
                LoggerUtils.log(LoggerGlobals.getAppID(), LogLevel.ERROR, "Network Logger: Response failure : " + volleyError);
                final NetworkResponse response = volleyError.networkResponse;
                if (volleyError instanceof ServerError && response != null) {
                    try {
                        new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        // Couldn't properly decode data to string
                        e.printStackTrace();
                    }
                }
                // report the failed payload back to the caller
             callBack.networkCallback(false,payload);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The claims token is sent as given. If it is null, the header value is null.
                headers.put("X-Kony-Authorization", NetworkPersistorUtil.getClaimsToken());
                return headers;
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = payload;
                try {
                    // A null payload produces a request with no body. Otherwise the UTF-8 bytes of
                    // the payload are sent.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
            public String getBodyContentType() {
                // The payload is sent as plain text, not JSON.
                return "text/plain";
            }
        };


        return jsObjRequest;
    }



    public void send(final String payload, CallBack callBack){
        LogNetworkRequest req = prepareRequestObject(payload,callBack);
        // Volley runs the request asynchronously, so this returns before the callback fires.
        requestQueue.add(req);
    }


    public interface CallBack{
        void networkCallback(Boolean status, String payload);
    }

}
