/*
 * Checks whether every parameter value sent by the server is present and equal in the
 * configuration read from the terminal, and logs each difference to the trace and to the system
 * log. configurationsMatch turns both lists into maps keyed by parameter id with makeInfoMap, then
 * walks only the server entries and compares each one with parameterValuesMatch. The set of
 * excluded natural ids is static, so addExclusion and clearExclusions change the result of every
 * later comparison made anywhere in the process.
 */
package com.briviza.homeclient.services.utils;

import com.garvatix.data.infomodel.terminalmanagement.ParameterValueInfo;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.log.protos.LogTypes2;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Utility class that compares terminal configurations.
 *
 */
public class ConfigurationComparator {

	private static final String TRACE_IDENTIFIER = "HomeClientCore";

	private ConfigurationComparator() {
	}

	/**
	 * Shared by all callers. Entries stay until clearExclusions empties the whole set, and there
	 * is no way to remove a single id.
	 */
	private static Set<String> excludedNaturalIds = new HashSet<>();

	/**
	 * Adds excluded parameter natural id.
	 * Parameters with naturalId in the excluded list are not compared.
	 * @param naturalId id
	 */
	public static void addExclusion(String naturalId) {
		excludedNaturalIds.add(naturalId);
	}

	/**
	 * Removes all excluded parameter IDs. This method provides a way to revert back to original behavior where
	 * no parameter values are excluded in comparison.
	 */
	public static void clearExclusions() {
		excludedNaturalIds.clear();
	}

	/**
	 * Verifies that the configuration that is about to be written to terminal matches the one reported by the terminal.
	 *
	 * @param currentTerminalConfiguration Terminal configuration read from terminal
	 * @param terminalConfigurationInResponse Terminal configuration returned by the server
	 * @return True if configurations match
	 */
	public static boolean configurationsMatch(List<ParameterValueInfo> currentTerminalConfiguration, List<ParameterValueInfo> terminalConfigurationInResponse) {
		// Both lists must be non-null. If a parameter id appears twice in a list, the later entry
		// replaces the earlier one in the map.
		Map<Integer, ParameterValueInfo> currentMap = makeInfoMap(currentTerminalConfiguration);
		Map<Integer, ParameterValueInfo> serverMap = makeInfoMap(terminalConfigurationInResponse);

		// After a mismatch the loop keeps going, so every differing parameter is logged and not
		// only the first one.
		boolean configurationsMatch = true;
        // Only server keys drive the loop, so parameters that only the terminal reports are never
        // checked. For example, with server ids {1,2} and terminal ids {1,2,3}, id 3 is ignored
        // and the result can still be true.
        for (Map.Entry<Integer, ParameterValueInfo> entry : serverMap.entrySet()) {
            Integer key = entry.getKey();
            ParameterValueInfo terminalValueInfo = currentMap.get(key);
            ParameterValueInfo serverValueInfo = entry.getValue();
            String naturalId = serverValueInfo.getNaturalId();
            // The exclusion check uses the server entry's natural id, not the terminal's.
            if (excludedNaturalIds.contains(naturalId)) {
                continue;
            }
            // A parameter that is missing on the terminal counts as a mismatch and is logged with
            // a terminal value of null.
            if (terminalValueInfo == null) {
                logParameterValueMisMatch(serverValueInfo.getParameterId(), serverValueInfo.getNaturalId(), serverValueInfo.getValue(), null);
                configurationsMatch = false;
                continue;
            }

            Object terminalValue = terminalValueInfo.getValue();
            if (!parameterValuesMatch(serverValueInfo, terminalValue)) {
                logParameterValueMisMatch(serverValueInfo.getParameterId(), serverValueInfo.getNaturalId(), serverValueInfo.getValue(), terminalValue);
                configurationsMatch = false;
            }
        }
		return configurationsMatch;
	}

	/**
	 * The value of a ParameterValueInfo can be null when the parameter has no value set.
	 * For unset parameters the values are compared null-safely, so the check passes if both are null.
	 * Otherwise the terminal value must be non-null and equal to the server value.
	 */
	private static boolean parameterValuesMatch(ParameterValueInfo serverValueInfo, Object terminalValue) {
		Object serverValue = serverValueInfo.getValue();
		// Examples: an unset server parameter with a null value matches a null terminal value. A
		// set server parameter with value "5" fails against a null terminal value and passes only
		// if the terminal value's equals method accepts "5".
		if(serverValueInfo.isUnSet()) {
			return Objects.equals(serverValue, terminalValue);
		}
		else {
			return terminalValue != null && terminalValue.equals(serverValue);
		}
	}

	private static void logParameterValueMisMatch(Integer parameterId, String naturalId, Object serverValue, Object terminalValue) {
		SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.WARNING,
						   "Value for parameter \"%s\" in terminal did not match, expected %s, was: %s",
						   parameterId, serverValue, terminalValue);
		// The trace message names the parameter id, while the system log entry carries the natural
		// id.
		SystemControl.getSystemLog().log(LogTypes2.LogType2.HOMECLIENT_FOUND_CONFIG_DIFF.getNumber(), naturalId);
	}

	private static Map<Integer, ParameterValueInfo> makeInfoMap(List<ParameterValueInfo> valueList) {
		Map<Integer, ParameterValueInfo> value = new HashMap<>();
		for(ParameterValueInfo parameterValueInfo : valueList) {
			value.put(parameterValueInfo.getParameterId(), parameterValueInfo);
		}
		return value;
	}
}
