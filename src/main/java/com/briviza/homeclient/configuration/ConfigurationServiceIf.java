/*
 * Declares access to three configurations (user, trace and secure) and saving for the user and
 * secure ones; the trace configuration has no save method. User and trace operations report
 * ConfigurationException, and secure ones report SecurityOperationException.
 */
package com.briviza.homeclient.configuration;

import com.garvatix.pmr.security.SecurityOperationException;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;

public interface ConfigurationServiceIf {

	/**
	 * Return user configuration
	 * @return user configuration
	 * @throws ConfigurationException
	 */
	Configuration getUserConfiguration() throws ConfigurationException;

	/**
	 * Return trace configuration
	 * @return Trace configuration
	 * @throws ConfigurationException
	 */
	Configuration getTraceConfiguration() throws ConfigurationException;

	/**
	 * Return secure Configuration
	 * @return secure configuration
	 * @throws SecurityOperationException
	 */
	Configuration getSecureConfiguration() throws SecurityOperationException;

	/**
	 * Save configuration to disk
	 * @throws ConfigurationException
	 */
	void saveUserConfiguration() throws ConfigurationException;

	/**
	 * Save secure configuration.
	 */
	void saveSecureConfiguration() throws SecurityOperationException;
}
