package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

/**
 * An exception class that indicates that a task has already finished (ended,
 * errored or cancelled) and can no longer be cancelled.
 */
public final class TaskCannotCancelException extends BaseException {

    private static final long serialVersionUID = 4771563046093411642L;

    public TaskCannotCancelException() {
        super(2107, "TaskErrors", "");
    }

    public TaskCannotCancelException(Throwable cause) {
        super(2107, "TaskErrors", cause);
    }
}
