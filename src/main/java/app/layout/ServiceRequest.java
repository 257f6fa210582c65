/*
 * Declares a request connection contract: setters for headers, properties, timeouts and
 * input/output modes, connect, readers for status codes, messages and streams, and close.
 */
package app.layout;

import java.io.InputStream;
import java.util.Hashtable;

public interface ServiceRequest {
    void close();

    boolean isSuccess();

    InputStream getInputStream();

    String getErrorMessage();

    void setHeader(String headerName, String value);

    void connect();

    void setConnectTimeout(int sto);

    void setReadTimeout(int timeOut);

    int getStatusCode();

    void setRequestHeaders(Hashtable<Object, Object> preHeaders);

    void setDoInput(boolean doInput);

    void setDoOutput(boolean doOutput);

    void setProperty(Object key, Object value);

    InputStream getErrorStream();

    int getResponseCode();

    // The request's own calls, which UrlServiceInvoker implements.
    void setOptions(Hashtable<Object, Object> options);

    void setRequestMethod(int requestMethod);

    void addHeader(String name, String value);

    void addParam(Object key, Object value);

    InputStream getResponseStream();

    InputStream getResultStream();

    void setResponseType(int responseType);

    void setFollowRedirects(boolean followRedirects);

    void setRedirectPermanent(boolean redirectPermanent);

    void execute();
}
