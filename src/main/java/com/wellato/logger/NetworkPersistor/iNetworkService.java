package com.wellato.logger.NetworkPersistor;

/**
 * Network layer of the network persistor: the real one or the mocked one for tests.
 */
public interface iNetworkService {

    void send(String payload, NetworkService.CallBack callBack);
}
