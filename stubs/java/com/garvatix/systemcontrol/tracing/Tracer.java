/* Stand-in for the platform's tracing (not available): a named tracer writing to the registered trace. */
package com.garvatix.systemcontrol.tracing;

import com.garvatix.systemcontrol.framework.SystemControl;

public final class Tracer {

	private final String name;

	private Tracer(String name) {
		this.name = name;
	}

	public static Tracer create(String name, Class<?> owner) {
		return new Tracer(name);
	}

	private void write(TraceLevel level, String format, Object... arguments) {
		SystemControl.getTrace().write(name, level, format, arguments);
	}

	public void error(String format, Object... arguments) {
		write(TraceLevel.ERROR, format, arguments);
	}

	public void warn(String format, Object... arguments) {
		write(TraceLevel.WARNING, format, arguments);
	}

	public void info(String format, Object... arguments) {
		write(TraceLevel.INFO, format, arguments);
	}

	public void debug(String format, Object... arguments) {
		write(TraceLevel.DEBUG, format, arguments);
	}

	public void trace(String format, Object... arguments) {
		write(TraceLevel.TRACE, format, arguments);
	}
}
