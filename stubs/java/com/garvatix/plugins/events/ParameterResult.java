/* Stand-in for the platform's plugin framework (not available): outcome for one parameter of a configuration request. */
package com.garvatix.plugins.events;

public enum ParameterResult {
	SUCCEEDED,
	/** The terminal holds no value for the parameter. */
	UNSET,
	FAILED
}
