/* Stand-in for the platform's plugin framework (not available): state of a terminal's parametrisation session. */
package com.garvatix.plugins;

public enum ParametrisationSessionState {
	ON, OFF, FAILED
}
