/*
 * Integration tests for the complete client built by HomeClientMain.createCore, driven through
 * pseudo serial ports that socat creates and a local HTTPS task server. start() prepares the data
 * store, builds and initializes a single core for the whole class and registers a handler that
 * copies terminal events into static queues; the tests wait on those queues, or poll core state
 * with await, instead of sleeping for fixed times. The core, the COM7 socat process and the queues
 * are shared between tests, so tests that add a connection point remove it again at the end of
 * their success path. Swing state is read only on the event dispatch thread.
 */
package com.briviza.homeclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briviza.base.OperationContainer;
import com.briviza.base.OperationType;
import com.briviza.base.TaskFileType;
import com.briviza.base.TaskOperationFile;
import com.briviza.base.TaskOperationFileContainer;
import com.briviza.homeclient.connectivity.ComPort;
import com.briviza.homeclient.connectivity.ConnectionPoint;
import com.briviza.homeclient.core.HomeClientCore;
import com.briviza.homeclient.events.EventHandler;
import com.briviza.homeclient.events.EventHandlerRegistry;
import com.briviza.homeclient.events.connection.ConnectionPointChange;
import com.briviza.homeclient.events.connection.ConnectionPointChangeEvent;
import com.briviza.homeclient.events.terminal.TerminalConnectionChange;
import com.briviza.homeclient.events.terminal.TerminalConnectionEvent;
import com.briviza.homeclient.events.terminal.TerminalDisconnectWhenOperationInProgressEvent;
import com.briviza.homeclient.events.terminal.TerminalOperationCompletedWithErrorEvent;
import com.briviza.homeclient.operations.OperationError;
import com.briviza.homeclient.operations.OperationStatusLevel;
import com.briviza.homeclient.operations.TerminalPrimaryOperation;

import com.briviza.homeclient.security.HomeClientSec;
import com.briviza.homeclient.ui.HomeClientUiController;
import com.briviza.homeclient.ui.HomeFrame;
import com.briviza.homeclient.ui.components.StatusBar;
import com.briviza.homeclient.ui.controllers.ConnectionsController;
import com.briviza.homeclient.ui.dialogs.RestoreTerminalDialog;
import com.briviza.homeclient.ui.toolbar.MainToolbar;
import com.briviza.homeclient.ui.views.ConnectionsView;
import com.briviza.homeclient.ui.views.TerminalStatusView;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.plugins.requests.TerminalGetConfigurationRequest;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.utils.SerializationUtils;
import com.garvatix.data.infomodel.terminalmanagement.TerminalStatusInfo;
import com.garvatix.tsapi.server.SecureConfigurationSetup;
import com.garvatix.tsapi.server.TsApiServer;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs in app/ with APPDATA and the port name pattern set by the pom, as the README's start command
 * does; the pseudo serial port /dev/COM7 is made with socat.
 */
class HomeClientMainTest {

	/**
	 * Built and initialized once in start() and used by every test.
	 */
	static HomeClientCore core;
	/**
	 * The process behind /dev/COM7; terminalLeavingDuringAFileTaskIsReportedWithTheResultPath
	 * replaces it, so stopPort destroys whichever process is current.
	 */
	static Process socat;
	/**
	 * Filled by the handler below and drained by the tests; the queues are unbounded, so adding
	 * never blocks the thread that delivers the event.
	 */
	static final BlockingQueue<TerminalConnectionEvent> connectionEvents = new LinkedBlockingQueue<>();
	static final BlockingQueue<TerminalOperationCompletedWithErrorEvent> errorEvents = new LinkedBlockingQueue<>();
	static final BlockingQueue<TerminalDisconnectWhenOperationInProgressEvent> disconnectEvents = new LinkedBlockingQueue<>();

	public static class ConnectionEvents {
		@EventHandler
		public void handle(TerminalConnectionEvent event) {
			connectionEvents.add(event);
		}

		@EventHandler
		public void handle(TerminalOperationCompletedWithErrorEvent event) {
			errorEvents.add(event);
		}

