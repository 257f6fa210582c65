package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

/**
 * An exception class that indicates that there is a dependency between the
 * tasks in the provided graph which do not require one task to be executed
 * before the other.
 */
public final class CyclicDependencyException extends BaseException {
	
	private static final long serialVersionUID = -2076543738916747390L;

    /**
     *  Instantiates a new CyclicDependencyException.
     */
	public CyclicDependencyException() {
		// Code 2103 in the "TaskErrors" category identifies this error; the message is empty.
		super(2103, "TaskErrors", "");
	}
	
	/**
     * Instantiates a new CyclicDependencyException.
     *
     * @param cause the cause
     */
	public CyclicDependencyException(Throwable cause) {
		// Same code 2103 and category, with the cause kept instead of a message.
		super(2103, "TaskErrors", cause);
	}
}
