/* Stand-in for the maker's API data types (not available): who sends a request, carried serialized in each ServiceRequest. */
package com.briviza.api.common.requests;

import java.io.Serializable;

public class HeaderInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String homeClientUUID;
	private String homeClientVersion;
	private String language;

	public void setHomeClientUUID(String homeClientUUID) {
		this.homeClientUUID = homeClientUUID;
	}

	public void setHomeClientVersion(String homeClientVersion) {
		this.homeClientVersion = homeClientVersion;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
