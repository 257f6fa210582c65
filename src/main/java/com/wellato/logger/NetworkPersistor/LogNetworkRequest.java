/*
 * A Volley string request for sending logs. It decodes the response body with the charset named in
 * the response headers, and if the server sends a log-level header, that value is passed to the
 * facade, which changes the log level and turns on network persistence. The parsed text then goes
 * to the listener supplied by the caller.
 */
package com.wellato.logger.NetworkPersistor;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.wellato.logger.Core.KonyNativeFacade;

import java.io.UnsupportedEncodingException;

public class LogNetworkRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    public LogNetworkRequest(int method, String url, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The header is checked on every successful parse, so the server can change the device
            // log level with any response.
            Object loglevelObj = response.headers.get("X-KONY-DEVICE-LOG-LEVEL");
            if(loglevelObj != null) {
                KonyNativeFacade.setLogLevelAndActivateNetworkPersistor(loglevelObj.toString());
            }
        } catch (UnsupportedEncodingException e) {
            // If the charset cannot be decoded, the body is read with the platform default
            // charset. In that case the log-level header is not checked.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }


}
