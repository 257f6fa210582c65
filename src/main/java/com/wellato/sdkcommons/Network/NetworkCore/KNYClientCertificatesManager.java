/*
 * Static facade that forwards client-certificate loading and removal to KNYSSLSocketFactory,
 * returning its load result unchanged.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

public class KNYClientCertificatesManager {

    public static boolean loadClientCertificate(Object certificateData) {
        return  KNYSSLSocketFactory.loadClientCertificate(certificateData);
    }

    public static void removeClientCertificate() {
        KNYSSLSocketFactory.removeClientCertificate();
    }
}
