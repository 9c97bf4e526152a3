/* Stand-in for the platform's utilities (not available): tracing through the registered trace. */
package com.garvatix.systemcontrol.utils;

import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.tracing.TraceLevel;

public final class SysCtrlUtils {

	private SysCtrlUtils() {
	}

	public static void trace(String identifier, TraceLevel level, String format, Object... arguments) {
		SystemControl.getTrace().write(identifier, level, format, arguments);
	}
}
