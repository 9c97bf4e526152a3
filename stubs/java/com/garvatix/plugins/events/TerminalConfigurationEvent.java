/*
 * Stand-in for the platform's plugin framework (not available): answer to a get or set
 * configuration request, each parameter with the value the terminal holds and its status.
 */
package com.garvatix.plugins.events;

import com.garvatix.data.infomodel.terminalmanagement.ParameterValueInfo;
import com.garvatix.plugins.TerminalBasicInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class TerminalConfigurationEvent extends TerminalEvent {

	private static final long serialVersionUID = 1L;

	private final Map<ParameterValueInfo, ParameterStatus> parameters;
	private final boolean sdsRestoreFailed;

	public TerminalConfigurationEvent(String source, EventTypes eventType, TerminalBasicInfo terminalBasicInfo,
			String connectionName, Map<ParameterValueInfo, ParameterStatus> parameters, boolean sdsRestoreFailed) {
		super(source, eventType, terminalBasicInfo, connectionName);
		this.parameters = new LinkedHashMap<>(parameters);
		this.sdsRestoreFailed = sdsRestoreFailed;
	}

	public Map<ParameterValueInfo, ParameterStatus> getParameters() {
		return parameters;
	}

	/** True when the terminal's stored short data messages could not be put back after the update. */
	public boolean isSdsRestoreFailed() {
		return sdsRestoreFailed;
	}
}
