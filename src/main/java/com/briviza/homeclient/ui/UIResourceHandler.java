/*
 * Resolves resource file names against a fixed classpath folder and returns their URLs.
 */
package com.briviza.homeclient.ui;

import java.net.URL;

/**
 * Provides access to resources like icons.<br>
 * Common resources are loaded from the classpath directory
 * "/com/briviza/homeclient/ui/resources/".
 */
public class UIResourceHandler {

	private static final String COMMON_RESOURCE_BASE_PATH = "/com/briviza/homeclient/ui/resources/";

	public static URL getCommonResource(String resourcePath) {
		// The name is appended directly to the base path, and the result is null if no such
		// resource exists.
		return UIResourceHandler.class.getResource(COMMON_RESOURCE_BASE_PATH + resourcePath);
	}
}
