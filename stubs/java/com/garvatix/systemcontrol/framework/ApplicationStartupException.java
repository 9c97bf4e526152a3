/* Stand-in for the platform's framework (not available): a start step that failed. */
package com.garvatix.systemcontrol.framework;

public class ApplicationStartupException extends Exception {
	public ApplicationStartupException(String message) {
		super(message);
	}

	public ApplicationStartupException(String message, Throwable cause) {
		super(message, cause);
	}

	public ApplicationStartupException(Throwable cause) {
		super(cause);
	}
}
