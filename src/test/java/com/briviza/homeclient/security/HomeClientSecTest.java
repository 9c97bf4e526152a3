/*
 * Exercises HomeClientSec and SecurityService encryption over a temp data store with a fixed
 * session key. taskFile builds a TaskOperationFile with basic info, terminal configuration, one
 * operation request and one file, so a round trip through encryptTaskFile and decryptTaskFile can
 * check that each part comes back and the unset plugin configuration stays null. Another test
 * shows decryption is bound to the TEI: changing it after encryption gives SEC_DEC_ERROR. The last
 * test stores a value in the secure configuration, reads it through a fresh service with the same
 * key, and expects SEC_DEC_ERROR under a different key.
 */
package com.briviza.homeclient.security;

import static com.briviza.homeclient.FieldInjection.inject;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.briviza.base.OperationContainer;
import com.briviza.base.TaskOperationFile;
import com.briviza.homeclient.services.ApplicationDataStoreService;
import com.briviza.homeclient.services.SecurityInterfaceImpl;
import com.briviza.homeclient.services.SecurityService;
import com.garvatix.data.infomodel.itsimanagement.SecurityFileInfo;
import com.garvatix.pmr.security.SecurityOperationException;
import com.garvatix.pmr.security.SecurityProblem;
import com.garvatix.systemcontrol.configuration.FileConfiguration;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs against the native library found through jna.library.path. */
class HomeClientSecTest {

	/**
	 * The same key is used for every start within a test, so a second instance can read what the
	 * first wrote.
	 */
	private static final byte[] SESSION_KEY = "session-key".getBytes(StandardCharsets.UTF_8);

	@TempDir
	Path dataStore;

	private HomeClientSec startSecurity() throws SecurityOperationException {
		HomeClientSec sec = new HomeClientSec();
		// The key and the store folder are set here, before any encrypt or decrypt call.
		sec.initializeSecurity(SESSION_KEY, dataStore);
		return sec;
	}

	private static TaskOperationFile taskFile(String tei) {
		TaskOperationFile taskFile = new TaskOperationFile(tei);
		// Each part gets distinct bytes, so a mix-up between parts fails the equality checks.
		taskFile.setTerminalBasicInfo(new byte[] { 1, 2, 3 });
		taskFile.setTerminalConfiguration("terminal configuration".getBytes(StandardCharsets.UTF_8));
		OperationContainer operation = new OperationContainer();
		operation.setRequest(new byte[] { 9, 8, 7, 6 });
		taskFile.addTerminalOperation(operation);
		SecurityFileInfo file = new SecurityFileInfo();
		file.setFilename("firmware.bin");
		// The content includes 0 and -1 to cover boundary byte values.
		file.setFileContent(new byte[] { 0, 42, -1 });
		taskFile.getFiles().add(file);
		return taskFile;
	}

	@Test
	void encryptedTaskFileReadsBackEqual() throws Exception {
		HomeClientSec sec = startSecurity();
		TaskOperationFile taskFile = taskFile("TEI-1");

		// Encryption rewrites the parts in place on the same object; the next check proves the
		// request is no longer its plain bytes.
		sec.encryptTaskFile(taskFile);
		assertFalse(Arrays.equals(new byte[] { 9, 8, 7, 6 }, taskFile.getTerminalOperations().get(0).getRequest()));
		sec.decryptTaskFile(taskFile);

		assertArrayEquals(new byte[] { 1, 2, 3 }, taskFile.getTerminalBasicInfo());
		assertArrayEquals("terminal configuration".getBytes(StandardCharsets.UTF_8), taskFile.getTerminalConfiguration());
		// The plugin configuration was never set, and decryption must leave it null rather than
		// turn it into an array.
		assertNull(taskFile.getPluginConfiguration());
		assertArrayEquals(new byte[] { 9, 8, 7, 6 }, taskFile.getTerminalOperations().get(0).getRequest());
		assertEquals("firmware.bin", taskFile.getFiles().get(0).getFilename());
		assertArrayEquals(new byte[] { 0, 42, -1 }, taskFile.getFiles().get(0).getFileContent());
	}

	@Test
	void taskFileOfAnotherTerminalFailsToDecrypt() throws Exception {
		HomeClientSec sec = startSecurity();
		TaskOperationFile taskFile = taskFile("TEI-1");
		sec.encryptTaskFile(taskFile);

		// The encrypted bytes are untouched; changing only the TEI must be enough to make
		// decryption fail with SEC_DEC_ERROR.
		taskFile.setTei("TEI-2");
		SecurityOperationException e = assertThrows(SecurityOperationException.class, () -> sec.decryptTaskFile(taskFile));
		assertEquals(SecurityProblem.SEC_DEC_ERROR, e.getType());
	}

	/** Joins SecurityService as the program's injection does, the data store set to the temp folder. */
	private SecurityService startService(byte[] sessionKey) throws Exception {
		ApplicationDataStoreService dataStoreService = new ApplicationDataStoreService();
		inject(dataStoreService, "appDataStorePath", dataStore);
		SecurityService service = new SecurityService();
		inject(service, "dataStoreService", dataStoreService);
		// The real SecurityInterfaceImpl is wired in, not a test double.
		inject(service, "securityInterface", new SecurityInterfaceImpl());
		// initialize runs last, once both dependencies are in place.
		service.initialize(sessionKey);
		return service;
	}

	@Test
	void secureConfigurationIsKeptUnderTheSessionKey() throws Exception {
		SecurityService service = startService(SESSION_KEY);
		FileConfiguration first = service.getSecureConfiguration();
		// A fresh store holds no secure configuration yet, so the call returns an empty one
		// instead of failing.
		assertNull(first.getString("HomeClient.uuid", null));

		first.setProperty("HomeClient.uuid", "1234-abcd");
		// Writing it back stores the value in the data store folder, where the restarted service
		// finds it.
		service.setSecureConfiguration(first);

		FileConfiguration restarted = startService(SESSION_KEY).getSecureConfiguration();
		assertEquals("1234-abcd", restarted.getString("HomeClient.uuid", null));

		// Same folder, different key: the stored secure configuration must not be readable.
		SecurityService otherKey = startService("another-key".getBytes(StandardCharsets.UTF_8));
		SecurityOperationException e = assertThrows(SecurityOperationException.class, otherKey::getSecureConfiguration);
		assertEquals(SecurityProblem.SEC_DEC_ERROR, e.getType());
	}
}
