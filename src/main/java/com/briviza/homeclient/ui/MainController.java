/*
 * Registry base class that keeps one controller and one view per concrete class. Lookups by class
 * return the registered object cast to that type, or null. The maps are static, so every subclass
 * instance shares the same registrations.
 */
package com.briviza.homeclient.ui;

import com.briviza.homeclient.ui.controllers.Controller;
import com.briviza.homeclient.ui.views.ViewBase;

import java.util.HashMap;
import java.util.Map;

public abstract class MainController {

	private static final Map<Class<? extends Controller>, Controller> controllers = new HashMap<Class<? extends Controller>, Controller>();
	private static final Map<Class<? extends ViewBase>, ViewBase> views = new HashMap<Class<? extends ViewBase>, ViewBase>();

	/**
	 * Gives the controller a back reference to this instance before storing it, so it can reach
	 * other controllers and views.
	 */
	public void registerController(Controller controller) {
		controller.setMainController(this);
		controllers.put(controller.getClass(), controller);
	}

	@SuppressWarnings("unchecked")
	public <C extends Controller> C getController(Class<C> controllerClass) {
		return (C) controllers.get(controllerClass);
	}

	public void registerView(ViewBase view) {
		views.put(view.getClass(), view);
	}

	@SuppressWarnings("unchecked")
	public <V extends ViewBase> V getView(Class<V> viewClass) {
		return (V) views.get(viewClass);
	}

}
