/* Stand-in for the platform's connectivity layer (not available): a terminal by unique id on a named connection. */
package com.garvatix.connectivity;

import java.util.Objects;

public class ConnectedTerminal {

	private final String uniqueId;
	private final String connectionName;

	public ConnectedTerminal(String uniqueId, String connectionName) {
		this.uniqueId = uniqueId;
		this.connectionName = connectionName;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public String getConnectionName() {
		return connectionName;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ConnectedTerminal)) {
			return false;
		}
		ConnectedTerminal that = (ConnectedTerminal) other;
		return Objects.equals(uniqueId, that.uniqueId) && Objects.equals(connectionName, that.connectionName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(uniqueId, connectionName);
	}
}
