package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

/**
 * The InvalidInputException indicates that user has provided invalid input to any
 * Task that cannot be processed.
 */
public final class InvalidTaskInputException extends BaseException {
	
	private static final long serialVersionUID = 4232701649536134401L;

	/**
     *  Instantiates a new InvalidTaskInputException.
     *
     * @param cause the cause
     */
	public InvalidTaskInputException(Throwable cause) {
		// Code 2100 in the "TaskErrors" category; only the cause-taking constructor exists.
		super(2100, "TaskErrors", cause);
	}
}
