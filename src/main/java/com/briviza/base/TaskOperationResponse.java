/*
 * Extends ServiceResponse with one TaskOperationFileContainer that holds the task file returned to
 * the caller.
 */
package com.briviza.base;

import com.briviza.api.common.requests.ServiceResponse;

/**
 * Wraps the response of the task operation file adding status and operation
 * information.
 * 
 */
public class TaskOperationResponse extends ServiceResponse {

	private static final long serialVersionUID = 1243575302881434154L;

	/**
	 * Task operation file container
	 */
	private TaskOperationFileContainer taskOperation;

	public TaskOperationResponse() {
	}

	/**
	 * Wrapped task operation file itself
	 */
	public TaskOperationFileContainer getTaskOperationFileContainer() {
		// Pairs with setTaskOperation despite the different name, and stays null until that setter
		// is called.
		return taskOperation;
	}

	/**
	 * Wrapped task operation file itself
	 */
	public void setTaskOperation(TaskOperationFileContainer taskOperation) {
		this.taskOperation = taskOperation;
	}

}
