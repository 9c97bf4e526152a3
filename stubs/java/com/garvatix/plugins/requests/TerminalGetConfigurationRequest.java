/*
 * Stand-in for the platform's plugin framework (not available): asks a terminal for the values of
 * the given parameters (their values here are ignored), or for all it holds when none is given.
 */
package com.garvatix.plugins.requests;

import com.garvatix.data.infomodel.terminalmanagement.ParameterValueInfo;
import com.garvatix.plugins.TerminalBasicInfo;

import java.util.ArrayList;
import java.util.List;

public class TerminalGetConfigurationRequest extends Request {

	private static final long serialVersionUID = 1L;

	private final List<ParameterValueInfo> parameters;

	public TerminalGetConfigurationRequest(TerminalBasicInfo terminalBasicInfo, long operationId,
			List<ParameterValueInfo> parameters) {
		super(RequestCommand.CMD_GET_CONFIGURATION, terminalBasicInfo, operationId);
		this.parameters = new ArrayList<>(parameters);
	}

	public List<ParameterValueInfo> getParameters() {
		return parameters;
	}
}
