/*
 * Declares what the core expects from a user interface: showing itself, receiving the core,
 * refreshing localized text, showing progress of a running operation, confirming shutdown and
 * choosing where a task result is written.
 */
package com.briviza.homeclient;

import com.briviza.homeclient.core.HomeClientCore;

import java.io.File;

public interface HomeClientUi {
	/**
	 * Display the UI.
	 */
	void display();

	/**
	 * Initializes the UI with the given core.
	 *
	 * @param core Refers to the instance of the core to access its functionality.
	 */
	void setCore(HomeClientCore core);

	void updateLocalization();

	void bringToFront();

	boolean confirmShutdown();

	void setOperationInProgress(String operationName);

	void hideOperationInProgress();

	void informShutdownNotPossibleBecauseTerminalOperationInProgress();

	File getNewTaskResultWritePath(File suggestion);
}
