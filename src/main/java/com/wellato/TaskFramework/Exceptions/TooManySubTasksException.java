package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

/**
 * An exception class that indicates that the user is trying to add more sub
 * tasks than allowed
 */
public final class TooManySubTasksException extends BaseException {
	
	private static final long serialVersionUID = 1349342754848556086L;

    /**
     *  Instantiates a new TooManySubTasksException.
     */
	public TooManySubTasksException() {
		super(2102, "TaskErrors", "");
	}
	
	/**
     *  Instantiates a new TooManySubTasksException.
     *
     * @param cause the cause
     */
	public TooManySubTasksException(Throwable cause) {
		super(2102, "TaskErrors", cause);
	}

}
