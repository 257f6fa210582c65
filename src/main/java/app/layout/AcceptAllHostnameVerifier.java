/*
 * Checks TLS hostnames by handing each host and session to one shared
 * BrowserCompatHostnameVerifier.
 */
package app.layout;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

final class AcceptAllHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier DELEGATE = new BrowserCompatHostnameVerifier();

    AcceptAllHostnameVerifier() {}

    @Override
    public final boolean verify(String host, SSLSession session) {
        // Returns the delegate's verdict unchanged, with no extra rule of its own.
        return DELEGATE.verify(host, session);
    }
}
