/*
 * Stand-in for the maker's installer (not available): prepares the application data store that the
 * client checks at start (db/hck.db, db/sconf.dat) and writes, through the program's HomeClientSec,
 * the secure configuration with the TS API key store and trust store passwords, under the session
 * key the program is started with.
 *
 * Usage: SecureConfigurationSetup <session key> <data store folder> <store password>
 */
package com.garvatix.tsapi.server;

import com.briviza.homeclient.security.HomeClientSec;
import com.briviza.homeclient.services.TsApiSettings;
import com.garvatix.systemcontrol.configuration.FileConfiguration;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SecureConfigurationSetup {

	public static void main(String[] args) throws Exception {
		Path dataStore = Paths.get(args[1]);
		Files.createDirectories(dataStore.resolve("db"));
		if (!Files.exists(dataStore.resolve("db").resolve("hck.db"))) {
			Files.createFile(dataStore.resolve("db").resolve("hck.db"));
		}
		HomeClientSec sec = new HomeClientSec();
		sec.initializeSecurity(args[0].getBytes(StandardCharsets.UTF_8), dataStore);
		FileConfiguration configuration = sec.getSecureConfiguration();
		configuration.setProperty(TsApiSettings.HC_KEYSTOREPASS_KEYPATH, args[2]);
		configuration.setProperty(TsApiSettings.HC_TRUSTSTOREPASS_KEYPATH, args[2]);
		sec.setSecureConfiguration(configuration);
	}
}
