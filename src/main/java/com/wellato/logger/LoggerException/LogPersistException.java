/*
 * Carries a persistence failure: it takes the code, context and cause of a base logger exception,
 * and adds a flag that tells the handler whether to exit. The flag defaults to false.
 */
package com.wellato.logger.LoggerException;

public class LogPersistException extends LoggerException {
  private static final long serialVersionUID = -451697034964118034L;
  private boolean shouldExit;

  public LogPersistException() {
    shouldExit = false;
  }

  public LogPersistException(int code, String extraContext, Throwable throwable,
      boolean shouldExit) {
    super(code, extraContext, throwable);
    this.shouldExit = shouldExit;
  }

  public LogPersistException(LoggerException ex, boolean shouldExit) {
    super(ex.getCode(), ex.getExtraContext(), ex.getCause());
    this.shouldExit = shouldExit;
  }

  public boolean shouldExit() {
    return shouldExit;
  }
}
