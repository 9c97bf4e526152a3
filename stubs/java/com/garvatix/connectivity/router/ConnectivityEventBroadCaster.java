/*
 * Stand-in for the platform's connectivity layer (not available): queues events and delivers them,
 * in order, to every registered listener on its own thread. Events wait in the queue until a
 * listener is registered, so none raised before that is lost.
 */
package com.garvatix.connectivity.router;

import com.garvatix.plugins.events.EventBase;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class ConnectivityEventBroadCaster {

	private static final String TRACE_IDENTIFIER = "ConnectivityEventBroadCaster";

	private final BlockingQueue<EventBase> events = new LinkedBlockingQueue<>();
	private final List<ConnectivityEventListener> listeners = new CopyOnWriteArrayList<>();
	private final Object listenerLock = new Object();

	public void start() {
		Thread thread = new Thread(this::deliverEvents, "ConnectivityEventBroadCaster");
		thread.setDaemon(true);
		thread.start();
	}

	public void addEvent(EventBase event) {
		events.add(event);
	}

	public void addListener(ConnectivityEventListener listener) {
		synchronized (listenerLock) {
			listeners.add(listener);
			listenerLock.notifyAll();
		}
	}

	private void deliverEvents() {
		try {
			synchronized (listenerLock) {
				while (listeners.isEmpty()) {
					listenerLock.wait();
				}
			}
			while (true) {
				EventBase event = events.take();
				for (ConnectivityEventListener listener : listeners) {
					try {
						listener.eventPerformed(event);
					} catch (RuntimeException e) {
						// one failing listener must not stop the delivery to the others
						SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "Listener failed on %s: %s", event.getEventType(), e);
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
