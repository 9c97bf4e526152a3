/*
 * Stand-in for the platform's plugin framework (not available): what a connected terminal tells
 * about itself. Two infos are equal when they name the same terminal (unique id, the TEI), whatever
 * else changed on it. An unknown terminal is one whose identity could not be read.
 */
package com.garvatix.plugins;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class TerminalBasicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Key of the primary software in the software versions map. */
	public static final String PRIMARY_SOFTWARE_KEY = "SW1";

	private final String uniqueId;
	private final boolean unknown;
	private final String terminalType;
	private final Itsi itsi;
	private final Map<String, String> swVersionsMap;
	private final ParametrisationSession parametrisationSession;

	public TerminalBasicInfo(String uniqueId, boolean unknown, String terminalType, Itsi itsi,
			Map<String, String> swVersionsMap, ParametrisationSession parametrisationSession) {
		this.uniqueId = uniqueId;
		this.unknown = unknown;
		this.terminalType = terminalType;
		this.itsi = itsi;
		this.swVersionsMap = new HashMap<>(swVersionsMap);
		this.parametrisationSession = parametrisationSession;
	}

	/** False for null. */
	public static boolean isUnknownTerminal(TerminalBasicInfo terminalBasicInfo) {
		return terminalBasicInfo != null && terminalBasicInfo.unknown;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public Itsi getItsi() {
		return itsi;
	}

	public Map<String, String> getSwVersionsMap() {
		return swVersionsMap;
	}

	/** "" when the terminal reports no primary software. */
	public String getPrimarySoftwareVersion() {
		return swVersionsMap.getOrDefault(PRIMARY_SOFTWARE_KEY, "");
	}

	public ParametrisationSession getParametrisationSession() {
		return parametrisationSession;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof TerminalBasicInfo)) {
			return false;
		}
		TerminalBasicInfo that = (TerminalBasicInfo) other;
		return unknown == that.unknown && Objects.equals(uniqueId, that.uniqueId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(uniqueId, unknown);
	}

	@Override
	public String toString() {
		return "TerminalBasicInfo[" + uniqueId + (unknown ? ", unknown" : "") + "]";
	}
}
