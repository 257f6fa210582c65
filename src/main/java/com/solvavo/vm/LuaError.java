/*
 * A script error with a numeric code, a name (the kind of error, usually "Error") and a message.
 * getMessage gives the name, getErrorMessage the message.
 */
package com.solvavo.vm;

public class LuaError extends RuntimeException {
    private final int errorCode;
    private final String errorMessage;

    public LuaError(int code, String name, String message) {
        super(name);
        this.errorCode = code;
        this.errorMessage = message;
    }

    public LuaError(String message, int code) {
        this(code, "Error", message);
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    @Override
    public String toString() {
        return getMessage() + " " + this.errorCode + ": " + this.errorMessage;
    }
}