		@EventHandler
		public void handle(TerminalDisconnectWhenOperationInProgressEvent event) {
			disconnectEvents.add(event);
		}
	}

	/**
	 * COM7 has to exist before the core is initialized, and the data store is set up with the same
	 * SESSION_KEY that initialize receives.
	 */
	@BeforeAll
	static void start() throws Exception {
		socat = startPseudoPort(7);
		prepareDataStore();
		core = HomeClientMain.createCore();
		core.initialize(SESSION_KEY.getBytes(StandardCharsets.UTF_8));
		ConnectionEvents handler = new ConnectionEvents();
		EventHandlerRegistry.register(handler, handler.getClass());
	}

	/** A pseudo serial port /dev/COM<number>, made with socat. */
	static Process startPseudoPort(int number) throws Exception {
		// socat creates a pair of linked pseudo terminals and names one of them /dev/COM<number>;
		// the other end stays unnamed.
		Process process = new ProcessBuilder("socat", "pty,link=/dev/COM" + number + ",raw,echo=0", "pty,raw,echo=0").start();
		// Waits up to 5 seconds for the link; if it never appears the process is still returned,
		// and the failure only shows later.
		await(() -> Files.exists(Paths.get("/dev/COM" + number)), 50);
		return process;
	}

	/** Polls the condition every tenth of a second until it holds or the tenths are spent. */
	static void await(Callable<Boolean> condition, int tenths) throws Exception {
		// The condition is checked before each sleep, so a condition that already holds costs no
		// wait; when the tenths run out, await returns without failing, and callers assert
		// afterwards.
		for (int i = 0; i < tenths && !condition.call(); i++) {
			Thread.sleep(100);
		}
	}

	static void removePseudoPort(int number) throws Exception {
		// Waits for the disconnect, so the next test does not pick up this terminal's event.
		core.removeConnectionPoint(number);
		nextConnectionEvent(TerminalConnectionChange.DISCONNECTED);
	}

	/** The server holds one task file for the terminal: <dir>/tasks/<TEI>/task.dat. */
	static Path serveTask(Path dir, TerminalBasicInfo tbi) throws Exception {
		// Matches the tasks directory that startServer passes to the server, one subdirectory per
		// terminal id.
		Path task = Files.createDirectories(dir.resolve("tasks").resolve(tbi.getUniqueId())).resolve("task.dat");
		writeTaskFile(tbi, task);
		return task;
	}

	@AfterAll
	static void stopPort() {
		socat.destroy();
	}

	static TerminalConnectionEvent nextConnectionEvent(TerminalConnectionChange change) throws InterruptedException {
		TerminalConnectionEvent event;
		// Each poll waits up to 10 seconds, and events of other kinds are dropped, so the total
		// wait can exceed 10 seconds while unrelated events keep arriving; a poll that returns
		// nothing fails the test.
		do {
			event = connectionEvents.poll(10, TimeUnit.SECONDS);
			assertNotNull(event, "no terminal " + change);
		} while (event.getConnectionChange() != change);
		return event;
	}

	/** Adds COM<number> as a connection point and answers its terminal once it has connected. */
	static TerminalBasicInfo addPseudoPort(int number) throws Exception {
		List<ComPort> ports = core.getAvailableComPorts();
		// Fails with NoSuchElementException when the port is not offered, for example while it is
		// still a configured connection point.
		ComPort port = ports.stream().filter(p -> p.getPortNumber() == number).findFirst().orElseThrow();
		core.addConnectionPoints(List.of(port));
		return nextConnectionEvent(TerminalConnectionChange.CONNECTED).getTerminalBasicInfo();
	}

	static final String SESSION_KEY = "test-session";

