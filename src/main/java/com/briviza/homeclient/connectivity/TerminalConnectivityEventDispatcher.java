/*
 * Stamps each event it receives with the HomeClient source before passing it to the base
 * broadcaster.
 */
package com.briviza.homeclient.connectivity;

import com.garvatix.connectivity.router.ConnectivityEventBroadCaster;
import com.garvatix.plugins.events.EventBase;

public class TerminalConnectivityEventDispatcher extends ConnectivityEventBroadCaster {

	@Override
	public void addEvent(EventBase event) {
		event.setSource(TerminalConnectivity.EVENT_SOURCE);
		super.addEvent(event);
	}
	
}
