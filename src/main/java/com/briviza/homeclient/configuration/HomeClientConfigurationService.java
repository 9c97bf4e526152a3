/*
 * Implements the configuration service with lazy, cached loading: each getter builds its
 * configuration on the first call and returns the same object afterwards. The user configuration
 * is read from a file under the application data store path, the trace configuration from a fixed
 * file name, and the secure configuration from the security service. The save methods write back
 * the cached objects, so each expects its getter to have run first.
 */
package com.briviza.homeclient.configuration;

import com.briviza.homeclient.CoreConstants;
import com.briviza.homeclient.services.ApplicationDataStoreServiceIf;
import com.briviza.homeclient.services.SecurityService;
import com.garvatix.pmr.security.SecurityOperationException;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.configuration.FileConfiguration;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Configuration service implementation to deliver application 
 * configuration but also secure configuration
 *
 */
@Named
public class HomeClientConfigurationService implements ConfigurationServiceIf {

	/**
	 * Each stays null until its getter is first called; the save methods reuse whatever object is
	 * cached here.
	 */
	private FileConfiguration userConfiguration = null;
	private FileConfiguration traceConfiguration = null;
	private FileConfiguration secureConfiguration = null;
	
	@Inject
	private SecurityService securityService;
	
	@Inject
	private ApplicationDataStoreServiceIf dataStoreService;
	
	@Override
	public Configuration getUserConfiguration() throws ConfigurationException {
		if(this.userConfiguration == null) {
			FileConfiguration cfg = new FileConfiguration();
			cfg.readFromFile(dataStoreService.getApplicationFilePath(CoreConstants.CONFIGURATION_FILE));
			this.userConfiguration = cfg;
		}
		
		return this.userConfiguration;
	}

	@Override
	public Configuration getTraceConfiguration() throws ConfigurationException {
		if(this.traceConfiguration == null) {
			FileConfiguration cfg = new FileConfiguration();
			// The trace file name is passed as written, without the data-store path lookup used
			// for the user file.
			cfg.readFromFile(CoreConstants.TRACE_CONFIGURATION_FILE);
			this.traceConfiguration = cfg;
		}
		
		return this.traceConfiguration;
	}

	@Override
	public Configuration getSecureConfiguration() throws SecurityOperationException {
		if(this.secureConfiguration == null) {
			this.secureConfiguration = this.securityService.getSecureConfiguration();
		}
		return this.secureConfiguration;
	}

	@Override
	public void saveUserConfiguration() throws ConfigurationException {
		// Writes to the same data-store path the getter read from, and needs getUserConfiguration
		// to have run so the field is set.
		this.userConfiguration.saveToFile(dataStoreService.getApplicationFilePath(CoreConstants.CONFIGURATION_FILE));
	}

	@Override
	public void saveSecureConfiguration() throws SecurityOperationException {
		// Hands back the cached object, which stays null unless getSecureConfiguration was called
		// before.
		this.securityService.setSecureConfiguration(this.secureConfiguration);
	}
	
	

}
