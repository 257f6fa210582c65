/*
 * A lazily created singleton that implements the same send interface as the network service. It
 * makes no request and never calls the callback; it only counts calls to send in numberOfHits.
 */
package com.wellato.logger.NetworkPersistor;

public class NetworkServiceTestUtil implements iNetworkService{

    private static NetworkServiceTestUtil networkServiceTestUtil = null;
    public static int numberOfHits = 0;

    public static synchronized NetworkServiceTestUtil getInstance(){
        if(networkServiceTestUtil == null) {
                networkServiceTestUtil = new NetworkServiceTestUtil();
                // The counter resets only when the singleton is first created. Later calls to
                // getInstance keep the running count.
                numberOfHits = 0;
        }
        return networkServiceTestUtil;
    }


    @Override
    public void send(String string, NetworkService.CallBack callBack) {
        System.out.println("Do nothing");
        incrementCounter();
    }

    synchronized
    private void incrementCounter(){
        numberOfHits++;
    }

}
