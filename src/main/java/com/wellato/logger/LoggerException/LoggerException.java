/*
 * Base logger exception. The numeric code is looked up in the code table to build the message, and
 * the optional context string is added only when a caller asks for it. The code stays -1 when none
 * is given.
 */
package com.wellato.logger.LoggerException;

public class LoggerException extends Exception {
  private static final long serialVersionUID = 2944849129185900906L;
  private int code = -1;
  private String extraContext = null;

  public LoggerException() {
  }

  public LoggerException(int code, String extraContext) {
    super(LoggerExceptionCodes.getString(code));
    this.code = code;
    this.extraContext = extraContext;
  }

  public LoggerException(int code, Throwable throwable) {
    super(LoggerExceptionCodes.getString(code), throwable);
    this.code = code;
  }

  public LoggerException(int code, String extraContext, Throwable throwable) {
    super(LoggerExceptionCodes.getString(code), throwable);
    this.extraContext = extraContext;
    this.code = code;
  }

  public String getMessage() {
    // With code 105 this returns "[Error Code:105][INVALID LOGLEVEL VALUE]". The no-argument
    // constructor leaves the message null, so the result is "[Error Code:-1][null]".
    return "[Error Code:" + code + "]" + "[" + super.getMessage() + "]";
  }

  public String getMessage(boolean includeContext) {
    if (includeContext && extraContext != null)
      return "[Error Code:" + code + "]" + "[" + super.getMessage() + "]" + "[" + extraContext
          + "]";
    else
      return getMessage();
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getExtraContext() {
    return extraContext;
  }
}
