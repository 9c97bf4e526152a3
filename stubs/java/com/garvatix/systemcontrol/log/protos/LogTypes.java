/* Stand-in for the platform's log event numbers (not available): connectivity events. */
package com.garvatix.systemcontrol.log.protos;

public final class LogTypes {
	private LogTypes() {
	}

	public enum LogType {
		CONNECTIVITY_ROUTE_REQUEST(101);

		private final int number;

		LogType(int number) {
			this.number = number;
		}

		public int getNumber() {
			return number;
		}
	}
}
