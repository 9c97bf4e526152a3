package com.briviza.base;

/**
 * Enumeration class to identify task file type
 */
public enum TaskFileType {
    /**
     * Task operation file
     */
    TASK_OPERATION_FILE,

	/**
	 * Task operation result file
	 */
	TASK_OPERATION_RESULT_FILE
}
