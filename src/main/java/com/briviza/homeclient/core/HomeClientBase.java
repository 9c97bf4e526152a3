/*
 * Starts and stops the client runtime by wiring injected services into the static SystemControl
 * framework. initialize stores the session key and then runs three stages in order. First,
 * beforeServicesInitialization sets the data store path and then localization. Second,
 * initializeSystemControlServices runs a fixed chain: identity and variant data, trace, security,
 * configuration, UUID check, logging, file share and licensing. Third, the
 * afterServicesInitialization hook runs, which subclasses may override. A startup exception from
 * any step stops the rest, because initialize calls them in sequence without catching. shutdown
 * stops the framework and then ends the JVM.
 */
package com.briviza.homeclient.core;

import com.briviza.homeclient.configuration.ConfigurationServiceIf;
import com.briviza.homeclient.exceptions.ServiceInitializationException;
import com.briviza.homeclient.services.ApplicationDataStoreServiceIf;
import com.briviza.homeclient.services.HomeClientUUIDService;
import com.briviza.homeclient.services.SecurityService;
import com.briviza.systemcontrol.fileshare.HomeClientFileShare;
import com.briviza.systemcontrol.localization.FileBasedLocalization;
import com.garvatix.homeclient.licensing.HomeLicensing;
import com.garvatix.pmr.security.SecurityOperationException;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.configuration.FileConfiguration;
import com.garvatix.systemcontrol.configuration.InvalidConfigurationException;
import com.garvatix.systemcontrol.framework.ApplicationStartupException;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.log.FileSystemLog;
import com.garvatix.systemcontrol.system.SystemIdentityProvider;
import com.garvatix.systemcontrol.tracing.DummyTrace;
import com.garvatix.systemcontrol.tracing.Tracer;
import com.garvatix.utils.licensing.VersionIdentificationFileReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * 
 * HomeClient base logic.
 *
 */
public abstract class HomeClientBase {

	
	/**
	 * Shared tracer for startup messages; it is protected so subclasses trace under the same
	 * component name.
	 */
	protected static final Tracer TRACER = Tracer.create("HomeClientCore", HomeClientBase.class);

	/**
	 * Log files go in this subfolder, which initLoggingConfiguration resolves through the data
	 * store service.
	 */
	private static final String LOG_FOLDER_NAME = "logs";
	/**
	 * Used when the user configuration has no log file name, or when reading that name fails.
	 */
	private static final String DEFAULT_LOG_FILENAME = "homeclient.log";
	
	/**
	 * initializeLocalizationService reads these key paths from the user configuration; the
	 * selected language falls back to "en" and the available list falls back to empty.
	 */
	private static final String SELECTED_LANGUAGE_KEYPATH = "SystemSettings.Language.selectedLanguage";
	private static final String AVAILABLE_LANGUAGES_NODE_KEYPATH = "SystemSettings.Language.availableSystemLanguages";

	@Inject
	protected ConfigurationServiceIf configurationService;

	@Inject
	protected HomeClientFileShare fileShareService;
	
	@Inject
	protected FileBasedLocalization localizationService;

	@Inject
	protected ApplicationDataStoreServiceIf dataStoreService;
    
	@Inject
	protected HomeClientUUIDService uuidService;
	
	@Inject
	protected SecurityService securityService;
	/**
	 * Set by initialize and read once, when the security service is initialized; it holds the
	 * array reference passed in.
	 */
	private byte[] sessionKey;
	
	/**
	 * Initializes the access services for system control features: system identity, the DummyTrace, security, configuration, uuid, logging,
	 * file share and licensing, in this order.
	 * 
	 * @throws ApplicationStartupException
	 */
	private void initializeSystemControlServices() throws ApplicationStartupException {
	
		TRACER.info("Initializing SystemControl services...");
		// Identity comes first, so the process id, version and variant are set before any later
		// service starts.
		initializeSystemIdentityProvider();
		initializeTrace();
		try {
			// Any exception, checked or unchecked, becomes an ApplicationStartupException and
			// stops the rest of the chain.
			securityService.initialize(sessionKey);
		} catch (Exception e) {
			throw new ApplicationStartupException("Could not initialize security service.");
		}
		initializeConfigurationService();
		initializeUUIDService();
		// Logging reads the user configuration and builds its file path through dataStoreService,
		// whose path was set in beforeServicesInitialization.
		initializeLogging();
		initializeFileShare();
		initializeLicensing();
		
		TRACER.info("SystemControl services initialized");
	}

