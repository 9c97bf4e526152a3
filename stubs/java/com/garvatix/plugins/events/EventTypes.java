/* Stand-in for the platform's plugin framework (not available): kinds of plugin and terminal events. */
package com.garvatix.plugins.events;

public enum EventTypes {
	/** The plugins run with the current connection points. */
	PLUGIN_READY,
	TERMINAL_CONNECTED,
	TERMINAL_REMOVED,
	GET_CONFIGURATION_COMPLETE,
	SET_CONFIGURATION_COMPLETE,
	/** An interrupted parametrisation session was cleared. */
	INTERRUPTED_SESSION_ENDED,
	REQUEST_FAILED
}
