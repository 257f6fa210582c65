package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

/**
 * An exception class that indicates that there are dependencies that have been
 * added, though the tasks involved are not a part of the task graph.
 */
public final class InvalidDependencyException extends BaseException {
	
	private static final long serialVersionUID = 3644956930034379961L;

     /**
      *  Instantiates a new InvalidDependencyException.
      */
	public InvalidDependencyException() {
		// Code 2106 in the "TaskErrors" category identifies this error; the message is empty.
		super(2106, "TaskErrors", "");
	}
	
	/**
     *  Instantiates a new InvalidDependencyException.
     *
     * @param cause the cause
     */
	public InvalidDependencyException(Throwable cause) {
		// Same code 2106 and category, with the cause kept instead of a message.
		super(2106, "TaskErrors", cause);
	}

}
