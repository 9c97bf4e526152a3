/* Stand-in for the platform's plugin framework (not available): thrown when a terminal's request queue has no room for another request. */
package com.garvatix.plugins;

public class RequestQueueFullException extends Exception {

	private static final long serialVersionUID = 1L;

	public RequestQueueFullException(String message) {
		super(message);
	}
}
