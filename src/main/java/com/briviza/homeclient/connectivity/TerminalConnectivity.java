/*
 * Adapts the library connectivity layer to the home client. It installs its own event dispatcher
 * at construction, loads its settings from the Connectivity node of the system configuration when
 * started, and hands each routed request to the plugin for the request's terminal. Plugin-ready
 * events are also announced on the client's event dispatcher before the base layer handles them.
 * It can look up a terminal's connection name by unique id in the layer's connected-terminal map.
 */
package com.briviza.homeclient.connectivity;

import com.briviza.homeclient.events.EventDispatcher;
import com.briviza.homeclient.events.plugin.PluginEvent;
import com.garvatix.connectivity.ConnectedTerminal;
import com.garvatix.connectivity.ConnectivityLayer;
import com.garvatix.plugins.Plugin;
import com.garvatix.plugins.PluginInstantiationException;
import com.garvatix.plugins.PluginStartupException;
import com.garvatix.plugins.RequestQueueFullException;
import com.garvatix.plugins.TerminalNotFoundException;
import com.garvatix.plugins.events.EventBase;
import com.garvatix.plugins.events.EventTypes;
import com.garvatix.plugins.requests.Request;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.configuration.InvalidConfigurationException;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.log.protos.LogTypes;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.util.Objects;
import java.util.Set;

import javax.inject.Named;

@Named
public class TerminalConnectivity extends ConnectivityLayer {
/**
 * Name of the configuration node, where the plugins etc. configuration resides.
 */
	private static final String CONNECTIVITY_CONFIG_NODE = "Connectivity";

	/** Source set on every event passing the connectivity event dispatcher. */
	public static final String EVENT_SOURCE = "HomeClient";

	/**
	 * The dispatcher is started before being installed, so it is already running when the base
	 * layer receives it.
	 */
	public TerminalConnectivity() {
		// events are broadcast by an own dispatcher which tags them with the HomeClient source
		TerminalConnectivityEventDispatcher connectivityEventDispatcher = new TerminalConnectivityEventDispatcher();
		connectivityEventDispatcher.start();
		setEventDispatcher(connectivityEventDispatcher);
	}

	@Override
	public void start(boolean isSystemWide)
			throws PluginStartupException, InvalidConfigurationException, PluginInstantiationException {
		// Configuration failures are rewrapped as InvalidConfigurationException to match the
		// exceptions start declares.
		Configuration connectivityConfig = null;
		try {
			connectivityConfig = SystemControl.getConfiguration().getNode(CONNECTIVITY_CONFIG_NODE);
		}
		catch(ConfigurationException e) {
			throw new InvalidConfigurationException(e);
		}
		
		// Set before super.start so that the base start sees this node.
		setConfiguration(connectivityConfig);
		
		super.start(isSystemWide);
	}

	public void routeRequest(Request request) throws TerminalNotFoundException, RequestQueueFullException {
		// During shutdown a request is dropped with a warning instead of being routed or raising
		// an error.
		if (isShutdown()) {
			SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.WARNING, "Could not route request %s, because we are shutting down.", request);
			return;
		}

		// A null request is ignored without being logged.
		if (request == null) {
			// nothing to do
			return;
		}
		
		// Logged before the plugin lookup, so a request is recorded even if routing it then fails.
		SystemControl.getSystemLog().log(LogTypes.LogType.CONNECTIVITY_ROUTE_REQUEST.getNumber(), request.getCommand().name(), request.getTerminalId());

		Plugin plugin = getPlugin(request.getTerminalBasicInfo());
		plugin.setRequest(request);
	}

	@Override
	public void onPluginEventPerformed(EventBase pluginEvent) {
		// Only PLUGIN_READY is announced to client listeners; every event type still reaches the
		// base class below.
		EventTypes type = pluginEvent.getEventType();
		switch (type) {
			case PLUGIN_READY:
				informPluginEvent(type);
				break;
			default:
				break;
		}
		
		super.onPluginEventPerformed(pluginEvent);
	}

	/**
	 * Inform HomeClient events
	 * 
	 * @param eventType
	 */
	private void informPluginEvent(EventTypes eventType) {
		// The client event carries only the type, not the original plugin event.
		EventDispatcher.dispatchEvent(new PluginEvent(eventType));
	}

	/**
	 * @param connectedTerminalUniqueId
	 * @return connection Name for connected Terminal
	 * This is used to obtain connection name of an connected terminal 
	 * by using its unique id.
	 */
	public String getConnectionNameForTerminal(String connectedTerminalUniqueId) {
		// Scans the base layer's connected-terminal keys and returns the first match's connection
		// name, or null when none matches; Objects.equals makes a null id match only a terminal
		// whose id is null.
		Set<ConnectedTerminal> connectedTerminalsSet = connectedTerminals.keySet();
		for (ConnectedTerminal connectedTerminal : connectedTerminalsSet) {
			
			if(Objects.equals(connectedTerminal.getUniqueId(), connectedTerminalUniqueId))
			{
				return connectedTerminal.getConnectionName();
			}
		}
		return null;
	}

}
