/*
 * Starts the program: builds the graph of the @Named/@Inject classes with Guice, each of them
 * once, and hands the session key from the first argument to HomeClientCore.initialize. The UI
 * reaches the core as a proxy that creates HomeClientUiController on its first call, because the
 * controller builds its views from the localization that initialize sets up first.
 */
package com.briviza.homeclient;

import com.briviza.homeclient.configuration.ConfigurationServiceIf;
import com.briviza.homeclient.configuration.HomeClientConfigurationService;
import com.briviza.homeclient.connectivity.TerminalConnectivity;
import com.briviza.homeclient.core.HomeClientCore;
import com.briviza.homeclient.core.HomeClientCoreMain;
import com.briviza.homeclient.operations.FileTaskOperationBookkeeper;
import com.briviza.homeclient.operations.TerminalOperationProgressHandler;
import com.briviza.homeclient.services.ApplicationDataStoreService;
import com.briviza.homeclient.services.ApplicationDataStoreServiceIf;
import com.briviza.homeclient.services.ConnectionPointService;
import com.briviza.homeclient.services.HomeClientUUIDService;
import com.briviza.homeclient.services.SecurityInterface;
import com.briviza.homeclient.services.SecurityInterfaceImpl;
import com.briviza.homeclient.services.SecurityService;
import com.briviza.homeclient.services.TaskOperationService;
import com.briviza.homeclient.services.TsApiClientService;
import com.briviza.homeclient.services.utils.TaskOperationPrerequisiteUtil;
import com.briviza.homeclient.services.utils.TaskOperationSessionHandler;
import com.briviza.homeclient.services.utils.TerminalOperationStatusUtil;
import com.briviza.homeclient.ui.HomeClientUiController;
import com.briviza.systemcontrol.fileshare.HomeClientFileShare;
import com.briviza.systemcontrol.localization.FileBasedLocalization;
import com.garvatix.systemcontrol.framework.ApplicationStartupException;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

/**
 * Serves both as the Guice module and as the program's entry point.
 */
public class HomeClientMain extends AbstractModule {

	@Override
	protected void configure() {
		// Lets classes inject the interfaces below and receive the implementations named here.
		bind(HomeClientCore.class).to(HomeClientCoreMain.class);
		bind(ConfigurationServiceIf.class).to(HomeClientConfigurationService.class);
		bind(ApplicationDataStoreServiceIf.class).to(ApplicationDataStoreService.class);
		bind(SecurityInterface.class).to(SecurityInterfaceImpl.class);
		// Each class listed here gets one instance per injector; because the interface bindings
		// above link to these classes, injecting an interface yields the same instance as
		// injecting its implementation.
		for (Class<?> named : new Class<?>[] { HomeClientCoreMain.class, HomeClientUiController.class,
				HomeClientConfigurationService.class, ApplicationDataStoreService.class, SecurityInterfaceImpl.class,
				SecurityService.class, HomeClientUUIDService.class, TsApiClientService.class,
				TaskOperationService.class, ConnectionPointService.class, TerminalConnectivity.class,
				FileTaskOperationBookkeeper.class, TerminalOperationProgressHandler.class,
				TaskOperationPrerequisiteUtil.class, TaskOperationSessionHandler.class,
				TerminalOperationStatusUtil.class, FileBasedLocalization.class, HomeClientFileShare.class }) {
			bind(named).in(Singleton.class);
		}
	}

	/**
	 * The controller is only reached through its Provider, so building the injector and the core
	 * does not create it; because the controller is a singleton, every later get() returns that
	 * same instance.
	 */
	@Provides
	@Singleton
	HomeClientUi lazyUi(Provider<HomeClientUiController> controller) {
		return (HomeClientUi) Proxy.newProxyInstance(HomeClientUi.class.getClassLoader(),
				new Class<?>[] { HomeClientUi.class }, (proxy, method, args) -> {
					try {
						// Any call on the proxy, including toString, equals and hashCode, creates
						// the controller when it does not exist yet; args is null for methods
						// without parameters, which Method.invoke accepts.
						return method.invoke(controller.get(), args);
					} catch (InvocationTargetException e) {
						// Rethrows the controller's own exception, so callers see it instead of
						// the reflection wrapper.
						throw e.getCause();
					}
				});
	}

	/**
	 * Creates the core with everything it injects.
	 */
	public static HomeClientCore createCore() {
		// Each call builds a new injector and therefore a separate set of singletons.
		return Guice.createInjector(new HomeClientMain()).getInstance(HomeClientCore.class);
	}

	public static void main(String[] args) throws ApplicationStartupException {
		// Without a session key the program stops with exit code 2 before any object is created.
		if (args.length < 1) {
			System.err.println("Usage: HomeClientMain <session key>");
			System.exit(2);
		}
		// The same UTF-8 conversion of the key is used by the tests that initialize the core.
		createCore().initialize(args[0].getBytes(StandardCharsets.UTF_8));
	}
}
