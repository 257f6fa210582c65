/*
 * Carries a service error code and message, plus response data that is null unless setData is
 * called; the async invokers read all three to build the 500 result passed to onError.
 */
package app.layout;

import java.util.HashMap;

public final class ServiceException extends Exception {
    private int errorCode;
    private String errorMessage;
    private HashMap<String, Object> data;

    public ServiceException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final void setData(HashMap<String, Object> data) {
        this.data = data;
    }

    public final HashMap<String, Object> getData() {
        return this.data;
    }
}
