/*
 * Stand-in for the platform's terminal plugin (no device can be had here): a simulated terminal on
 * one connection point. It is plugged in while its serial port exists: then it "connects" and
 * reports its basic info, derived from the port name alone (the ports named, comma-separated, in the
 * system property simulatedTerminal.unknownPorts have a terminal whose identity can't be read, so
 * it reports itself unknown); when the port goes or the plugin stops,
 * it reports its removal. It serves the requests routed to it one at a time on its own thread, from
 * a bounded queue, against an in-memory parameter map, taking a while as over a serial line, and
 * reports each answer as an event to the connectivity layer while it is still connected, as a real
 * terminal would.
 */
package com.garvatix.plugins;

import com.garvatix.connectivity.ConnectivityLayer;
import com.garvatix.data.infomodel.terminalmanagement.ParameterValueInfo;
import com.garvatix.plugins.events.ErrorType;
import com.garvatix.plugins.events.EventTypes;
import com.garvatix.plugins.events.ParameterResult;
import com.garvatix.plugins.events.ParameterStatus;
import com.garvatix.plugins.events.RequestFailedEvent;
import com.garvatix.plugins.events.TerminalConfigurationEvent;
import com.garvatix.plugins.events.TerminalEvent;
import com.garvatix.plugins.requests.Request;
import com.garvatix.plugins.requests.RequestCommand;
import com.garvatix.plugins.requests.TerminalGetConfigurationRequest;
import com.garvatix.plugins.requests.TerminalSetConfigurationRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import purejavacomm.CommPortIdentifier;

public class Plugin {

	/** Port names, comma-separated, whose terminal reports itself unknown. */
	public static final String UNKNOWN_PORTS_PROPERTY = "simulatedTerminal.unknownPorts";
	private static final int REQUEST_QUEUE_SIZE = 16;
	private static final String TERMINAL_TYPE = "Simulated terminal";
	private static final String SW2_KEY = "SW2";
	private static final String LANGPACK_KEY = "LANGPACK";
	private static final long ANSWER_MILLIS = 500;

	private final String portName;
	private final String connectionName;
	private final ConnectivityLayer layer;
	private final ThreadPoolExecutor worker;
	/** Parameter values by parameter id; touched only on the worker thread. */
	private final Map<Integer, ParameterValueInfo> parameters = new LinkedHashMap<>();
	private volatile TerminalBasicInfo terminalBasicInfo;
	private boolean connected;

