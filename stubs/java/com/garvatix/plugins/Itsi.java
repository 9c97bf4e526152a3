/* Stand-in for the platform's plugin framework (not available): a terminal's radio subscriber identity. */
package com.garvatix.plugins;

import java.io.Serializable;

public class Itsi implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String ssi;

	public Itsi(String ssi) {
		this.ssi = ssi;
	}

	public String getSsi() {
		return ssi;
	}
}
