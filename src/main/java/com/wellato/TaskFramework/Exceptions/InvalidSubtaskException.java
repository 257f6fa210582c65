package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

/**
 * An exception class that indicates that there are some composite tasks which
 * have incorrectly populated subtask list. For example: a child task has
 * multiple parent tasks
 */
public final class InvalidSubtaskException extends BaseException {

	private static final long serialVersionUID = -8854572903199772462L;

    /**
     *  Instantiates a new InvalidSubtaskException.
     */
	public InvalidSubtaskException() {
		// Code 2105 in the "TaskErrors" category identifies this error; the message is empty.
		super(2105, "TaskErrors", "");
	}
	
	/**
     *  Instantiates a new InvalidSubtaskException.
     *
     * @param cause the cause
     */
	public InvalidSubtaskException(Throwable cause) {
		// Same code 2105 and category, with the cause kept instead of a message.
		super(2105, "TaskErrors", cause);
	}
}