	private void initializeUUIDService() throws ApplicationStartupException {
		TRACER.info("Initializing UUID service");
		uuidService.checkUUIDExists();
	}

	private void initializeSystemIdentityProvider() throws ApplicationStartupException {
		TRACER.info("Initializing system identity...");
		// The process id is always the fixed value "ClientCore".
		SystemControl.getSystemIdentityProvider().setProcessId("ClientCore");
		initializeVariantData();
	}

	private void initializeVariantData() throws ApplicationStartupException {
		VersionIdentificationFileReader vfr;
		try {
			// The version file is looked up relative to the process working directory; if it is
			// missing or unreadable, startup aborts with the IOException as the cause.
			vfr = new VersionIdentificationFileReader(new File("variant.vrs"));
			vfr.read();
		} catch (IOException e) {
			throw new ApplicationStartupException(e);
		}

		String version = vfr.getVersion();
		String variant = vfr.getVariant();
		TRACER.info("System variant version information retrieved: %s %s", variant, version);
		// Both values go onto the same shared identity provider that received the process id.
		SystemIdentityProvider sip = SystemControl.getSystemIdentityProvider();
		sip.setVersion(version);
		sip.setVariantId(variant);
	}

	/**
	 * Initialize the DummyTrace and set it in the framework.
	 * 
	 * @throws ApplicationStartupException
	 */
	private void initializeTrace() throws ApplicationStartupException {
		// One DummyTrace instance serves as both the framework's trace and its trace control.
		DummyTrace dt = DummyTrace.getInstance();
		SystemControl.setTrace(dt);
		SystemControl.setTraceControl(dt);
	}

	/**
	 * Reads the secure configuration and set it in the framework.
	 * 
	 * @throws ApplicationStartupException
	 */
	private void initializeConfigurationService() throws ApplicationStartupException {
		TRACER.info("Initializing Configuration...");
		Configuration secureConfiguration;
		try {
			// A SecurityOperationException becomes a startup failure that carries only its message
			// text.
			secureConfiguration = configurationService.getSecureConfiguration();
		} catch (SecurityOperationException e) {
			throw new ApplicationStartupException("Could not read secure configuration for configuration service. Exception details: " + e.getMessage());
		}
		// Framework users read configuration from SystemControl; here that is the secure
		// configuration, not the user configuration that logging and localization read.
		SystemControl.setConfiguration(secureConfiguration);
	}

	private void initializeLocalizationService() {
		TRACER.info("Initializing Localization...");
		List<Locale> supportedLocales = new ArrayList<Locale>();
		Locale selectedLocale;
		try {
			Configuration configuration = configurationService.getUserConfiguration();
			// Each entry is a language code that becomes a Locale; for example, ["en", "de"]
			// yields two locales, and a missing node yields an empty list.
			List<String> availableLocales = configuration.getList(String.class, AVAILABLE_LANGUAGES_NODE_KEYPATH, new ArrayList<String>());
			String selected = configuration.getString(SELECTED_LANGUAGE_KEYPATH, "en");
			selectedLocale = new Locale(selected);
			for (String language : availableLocales) {
				supportedLocales.add(new Locale(language));
			}
		} catch (ConfigurationException e) {
			supportedLocales.add(Locale.getDefault());
			selectedLocale = Locale.getDefault();
		}
		// Resources are loaded from the "localization" base for the collected locales; only then
		// is the selected locale applied and the service registered.
		localizationService.initializeLocalizationResources("localization", supportedLocales);
		localizationService.setLocale(selectedLocale);
		SystemControl.setLocalization(localizationService);
	}

	private void initializeFileShare() {
		TRACER.info("Initializing FileShare...");
		SystemControl.setFileShare(fileShareService);
	}

	private void initializeLogging() throws ApplicationStartupException {
		TRACER.info("Initializing Logging...");
		try {
			initializeSystemLog();
		} catch (InvalidConfigurationException | ConfigurationException e) {
			throw new ApplicationStartupException("Could not configure logging", e);
		}
	}

