/* Stand-in for the platform's plugin framework (not available): what a request asks a terminal to do. */
package com.garvatix.plugins.requests;

public enum RequestCommand {
	CMD_GET_CONFIGURATION,
	CMD_SET_CONFIGURATION,
	/** End an interrupted parametrisation session. */
	CMD_CLEAR_SESSION
}
