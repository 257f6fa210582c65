package com.wellato.cms.client;

/** Outcome of a metrics request: the response body, or the error text. */
public interface INetworkMetricsCallback {
    void onSuccess(String response);

    void onError(String error);
}
