/* Stand-in for the platform's configuration framework (not available): key-path values ("A.B.c") in a node tree. */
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

	/** Stores a value; a list keeps its items as strings, anything else is stored as its string form. */
	void setProperty(String keyPath, Object value) throws ConfigurationException;
}
