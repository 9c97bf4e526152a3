/*
 * Lists the two kinds of cable a connection point can use.
 */
package com.briviza.homeclient.connectivity;

public enum ConnectionPointType {
	USB_CABLE, LEGACY_CABLE
}
