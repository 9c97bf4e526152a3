/*
 * Extends ServiceRequest with a TaskOperationFileContainer that carries a task operation result
 * file.
 */
package com.briviza.base;

import com.briviza.api.common.requests.ServiceRequest;

/**
 * Request carrying the result file of a task operation.
 * 
 */
public class TaskOperationResult extends ServiceRequest {

	/**
	 * Holds the result of the task operation
	 */
	private TaskOperationFileContainer taskOperationResultFile;

	public TaskOperationResult() {
	}

	/**
	 * Wrapped task operation result file itself
	 */
	public TaskOperationFileContainer getResultFileContainer() {
		// Null until setResultFileContainer is called; its file type is whatever the sender set,
		// and nothing here checks that it is TASK_OPERATION_RESULT_FILE.
		return taskOperationResultFile;
	}

	/**
	 * Wrapped task operation result file itself
	 */
	public void setResultFileContainer(TaskOperationFileContainer taskOperationResultFile) {
		this.taskOperationResultFile = taskOperationResultFile;
	}
}
