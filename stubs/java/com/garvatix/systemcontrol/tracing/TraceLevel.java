/* Stand-in for the platform's tracing (not available): trace severities. */
package com.garvatix.systemcontrol.tracing;

public enum TraceLevel {
	ERROR, WARNING, INFO, DEBUG, TRACE
}
