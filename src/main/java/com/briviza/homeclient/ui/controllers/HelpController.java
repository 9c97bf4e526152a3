/*
 * Opens help for a page id in the language stored in the user configuration, falling back to "FR"
 * when no language is set. Failures reading the configuration or opening help are traced and
 * passed to the shared exception handler instead of reaching the caller.
 */
package com.briviza.homeclient.ui.controllers;

import com.briviza.homeclient.configuration.HomeClientConfigurationService;
import com.briviza.homeclient.exceptions.HomeClientExceptionHandler;
import com.briviza.homeclient.help.HelpUtil;
import com.briviza.homeclient.ui.HomeClientUiController;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.framework.SystemControl;

import java.io.IOException;

public class HelpController extends Controller {

    private static final String DEFAULT_LANGUAGE = "FR";

    /**
     * Show help for the requested context (page id).
     *
     * @param pageId The context id.
     */
    public void openHelp(String pageId) {
        HomeClientConfigurationService configuration = HomeClientUiController.getHomeClientConfigurationService();
        try {
            Configuration userConfiguration = configuration.getUserConfiguration();
            // SystemConfigurationController reads this same key to set the locale after saving.
            String selectedLanguage = userConfiguration.getString("SystemSettings.Language.selectedLanguage", DEFAULT_LANGUAGE);
            HelpUtil.openHelp(selectedLanguage, pageId);
        } catch (IOException | ConfigurationException e) {
            SystemControl.getTrace().error("Failed to open help message: %s", e.getMessage());
            HomeClientExceptionHandler.getInstance().handle(e);
        }
    }
}
