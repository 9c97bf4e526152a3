/* Stand-in for the maker's API data types (not available): base of the requests sent to the TS API, with the serialized HeaderInformation. */
package com.briviza.api.common.requests;

public class ServiceRequest {

	private byte[] headerInformation;

	public void setHeaderInformation(byte[] headerInformation) {
		this.headerInformation = headerInformation;
	}
}
