package com.wellato.cms.common;

/**
 * Error of the metrics client: a message with either an error code (server replies) or the
 * exception it wraps (database and JSON failures).
 */
public class KonyCMSException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String errorCode;

    public KonyCMSException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public KonyCMSException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = null;
    }

    @Override
    public String toString() {
        return errorCode == null ? super.toString() : super.toString() + " (code " + errorCode + ")";
    }
}
