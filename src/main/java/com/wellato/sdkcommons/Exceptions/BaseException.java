/*
 * Checked exception that carries an integer error code, a domain string and an optional user-info
 * object alongside the usual message and cause. The constructors set code and domain, plus a
 * message, a cause through initCause, or both. Setters let callers change all three extra fields
 * afterwards. toString renders them as labelled lines and, when a cause exists, appends the
 * cause's description and its full stack trace, captured through a PrintWriter over a
 * StringWriter.
 */
package com.wellato.sdkcommons.Exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class BaseException extends Exception {

    private int errorCode;
    private String domain;
    /**
     * Stays null until setUserInfo is called; toString adds a UserInfo line only when it is
     * non-null.
     */
    private Object userInfo;

    public BaseException(int errorCode, final String domain, final String message) {
        super(message);
        this.errorCode = errorCode;
        this.domain = domain;
    }

    /**
     * Uses the no-argument super constructor, so getMessage returns null and toString prints
     * "ErrorMessage: null". initCause is allowed here because no cause has been set yet.
     */
    public BaseException(int errorCode, final String domain, final Throwable cause) {
        this.errorCode = errorCode;
        this.domain = domain;
        this.initCause(cause);
    }

    public BaseException(int errorCode, final String domain, final String message, final Throwable cause) {
        super(message);
        this.errorCode = errorCode;
        this.domain = domain;
        this.initCause(cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Object getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Object userInfo) {
        this.userInfo = userInfo;
    }

    public String toString() {
        String exceptionString = String.format(Locale.getDefault(), "ErrorCode: %d\nErrorDomain: %s\nErrorMessage: %s", this.errorCode, this.domain, getMessage());
        if (userInfo != null) {
            exceptionString = String.format(Locale.getDefault(), "%s\nUserInfo: %s", exceptionString, userInfo.toString());
        }

        Throwable cause = getCause();
        if (cause != null) {
            // "Caused by" follows the preceding text with no newline in between, so it runs
            // straight on from the message or user-info line.
            String causeString = String.format("%sCaused by %s\n", exceptionString, cause.toString());
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            cause.printStackTrace(printWriter);
            printWriter.flush();
            String stackTraceString = stringWriter.toString();
            exceptionString = causeString + " StackTrace: " + stackTraceString + "\n";
            printWriter.close();
        }

        return exceptionString;
    }
}
