/*
 * Stand-in for the platform's plugin framework (not available): asks a terminal to take the given
 * parameter values (a null value unsets the parameter), after flashing the named firmware files.
 */
package com.garvatix.plugins.requests;

import com.garvatix.data.infomodel.terminalmanagement.ParameterValueInfo;
import com.garvatix.plugins.TerminalBasicInfo;

import java.util.ArrayList;
import java.util.List;

public class TerminalSetConfigurationRequest extends Request {

	private static final long serialVersionUID = 1L;

	private final List<ParameterValueInfo> parameters;
	private final List<String> firmwares;

	public TerminalSetConfigurationRequest(TerminalBasicInfo terminalBasicInfo, long operationId,
			List<ParameterValueInfo> parameters, List<String> firmwares) {
		super(RequestCommand.CMD_SET_CONFIGURATION, terminalBasicInfo, operationId);
		this.parameters = new ArrayList<>(parameters);
		this.firmwares = new ArrayList<>(firmwares);
	}

	public List<ParameterValueInfo> getParameters() {
		return parameters;
	}

	/** File names of the firmware files to flash, as shared in the file share. */
	public List<String> getFirmwares() {
		return firmwares;
	}
}
