/*
 * Keeps the configured serial connection points, keyed by COM port number, in step with the system
 * configuration and announces every change as a ConnectionPointChangeEvent. At start-up,
 * initialize loads the points listed under the platform node. Later, addConnectionPoints and
 * removeConnectionPoint edit both the map and the configuration, then write a restart timestamp.
 * Terminal events attach terminals to points, detach them, or update them. Multi-step changes and
 * port listing run under connectionPointLock. The Hashtable itself guards single calls, and the
 * lookup by terminal iterates under the Hashtable's lock.
 */
package com.briviza.homeclient.services;

import com.briviza.homeclient.connectivity.ComPort;
import com.briviza.homeclient.connectivity.Connection;
import com.briviza.homeclient.connectivity.ConnectionId;
import com.briviza.homeclient.connectivity.ConnectionPoint;
import com.briviza.homeclient.events.EventDispatcher;
import com.briviza.homeclient.events.EventHandler;
import com.briviza.homeclient.events.connection.ConnectionPointChange;
import com.briviza.homeclient.events.connection.ConnectionPointChangeEvent;
import com.briviza.homeclient.events.terminal.TerminalBasicInfoUpdateEvent;
import com.briviza.homeclient.events.terminal.TerminalConnectionChange;
import com.briviza.homeclient.events.terminal.TerminalConnectionEvent;
import com.briviza.homeclient.exceptions.ServiceInitializationException;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.log.protos.LogTypes2;
import com.garvatix.systemcontrol.tracing.Tracer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import purejavacomm.CommPortIdentifier;

@Named
public class ConnectionPointService {

    private static final Tracer TRACER = Tracer.create("ConnectionPointService", ConnectionPointService.class);

    private static final String CONFIGURATION_NODE = "Connectivity";
    private static final String PLATFORM = "DCT4";
    private static final String CONNECTION_IDENTIFIERS_KEYPATH = "connectionIdentifiers";
    private static final String RESTART_DCT4_PLUGIN_KEYPATH = "WSSPECIFIC.Plugin.DCT4.configurationUpdated";

    /**
     * Keyed by port number, so a lookup by port is a map get, while a lookup by connection id or
     * terminal scans all values.
     */
    private Map<Integer, ConnectionPoint> connectionPoints = new Hashtable<Integer, ConnectionPoint>();

    private final Object connectionPointLock = new Object();

    public void initialize() throws ServiceInitializationException {                
        try {
            // Connection points per platform
            Configuration connectivityNode = SystemControl.getConfiguration().getNode(CONFIGURATION_NODE);
            // A ConfigurationException is only traced, not rethrown, so start-up continues with
            // whatever points were loaded before the error.
            initializeConnectionPoints(connectivityNode);          
        } catch (ConfigurationException e) {
            TRACER.error("Configuration error during connection point service initialization: %s", e.getMessage());
        }             
    }
    
    @EventHandler
    public void handleTerminalBasicInfoUpdateEvent(TerminalBasicInfoUpdateEvent event) {
        TerminalBasicInfo terminalBasicInfo = event.getTerminalBasicInfo();
        // Finds the point by the terminal currently attached to it, so an update for a terminal
        // not attached anywhere is ignored.
        ConnectionPoint terminalConnectionPoint = getTerminalConnectionPoint(terminalBasicInfo);
        if (terminalConnectionPoint == null) {
            return;
        }
        if (event.isTerminalIdentityChanged()) {
            TRACER.info("Received terminal identity change event, old TEI: %s, new TEI: %s",
                    event.getTerminalBasicInfo().getUniqueId(), event.getNewTerminalIdentity().getUniqueId());
            // On an identity change the point switches to the new identity, so later lookups must
            // use the new terminal info to find it.
            terminalConnectionPoint.setConnectedTerminal(event.getNewTerminalIdentity());
        } else {
            terminalConnectionPoint.setConnectedTerminal(terminalBasicInfo);
        }
    }

    private void initializeConnectionPoints(Configuration connectivityNode) throws ConfigurationException {
        SystemControl.getSystemLog().log(LogTypes2.LogType2.HOMECLIENT_INIT_CONNECTION_POINTS.getNumber());
        Configuration dctNode = connectivityNode.getNode(PLATFORM);
        // Reads the identifier list under the platform node and falls back to an empty list when
        // the key is absent.
        List<String> connectionIdentifiers = dctNode.getList(String.class, CONNECTION_IDENTIFIERS_KEYPATH,
                new ArrayList<String>());
        TRACER.debug("Initializing %s connection points", connectionIdentifiers.size());
        if (connectionIdentifiers.isEmpty()) {
            return;
        }
        for (String connectionIdentifier : connectionIdentifiers) {
            Configuration connectionPointNode = dctNode.getNode(connectionIdentifier);
            ConnectionPoint point = initializeConnectionPoint(connectionIdentifier, connectionPointNode);
            long connectionId = point.getId();
            // Keeps ConnectionId's counter at least as high as every configured id; for example,
            // ids 3 and 7 with a counter of 5 leave it at 7.
            if (connectionId > ConnectionId.getCurrentConnectionId()) {
                ConnectionId.setConnectionId(connectionId);
            }
        }
    }

