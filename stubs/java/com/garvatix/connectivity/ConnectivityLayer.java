/*
 * Stand-in for the platform's connectivity layer (no device can be had here): runs one simulated
 * terminal Plugin per connection point configured under the DCT4 node of its configuration
 * (connectionIdentifiers, each a node with its connectionId, which names the connection). It routes
 * requests to the plugin of the request's terminal, keeps the map of connected terminals from the
 * plugins' events and hands every event to the event dispatcher. It has each plugin look for its
 * port at every watch interval, so a terminal whose port goes is removed. When the system configuration's
 * WSSPECIFIC.Plugin.DCT4.configurationUpdated value changes, the connection points are read again:
 * plugins of removed points stop, those of new points start, and PLUGIN_READY follows.
 */
package com.garvatix.connectivity;

import com.garvatix.connectivity.router.ConnectivityEventBroadCaster;
import com.garvatix.connectivity.router.ConnectivityEventListener;
import com.garvatix.plugins.Plugin;
import com.garvatix.plugins.PluginInstantiationException;
import com.garvatix.plugins.PluginStartupException;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.plugins.TerminalNotFoundException;
import com.garvatix.plugins.events.EventBase;
import com.garvatix.plugins.events.EventTypes;
import com.garvatix.plugins.events.TerminalEvent;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.configuration.InvalidConfigurationException;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectivityLayer {

	protected static final String TRACE_IDENTIFIER = "ConnectivityLayer";

	private static final String PLATFORM = "DCT4";
	private static final String CONNECTION_IDENTIFIERS_KEYPATH = "connectionIdentifiers";
	private static final String CONNECTION_ID_KEYPATH = "connectionId";
	private static final String CONFIGURATION_UPDATED_KEYPATH = "WSSPECIFIC.Plugin.DCT4.configurationUpdated";
	private static final long WATCH_INTERVAL_MILLIS = 200;

	/** Connected terminals and the plugin that serves each. */
	protected final Map<ConnectedTerminal, Plugin> connectedTerminals = new ConcurrentHashMap<>();

	/** Running plugins by connection identifier. */
	private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
	private ConnectivityEventBroadCaster eventDispatcher;
	private Configuration configuration;
	private volatile boolean started;
	private volatile boolean shutdown;

	public void setEventDispatcher(ConnectivityEventBroadCaster eventDispatcher) {
		this.eventDispatcher = eventDispatcher;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public void addEventListener(ConnectivityEventListener listener) {
		eventDispatcher.addListener(listener);
	}

	/**
	 * Starts the plugins of the configured connection points, then watches for configuration
	 * updates. The plugins run in this process whether or not the layer is system wide.
	 */
	public void start(boolean isSystemWide)
			throws PluginStartupException, InvalidConfigurationException, PluginInstantiationException {
		if (shutdown || started) {
			throw new PluginStartupException("Connectivity layer can be started only once");
		}
		if (configuration == null) {
			throw new InvalidConfigurationException(new ConfigurationException("No connectivity configuration"));
		}
		started = true;
		String configurationUpdated = readConfigurationUpdated();
		updatePlugins();

		Thread watcher = new Thread(() -> watchConfiguration(configurationUpdated), "ConnectivityLayer-watcher");
		watcher.setDaemon(true);
		watcher.start();
	}

	public boolean isShutdown() {
		return shutdown;
	}

	/** Stops every plugin; their terminals report their removal. */
	public void shutdown() {
		shutdown = true;
		synchronized (plugins) {
			plugins.values().forEach(Plugin::stop);
			plugins.clear();
		}
	}

	public Plugin getPlugin(TerminalBasicInfo terminalBasicInfo) throws TerminalNotFoundException {
		if (terminalBasicInfo != null) {
			for (Map.Entry<ConnectedTerminal, Plugin> entry : connectedTerminals.entrySet()) {
				if (Objects.equals(entry.getKey().getUniqueId(), terminalBasicInfo.getUniqueId())) {
					return entry.getValue();
				}
			}
		}
		throw new TerminalNotFoundException("No connected terminal " + terminalBasicInfo);
	}

	/** Keeps the connected-terminal map, then hands the event to the event dispatcher. */
	public void onPluginEventPerformed(EventBase pluginEvent) {
		if (pluginEvent instanceof TerminalEvent) {
			TerminalEvent terminalEvent = (TerminalEvent) pluginEvent;
			String connectionName = terminalEvent.getConnectionName();
			if (pluginEvent.getEventType() == EventTypes.TERMINAL_CONNECTED) {
				for (Plugin plugin : plugins.values()) {
					if (plugin.getConnectionName().equals(connectionName)) {
						connectedTerminals.put(new ConnectedTerminal(terminalEvent.getTerminalBasicInfo().getUniqueId(),
								connectionName), plugin);
					}
				}
			} else if (pluginEvent.getEventType() == EventTypes.TERMINAL_REMOVED) {
				connectedTerminals.keySet().removeIf(terminal -> terminal.getConnectionName().equals(connectionName));
			}
		}
		eventDispatcher.addEvent(pluginEvent);
	}

	private void watchConfiguration(String configurationUpdated) {
		String lastSeen = configurationUpdated;
		while (!shutdown) {
			try {
				Thread.sleep(WATCH_INTERVAL_MILLIS);
				plugins.values().forEach(Plugin::checkPort);
				String current = readConfigurationUpdated();
				if (!Objects.equals(current, lastSeen)) {
					lastSeen = current;
					updatePlugins();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			} catch (RuntimeException | InvalidConfigurationException | PluginInstantiationException e) {
				SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "Could not update the plugins: %s", e);
			}
		}
	}

	private String readConfigurationUpdated() throws InvalidConfigurationException {
		try {
			return SystemControl.getConfiguration().getString(CONFIGURATION_UPDATED_KEYPATH, "");
		} catch (ConfigurationException e) {
			throw new InvalidConfigurationException(e);
		}
	}

	private void updatePlugins() throws InvalidConfigurationException, PluginInstantiationException {
		synchronized (plugins) {
			if (shutdown) {
				return;
			}
			try {
				Configuration platformNode = configuration.getNode(PLATFORM);
				List<String> identifiers = platformNode.getList(String.class, CONNECTION_IDENTIFIERS_KEYPATH, new ArrayList<>());
				for (String identifier : new ArrayList<>(plugins.keySet())) {
					if (!identifiers.contains(identifier)) {
						plugins.remove(identifier).stop();
					}
				}
				for (String identifier : identifiers) {
					if (!plugins.containsKey(identifier)) {
						int connectionId = platformNode.getNode(identifier).getInteger(CONNECTION_ID_KEYPATH, -1);
						if (connectionId < 0) {
							throw new PluginInstantiationException("Connection point " + identifier + " has no connection id");
						}
						Plugin plugin = new Plugin(identifier, Integer.toString(connectionId), this);
						plugins.put(identifier, plugin);
						plugin.start();
					}
				}
			} catch (ConfigurationException e) {
				throw new InvalidConfigurationException(e);
			}
		}
		onPluginEventPerformed(new EventBase(TRACE_IDENTIFIER, EventTypes.PLUGIN_READY));
	}
}
