/*
 * Stand-in for the platform's plugin framework (not available): an event about one terminal on one
 * connection; an answer to a request carries the request's operation id and flags.
 */
package com.garvatix.plugins.events;

import com.garvatix.data.infomodel.terminalmanagement.RequestFlag;
import com.garvatix.plugins.TerminalBasicInfo;

import java.util.ArrayList;
import java.util.List;

public class TerminalEvent extends EventBase {

	private static final long serialVersionUID = 1L;

	private TerminalBasicInfo terminalBasicInfo;
	private final String connectionName;
	private long operationId;
	private List<RequestFlag> requestFlags = new ArrayList<>();

	public TerminalEvent(String source, EventTypes eventType, TerminalBasicInfo terminalBasicInfo, String connectionName) {
		super(source, eventType);
		this.terminalBasicInfo = terminalBasicInfo;
		this.connectionName = connectionName;
	}

	public TerminalBasicInfo getTerminalBasicInfo() {
		return terminalBasicInfo;
	}

	public void setTerminalBasicInfo(TerminalBasicInfo terminalBasicInfo) {
		this.terminalBasicInfo = terminalBasicInfo;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public long getOperationId() {
		return operationId;
	}

	public void setOperationId(long operationId) {
		this.operationId = operationId;
	}

	public List<RequestFlag> getRequestFlags() {
		return requestFlags;
	}

	public void setRequestFlags(List<RequestFlag> requestFlags) {
		this.requestFlags = new ArrayList<>(requestFlags);
	}
}
