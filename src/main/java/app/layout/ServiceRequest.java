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
}
