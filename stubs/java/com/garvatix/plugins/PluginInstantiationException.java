/* Stand-in for the platform's plugin framework (not available): thrown when a plugin could not be created. */
package com.garvatix.plugins;

public class PluginInstantiationException extends Exception {

	private static final long serialVersionUID = 1L;

	public PluginInstantiationException(String message) {
		super(message);
	}
}
