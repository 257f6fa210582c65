package com.wellato.sdkcommons.Exceptions;

/**
 * Error raised by the database layer: statement builders, helpers and KNYDatabaseAPI.
 */
public class KNYDatabaseException extends BaseException {

    public KNYDatabaseException(int errorCode, final String domain, final String message) {
        super(errorCode, domain, message);
    }

    public KNYDatabaseException(int errorCode, final String domain, final String message, final Throwable cause) {
        super(errorCode, domain, message, cause);
    }
}
