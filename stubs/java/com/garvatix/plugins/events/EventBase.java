/* Stand-in for the platform's plugin framework (not available): an event raised by a plugin, with its type and source. */
package com.garvatix.plugins.events;

import java.io.Serializable;

public class EventBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private final EventTypes eventType;
	private String source;

	public EventBase(String source, EventTypes eventType) {
		this.source = source;
		this.eventType = eventType;
	}

	public EventTypes getEventType() {
		return eventType;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
