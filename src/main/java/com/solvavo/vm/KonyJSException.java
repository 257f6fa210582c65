/*
 * An error raised by the JavaScript engine, passed to the compile listeners and from there to
 * ErrorListener.onFailure.
 */
package com.solvavo.vm;

public class KonyJSException extends Exception {
    public KonyJSException() {
        super();
    }

    public KonyJSException(String message) {
        super(message);
    }
}
