/*
 * Parses a connection name of the form "id" or "id:SLOT_n" into a connection point id and a slot
 * number.
 */
package com.briviza.homeclient.connectivity;

import com.garvatix.systemcontrol.framework.SystemControl;

public class Connection {
	private static final String ERROR_INVALID_CONNECTION_NAME = "connectionName is not valid.";
	private static final String SLOT_DIVIDER = ":SLOT_";
	private static final int SLOT_DIVIDER_LENGTH = SLOT_DIVIDER.length();
	protected Integer connectionPointId;
	protected int slot;

	public Connection(String connectionName) {
		
		// connection name is composed by connection point id and slot number
		// format: ${ConnectionPointId}[${slotDivider}${slotNumber}]
		if(connectionName == null) {
			// With a null name only a trace is written; the id stays null and the slot 0.
			SystemControl.getTrace().debug(ERROR_INVALID_CONNECTION_NAME);
		}
		else {
			// The last divider is used, so "3:SLOT_1:SLOT_2" gives the id part "3:SLOT_1", which
			// fails to parse.
			int slotPos = connectionName.lastIndexOf(SLOT_DIVIDER);
			if(slotPos >= 0) {
				// slot present
				try {
					connectionPointId = Integer.parseInt(connectionName.substring(0, slotPos));
				}
				catch(NumberFormatException err) {
					// A non-numeric id becomes Integer.MIN_VALUE instead of failing.
					connectionPointId = Integer.MIN_VALUE;
				}
				// Negative slots are raised to 0, e.g. "7:SLOT_-2" gives id 7 and slot 0; a
				// non-numeric slot is not caught and throws from the constructor.
				slot = Math.max(0, Integer.parseInt(connectionName.substring(slotPos + SLOT_DIVIDER_LENGTH)));
			}
			else {
				// no slot
				try {
					connectionPointId = Integer.parseInt(connectionName);
				}
				catch(NumberFormatException err) {
					connectionPointId = Integer.MIN_VALUE;
				}
				slot = 0;
			}
		}
	}

	public Integer getConnectionPointId() {
		return connectionPointId;
	}

	/**
	 * 
	 * @return slot number, default is 0
	 */
	public int getSlot() {
		return slot;
	}
}
