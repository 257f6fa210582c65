package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.HashMap;

/**
 * Receives the outcome of a KNYNetworkUtility call: a map holding the KNYHttpResponse under
 * "httpResponse" and the KNYIntegrityCheckStatus under "IntegrityStatus" (null when the request
 * never reached the server), and the error, null on success.
 */
public interface INetworkCallback {
    void onNetworkResponseReceived(HashMap response, NetworkException exception);
}
