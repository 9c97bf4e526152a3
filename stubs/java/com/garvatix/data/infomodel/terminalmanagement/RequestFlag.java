/* Stand-in for the platform's data model (not available): flags that modify a terminal request. */
package com.garvatix.data.infomodel.terminalmanagement;

public enum RequestFlag {
	FORCE_FLASHING
}
