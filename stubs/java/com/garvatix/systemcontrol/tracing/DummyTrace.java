/* Stand-in for the platform's tracing (not available): writes trace lines to the console. */
package com.garvatix.systemcontrol.tracing;

import java.time.LocalTime;
import java.util.IllegalFormatException;

public final class DummyTrace {

	private static final DummyTrace INSTANCE = new DummyTrace();

	private DummyTrace() {
	}

	public static DummyTrace getInstance() {
		return INSTANCE;
	}

	public void write(String identifier, TraceLevel level, String format, Object... arguments) {
		String text;
		try {
			text = arguments == null || arguments.length == 0 ? format : String.format(format, arguments);
		} catch (IllegalFormatException e) {
			text = format;
		}
		System.err.printf("%s %-7s [%s] %s%n", LocalTime.now(), level, identifier, text);
	}

	public void info(String format, Object... arguments) {
		write("SystemControl", TraceLevel.INFO, format, arguments);
	}

	public void error(String format, Object... arguments) {
		write("SystemControl", TraceLevel.ERROR, format, arguments);
	}

	public void debug(String format, Object... arguments) {
		write("SystemControl", TraceLevel.DEBUG, format, arguments);
	}
}
