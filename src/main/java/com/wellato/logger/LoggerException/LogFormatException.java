/*
 * Carries a formatting failure: it takes the code, context and cause of a base logger exception,
 * and adds a flag that tells the handler whether to exit. The flag defaults to false.
 */
package com.wellato.logger.LoggerException;

public class LogFormatException extends LoggerException {
  private static final long serialVersionUID = 517367193834787504L;
  private boolean shouldExit;

  public LogFormatException() {
    shouldExit = false;
  }

  public LogFormatException(int code, String extraContext, Throwable throwable, boolean shouldExit) {
    super(code, extraContext, throwable);
    this.shouldExit = shouldExit;
  }

  public LogFormatException(LoggerException ex, boolean shouldExit) {
    super(ex.getCode(), ex.getExtraContext(), ex.getCause());
    this.shouldExit = shouldExit;
  }

  public boolean shouldExit() {
    return shouldExit;
  }
}
