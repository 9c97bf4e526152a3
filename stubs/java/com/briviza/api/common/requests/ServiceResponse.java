/* Stand-in for the maker's API data types (not available): base of the TS API's answers, a status code (0 = success) and its text. */
package com.briviza.api.common.requests;

import java.io.Serializable;

public class ServiceResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private int responseStatusCode;
	private String responseStatusText;

	public int getResponseStatusCode() {
		return responseStatusCode;
	}

	public void setResponseStatusCode(int responseStatusCode) {
		this.responseStatusCode = responseStatusCode;
	}

	public String getResponseStatusText() {
		return responseStatusText;
	}

	public void setResponseStatusText(String responseStatusText) {
		this.responseStatusText = responseStatusText;
	}
}
