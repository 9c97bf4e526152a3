/* Stand-in for the platform's plugin framework (not available): thrown when no connected terminal matches a request. */
package com.garvatix.plugins;

public class TerminalNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public TerminalNotFoundException(String message) {
		super(message);
	}
}
