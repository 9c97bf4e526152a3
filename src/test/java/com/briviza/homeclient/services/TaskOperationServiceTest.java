/*
 * Drives TaskOperationService.executeTaskOperation on a task that requires a terminal
 * configuration check and holds two WRITE operations, ids 7 and 9, each carrying a
 * configuration-set request. The real TaskOperationSessionHandler and
 * TaskOperationPrerequisiteUtil are injected; the session handler is subclassed to record the
 * operation id of every result that carries a terminal event, and connectivity answers one fixed
 * connection name. Completion is seen through a static queue filled by a handler registered with
 * EventHandlerRegistry, and the test waits up to ten seconds on it. The system log is pointed at
 * the temp folder; it is restored, and the handler unregistered, in finally.
 */
package com.briviza.homeclient.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.briviza.base.OperationContainer;
import com.briviza.base.OperationType;
import com.briviza.base.TaskOperationFile;
import com.briviza.homeclient.FieldInjection;
import com.briviza.homeclient.connectivity.TerminalConnectivity;
import com.briviza.homeclient.events.EventHandler;
import com.briviza.homeclient.events.EventHandlerRegistry;
import com.briviza.homeclient.events.terminal.TerminalTaskOperationCompleteEvent;
import com.briviza.homeclient.operations.OperationIdentifier;
import com.briviza.homeclient.operations.OperationResult;
import com.briviza.homeclient.services.utils.TaskOperationPrerequisiteUtil;
import com.briviza.homeclient.services.utils.TaskOperationSessionHandler;
import com.garvatix.data.infomodel.terminalmanagement.ConfigurationValuesInfo;
import com.garvatix.data.infomodel.terminalmanagement.ParameterValueInfo;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.plugins.requests.TerminalSetConfigurationRequest;
import com.garvatix.systemcontrol.configuration.FileConfiguration;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.log.FileSystemLog;
import com.garvatix.systemcontrol.utils.SerializationUtils;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaskOperationServiceTest {

	/**
	 * Static, so the nested handler class can reach it without the test instance; being a blocking
	 * queue, it lets the test wait with a timeout.
	 */
	static final BlockingQueue<TerminalTaskOperationCompleteEvent> completeEvents = new LinkedBlockingQueue<>();

	public static class CompleteEvents {
		@EventHandler
		public void handle(TerminalTaskOperationCompleteEvent event) {
			completeEvents.add(event);
		}
	}

	/** Two updates whose configuration differs from the terminal's: each fails under its own request. */
	@Test
	void configurationDifferenceFailsEachUpdateWithItsOwnOperationId(@TempDir Path dir) throws Exception {
		// The global log is swapped so the service logs into the temp folder; the previous log is
		// kept so finally can put it back for other tests.
		FileSystemLog previousLog = SystemControl.getSystemLog();
		FileConfiguration logConfiguration = new FileConfiguration();
		logConfiguration.setProperty("LogFileName", dir.resolve("system.log").toString());
		SystemControl.setSystemLog(new FileSystemLog(logConfiguration));
		CompleteEvents handler = new CompleteEvents();
		// Registering before executeTaskOperation means a completion event fired early is not
		// missed.
		EventHandlerRegistry.register(handler, handler.getClass());
		try {
			TerminalBasicInfo tbi = new TerminalBasicInfo("000000000000042", false, "T", null, Map.of(), null);
			TaskOperationFile task = new TaskOperationFile(tbi.getUniqueId());
			task.setTerminalBasicInfo(SerializationUtils.serializeAndCompressObject(tbi));
			// Turning the check on makes each update compare configurations; the stored one holds
			// a single parameter, id 1, named p1, with value a.
			task.setTerminalConfigCheckRequired(true);
			task.setTerminalConfiguration(SerializationUtils.serializeAndCompressObject(
					new ConfigurationValuesInfo(List.of(new ParameterValueInfo(1, "p1", "a")))));
			// Two distinct ids, so each failure can be matched to its own request; a reused id
			// would show up as a repeated value in the list.
			for (long operationId : new long[] { 7, 9 }) {
				OperationContainer write = new OperationContainer();
				write.setOperationType(OperationType.WRITE);
				write.setRequest(SerializationUtils.serializeAndCompressObject(
						new TerminalSetConfigurationRequest(tbi, operationId, List.of(), List.of("fw.bin"))));
				task.addTerminalOperation(write);
			}
			// A copy-on-write list, because operationExecuted may run on a thread other than the
			// test's.
			List<Long> failedOperationIds = new CopyOnWriteArrayList<>();
			TaskOperationService service = new TaskOperationService();
			FieldInjection.inject(service, "operationSessionHandler", new TaskOperationSessionHandler() {
				@Override
				public OperationIdentifier operationExecuted(OperationResult operationResult) {
					// Only results that carry a terminal event are recorded, and that event's
					// operation id names the request that failed.
					if (operationResult.getTerminalEvent() != null) {
						failedOperationIds.add(operationResult.getTerminalEvent().getOperationId());
					}
					// Calling super keeps the handler's own behaviour, so the session carries on
					// as normal.
					return super.operationExecuted(operationResult);
				}
			});
			FieldInjection.inject(service, "prerequisiteUtil", new TaskOperationPrerequisiteUtil());
			FieldInjection.inject(service, "terminalConnectivity", new TerminalConnectivity() {
				@Override
				public String getConnectionNameForTerminal(String connectedTerminalUniqueId) {
					// Every terminal maps to the same fixed connection name.
					return "COM7";
				}
			});

			service.executeTaskOperation(tbi, task);

			// poll returns null on timeout, so a missing completion event fails here instead of
			// hanging the test.
			assertNotNull(completeEvents.poll(10, TimeUnit.SECONDS));
			// The order 7 then 9 follows the order the operations were added.
			assertEquals(List.of(7L, 9L), failedOperationIds);
		} finally {
			// Unregistering stops this handler from collecting events fired in later tests.
			EventHandlerRegistry.unregister(handler);
			SystemControl.setSystemLog(previousLog);
		}
	}
}