	static void prepareDataStore() throws Exception {
		// Any sconf.dat left by an earlier run is removed before SecureConfigurationSetup.main is
		// run on the store with SESSION_KEY.
		Path store = Paths.get(System.getenv("APPDATA"), "Airbus", "Taqto HomeClient");
		Files.createDirectories(store);
		Files.deleteIfExists(store.resolve("db").resolve("sconf.dat"));
		Files.copy(Paths.get("AppData", "Airbus", "Taqto HomeClient", "homeclient-config.cfg"),
				store.resolve("homeclient-config.cfg"), StandardCopyOption.REPLACE_EXISTING);
		SecureConfigurationSetup.main(new String[] { SESSION_KEY, store.toString(), "homeclient" });
	}

	@Test
	void startShowsMainWindowWithItsParts() throws Exception {
		AtomicBoolean shown = new AtomicBoolean();
		// The frame and its children are checked on the event dispatch thread, and the result is
		// carried out through the AtomicBoolean.
		SwingUtilities.invokeAndWait(() -> {
			HomeFrame frame = HomeClientUiController.getHomeFrame();
			shown.set(frame.isShowing() && contains(frame, MainToolbar.class) && contains(frame, ConnectionsView.class)
					&& contains(frame, TerminalStatusView.class) && contains(frame, StatusBar.class));
		});
		assertTrue(shown.get());
	}

	static boolean contains(Container container, Class<?> type) {
		// isInstance also matches subclasses of the given type.
		return find(container, type::isInstance) != null;
	}

	/** An encrypted task file, as the server hands out, that reads the terminal's configuration. */
	static void writeTaskFile(TerminalBasicInfo tbi, Path file) throws Exception {
		// The task holds the terminal's info, the supported data format version, the ACTIVE status
		// and a single READ operation that requests the terminal's configuration.
		TaskOperationFile task = new TaskOperationFile(tbi.getUniqueId());
		task.setTerminalBasicInfo(SerializationUtils.serializeAndCompressObject(tbi));
		task.setFwPackageDataFormatVersion(CoreConstants.SUPPORTED_DATA_FORMAT_VERSION);
		task.setTerminalStatusInfo(SerializationUtils.serializeAndCompressObject(TerminalStatusInfo.ACTIVE));
		OperationContainer read = new OperationContainer();
		read.setOperationType(OperationType.READ);
		read.setRequest(SerializationUtils.serializeAndCompressObject(
				new TerminalGetConfigurationRequest(tbi, 1L, new ArrayList<>())));
		task.addTerminalOperation(read);
		// Security is set up with the session key and store used by the core, and the task is
		// encrypted before it is serialized, so the file holds the encrypted form inside a
		// TASK_OPERATION_FILE container.
		HomeClientSec sec = new HomeClientSec();
		sec.initializeSecurity(SESSION_KEY.getBytes(StandardCharsets.UTF_8),
				Paths.get(System.getenv("APPDATA"), "Airbus", "Taqto HomeClient"));
		sec.encryptTaskFile(task);
		Files.write(file, SerializationUtils.serializeObject(TaskOperationFileContainer
				.createDefault(TaskFileType.TASK_OPERATION_FILE, SerializationUtils.serializeObject(task))));
	}

	static HttpsServer startServer(Path dir) throws Exception {
		return startServer(dir, "127.0.0.1");
	}

	/** The server's certificate names localhost and 127.0.0.1. */
	static HttpsServer startServer(Path dir, String host) throws Exception {
		// Resolved against the working directory; the server serves task files from dir/tasks and
		// writes results into dir/results.
		Path keys = Paths.get("..", "stubs", "tsapi", "keys");
		// Every server uses port 8443, so a test must stop its server before another one can
		// start.
		return TsApiServer.start(host, 8443, TsApiServer.createSslContext(keys.resolve("server-keystore.p12"),
				keys.resolve("server-truststore.p12"), "homeclient".toCharArray()), dir.resolve("tasks"), dir.resolve("results"));
	}

