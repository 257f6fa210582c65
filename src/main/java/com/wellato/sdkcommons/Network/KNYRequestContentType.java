package com.wellato.sdkcommons.Network;

/**
 * How a POST or PUT body is formatted (see KNYContentFormatterFactory).
 */
public enum KNYRequestContentType {
    KNYRequestContentTypeJSON,
    KNYRequestContentTypePlain,
    KNYRequestContentTypeMultipart,
    KNYRequestContentTypeFormURLEncoded
}
