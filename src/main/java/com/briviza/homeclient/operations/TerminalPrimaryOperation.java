/*
 * Names the kinds of primary operation a terminal can report.
 */
package com.briviza.homeclient.operations;

public enum TerminalPrimaryOperation {
	NO_TASKS, READ_DEVICE, CLEAR_SESSION, UPDATE_DEVICE;
}
