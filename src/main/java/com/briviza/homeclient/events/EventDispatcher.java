/*
 * Delivers events to registered handler objects by reflection and runs every handler call off the
 * caller's thread. dispatchEvent queues a task on a shared cached thread pool. That task scans
 * each handler's public methods for an @EventHandler method whose first parameter type is exactly
 * the event's class. Each match becomes its own pool task, and a handler with @OnEDT is passed on
 * to the AWT event queue. No order is set among handlers, because each call is a separate task.
 * Invocation failures are traced and passed to HomeClientExceptionHandler.
 */
package com.briviza.homeclient.events;

import com.briviza.homeclient.exceptions.HomeClientExceptionHandler;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.awt.EventQueue;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Dispatches events to the proper handlers. Handler methods will be invoked on separate threads than the one calling the dispatch method.
 * <p>
 * If a handler method has the {@link OnEDT} annotation, the handler will be invoked on the EDT.
 */
public class EventDispatcher {

	/**
	 * The cached pool creates threads on demand and reuses idle ones; one pool serves both the
	 * scanning tasks and the handler tasks.
	 */
	private static ExecutorService methodInvokeExecutor = Executors.newCachedThreadPool();
	private static final String TRACE_IDENTIFIER = "EventDispatcher";

	/**
	 * A public lookup can only unreflect public members of accessible public classes; otherwise
	 * unreflect throws, and the catch below traces that failure.
	 */
	private static final MethodHandles.Lookup lookup = MethodHandles.publicLookup();

	/**
	 * Dispatches the specified {@link Event} to the registered handlers.
	 * 
	 * @param event
	 *            {@link Event} to be dispatched to the registered handlers
	 */
	public static void dispatchEvent(final Event event) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				dispatch(event);
			}
		};
		// The caller returns at once; scanning the handlers happens later on a pool thread.
		methodInvokeExecutor.execute(runnable);
	}

	/**
	 * Implementation of the dispatch logic called on a separate thread.
	 * 
	 * @param event
	 * {@link Event} to be dispatched
	 */
	private static void dispatch(final Event event) {
		// A read-only view of the concurrent map, so handlers registered or removed during the
		// loop may or may not be seen, without a ConcurrentModificationException.
		Map<Object, Class<?>> handlers = EventHandlerRegistry.getHandlers();
		for (Map.Entry<Object, Class<?>> handlerEntry : handlers.entrySet()) {
			Object handler = handlerEntry.getKey();
			Class<?> handlerClass = handlerEntry.getValue();

			// getMethods returns public methods only, including inherited ones, so non-public
			// annotated methods are never found.
			Method[] methods = handlerClass.getMethods();

			for (final Method method : methods) {
				EventHandler eventHandler = method.getAnnotation(EventHandler.class);
				if (eventHandler != null) {
					Class<?>[] methodParams = method.getParameterTypes();
					// The match is exact class equality, so a method declared for Event does not
					// receive events of a subclass of Event.
					if (methodParams.length >= 1 && event.getClass().equals(methodParams[0])) {
						invokeEventHandler(method, handler, event);
					}
				}
			}
		}
	}

	/**
	 * Invokes the handler passed as a parameter with the event passed as another parameter. This method will start a new Runnable to invoke the handler logic and if the handler method has the
	 * {@link OnEDT} annotation,the Runnable that will invoke the handler logic will be added to the EDT queue. Exceptions thrown during the registered handler method invocation will be caught
	 * by {@link HomeClientExceptionHandler}.
	 * 
	 * @param handlerMethod
	 *            the {@link Method} instance to search for the @{@link OnEDT} annotation information
	 * @param handler
	 *            the object instance containing the handler method logic
	 * @param event
	 *            the {@link Event} to pass as a parameter to the handler method logic
	 */
	private static void invokeEventHandler(final Method handlerMethod, final Object handler, final Event event) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
				    // The handle takes the receiver first, which is why invoke is called with the
				    // handler followed by the event.
				    MethodHandle methodHandle = lookup.unreflect(handlerMethod);
					// With @OnEDT, the pool thread only queues the call on the EDT and ends; the
					// inner catch handles errors thrown there.
					if (handlerMethod.getAnnotation(OnEDT.class) != null) {
						EventQueue.invokeLater(new Runnable() {
							@Override
							public void run() {
								try {
								    methodHandle.invoke(handler, event);
								} catch (Throwable e) {
									traceExecutionError(handler, event);
									HomeClientExceptionHandler.getInstance().handle(e);
								}
							}
						});
					} else {
					    methodHandle.invoke(handler, event);
					}
				} catch (Throwable e) {
					traceExecutionError(handler, event);
					HomeClientExceptionHandler.getInstance().handle(e);
				}
			}
		};
		methodInvokeExecutor.execute(runnable);
	}

	/**
	 * Traces an error during the handler invocation.
	 * 
	 * @param handler
	 * @param event
	 */
	private static void traceExecutionError(Object handler, final Event event) {
		SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "Could not invoke handler %s for event %s", handler.getClass().getSimpleName(),
				event.getClass().getSimpleName());
	}
}
