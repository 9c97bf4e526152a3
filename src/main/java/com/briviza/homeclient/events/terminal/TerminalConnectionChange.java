/*
 * Two constants, CONNECTED and DISCONNECTED, reported by TerminalConnectionEvent.
 */
package com.briviza.homeclient.events.terminal;

/**
 * Defines the possible connection changes for a terminal
 * 
 */
public enum TerminalConnectionChange
{
   CONNECTED,
   DISCONNECTED
}