	public Plugin(String portName, String connectionName, ConnectivityLayer layer) {
		this.portName = portName;
		this.connectionName = connectionName;
		this.layer = layer;
		this.worker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(REQUEST_QUEUE_SIZE),
				runnable -> {
					Thread thread = new Thread(runnable, "Plugin-" + portName);
					thread.setDaemon(true);
					return thread;
				});
		this.terminalBasicInfo = identify(portName, null);
	}

	public String getConnectionName() {
		return connectionName;
	}

	/** The terminal connects if its port is there: its basic info is reported on the plugin thread. */
	public void start() {
		worker.execute(this::checkPort);
	}

	/** Requests queued before are still answered; then the terminal's removal is reported. */
	public void stop() {
		try {
			worker.execute(() -> setConnected(false));
		} catch (RejectedExecutionException e) {
			// already stopped
		}
		worker.shutdown();
	}

	/** The terminal connects when its port appears and is removed when the port goes. */
	public void checkPort() {
		setConnected(isPortPresent());
	}

	private boolean isPortPresent() {
		Enumeration<CommPortIdentifier> ports = CommPortIdentifier.getPortIdentifiers();
		while (ports.hasMoreElements()) {
			if (ports.nextElement().getName().equals(portName)) {
				return true;
			}
		}
		return false;
	}

	private synchronized void setConnected(boolean present) {
		if (present != connected) {
			connected = present;
			raise(new TerminalEvent(portName, present ? EventTypes.TERMINAL_CONNECTED : EventTypes.TERMINAL_REMOVED,
					terminalBasicInfo, connectionName));
		}
	}

	public void setRequest(Request request) throws RequestQueueFullException {
		try {
			worker.execute(() -> answer(serve(request)));
		} catch (RejectedExecutionException e) {
			throw new RequestQueueFullException("Terminal on " + portName + " takes no more requests");
		}
	}

	private void answer(TerminalEvent answer) {
		try {
			Thread.sleep(ANSWER_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (this) {
			if (connected) {
				raise(answer);
			}
		}
	}

	private void raise(TerminalEvent event) {
		layer.onPluginEventPerformed(event);
	}

	private TerminalEvent serve(Request request) {
		TerminalEvent answer;
		if (request instanceof TerminalGetConfigurationRequest) {
			answer = configurationEvent(EventTypes.GET_CONFIGURATION_COMPLETE,
					read(((TerminalGetConfigurationRequest) request).getParameters()));
		} else if (request instanceof TerminalSetConfigurationRequest) {
			answer = configurationEvent(EventTypes.SET_CONFIGURATION_COMPLETE,
					write(((TerminalSetConfigurationRequest) request).getParameters()));
		} else if (request.getCommand() == RequestCommand.CMD_CLEAR_SESSION) {
			terminalBasicInfo = identify(portName, new ParametrisationSession(ParametrisationSessionState.OFF));
			answer = new TerminalEvent(portName, EventTypes.INTERRUPTED_SESSION_ENDED, terminalBasicInfo, connectionName);
		} else {
			RequestFailedEvent failed = new RequestFailedEvent(portName, ErrorType.REQUEST_NOT_SUPPORTED, terminalBasicInfo, connectionName);
			failed.setOriginalRequest(request);
			answer = failed;
		}
		answer.setOperationId(request.getOperationId());
		answer.setRequestFlags(request.getRequestFlags());
		return answer;
	}

	private TerminalEvent configurationEvent(EventTypes type, Map<ParameterValueInfo, ParameterStatus> result) {
		return new TerminalConfigurationEvent(portName, type, terminalBasicInfo, connectionName, result, false);
	}

	/** Asked parameters with the values held; none asked gives all held. */
	private Map<ParameterValueInfo, ParameterStatus> read(List<ParameterValueInfo> asked) {
		Map<ParameterValueInfo, ParameterStatus> result = new LinkedHashMap<>();
		List<ParameterValueInfo> wanted = asked.isEmpty() ? new ArrayList<>(parameters.values()) : asked;
		for (ParameterValueInfo parameter : wanted) {
			ParameterValueInfo held = parameters.get(parameter.getParameterId());
			if (parameter.getParameterId() == null) {
				result.put(parameter, new ParameterStatus(ParameterResult.FAILED));
			} else if (held == null) {
				result.put(new ParameterValueInfo(parameter.getParameterId(), parameter.getNaturalId(), null),
						new ParameterStatus(ParameterResult.UNSET));
			} else {
				result.put(held, new ParameterStatus(ParameterResult.SUCCEEDED));
			}
		}
		return result;
	}

	/** Each value is stored; a null value unsets the parameter. */
	private Map<ParameterValueInfo, ParameterStatus> write(List<ParameterValueInfo> values) {
		Map<ParameterValueInfo, ParameterStatus> result = new LinkedHashMap<>();
		for (ParameterValueInfo parameter : values) {
			if (parameter.getParameterId() == null) {
				result.put(parameter, new ParameterStatus(ParameterResult.FAILED));
			} else if (parameter.isUnSet()) {
				parameters.remove(parameter.getParameterId());
				result.put(parameter, new ParameterStatus(ParameterResult.UNSET));
			} else {
				parameters.put(parameter.getParameterId(), parameter);
				result.put(parameter, new ParameterStatus(ParameterResult.SUCCEEDED));
			}
		}
		return result;
	}

	/**
	 * Identity from a checksum of the port name: the TEI, SSI and software versions, and whether an
	 * interrupted parametrisation session is open (a given session replaces the derived one).
	 */
	private static TerminalBasicInfo identify(String portName, ParametrisationSession session) {
		CRC32 crc = new CRC32();
		crc.update(portName.getBytes(StandardCharsets.UTF_8));
		long sum = crc.getValue();

		Map<String, String> versions = new HashMap<>();
		versions.put(TerminalBasicInfo.PRIMARY_SOFTWARE_KEY, String.format("%d.%02d", (sum >>> 28) & 0xF, (sum >>> 20) & 0x3F));
		versions.put(SW2_KEY, String.format("%d.%02d", (sum >>> 16) & 0xF, (sum >>> 8) & 0x3F));
		versions.put(LANGPACK_KEY, String.format("%d", sum & 0xFF));

		if (session == null) {
			switch ((int) (sum % 4)) {
			case 1:
				session = new ParametrisationSession(ParametrisationSessionState.ON);
				break;
			case 2:
				session = new ParametrisationSession(ParametrisationSessionState.FAILED);
				break;
			default:
				session = new ParametrisationSession(ParametrisationSessionState.OFF);
				break;
			}
		}
		boolean unknown = Arrays.asList(System.getProperty(UNKNOWN_PORTS_PROPERTY, "").split(",")).contains(portName);
		return new TerminalBasicInfo(String.format("%015d", sum), unknown, TERMINAL_TYPE,
				new Itsi(Long.toString(sum & 0xFFFFFF)), versions, session);
	}
}