    private ConnectionPoint initializeConnectionPoint(String connectionIdentifier, Configuration connectionPointNode)
            throws ConfigurationException {
        TRACER.debug("Initializing connection point with identifier %s", connectionIdentifier);
        // The point is built from its own configuration sub-node, then registered and announced as
        // INITIALIZED before the next identifier is read.
        ConnectionPoint connectionPoint = new ConnectionPoint(connectionIdentifier, connectionPointNode);
        connectionPoints.put(connectionPoint.getPort(), connectionPoint);
        notifyConnectionPointChange(ConnectionPointChange.INITIALIZED, connectionPoint);
        return connectionPoint;
    }

    public void addConnectionPoints(List<ComPort> connectionPoints) throws ConfigurationException {
        TRACER.info("Adding %s new connection points", connectionPoints.size());
        // If any port is already configured, the exception propagates: points added before it stay
        // in the map and configuration, but restartDCT4Plugin and the ADDED events are skipped.
        synchronized (connectionPointLock) {
            ArrayList<ConnectionPoint> addedConnectionPoints = new ArrayList<ConnectionPoint>();
            for (ComPort comPort : connectionPoints) {
                addedConnectionPoints.add(addConnectionPoint(comPort.getPortNumber()));
            }
            // The restart timestamp is written once for the whole batch, and the ADDED events are
            // sent only after it.
            restartDCT4Plugin();
            for (ConnectionPoint addedConnectionPoint : addedConnectionPoints) {
                notifyConnectionPointChange(ConnectionPointChange.ADDED, addedConnectionPoint);
            }
        }
    }

    private ConnectionPoint addConnectionPoint(int portNumber) throws ConfigurationException {
        checkAvailability(portNumber);
        // The identifier used as the configuration sub-node name comes from the new point itself.
        ConnectionPoint connectionPoint = new ConnectionPoint(portNumber);
        Configuration dctNode = SystemControl.getConfiguration().getNode(
                String.format("%s.%s", CONFIGURATION_NODE, PLATFORM));
        List<String> connectionIdentifiers = dctNode.getList(String.class, CONNECTION_IDENTIFIERS_KEYPATH,
                new ArrayList<String>());
        String connectionIdentifier = connectionPoint.getConnectionIdentifier();
        Configuration connectionPointNode = dctNode.getNode(connectionIdentifier);
        // The point's settings are saved under its own node, and its identifier is appended to the
        // list written back to the configuration, so the next initialize will load it again.
        connectionPoint.save(connectionPointNode);
        connectionIdentifiers.add(connectionIdentifier);
        dctNode.setProperty(CONNECTION_IDENTIFIERS_KEYPATH, connectionIdentifiers);
        connectionPoints.put(connectionPoint.getPort(), connectionPoint);
        return connectionPoint;
    }

    private void checkAvailability(int checkedPortNumber) throws ConfigurationException {
        // A duplicate port is rejected with ConfigurationException before anything is written.
        for (ConnectionPoint connectionPoint : connectionPoints.values()) {
            if (connectionPoint.getPort() == checkedPortNumber) {
                throw new ConfigurationException("Port already in use");
            }
        }
    }

    public void removeConnectionPoint(int portNumber) throws ConfigurationException {
        synchronized (connectionPointLock) {
            // An unknown port is a no-op, with no configuration change, restart, or event.
            ConnectionPoint connectionPoint = connectionPoints.get(portNumber);
            if (connectionPoint == null) {
                TRACER.info("No connection point found for port: COM%s, nothing to remove", portNumber);
                return;
            }
            Configuration connectivityNode = SystemControl.getConfiguration().getNode(CONFIGURATION_NODE);
            Configuration dctNode = connectivityNode.getNode(PLATFORM);
            String connectionIdentifier = connectionPoint.getConnectionIdentifier();
            // Removes the point's configuration node and its entry in the identifier list, then
            // the map entry, then writes the restart timestamp, and only then sends the REMOVED
            // event.
            dctNode.removeNode(connectionIdentifier);
            List<String> connectionIdentifiers = dctNode.getList(String.class, CONNECTION_IDENTIFIERS_KEYPATH,
                    new ArrayList<String>());
            connectionIdentifiers.remove(connectionIdentifier);
            dctNode.setProperty(CONNECTION_IDENTIFIERS_KEYPATH, connectionIdentifiers);
            connectionPoints.remove(portNumber);
            restartDCT4Plugin();
            
            notifyConnectionPointChange(ConnectionPointChange.REMOVED, connectionPoint);
        }
    }

