/* Stand-in for the platform's plugin framework (not available): why a request failed. */
package com.garvatix.plugins.events;

public enum ErrorType {
	TERMINAL_PROGRAMMING_FAILED,
	CONNECTION_TO_TERMINAL_LOST,
	CONFIG_DIFF_ERROR,
	/** The terminal does not serve this kind of request. */
	REQUEST_NOT_SUPPORTED
}
