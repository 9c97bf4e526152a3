/* Stand-in for the platform's plugin framework (not available): a request that the terminal could not serve, and why. */
package com.garvatix.plugins.events;

import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.plugins.requests.Request;

public class RequestFailedEvent extends TerminalEvent {

	private static final long serialVersionUID = 1L;

	private final ErrorType errorType;
	private Request originalRequest;

	public RequestFailedEvent(String source, ErrorType errorType, TerminalBasicInfo terminalBasicInfo) {
		this(source, errorType, terminalBasicInfo, null);
	}

	public RequestFailedEvent(String source, ErrorType errorType, TerminalBasicInfo terminalBasicInfo, String connectionName) {
		super(source, EventTypes.REQUEST_FAILED, terminalBasicInfo, connectionName);
		this.errorType = errorType;
	}

	public ErrorType getErrorType() {
		return errorType;
	}

	public Request getOriginalRequest() {
		return originalRequest;
	}

	public void setOriginalRequest(Request originalRequest) {
		this.originalRequest = originalRequest;
	}
}
