/*
 * Stand-in for the platform's plugin framework (not available): a terminal's parametrisation
 * session; ON or FAILED is one that was interrupted and is still open on the terminal.
 */
package com.garvatix.plugins;

import java.io.Serializable;

public class ParametrisationSession implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ParametrisationSessionState sessionState;

	public ParametrisationSession(ParametrisationSessionState sessionState) {
		this.sessionState = sessionState;
	}

	public ParametrisationSessionState getSessionState() {
		return sessionState;
	}
}
