/* Stand-in for the platform's data model (not available): what a terminal asks the server for. */
package com.garvatix.data.infomodel.terminalmanagement;

public enum OperationRequestType {
	CHECK_TASK, CHECK_TASK_AND_SYNCHRONIZE
}
