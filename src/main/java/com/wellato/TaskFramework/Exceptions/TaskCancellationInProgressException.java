package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

/**
 * An exception class that indicates that the cancellation of a task is already
 * going on.
 */
public final class TaskCancellationInProgressException extends BaseException {

    private static final long serialVersionUID = -3172839047707326925L;

    public TaskCancellationInProgressException() {
        super(2108, "TaskErrors", "");
    }

    public TaskCancellationInProgressException(Throwable cause) {
        super(2108, "TaskErrors", cause);
    }
}
