/*
 * Holds the result of one request as plain mutable fields: the network layer fills them through
 * setters and callbacks read them back through getters, with no checks between.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * What came back for a request: status, headers and either the body or, when the
 * "streamResponse" option is set, the open response stream.
 */
public class KNYHttpResponse {
    /**
     * Kept by reference, so changes made to the array after setBody show through getBody.
     */
    private byte[] body;
    private InputStream responseStream;
    private Map<String, List<String>> headers;
    /**
     * Stays zero until setStatusCode is called.
     */
    private int statusCode;
    private String statusMsg;

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public InputStream getResponseStream() {
        return responseStream;
    }

    public void setResponseStream(InputStream responseStream) {
        this.responseStream = responseStream;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }
}
