/*
 * Holds a string-keyed map of configuration values for plugins. The map is set once through the
 * constructor and read through the single getter, since there is no setter.
 */
package com.briviza.base;

import java.io.Serializable;
import java.util.Map;

/**
 * Container for providing configuration settings
 * to the OPERA plugins.
 */
public class ConfigurationContainer implements Serializable {

	private Map<String, Object> configurationValues;

	/**
	 * With this constructor the map stays null, so getConfigurationValues returns null.
	 */
	public ConfigurationContainer() {
		super();
	}
	
    /**
     * Constructor that sets map of configuration values.
     *  
     * @param configurationValues
     */
	public ConfigurationContainer(Map<String, Object> configurationValues) {
		this.configurationValues = configurationValues;
	}

	/**
     * @return Map consisting of configuration values
     */
	public Map<String, Object> getConfigurationValues() {
		return configurationValues;
	}

}
