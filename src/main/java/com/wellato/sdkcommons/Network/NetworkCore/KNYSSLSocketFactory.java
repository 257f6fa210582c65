/*
 * Produces SSLSocketFactory objects from static state shared by every caller: a trust mode, trust
 * managers built lazily for that mode, and optional client key managers. Until configure runs the
 * mode is NONE, and changing the mode drops the cached trust managers so the next factory rebuilds
 * them. Each non-private method is synchronized on the class, so configuring, loading or removing
 * a client certificate and building a factory never interleave. Certificate loading failures are
 * logged and reported by a false return rather than thrown.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.res.AssetManager;
import android.util.Base64;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYInternalNetworkConstants;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import com.wellato.sdkcommons.Network.Utils.KNYNetworkTrustConfigEnum;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factory for HTTPS requests, set up from the NetworkTrustConfig entry of
 * application.properties: "None" and "Allow Pinned" keep the platform's trust managers (pinning
 * is checked afterwards by KNYPublicKeyPinningManager), "Allow Bundled" trusts the certificates
 * bundled in the assets' certs folder, "All" trusts every server. A client certificate loaded
 * with loadClientCertificate is offered to the servers that ask for one.
 */
class KNYSSLSocketFactory {

    private static final String TAG = "KNYSSLSocketFactory";

    private static KNYNetworkTrustConfigEnum trustMode = KNYNetworkTrustConfigEnum.NONE;
    /**
     * Cached after the first build; null also stands for the platform defaults, so in NONE or
     * ALLOW_PINNED mode it is recomputed, as null again, on each getSocketFactory call.
     */
    private static TrustManager[] trustManagers;
    /**
     * Null until a client certificate loads; null leaves the key managers to SSLContext.init's
     * defaults.
     */
    private static KeyManager[] keyManagers;

    static synchronized void configure(Properties properties) {
        String mode = properties.getProperty(KNYInternalNetworkConstants.PROPERTY_NETWORK_TRUST_CONFIG);
        if (mode != null) {
            // A missing key, or text that matches no constant exactly after trimming (the match is
            // case-sensitive), leaves the current mode and cache untouched.
            KNYNetworkTrustConfigEnum config = KNYNetworkTrustConfigEnum.get(mode.trim());
            if (config != null && config != trustMode) {
                trustMode = config;
                // Cleared only on a real change, so setting the same mode again keeps an already
                // built bundled trust store.
                trustManagers = null;
            }
        }
    }

    static synchronized SSLSocketFactory getSocketFactory() throws GeneralSecurityException {
        // A fresh context per call, so a certificate loaded or removed since the last call applies
        // to the next factory, while factories already handed out keep their old managers.
        SSLContext sslContext = SSLContext.getInstance(KNYInternalNetworkConstants.TLS_PROTOCOL);
        if (trustManagers == null) {
            trustManagers = createTrustManagers();
        }
        // The null third argument lets the context pick its default SecureRandom.
        sslContext.init(keyManagers, trustManagers, null);
        return sslContext.getSocketFactory();
    }

    /**
     * Takes a map with "cert" (the PKCS#12 file as bytes or as Base64 text) and "pass" (its
     * password).
     *
     * @return true when the certificate was loaded
     */
    static synchronized boolean loadClientCertificate(Object certificateData) {
        // A String, null or other non-map argument stops here, and any certificate loaded earlier
        // stays in use.
        if (!(certificateData instanceof Map)) {
            KNYLoggerUtility.getSharedInstance().logError(TAG + ": client certificate data must be a map with cert and pass.");
            return false;
        }
        Map params = (Map) certificateData;
        Object cert = params.get(KNYInternalNetworkConstants.CERTIFICATE);
        Object pass = params.get(KNYInternalNetworkConstants.PASSPHRASE);
        // The pass is checked before the cert, so a map lacking both reports the pass error.
        if (!(pass instanceof String)) {
            KNYLoggerUtility.getSharedInstance().logError(TAG + ": invalid type of pass for the client certificate.");
            return false;
        }
        byte[] certBytes;
        if (cert instanceof byte[]) {
            certBytes = (byte[]) cert;
        } else if (cert instanceof String) {
            try {
                // Malformed Base64 throws IllegalArgumentException, which is caught and logged
                // just below.
                certBytes = Base64.decode((String) cert, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                KNYLoggerUtility.getSharedInstance().logError(TAG + ": " + e.getMessage());
                return false;
            }
        } else {
            KNYLoggerUtility.getSharedInstance().logError(TAG + ": invalid type of cert for the client certificate.");
            return false;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KNYInternalNetworkConstants.PKCS_12);
            // The same password opens the PKCS#12 store and unlocks its private keys in the key
            // manager factory.
            keyStore.load(new ByteArrayInputStream(certBytes), ((String) pass).toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, ((String) pass).toCharArray());
            // Replaced only after the store loaded and the factory initialised, so a failure on
            // either step leaves the previous certificate active.
            keyManagers = keyManagerFactory.getKeyManagers();
            return true;
        } catch (IOException | GeneralSecurityException e) {
            KNYLoggerUtility.getSharedInstance().logError(TAG + ": " + e.getMessage());
            return false;
        }
    }

