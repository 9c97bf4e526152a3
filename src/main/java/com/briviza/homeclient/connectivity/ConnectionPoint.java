/*
 * Represents one place a terminal can connect, with an identifier, numeric id, display name, port,
 * type and the terminal currently attached. One constructor builds a USB-cable point for a COM
 * port and draws a fresh id from ConnectionId; the other restores a point from its configuration
 * node. save writes the point back to such a node along with fixed bus, baud, flashing and mode
 * defaults. The setter and the terminalConnected and terminalDisconnected calls maintain the
 * attached-terminal reference.
 */
package com.briviza.homeclient.connectivity;

import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;

public class ConnectionPoint {
/**
 * Prefix for identifiers built from a port number, e.g. port 5 gives "COM5".
 */
private static final String NAME_PREFIX = "COM";
	
	private static final String CONNECTION_ID_KEYPATH = "connectionId";
	private static final String DEVICE_ID_KEYPATH = "deviceId";
	private static final String BUS_NAME_KEYPATH = "bus_name";
	private static final String PORT_NUMBER_KEYPATH = "port_num";
	private static final String NAME_KEYPATH = "name";
	private static final String IDLE_MODE = "IdleMode";
	private static final String READ_MODE = "ReadMode";
	private static final String PROGRAMMING_MODE = "ProgrammingMode";
	private static final String FLASHING_MODE = "FlashingMode";
	private static final String EJECT_MODE = "EjectMode";
	/**
	 * Defaults written only by save: the bus name depends on the type, and baud rate and flashing
	 * speed are written for USB cables only.
	 */
	private static final long DEFAULT_BUS_NAME_USB = 4;
	private static final long DEFAULT_BUS_NAME_LEGACY_CABLE = 0;
	private static final int DEFAULT_MODE_SETTING = 0;
	private static final String BAUD_RATE = "baud_rate";
	private static final String FLASHING_SPEED = "flashing_speed";
	private static final long DEFAULT_BAUD_RATE = 1;
	private static final long DEFAULT_FLASHING_SPEED = 21;
	
	/**
	 * For the COM-port constructor this equals the name; for the restoring constructor it is
	 * supplied by the caller and not read from the node.
	 */
	private String connectionIdentifier;
	private long id;
	private String name;
	private int port;
	private ConnectionPointType type;
	/**
	 * Provides reference to a connected {@link TerminalBasicInfo}.
	 */
	private TerminalBasicInfo connectedTerminal;

	/**
	 * Constructor to generate a USB cable connection point for the given COM port.
	 */
	public ConnectionPoint(int comPortNumber) {
		connectionIdentifier = NAME_PREFIX + comPortNumber;
		name = connectionIdentifier;
		// Each such construction takes the next value of the shared counter, so ids rise in
		// creation order.
		id = ConnectionId.getNextConnectionId();
		port = comPortNumber;
		type = ConnectionPointType.USB_CABLE;
	}

	/**
	 * Constructor to generate a new {@link ConnectionPoint} from its configuration node.
	 * 
	 * @param connectionIdentifier ... of the {@link ConnectionPoint}
	 * @param connectionPointNode  configuration node of the
	 *                             {@link ConnectionPoint}
	 * @throws ConfigurationException
	 */
	public ConnectionPoint(String connectionIdentifier, Configuration connectionPointNode)
			throws ConfigurationException {

		// store this:
		this.connectionIdentifier = connectionIdentifier;

		// grab some additional properties:
		name = connectionPointNode.getString(NAME_KEYPATH, "");
		// Missing keys give -1 for the id and port and an empty name; the integer id is widened to
		// long.
		id = connectionPointNode.getInteger(CONNECTION_ID_KEYPATH, -1);
		port = connectionPointNode.getInteger(PORT_NUMBER_KEYPATH, -1);

		// The type is not read from the node, so a restored point is a USB cable whatever it was
		// saved as.
		type = ConnectionPointType.USB_CABLE; // defaults to USB cable
	}

	public ConnectionPointType getType() {
		return type;
	}

	/**
	 * @param tbi the connectedTerminal to set
	 */
	public void setConnectedTerminal(TerminalBasicInfo tbi) {
		this.connectedTerminal = tbi;
	}

	/**
	 * @return the connectedTerminal
	 */
	public TerminalBasicInfo getConnectedTerminal() {
		return connectedTerminal;
	}

	/**
	 * Same effect as setConnectedTerminal; terminalDisconnected clears the reference to null.
	 */
	public void terminalConnected(TerminalBasicInfo terminalBasicInfo) {
		connectedTerminal = terminalBasicInfo;
	}

	public void terminalDisconnected() {
		connectedTerminal = null;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void save(Configuration connectionPointNode) throws ConfigurationException {

		// Numbers are stored as strings, and the id goes under both the connectionId and deviceId
		// keys.
		final String idAsString = String.format("%s", id);
		final String portAsString = String.format("%s", port);

		connectionPointNode.setProperty(CONNECTION_ID_KEYPATH, idAsString);
		connectionPointNode.setProperty(DEVICE_ID_KEYPATH, idAsString);
		connectionPointNode.setProperty(PORT_NUMBER_KEYPATH, portAsString);
		connectionPointNode.setProperty(NAME_KEYPATH, name);

		String defaultBusNameAsString = null;
		// For USB cables baud rate and flashing speed are passed as long values, not formatted
		// strings, and the bus name is the USB default; other types get only the legacy bus name.
		if (type == ConnectionPointType.USB_CABLE) {
			defaultBusNameAsString = String.format("%s", DEFAULT_BUS_NAME_USB);
			connectionPointNode.setProperty(BAUD_RATE, DEFAULT_BAUD_RATE);
			connectionPointNode.setProperty(FLASHING_SPEED, DEFAULT_FLASHING_SPEED);
		} else {
			defaultBusNameAsString = String.format("%s", DEFAULT_BUS_NAME_LEGACY_CABLE);
		}
		connectionPointNode.setProperty(BUS_NAME_KEYPATH, defaultBusNameAsString);

		// Every mode key is set to 0 on each save, overwriting whatever the node held before.
		final String defaultMode = String.format("%s", DEFAULT_MODE_SETTING);
		connectionPointNode.setProperty(IDLE_MODE, defaultMode);
		connectionPointNode.setProperty(READ_MODE, defaultMode);
		connectionPointNode.setProperty(PROGRAMMING_MODE, defaultMode);
		connectionPointNode.setProperty(FLASHING_MODE, defaultMode);
		connectionPointNode.setProperty(EJECT_MODE, defaultMode);

	}

	public String getConnectionIdentifier() {
		return connectionIdentifier;
	}

	public int getPort() {
		return port;
	}

}