	@Test
	void apiConnectionTestSucceedsOnlyWhereTheServerListensWithACertificateForItsHost(@TempDir Path dir) throws Exception {
		HttpsServer server = startServer(dir);
		try {
			// Nothing listens on 8449, so the second check fails.
			assertTrue(core.testAPIConnection("127.0.0.1", "8443"));
			assertFalse(core.testAPIConnection("127.0.0.1", "8449"));
		} finally {
			server.stop(0);
		}
		// a server whose certificate does not name the host connected to is refused
		server = startServer(dir, "127.0.0.2");
		try {
			assertFalse(core.testAPIConnection("127.0.0.2", "8443"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void checkTasksAndSynchronizeRunsTheServersTaskAndPostsTheResult(@TempDir Path dir) throws Exception {
		HttpsServer server = startServer(dir);
		try {
			TerminalBasicInfo tbi = connectAndAwaitIdle(7);
			Path task = serveTask(dir, tbi);
			Path results = dir.resolve("results").resolve(tbi.getUniqueId());
			// Results are counted before the check, so a result posted earlier cannot satisfy the
			// wait below.
			long posted = Files.list(results).count();
			core.checkTerminalTasksAndSynchronize(tbi);
			// Waits up to 15 seconds for a new result; the run is then expected to have posted
			// exactly one result and removed the task file from the server.
			await(() -> Files.list(results).count() > posted, 150);
			assertEquals(posted + 1, Files.list(results).count());
			assertFalse(Files.exists(task));
			removePseudoPort(7);
		} finally {
			server.stop(0);
		}
	}

	static TerminalBasicInfo connectAndAwaitIdle(int number) throws Exception {
		TerminalBasicInfo tbi = addPseudoPort(number);
		// The fixed pause precedes the idle wait, so the wait does not end at once before an
		// operation has had time to start; idle is then awaited for up to 10 seconds.
		Thread.sleep(1000);
		await(() -> !core.isTerminalOperationInProgress(tbi), 100);
		return tbi;
	}

	@Test
	void checkTasksCompletesWithNoTasksOrRunsTheServersTask(@TempDir Path dir) throws Exception {
		HttpsServer server = startServer(dir);
		Process com8 = startPseudoPort(8);
		try {
			TerminalBasicInfo tbi = connectAndAwaitIdle(8);
			// With no task on the server, the check still returns true and ends with the noTasks
			// status.
			assertTrue(core.checkTerminalTasks(tbi));
			await(() -> !core.isTerminalOperationInProgress(tbi), 150);
			assertEquals("terminalStatus.completed.noTasks.status", core.getTerminalOperationStatus(tbi).getStatus());
			serveTask(dir, tbi);
			// Once a task is served, the second check runs it, and the status reports its READ
			// operation as READ_DEVICE.
			assertTrue(core.checkTerminalTasks(tbi));
			await(() -> !core.isTerminalOperationInProgress(tbi), 150);
			assertEquals(TerminalPrimaryOperation.READ_DEVICE, core.getTerminalOperationStatus(tbi).getTerminalPrimaryOperation());
			removePseudoPort(8);
		} finally {
			com8.destroy();
			server.stop(0);
		}
	}

	@Test
	void offlineModeRefusesTheServersTask(@TempDir Path dir) throws Exception {
		HttpsServer server = startServer(dir);
		Configuration configuration = HomeClientUiController.getHomeClientConfigurationService().getUserConfiguration();
		try {
			// Saved, so the core sees offline mode; the finally block restores online mode and
			// saves again so later tests run online.
			configuration.setProperty("SystemSettings.Server.onlineModeActive", "false");
			core.saveConfiguration();
			assertFalse(core.isOperatingModeOnline());
			TerminalBasicInfo tbi = connectAndAwaitIdle(7);
			Path task = serveTask(dir, tbi);
			// Drops older errors, so the poll below sees the one from this check; a poll that
			// times out returns null and fails the test.
			errorEvents.clear();
			assertFalse(core.checkTerminalTasks(tbi));
			assertEquals(OperationError.OPERATING_MODE_OFFLINE_EXCEPTION,
					errorEvents.poll(10, TimeUnit.SECONDS).getErrorContainer().getOperationError());
			// In offline mode the task is refused and stays on the server.
			assertTrue(Files.exists(task));
			removePseudoPort(7);
		} finally {
			configuration.setProperty("SystemSettings.Server.onlineModeActive", "true");
			core.saveConfiguration();
			server.stop(0);
		}
	}

	@Test
	void terminalLeavingDuringAFileTaskIsReportedWithTheResultPath(@TempDir Path dir) throws Exception {
		TerminalBasicInfo tbi = connectAndAwaitIdle(7);
		writeTaskFile(tbi, dir.resolve("task.dat"));
		disconnectEvents.clear();
		core.startFileTask(tbi, dir.resolve("task.dat").toFile(), dir.resolve("result.dat").toFile());
		// Ends COM7 while the file task is running, so the core sees its terminal leave
		// mid-operation.
		socat.destroy();
		TerminalDisconnectWhenOperationInProgressEvent event = disconnectEvents.poll(10, TimeUnit.SECONDS);
		assertTrue(event.isFileTaskOperation());
		assertEquals(dir.resolve("result.dat").toString(), event.getResultFilePath());
		// Closes every open dialog, so none is left over the frame for later tests.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog) {
					window.dispose();
				}
			}
		});
		// The connection point is still configured, so the terminal on the new COM7 reconnects
		// without being added again.
		socat = startPseudoPort(7);
		nextConnectionEvent(TerminalConnectionChange.CONNECTED);
		removePseudoPort(7);
	}