	/**
	 * Gets the user configuration in order to read the system logging settings.
	 * 
	 * @throws ConfigurationException
	 * @throws InvalidConfigurationException
	 */
	protected void initializeSystemLog() throws ConfigurationException, InvalidConfigurationException {
		Configuration userConfiguration = this.configurationService.getUserConfiguration();
		// Size and rotation settings come from this node, while the file name is read separately
		// from the "Logging.LogFileName" key.
		Configuration systemLoggingSettings = userConfiguration.getNode("SystemSettings.Logging");
		String logFileName;
		try{
			logFileName = userConfiguration.getString("Logging.LogFileName", DEFAULT_LOG_FILENAME);
		}
		catch(ConfigurationException e){
			logFileName = DEFAULT_LOG_FILENAME;
		}
		Configuration loggingConfiguration = initLoggingConfiguration(logFileName, systemLoggingSettings);
		FileSystemLog fileSystemLog = new FileSystemLog(loggingConfiguration);
		SystemControl.setSystemLog(fileSystemLog);
	}

	/**
	 * Initialize the configuration to be used by the logging service.
	 * 
	 * @param logFileName
	 * @param systemLoggingSettings
	 * @return loggingConfiguration
	 * @throws ConfigurationException
	 */
	private Configuration initLoggingConfiguration(String logFileName, Configuration systemLoggingSettings) throws ConfigurationException {
		Configuration loggingConfiguration = new FileConfiguration();
		// For "homeclient.log" on a system whose separator is '/', this gives
		// "logs/homeclient.log", which the data store service then turns into an application file
		// path.
		String logFilenameWithFolder = String.format("%s%s%s", LOG_FOLDER_NAME, File.separator, logFileName);
		String logFilename = dataStoreService.getApplicationFilePath(logFilenameWithFolder);
		loggingConfiguration.setProperty("LogFileName", logFilename);
		// Missing settings default to unit "MB", maximum size "-1" and "1" file.
		loggingConfiguration.setProperty("FileSizeUnit", systemLoggingSettings.getString("FileSizeUnit", "MB"));
		loggingConfiguration.setProperty("MaxFileSize", systemLoggingSettings.getString("MaxFileSize", "-1"));
		loggingConfiguration.setProperty("MaxFiles", systemLoggingSettings.getString("MaxFiles", "1"));
		return loggingConfiguration;
	}

	private void initializeLicensing() {
		TRACER.info("Initializing Licensing...");
		// Each call creates a new HomeLicensing instance.
		SystemControl.setLicensing(new HomeLicensing());
	}

	/**
	 * Method executed before initializing framework services.
	 * 
	 * @throws ApplicationStartupException
	 */
	protected void beforeServicesInitialization() throws ApplicationStartupException {
		try {
			// The data store path must be set here, before logging builds its file path from
			// dataStoreService.
			dataStoreService.initDataStorePath();
		} catch (ServiceInitializationException e) {
			throw new ApplicationStartupException(e);
		}
		// Localization is registered before the system control chain runs, so it is in place
		// before the trace and configuration are set.
		initializeLocalizationService();
	}

	/**
	 * Method executed after the framework services initialization
	 * 
	 * @throws ApplicationStartupException
	 */
	protected void afterServicesInitialization() throws ApplicationStartupException {
	}

	/**
	 * {@link HomeClientBase} initialization method.
	 * 
	 * @param sessionKey 
	 *            key passed to the security service
	 * 
	 * @throws ApplicationStartupException
	 */
	public void initialize(byte[] sessionKey) throws ApplicationStartupException {
		TRACER.info("Starting HomeClient...");
		// Stored before any step runs, so the security service receives it during
		// initializeSystemControlServices.
		this.sessionKey = sessionKey;
		beforeServicesInitialization();
		initializeSystemControlServices();	
		afterServicesInitialization();
		TRACER.info("HomeClient started");
	}

	/**
	 * Method for stopping HomeClient
	 */
	public void shutdown() {
		TRACER.info("Shutting down HomeClient");
		// System.exit ends the JVM after the framework shutdown, so this method never returns to
		// its caller.
		SystemControl.getControl().shutdown();
		System.exit(0);
	}
}
