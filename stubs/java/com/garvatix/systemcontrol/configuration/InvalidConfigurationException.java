/* Stand-in for the platform's configuration framework (not available): a configuration that can't be used. */
package com.garvatix.systemcontrol.configuration;

public class InvalidConfigurationException extends Exception {
	public InvalidConfigurationException(Throwable cause) {
		super(cause);
	}
}
