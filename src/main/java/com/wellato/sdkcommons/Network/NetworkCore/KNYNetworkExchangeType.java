/*
 * Marks a network exchange as a request or a response, each holding a fixed int code, 0 or 1.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

enum KNYNetworkExchangeType
{
    Request(0),
    Response(1);

    private final int KNYNetworkExchangeTypeValue;

    KNYNetworkExchangeType(int value) {
        this.KNYNetworkExchangeTypeValue = value;
    }

    private int knyNetworkExchangeTypeValue() {
        return KNYNetworkExchangeTypeValue;
    }
}
