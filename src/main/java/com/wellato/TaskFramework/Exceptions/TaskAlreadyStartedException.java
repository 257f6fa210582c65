package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

/**
 * An exception class that indicates that a task is already started
 * and the same task should not be started for execution again.
 */
public final class TaskAlreadyStartedException extends BaseException {

    private static final long serialVersionUID = -6242144836075466392L;

    public TaskAlreadyStartedException() {
        // Code 2101 in the "TaskErrors" category identifies this error; the message is empty.
        super(2101, "TaskErrors","");
    }

    public TaskAlreadyStartedException(Throwable cause) {
        // Same code 2101 and category, with the cause kept instead of a message.
        super(2101, "TaskErrors",cause);
    }
}
