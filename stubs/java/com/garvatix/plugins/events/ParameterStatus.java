/* Stand-in for the platform's plugin framework (not available): status of one parameter in a configuration event. */
package com.garvatix.plugins.events;

import java.io.Serializable;

public class ParameterStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ParameterResult result;

	public ParameterStatus(ParameterResult result) {
		this.result = result;
	}

	public ParameterResult getResult() {
		return result;
	}
}
