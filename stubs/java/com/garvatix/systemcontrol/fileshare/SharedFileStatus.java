/* Stand-in for the platform's file share (not available): whether a shared file is there. */
package com.garvatix.systemcontrol.fileshare;

public enum SharedFileStatus {
	AVAILABLE, MISSING
}
