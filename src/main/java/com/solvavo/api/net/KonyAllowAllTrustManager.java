/*
 * The trust manager of the "All" network trust mode: it accepts every client and server
 * certificate chain. One shared instance.
 */
package com.solvavo.api.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class KonyAllowAllTrustManager implements X509TrustManager {
    private static final KonyAllowAllTrustManager INSTANCE = new KonyAllowAllTrustManager();

    private KonyAllowAllTrustManager() {
    }

    public static KonyAllowAllTrustManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
