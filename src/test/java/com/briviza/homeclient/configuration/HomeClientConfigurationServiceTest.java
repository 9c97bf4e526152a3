/*
 * Checks that the home client's user configuration is read from a file in the application data
 * store and outlives a save and a fresh service. startService wires an
 * ApplicationDataStoreService, pointed at a JUnit temp folder, into a new
 * HomeClientConfigurationService by reflection, so each call yields a separate service that shares
 * only the folder. One test writes a file, edits and saves two keys, then reads everything back
 * through a second service; the other expects a ConfigurationException when no file exists.
 */
package com.briviza.homeclient.configuration;

import static com.briviza.homeclient.FieldInjection.inject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.briviza.homeclient.services.ApplicationDataStoreService;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HomeClientConfigurationServiceTest {

	/**
	 * JUnit makes a new folder for each test, so the missing-file test sees an empty store
	 * whatever the other test wrote.
	 */
	@TempDir
	Path dataStore;

	/** Joins the service to the data store as the program's injection does, the store set to the temp folder. */
	private HomeClientConfigurationService startService() throws ReflectiveOperationException {
		ApplicationDataStoreService dataStoreService = new ApplicationDataStoreService();
		// The field is named as a string, so it must match the declared field name or injection
		// fails.
		inject(dataStoreService, "appDataStorePath", dataStore);
		HomeClientConfigurationService service = new HomeClientConfigurationService();
		inject(service, "dataStoreService", dataStoreService);
		return service;
	}

	@Test
	void savedSettingsAreReadAfterRestart() throws Exception {
		// Dotted keys nest, so SystemSettings gets three child nodes in the order they are written
		// here.
		Files.writeString(dataStore.resolve("homeclient-config.cfg"), String.join("\n",
				"SystemSettings.Server.onlineModeActive=true",
				"SystemSettings.Server.ip=192.0.2.1",
				"SystemSettings.Server.port=8443",
				"SystemSettings.Language.availableSystemLanguages=en,de",
				"SystemSettings.Language.selectedLanguage=en",
				"SystemSettings.Logging.MaxFileSize=10"));

		HomeClientConfigurationService service = startService();
		Configuration configuration = service.getUserConfiguration();
		// Only two keys change; the unchanged ones must still come back after the save, so the
		// saved file has to hold the whole configuration.
		configuration.setProperty("SystemSettings.Server.ip", "127.0.0.1");
		configuration.setProperty("SystemSettings.Language.selectedLanguage", "de");
		service.saveUserConfiguration();

		// A new service instance, so values come from the saved file and not from the in-memory
		// Configuration.
		Configuration restarted = startService().getUserConfiguration();
		assertEquals("127.0.0.1", restarted.getString("SystemSettings.Server.ip", null));
		assertEquals("de", restarted.getString("SystemSettings.Language.selectedLanguage", null));
		// The port is stored as text and read back as an integer; the -1 default would show the
		// key was lost.
		assertEquals(8443, restarted.getInteger("SystemSettings.Server.port", -1));
		assertEquals(true, restarted.getBoolean("SystemSettings.Server.onlineModeActive", false));
		// The comma-separated value is read back as a list of two strings.
		assertEquals(List.of("en", "de"), restarted.getList(String.class,
				"SystemSettings.Language.availableSystemLanguages", new ArrayList<>()));
		// Child node order follows the file: Server, Language, Logging.
		assertEquals(List.of("Server", "Language", "Logging"), new ArrayList<>(restarted.getNodes("SystemSettings")));
		// getNode returns a sub-configuration whose keys are relative, so MaxFileSize is read
		// without its prefix.
		assertEquals("10", restarted.getNode("SystemSettings.Logging").getString("MaxFileSize", "-1"));
	}

	@Test
	void missingConfigurationFileIsAConfigurationError() throws Exception {
		HomeClientConfigurationService service = startService();

		// Nothing was written, so the read must fail rather than hand back an empty configuration.
		assertThrows(ConfigurationException.class, service::getUserConfiguration);
	}
}