	static TaskOperationFileContainer awaitResultFile(Path result) throws Exception {
		// Waits up to 15 seconds for the file; the further 200 ms lets writing finish, since a
		// file can exist before all of it has been written.
		await(() -> Files.exists(result), 150);
		Thread.sleep(200);
		return (TaskOperationFileContainer) SerializationUtils.deserializeObject(Files.readAllBytes(result));
	}

	@Test
	void fileTaskRunsOnTheTerminalAndWritesTheResultFile(@TempDir Path dir) throws Exception {
		TerminalBasicInfo tbi = addPseudoPort(7);
		writeTaskFile(tbi, dir.resolve("task.dat"));
		core.startFileTask(tbi, dir.resolve("task.dat").toFile(), dir.resolve("result.dat").toFile());
		assertEquals(TaskFileType.TASK_OPERATION_RESULT_FILE, awaitResultFile(dir.resolve("result.dat")).getFileType());
		removePseudoPort(7);
	}

	@Test
	void restoreRunsOnAnUnknownTerminalAndRefusesFilesThatHoldNoTask(@TempDir Path dir) throws Exception {
		Process com6 = startPseudoPort(6);
		try {
			TerminalBasicInfo tbi = addPseudoPort(6);
			// The terminal behind COM6 counts as unknown, and restore runs on it anyway.
			assertTrue(TerminalBasicInfo.isUnknownTerminal(tbi));
			writeTaskFile(tbi, dir.resolve("source.dat"));
			core.restoreTerminal(tbi, dir.resolve("source.dat"), dir.resolve("result.dat"));
			assertEquals(TaskFileType.TASK_OPERATION_RESULT_FILE, awaitResultFile(dir.resolve("result.dat")).getFileType());
			assertEquals(OperationStatusLevel.OK, core.getTerminalOperationStatus(tbi).getOperationStatusLevel());
			// Plain text that is no serialized container.
			Files.writeString(dir.resolve("wrong.dat"), "not a task file");
			errorEvents.clear();
			// errorEvents was cleared once above; each of the two failed restores adds one event,
			// and each poll takes the next.
			core.restoreTerminal(tbi, dir.resolve("wrong.dat"), dir.resolve("wrong-result.dat"));
			assertEquals(OperationError.READ_TASK_FILE_ERROR,
					errorEvents.poll(10, TimeUnit.SECONDS).getErrorContainer().getOperationError());
			// a result file holds no task operation
			core.restoreTerminal(tbi, dir.resolve("result.dat"), dir.resolve("wrong-result.dat"));
			assertEquals(OperationError.READ_TASK_FILE_ERROR,
					errorEvents.poll(10, TimeUnit.SECONDS).getErrorContainer().getOperationError());
			removePseudoPort(6);
		} finally {
			com6.destroy();
		}
	}