    static synchronized void removeClientCertificate() {
        // Affects only factories built by later getSocketFactory calls.
        keyManagers = null;
    }

    /**
     * Null means the platform's default trust managers.
     */
    private static TrustManager[] createTrustManagers() throws GeneralSecurityException {
        if (trustMode == KNYNetworkTrustConfigEnum.ALLOW_BUNDLED) {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The trust store holds the asset certificates alone, so platform root certificates
            // are not included in this mode.
            factory.init(loadBundledCertificates());
            return factory.getTrustManagers();
        } else if (trustMode == KNYNetworkTrustConfigEnum.ALL) {
            // A manager whose checks never throw, so any server chain is accepted.
            return new TrustManager[]{new AllowAllTrustManager()};
        }
        // NONE and ALLOW_PINNED land here; SSLContext.init turns null into the platform's default
        // trust managers.
        return null;
    }

    /**
     * A key store with the certificates of the certs folder of the assets (tab/certs on tablets);
     * the pinset file (.json) in that folder is skipped.
     */
    private static KeyStore loadBundledCertificates() throws GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            // Loading with nulls creates an empty store, which must happen before entries can be
            // added.
            keyStore.load(null, null);
            CertificateFactory certificateFactory = CertificateFactory.getInstance(KNYInternalNetworkConstants.STANDARD_FORMAT_OF_PUBLIC_KEY_CERTS);
            String certsDir = KNYInternalNetworkConstants.FOLDER_CERTS;
            if (KNYNetworkHelper.isTablet()) {
                certsDir = KNYInternalNetworkConstants.FOLDER_TAB + KNYInternalNetworkConstants.FILE_PATH_SEPARATOR + certsDir;
            }
            AssetManager assets = KNYNetworkHelper.getApplicationContext().getAssets();
            // A null listing is handled by the loop guard, and a null or empty listing gives an
            // empty store.
            String[] certFiles = assets.list(certsDir);
            for (int i = 0; certFiles != null && i < certFiles.length; i++) {
                if (certFiles[i].endsWith(KNYInternalNetworkConstants.FILE_EXTENSION_JSON)) {
                    continue;
                }
                InputStream input = new BufferedInputStream(assets.open(certsDir + KNYInternalNetworkConstants.FILE_PATH_SEPARATOR + certFiles[i]));
                try {
                    // The alias is the fixed prefix plus the file's index in the listing, so for
                    // a.cer, pins.json, b.cer the aliases end in 0 and 2; skipped files leave gaps
                    // but aliases stay unique.
                    keyStore.setCertificateEntry(KNYInternalNetworkConstants.ALIAS_OF_CERTIFICATE + i, certificateFactory.generateCertificate(input));
                } finally {
                    // Closed even when parsing fails; a CertificateException then leaves the
                    // method as a GeneralSecurityException, since only IOException is caught.
                    input.close();
                }
            }
        } catch (IOException e) {
            // An IOException stops reading further files, and the partly filled store with the
            // certificates added so far is still returned.
            KNYLoggerUtility.getSharedInstance().logError(TAG + ": " + e.getMessage());
        }
        return keyStore;
    }

    private static final class AllowAllTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array, so no issuers are advertised to the peer.
            return new X509Certificate[0];
        }
    }
}
