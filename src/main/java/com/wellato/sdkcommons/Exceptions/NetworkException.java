package com.wellato.sdkcommons.Exceptions;

/**
 * Error raised by the network layer and handed to the network callbacks.
 */
public class NetworkException extends BaseException {

    public NetworkException(int errorCode, final String domain, final String message) {
        super(errorCode, domain, message);
    }

    public NetworkException(int errorCode, final String domain, final String message, final Throwable cause) {
        super(errorCode, domain, message, cause);
    }
}
