/* Stand-in for the platform's configuration framework (not available): a missing key or a bad file. */
package com.garvatix.systemcontrol.configuration;

public class ConfigurationException extends Exception {
	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
