/* Stand-in for the maker's API data types (not available): the address of a TS API server, as the address provider answers it. */
package com.briviza.api.address;

public class Address {

	private String address;
	private int port;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