    /**
     * Matches on the point's id, not its port, and returns the first match or null when no point
     * has that id.
     */
    private ConnectionPoint getConnectionPoint(Integer connectionPointIntegerId) {
        Long connectionPointId = connectionPointIntegerId.longValue();
        ConnectionPoint connectionPoint = null;
        for (ConnectionPoint existingConnectionPoint : connectionPoints.values()) {
            if (existingConnectionPoint.getId() == connectionPointId) {
                connectionPoint = existingConnectionPoint;
                break;
            }
        }
        return connectionPoint;
    }

    public ConnectionPoint getTerminalConnectionPoint(TerminalBasicInfo terminalBasicInfo) {
        // Iterated under the Hashtable's own lock, which its put and remove hold too.
        synchronized (connectionPoints) {
            Collection<ConnectionPoint> values = connectionPoints.values();
            for (ConnectionPoint connectionPoint : values) {
                TerminalBasicInfo connectedTerminal = connectionPoint.getConnectedTerminal();
                // Points with no terminal attached are skipped, and the first point whose attached
                // terminal equals the given one wins.
                if (connectedTerminal != null && connectedTerminal.equals(terminalBasicInfo)) {
                    return connectionPoint;
                }
            }
            return null;
        }
    }

    public List<ComPort> getAvailableComPorts() {
        synchronized (connectionPointLock) {
            Enumeration ports = CommPortIdentifier.getPortIdentifiers();
            List<ComPort> availablePorts = new ArrayList<ComPort>();
            while (ports.hasMoreElements()) {
                CommPortIdentifier portId = (CommPortIdentifier) ports.nextElement();
                // Only serial ports are offered. Ports whose number cannot be parsed, or that
                // already have a connection point, are excluded.
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    String portName = portId.getName();
                    TRACER.info("Available port: %s", portName);
                    int portNumber = parseComPortNumber(portName);
                    if (portNumber > 0 && connectionPoints.get(portNumber) == null) {
                        ComPort comPort = new ComPort(portName, portNumber);
                        availablePorts.add(comPort);
                    }
                }
            }
            return availablePorts;
        }
    }

    public int getAmountOfConfiguredConnectionPoints() {
        return connectionPoints.size();
    }

    private int parseComPortNumber(String portName) {
        try {
            // Drops the first three characters and parses the rest; for example, "COM12" gives 12.
            // A non-numeric rest is traced and gives -1, which getAvailableComPorts then skips.
            String portNumString = portName.substring(3, portName.length());
            return Integer.parseInt(portNumString);
        } catch (NumberFormatException e) {
            SystemControl.getTrace().error("Could not parse com port number from %s", portName);
            return -1;
        }
    }

    @EventHandler
    public void handleTerminalConnectionEvent(TerminalConnectionEvent connectionEvent) {
        synchronized (connectionPointLock) {
            TerminalBasicInfo terminalBasicInfo = connectionEvent.getTerminalBasicInfo();
            ConnectionPoint connectionPoint;
            Connection connection = connectionEvent.getConnection();
            // The connection's point id is used when present. Otherwise the point is found from
            // the terminal already attached to it.
            if (connection != null && connection.getConnectionPointId() != null) {
                connectionPoint = getConnectionPoint(connection.getConnectionPointId());
            } else {
                // If no connection info is given, try to resolve from terminal
                // id
                connectionPoint = getTerminalConnectionPoint(terminalBasicInfo);
            }
            if (connectionPoint == null) {
                TRACER.error("No connection point found for terminal: %s", terminalBasicInfo.getUniqueId());
                return;
            }
            TerminalConnectionChange connectionChange = connectionEvent.getConnectionChange();
            // Any change other than CONNECTED is treated as a disconnect.
            if (connectionChange == TerminalConnectionChange.CONNECTED) {
                connectionPoint.terminalConnected(terminalBasicInfo);
                notifyConnectionPointChange(ConnectionPointChange.TERMINAL_CONNECTED, connectionPoint);
            } else {
                connectionPoint.terminalDisconnected();
                notifyConnectionPointChange(ConnectionPointChange.TERMINAL_REMOVED, connectionPoint);
            }
        }
    }

    private void notifyConnectionPointChange(ConnectionPointChange change, ConnectionPoint connectionPoint) {
        EventDispatcher.dispatchEvent(new ConnectionPointChangeEvent(change, connectionPoint));
    }

    private void restartDCT4Plugin() throws ConfigurationException {
        // Stores the current time in milliseconds under RESTART_DCT4_PLUGIN_KEYPATH, so the value
        // differs from the previous call's unless both fall in the same millisecond.
        SystemControl.getConfiguration().setProperty(RESTART_DCT4_PLUGIN_KEYPATH, Calendar.getInstance().getTimeInMillis());
    }

}
