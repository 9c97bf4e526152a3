/* Stand-in for the platform's data model (not available): the server's status of a terminal. */
package com.garvatix.data.infomodel.terminalmanagement;

public enum TerminalStatusInfo {
	NEW, ACTIVE, REJECTED, UNSUPPORTED
}
