/*
 * Holds the constants the home client shares: the supported task-file and data-format versions,
 * the names of the configuration, trace and localization files and folders, and the dotted key
 * paths into the configuration file. Each key path joins the SystemSettings root, a section node
 * name and a leaf name with periods.
 */
package com.briviza.homeclient;

import com.briviza.base.TaskFileFormatVersion;
import com.garvatix.data.infomodel.systemmanagement.FirmwarePackageDataFormatVersion;

public interface CoreConstants {
	/**
	 * These two values are read from the default format version objects when the interface is
	 * first initialized, so they are not compile-time constants.
	 */
	long SUPPORTED_TASK_FILE_FORMAT_VERSION = TaskFileFormatVersion.getDefault().getVersion();
	long SUPPORTED_DATA_FORMAT_VERSION = FirmwarePackageDataFormatVersion.getDefault().getVersion();

	/** The name of the trace configuration file. */
	final String TRACE_CONFIGURATION_FILE= "homeclient-traceconfig.cfg";

	/** The folder for tracing-related files. */
	final String TRACE_FOLDER = "traces";

	/** The name of the configuration file. */
	final String CONFIGURATION_FILE = "homeclient-config.cfg";
	final String LOCALIZATION_DIR = "localization";

	// **Keys and root of the configuration file
	final String SYSTEM_SETTINGS_NODE_KEY = "SystemSettings";
	final String SERVER_SETTINGS_NODE_KEY = "Server";
	/**
	 * Resolves to "SystemSettings.Server.ip"; the online-mode and port paths follow the same
	 * pattern under the Server node.
	 */
	final String SERVER_SETTINGS_SERVER_IP_KEYPATH = SYSTEM_SETTINGS_NODE_KEY + "." +SERVER_SETTINGS_NODE_KEY +".ip";
	final String SERVER_MODE_ONLINE_MODE_ACTIVE = SYSTEM_SETTINGS_NODE_KEY + "." + SERVER_SETTINGS_NODE_KEY + ".onlineModeActive";
	final String SERVER_SETTINGS_SERVER_PORT_KEYPATH = SYSTEM_SETTINGS_NODE_KEY + "." + SERVER_SETTINGS_NODE_KEY + ".port";

	final String LANGUAGE_SETTINGS_NODE_KEY = "Language";
	/**
	 * Both language paths sit under "SystemSettings.Language".
	 */
	final String LANGUAGE_SETTINGS_AVAILABLE_KEYPATH = SYSTEM_SETTINGS_NODE_KEY + "." + LANGUAGE_SETTINGS_NODE_KEY + ".availableSystemLanguages";
	final String LANGUAGE_SETTINGS_SELECTED_KEYPATH = SYSTEM_SETTINGS_NODE_KEY + "." + LANGUAGE_SETTINGS_NODE_KEY + ".selectedLanguage";

	final String LOGGING_SETTINGS_NODE_KEY = "Logging";
	/**
	 * The four logging paths sit under "SystemSettings.Logging", and their leaf names keep the
	 * casing written here, e.g. "SystemSettings.Logging.MaxFiles".
	 */
	final String LOGGING_SETTINGS_AVAILABLE_UNITS_KEY = SYSTEM_SETTINGS_NODE_KEY + "." + LOGGING_SETTINGS_NODE_KEY + ".availableFileSizeUnits";
	final String LOGGING_SETTINGS_SELECTED_UNIT_KEY = SYSTEM_SETTINGS_NODE_KEY + "." + LOGGING_SETTINGS_NODE_KEY + ".FileSizeUnit";
	final String LOGGING_SETTINGS_MAX_FILE_SIZE_KEY = SYSTEM_SETTINGS_NODE_KEY + "." + LOGGING_SETTINGS_NODE_KEY + ".MaxFileSize";
	final String LOGGING_SETTINGS_MAX_FILES_KEY = SYSTEM_SETTINGS_NODE_KEY + "." + LOGGING_SETTINGS_NODE_KEY + ".MaxFiles";
}
