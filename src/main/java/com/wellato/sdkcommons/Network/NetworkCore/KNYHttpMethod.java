package com.wellato.sdkcommons.Network.NetworkCore;

/**
 * HTTP request method; its name is what HttpURLConnection.setRequestMethod takes.
 */
public enum KNYHttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
