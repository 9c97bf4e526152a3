/* Stand-in for the platform's plugin framework (not available): thrown when a plugin could not be started. */
package com.garvatix.plugins;

public class PluginStartupException extends Exception {

	private static final long serialVersionUID = 1L;

	public PluginStartupException(String message) {
		super(message);
	}
}