	@Test
	void addedConnectionPointConnectsItsTerminal() throws Exception {
		TerminalBasicInfo tbi = addPseudoPort(7);
		// Waits up to 5 seconds for the core to link the terminal to its point.
		await(() -> core.getTerminalConnectionPoint(tbi) != null, 50);
		assertEquals(7, core.getTerminalConnectionPoint(tbi).getPort());
		removePseudoPort(7);
	}

	@Test
	void removedConnectionPointLeavesAndItsPortIsOfferedAgain() throws Exception {
		addPseudoPort(7);
		// Counted while COM7 is configured, so removing it must lower the count by one and offer
		// the port again.
		int configured = core.getAmountOfConfiguredConnectionPoints();
		removePseudoPort(7);
		assertEquals(configured - 1, core.getAmountOfConfiguredConnectionPoints());
		assertTrue(core.getAvailableComPorts().stream().anyMatch(p -> p.getPortNumber() == 7));
	}

	/** The first component under the container that passes the test, or null. */
	static Component find(Container container, Predicate<Component> test) {
		// Depth-first in component order; a matching container is returned without searching its
		// children.
		for (Component child : container.getComponents()) {
			Component found = test.test(child) ? child : child instanceof Container ? find((Container) child, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Component named(Container container, String name) {
		// name.equals copes with components that have no name.
		return find(container, c -> name.equals(c.getName()));
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		// invokeAndWait runs the task on the event dispatch thread and returns after it has
		// finished, so get() does not block and rethrows any failure wrapped in an
		// ExecutionException; like invokeAndWait, this must not be called from that thread.
		FutureTask<T> task = new FutureTask<>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	@Test
	void viewsAndDialogsAreBuiltReadyForUse() throws Exception {
		// A view built without a controller still gets its localized tooltip, since the texts were
		// loaded when the core was initialized.
		assertEquals("Add connection", onEdt(() -> ((JComponent) named(new ConnectionsView(null),
				"toolButton.addConnection")).getToolTipText()));
		RestoreTerminalDialog restore = onEdt(() -> new RestoreTerminalDialog(null, "terminal"));
		// The restore button starts out disabled.
		assertFalse(named(restore, "btnRestore").isEnabled());
		SwingUtilities.invokeAndWait(restore::dispose);
	}

	@Test
	void terminalWithoutAnOperationStatusIsStillShownAsConnected() throws Exception {
		// Takes the ConnectionsController that the UI registered as an event handler; the test
		// fails if none is registered.
		ConnectionsController controller = (ConnectionsController) EventHandlerRegistry.getHandlers().keySet().stream()
				.filter(ConnectionsController.class::isInstance).findFirst().orElseThrow();
		ConnectionPoint point = new ConnectionPoint(9);
		// A terminal for which the core holds no operation status.
		point.setConnectedTerminal(new TerminalBasicInfo("no-status", false, "Terminal without status", null, Map.of(), null));
		// Both events reach the controller on the event dispatch thread, ADDED before
		// TERMINAL_CONNECTED, as the controller would receive them.
		SwingUtilities.invokeAndWait(() -> {
			controller.handleConnectionPointEvent(new ConnectionPointChangeEvent(ConnectionPointChange.ADDED, point));
			controller.handleConnectionPointEvent(new ConnectionPointChangeEvent(ConnectionPointChange.TERMINAL_CONNECTED, point));
		});
		// Searches the frame again on the event dispatch thread each time it is called, so await
		// can poll it.
		Callable<Boolean> shown = () -> onEdt(() -> find(HomeClientUiController.getHomeFrame(),
				c -> c instanceof JLabel && "Terminal without status".equals(((JLabel) c).getText())) != null);
		await(shown, 50);
		assertTrue(shown.call());
		// Removes the point again, so the label does not stay in the frame for later tests.
		SwingUtilities.invokeAndWait(() -> controller.handleConnectionPointEvent(
				new ConnectionPointChangeEvent(ConnectionPointChange.REMOVED, point)));
	}
}
