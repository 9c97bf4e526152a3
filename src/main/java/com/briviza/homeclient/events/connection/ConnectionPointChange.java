/*
 * Five constants naming the kinds of change a ConnectionPointChangeEvent reports.
 */
package com.briviza.homeclient.events.connection;

/**
 * Enumeration defining the possible changes for a connection point
 * 
 */
public enum ConnectionPointChange
{
   INITIALIZED,
   ADDED,
   REMOVED,
   TERMINAL_CONNECTED,
   TERMINAL_REMOVED
}
