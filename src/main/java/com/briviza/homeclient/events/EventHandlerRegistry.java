/*
 * Holds the handler objects that EventDispatcher scans, each mapped to the class whose methods are
 * searched. The map is static and concurrent, so registration, removal and dispatch can run on
 * different threads.
 */
package com.briviza.homeclient.events;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry for event handlers.
 */
public class EventHandlerRegistry {

	/**
	 * The map is keyed by handler instance using its equals and hashCode. Registering the same
	 * handler again replaces its class, and ConcurrentHashMap rejects null keys and values.
	 */
	private static Map<Object, Class<?>> handlers = new ConcurrentHashMap<Object, Class<?>>();

	/**
	 * Registers an event handler together with the handler's class.
	 * 
	 * @param handler
	 *            event handler instance.
	 * @param handlerClass
	 *            event handler {@link Class}.
	 */
	public static void register(Object handler, Class<?> handlerClass) {
		handlers.put(handler, handlerClass);
	}

	/**
	 * Unregisters an event handler.
	 * 
	 * @param handler
	 *            event handler instance.
	 */
	public static void unregister(Object handler) {
		handlers.remove(handler);
	}

	/**
	 * Gets all the currently registered handlers.
	 * 
	 * @return an unmodifiable {@link Map} of the handlers with the handler instance as key and the handler {@link Class} as value.
	 */
	public static Map<Object, Class<?>> getHandlers() {
		return Collections.unmodifiableMap(handlers);
	}
}
