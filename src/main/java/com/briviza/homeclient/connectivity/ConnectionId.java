/*
 * Keeps one counter for connection point ids across the process; getNextConnectionId increments
 * atomically and returns the new value, so after a set to n the next id is n+1.
 */
package com.briviza.homeclient.connectivity;

import java.util.concurrent.atomic.AtomicLong;

public class ConnectionId {

	private static AtomicLong connectionId = new AtomicLong(0);
	
	public static void setConnectionId(long newConnectionId) {
		connectionId.set(newConnectionId);
	}
	
	public static long getCurrentConnectionId() {
		return connectionId.get();
	}
	
	public static long getNextConnectionId() {
		return connectionId.incrementAndGet();
	}

}
