/*
 * Stand-in for the platform's plugin framework (not available): a request to one terminal, kept in
 * task files in serialized form. The answer event carries its operation id and flags. The plugin
 * configuration handed in before routing is not serialized.
 */
package com.garvatix.plugins.requests;

import com.garvatix.data.infomodel.terminalmanagement.RequestFlag;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.systemcontrol.configuration.Configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Request implements Serializable {

	private static final long serialVersionUID = 1L;

	private final RequestCommand command;
	private final long operationId;
	private TerminalBasicInfo terminalBasicInfo;
	private final List<RequestFlag> requestFlags = new ArrayList<>();
	private transient Configuration configuration;

	public Request(RequestCommand command, TerminalBasicInfo terminalBasicInfo, long operationId) {
		this.command = command;
		this.terminalBasicInfo = terminalBasicInfo;
		this.operationId = operationId;
	}

	public RequestCommand getCommand() {
		return command;
	}

	public long getOperationId() {
		return operationId;
	}

	public TerminalBasicInfo getTerminalBasicInfo() {
		return terminalBasicInfo;
	}

	public void setTerminalBasicInfo(TerminalBasicInfo terminalBasicInfo) {
		this.terminalBasicInfo = terminalBasicInfo;
	}

	/** Unique id of the addressed terminal, null when none is named. */
	public String getTerminalId() {
		return terminalBasicInfo == null ? null : terminalBasicInfo.getUniqueId();
	}

	/** The list itself, so flags can be added and removed. */
	public List<RequestFlag> getRequestFlags() {
		return requestFlags;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}
}
