/*
 * Performs one HTTP request described by a KNYHttpServiceParameters and reports the outcome by
 * storing a KNYHttpResponse and/or a NetworkException back into those parameters, not through a
 * return value. Before any connection it checks for an active network. If one exists, it reloads
 * the SSL settings from the app assets on every call, then applies the custom socket factory and
 * public-key pinning unless the static isNativeApp flag is set. It sets the request up, connects,
 * checks pins, writes the body, then either hands back the live response stream or reads the whole
 * body into memory. Each failure type is mapped to its own NetworkException code.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;

class KNYHttpConnectionUtil {
    /**
     * Static, so all calls share it. configureSSLPinning sets it to true when the properties asset
     * cannot be opened or loaded, and nothing here sets it back to false. From then on every HTTPS
     * call skips the custom socket factory and the pinning check.
     */
    private static boolean isNativeApp;
    


    /**
     * When offline, only an exception is stored and the response is left untouched. Otherwise both
     * the response and the exception are stored, and the exception is null on success.
     */
    public static void invokeHttpConnection(Context context, KNYHttpServiceParameters parameters) {
        KNYHttpRequest httpRequest = parameters.getRequest();
        URL urlObject = httpRequest.getUrl();
        ConnectivityManager manager = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // Get the current active network
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // A null active network means no default network exists, which is treated the same as
        // being disconnected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        HttpURLConnection urlConnection = null;
        KNYHttpResponse httpResponse;
        byte[] responseBody = null;
        InputStream responseStream = null;
        int responseCode = 0;
        String responseMsg = null;
        Map<String, List<String>> headerFields = null;
        NetworkException networkException = null;

        if (isConnected) {
            try {
                urlConnection = (HttpURLConnection) urlObject.openConnection();
                // Must run before the checks below, because it is what decides isNativeApp and
                // what configures KNYSSLSocketFactory and KNYPublicKeyPinningManager from the
                // properties file.
                configureSSLPinning();
                // The socket factory has to be installed before connect(), otherwise the TLS
                // handshake would use the default factory.
                if (!isNativeApp && urlConnection instanceof HttpsURLConnection) {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
                    SSLSocketFactory sslSocketFactory = KNYSSLSocketFactory.getSocketFactory();
                    httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
                }
                urlConnection.setConnectTimeout(parameters.getConnectionTimeout());
                // The same value bounds both connecting and each blocking read, so 30000 gives up
                // to 30 s for each.
                urlConnection.setReadTimeout(parameters.getConnectionTimeout());

                urlConnection.setRequestMethod(httpRequest.getMethod().toString());
                setRequestHeaders(urlConnection, httpRequest.getHeaders());
                urlConnection.setDoInput(true);
                // Added after the caller's headers with addRequestProperty, which appends rather
                // than replaces, so a caller-supplied Cache-Control ends up with an extra value.
                urlConnection.addRequestProperty("Cache-Control", "no-cache");
                urlConnection.setUseCaches(false);

                byte[] body = httpRequest.getBody();
                if (body != null) {
                    urlConnection.setDoOutput(true);
                    // Fixed-length mode must be set before connect(). With a 512-byte body the
                    // request declares Content-Length 512. An empty array from setBody() still
                    // takes this branch, with length 0.
                    urlConnection.setFixedLengthStreamingMode(body.length);
                }
                urlConnection.connect();
                // Runs after connect() so the TLS handshake has completed, and before any body is
                // written or response read. A pinning failure therefore stops the request before
                // the payload is sent.
                if (!isNativeApp && urlConnection instanceof HttpsURLConnection
                        && KNYPublicKeyPinningManager.isPinningEnabled()) {
                    KNYPublicKeyPinningManager publicKeyPinningManager = new KNYPublicKeyPinningManager();
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
                    publicKeyPinningManager.handlePinning(httpsURLConnection);
                }
                if (body != null) {
                    writeRequestBody(urlConnection, body);
                }
                // For 4xx and 5xx statuses this returns the code rather than throwing, so error
                // responses still fill in the status, message and headers.
                responseCode = urlConnection.getResponseCode();
                responseMsg = urlConnection.getResponseMessage();
                headerFields = urlConnection.getHeaderFields();
                // In streaming mode the connection stays open and the caller owns responseStream.
                // Otherwise the body is fully buffered and its stream is closed inside
                // readResponseBody.
                if (isStreaming(parameters)){
                    responseStream = getResponseStream(urlConnection);
                }else {
                    responseBody = readResponseBody(urlConnection);
                }
            } catch (ConnectException connectException) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(connectException));
                networkException = new NetworkException(2034, "SDKCommonsDomain",
                        String.format("%s: %s", "Unable to connect to host", urlObject), connectException);
            } catch (UnknownHostException unknownHostException) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(unknownHostException));
                networkException = new NetworkException(2035, "SDKCommonsDomain",
                        String.format("%s: %s", "Host is not found", urlObject), unknownHostException);
            } catch (ConnectTimeoutException connectTimeoutException) {
                KNYLoggerUtility.getSharedInstance().logError("Network Call failed due to Connection timeout");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(connectTimeoutException));
                networkException = new NetworkException(2031, "SDKCommonsDomain", String
                        .format("%s: %s", "Network call failed due to connection timeout",
                                "Exception while making a network connection to " + urlObject
                                        + " With Connection timeout issue"),
                        connectTimeoutException);
            } catch (SocketTimeoutException socketTimeoutException) {
                KNYLoggerUtility.getSharedInstance().logError("Network Call failed due to socket timeout");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(socketTimeoutException));
                networkException = new NetworkException(2032, "SDKCommonsDomain",
                        String.format("%s: %s", "Network call failed due to socket connection timeout",
                                socketTimeoutException.getMessage()),
                        socketTimeoutException);
            } catch (GeneralSecurityException | SSLException sslException) {
                KNYLoggerUtility.getSharedInstance().logError("Network Call failed while making secure connection");
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(sslException));
                networkException = new NetworkException(2033, "SDKCommonsDomain",
                        String.format("%s: %s", "Network call failed due to security related issues", urlObject),
                        sslException);
            }  catch (IOException ioException) {
                KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(ioException));
                networkException = new NetworkException(2030, "SDKCommonsDomain",
                        String.format("%s: %s",
                                "Network call failed due to IO related issues " + ioException.getMessage(),
                                "Exception while making a network connection to ") + " " + urlObject,
                        ioException);
            }
        } else {
            // Offline path: no connection is opened, no response object is stored and the method
            // returns at once with code 2036.
            parameters.setException(new NetworkException(2036, "SDKCommonsDomain",
                    "No active internet connectivity found", null));
            return;
        }

        // Disconnects only on failure. On success the connection is left open, which keeps a
        // returned response stream readable.
        if (networkException != null && urlConnection != null) {
            urlConnection.disconnect();
        }
        // Built even after a failure, in which case the status is 0 and the body, stream, headers
        // and message are null. Callers should check the exception first.
        httpResponse = new KNYHttpResponse();
        httpResponse.setBody(responseBody);
        httpResponse.setResponseStream(responseStream);
        httpResponse.setHeaders(headerFields);
        httpResponse.setStatusCode(responseCode);
        httpResponse.setStatusMsg(responseMsg);

        parameters.setResponse(httpResponse);
        parameters.setException(networkException);
    }

    /**
     * Boolean.valueOf accepts only "true" in any letter case, so Boolean.TRUE or "TRUE" enable
     * streaming while "yes" or 1 do not. A null value makes toString throw, which is logged, and
     * the result stays false.
     */
    private static boolean isStreaming(KNYHttpServiceParameters parameters) {
        Map<String, Object> options = parameters.getOptions();
        boolean isStreaming = false;
        if (options != null && options.containsKey("streamResponse")) {
            try {
                isStreaming = Boolean.valueOf(options.get("streamResponse").toString());
            } catch (Exception exception) {
                KNYLoggerUtility.getSharedInstance().logInfo("Exception in parsing streamResponse value : " + Log.getStackTraceString(exception));
            }
        }
        return isStreaming;
    }

    /**
     * Closing the stream flushes the buffered bytes to the connection. A failure while closing is
     * only logged, but a failure while writing still propagates to the caller's IOException
     * handling.
     */
    private static void writeRequestBody(HttpURLConnection urlConnection, byte... payload)
            throws IOException {
        BufferedOutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
            outputStream.write(payload);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Null or empty maps add nothing. Each entry is appended with addRequestProperty, so a header
     * already present on the connection keeps its earlier values.
     */
    private static void setRequestHeaders(HttpURLConnection urlConnection, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            Iterator<Map.Entry<String, String>> headerIter = headers.entrySet().iterator();
            Map.Entry<String, String> header;
            while (headerIter.hasNext()) {
                header = headerIter.next();
                urlConnection.addRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Statuses 400 to 599 read from getErrorStream, because getInputStream throws for error codes.
     * getErrorStream can return null when the server sent no error body.
     */
    private static InputStream getResponseStream(HttpURLConnection urlConnection) throws IOException {
        int code = urlConnection.getResponseCode();
        boolean isErrorCode = (code >= 400 && code < 600);
        return isErrorCode ? urlConnection.getErrorStream() : urlConnection.getInputStream();
    }

    /**
     * The Content-Length decides the read. If it is positive, at most that many bytes are read. If
     * it is negative (unknown, e.g. chunked), bytes are read until end of stream. If it is zero,
     * nothing is read and null is returned. Hitting end of stream early simply yields fewer bytes.
     */
    private static byte[] readResponseBody(HttpURLConnection urlConnection) throws IOException {
        BufferedInputStream input = null;
        byte[] responseBody = null;
        try {
            int length = urlConnection.getContentLength();
            InputStream responseStream = getResponseStream(urlConnection);
            input = new BufferedInputStream(responseStream);
            int bytesRead;
            if (length > 0) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] smallBuf = new byte[1024];
                int remaining = length;
                // Math.min stops the final read at the declared length. For 2500 bytes the reads
                // are 1024, 1024, then 452, and any extra bytes the server sends are ignored.
                while (remaining > 0
                        && (bytesRead = input.read(smallBuf, 0, Math.min(smallBuf.length, remaining))) != -1) {
                    output.write(smallBuf, 0, bytesRead);
                    remaining -= bytesRead;
                }
                responseBody = output.toByteArray();
            } else if (length < 0) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] smallBuf = new byte[1024];
                while ((bytesRead = input.read(smallBuf)) != -1) {
                    output.write(smallBuf, 0, bytesRead);
                }
                responseBody = output.toByteArray();
            }
        } finally {
            // Closing the buffered wrapper also closes the underlying response stream. Close
            // errors are logged so they never replace an earlier exception or the result.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));
                }
            }
        }
        return responseBody;
    }

    /**
     * Picks the tablet copy of the properties asset when KNYNetworkHelper reports a tablet. On
     * success it configures both the socket factory and the pinning manager. Any IOException, such
     * as a missing asset, marks the process as a native app.
     */
    private static void configureSSLPinning(){
        Properties props = new Properties();
        InputStream inputStream = null;
        Context context = KNYNetworkHelper.getApplicationContext();
        AssetManager assetManager = context.getAssets();
        try {
            String sslConfigFile = KNYNetworkHelper.isTablet()
                    ? "tab/application.properties" : "application.properties";
            inputStream = assetManager.open(sslConfigFile);
            props.load(inputStream);
            KNYSSLSocketFactory.configure(props);
            KNYPublicKeyPinningManager.configure(props);
        } catch (IOException e) {
            isNativeApp = true;
            KNYLoggerUtility.getSharedInstance().logWarning("[configureSSLPinning] Could not find application.properties file.");
            KNYLoggerUtility.getSharedInstance().logDebug("[configureSSLPinning] isNativeApp = " + isNativeApp);
        } finally {
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                KNYLoggerUtility.getSharedInstance().logError("[configureSSLPinning] Failed to close the input/output files.");
            }
        }
    }
}
