package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

/**
 * An exception class that indicates that there are tasks which are required to
 * be subtasks of themselves. In other words, this occurs when a cycle is
 * formed while traversing the task graph.
 */
public final class CyclicParentChildHierarchyException extends BaseException {

	private static final long serialVersionUID = -6321365187596512282L;

    /**
     *  Instantiates a new CyclicParentChildHierarchyException.
     */
	public CyclicParentChildHierarchyException() {
		// Code 2104 in the "TaskErrors" category identifies this error; the message is empty.
		super(2104, "TaskErrors", "");
	}
	
	/**
     *  Instantiates a new CyclicParentChildHierarchyException.
     *
     * @param cause the cause
     */
	public CyclicParentChildHierarchyException(Throwable cause) {
		// Same code 2104 and category, with the cause kept instead of a message.
		super(2104, "TaskErrors", cause);
	}

}
