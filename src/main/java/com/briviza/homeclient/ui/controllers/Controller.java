/*
 * Base class for the UI controllers. It holds the MainController that subclasses use to reach
 * views, calls public void methods on itself by name through method handles, and runs work on the
 * Swing event thread. setMainController must be called before any subclass method that reads
 * mainController.
 */
package com.briviza.homeclient.ui.controllers;

import com.briviza.homeclient.ui.MainController;

import java.awt.EventQueue;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Controller {

    private static final MethodHandles.Lookup lookup = MethodHandles.publicLookup();

    protected MainController mainController = null;

    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }

    public void action(String name, Object... params) {
        try {
            MethodType methodType;
            if (params.length == 0) {
                methodType = MethodType.methodType(void.class);
            } else {
                List<Class<?>> parameterTypes = new ArrayList<Class<?>>();
                for (Object param : params) {
                    // Each argument's runtime class is used, so the target must declare exactly
                    // those types. For example, action("openHelp", "about") finds
                    // openHelp(String), but a parameter typed Object or int would not match. A
                    // null argument fails here.
                    parameterTypes.add(param.getClass());
                }
                methodType = MethodType.methodType(void.class, parameterTypes);
            }
            MethodHandle methodHandle = lookup.findVirtual(getClass(), name, methodType).bindTo(this);
            methodHandle.invokeWithArguments(params);
        } catch (Throwable e) {
            // Lookup failures and exceptions thrown by the invoked method itself are both wrapped
            // in this one RuntimeException.
            throw new RuntimeException(String.format("Could not invoke action %s for class %s, with arguments %s", name, getClass().getSimpleName(), Arrays.toString(params)),
                    e);
        }
    }

    public static void executeOnEDT(Runnable runnable) {
        // On the event thread the runnable has finished when this returns; from any other thread
        // it is only queued.
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            EventQueue.invokeLater(runnable);
        }
    }
}
