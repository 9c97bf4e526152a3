/*
 * Pairs a display name with a port number for a COM port; the setters are private, so values are
 * fixed at construction, and toString returns only the name.
 */
package com.briviza.homeclient.connectivity;

public class ComPort {

	private String name;
	private int portNumber;

	public ComPort(String name, int portNumber) {
		super();

		setName(name);
		setPortNumber(portNumber);
	}

	public String getName() {
		return name;
	}

	private void setName(String name) {
		this.name = name;
	}

	public int getPortNumber() {
		return portNumber;
	}

	private void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	@Override
	public String toString() {
		return name;
	}
}
