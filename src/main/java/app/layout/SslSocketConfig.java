/*
 * TLS settings of the HttpsURLConnection requests, from application.properties'
 * NetworkTrustConfig: "All" trusts every certificate and host name, "Allow Bundled" trusts the
 * certificates in the assets' certs folder, anything else ("None", "Allow Pinned") keeps the
 * platform's trust (pinning is PublicKeyPinningManager's). The client certificate that
 * kony.net.loadClientCertificate loaded and kony.net.setHostnameVerification's flag are
 * SslSocketFactory's.
 */
package app.layout;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.net.KonyAllowAllTrustManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class SslSocketConfig {
    private static final String TAG = "SslSocketConfig";
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_BUNDLED = 1;
    private static final int MODE_ALLOW_ALL = 2;

    /**
     * Stays MODE_DEFAULT until loadConfig reads the setting; createSocketFactory chooses its trust
     * managers from it.
     */
    private static int trustMode = MODE_DEFAULT;
    private static SSLSocketFactory socketFactory;
    /**
     * The SslSocketFactory.keyManagers array the cached factory was built with, compared by
     * reference to notice a new client certificate.
     */
    private static KeyManager[] keyManagers;

    private static final HostnameVerifier allowAllHostnames = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    private SslSocketConfig() {
    }

    /**
     * An IOException from opening or reading the properties leaves the previous mode and cached
     * factory as they were.
     */
    public static synchronized void loadConfig() throws IOException {
        Properties properties = new Properties();
        String name = (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice)
                ? "tab/application.properties" : "application.properties";
        InputStream in = KonyApplication.getAppContext().getAssets().open(name);
        try {
            properties.load(in);
        } finally {
            LuaValues.closeQuietly(in);
        }
        String mode = properties.getProperty("NetworkTrustConfig");
        // The value is trimmed and matched case-sensitively: " All " selects MODE_ALLOW_ALL, while
        // "all" falls to MODE_DEFAULT.
        mode = mode != null ? mode.trim() : "";
        if (mode.equals("All")) {
            trustMode = MODE_ALLOW_ALL;
        } else if (mode.equals("Allow Bundled")) {
            trustMode = MODE_BUNDLED;
        } else {
            trustMode = MODE_DEFAULT;
        }
        // Clearing the cache makes the next getSocketFactory build a factory for the new mode.
        socketFactory = null;
    }

    /** Applies the host name rule of the trust mode and of setHostnameVerification to the connection. */
    public static void configure(HttpsURLConnection connection) {
        // This only ever replaces the verifier; in every other case the connection keeps the one
        // it has.
        if (trustMode == MODE_ALLOW_ALL || !SslSocketFactory.verifyHostname) {
            connection.setHostnameVerifier(allowAllHostnames);
        }
    }

    public static synchronized SSLSocketFactory getSocketFactory() {
        // The factory is rebuilt when none is cached or the key manager array has been replaced
        // since the last build; the array is recorded first, so createSocketFactory reads the
        // current one.
        if (socketFactory == null || keyManagers != SslSocketFactory.keyManagers) {
            keyManagers = SslSocketFactory.keyManagers;
            socketFactory = createSocketFactory();
        }
        return socketFactory;
    }

    private static SSLSocketFactory createSocketFactory() {
        try {
            TrustManager[] trustManagers = null;
            if (trustMode == MODE_ALLOW_ALL) {
                trustManagers = new TrustManager[] { KonyAllowAllTrustManager.getInstance() };
            } else if (trustMode == MODE_BUNDLED) {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(loadBundledCertificates());
                trustManagers = factory.getTrustManagers();
            } else if (keyManagers == null) {
                return HttpsURLConnection.getDefaultSSLSocketFactory();
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, trustManagers, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
            return HttpsURLConnection.getDefaultSSLSocketFactory();
        }
    }

    private static KeyStore loadBundledCertificates() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) starts an empty key store.
        store.load(null, null);
        CertificateFactory certificates = CertificateFactory.getInstance("X.509");
        String dir = (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) ? "tab/certs" : "certs";
        String[] names = KonyApplication.getAppContext().getAssets().list(dir);
        // A null listing adds nothing. Each asset file is read as one X.509 certificate under the
        // alias ca plus its index, and a file that fails to parse aborts the whole build into the
        // fallback above.
        for (int i = 0; names != null && i < names.length; i++) {
            InputStream in = new BufferedInputStream(KonyApplication.getAppContext().getAssets().open(dir + "/" + names[i]));
            try {
                store.setCertificateEntry("ca" + i, certificates.generateCertificate(in));
            } finally {
                LuaValues.closeQuietly(in);
            }
        }
        return store;
    }
}
