package com.wellato.TaskFramework.Exceptions;

import com.wellato.sdkcommons.Exceptions.BaseException;

/**
 * The TaskException class is an extension to the BaseException. It includes
 * the name and the ID of the task in which the failure was reported.
 *
 */
public class TaskException extends BaseException {

	private static final long serialVersionUID = 8455101395489651278L;
	private String taskName, taskID;
	
	/**
	 * Unlike the fixed-code exceptions, the caller supplies code and category and the failing
	 * task's name and ID are carried along.
	 */
	public TaskException(String taskName, String taskID, int exceptionCode, String exceptionCategory) {
		super(exceptionCode, exceptionCategory, "");
		
		this.taskName = taskName;
		this.taskID = taskID;
	}
	
	public TaskException(String taskName, String taskID, int exceptionCode, String exceptionMessage, String exceptionCategory) {
		super(exceptionCode, exceptionCategory, exceptionMessage);
		
		this.taskName = taskName;
		this.taskID = taskID;
	}
	
	public TaskException(String taskName, String taskID, int exceptionCode, String exceptionCategory, Throwable cause) {
		super(exceptionCode, exceptionCategory, cause);
		
		this.taskName = taskName;
		this.taskID = taskID;
	}
	
	public String getTaskName() {
		return taskName;
	}
	
	public String getTaskID() {
		return taskID;
	}
	
	@Override
	public String toString() {
		// Only the task name is prefixed; the task ID is not part of the text.
		return "Exception in Task: " + taskName + "\n" + super.toString();
	}

}
