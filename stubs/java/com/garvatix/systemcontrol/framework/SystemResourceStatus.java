/* Stand-in for the platform's framework (not available): how far a registered service works. */
package com.garvatix.systemcontrol.framework;

public enum SystemResourceStatus {
	FULLSERVICE
}
