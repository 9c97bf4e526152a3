/*
 * Stand-in for the platform's configuration framework (not available): values under key paths
 * ("SystemSettings.Server.ip"), grouped in nodes by the path before the last dot.
 */
package com.garvatix.systemcontrol.configuration;

import java.util.List;
import java.util.Set;

public interface Configuration {
	Configuration getNode(String keyPath) throws ConfigurationException;

	void removeNode(String keyPath) throws ConfigurationException;

	Set<String> getNodes(String keyPath) throws ConfigurationException;

	Set<String> getKeys(String keyPath) throws ConfigurationException;

	String getString(String keyPath, String defaultValue) throws ConfigurationException;

	int getInteger(String keyPath, int defaultValue) throws ConfigurationException;

	boolean getBoolean(String keyPath, boolean defaultValue) throws ConfigurationException;

	<T> List<T> getList(Class<T> type, String keyPath, List<T> defaultValue) throws ConfigurationException;

	/** Stores a value as its string form; a list as its items' string forms. */
	void setProperty(String keyPath, Object value) throws ConfigurationException;
}
