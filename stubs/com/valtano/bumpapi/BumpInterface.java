/*
 * Stand-in for the Bump service's client interface (a third-party device-to-device transfer
 * service that can't be had): the members BumpConnection calls.
 */
package com.valtano.bumpapi;

public interface BumpInterface {
    void start(String apiKey, String userName, String secretKey);

    void sendBumpData(byte[] data);

    void disconnect();
}
