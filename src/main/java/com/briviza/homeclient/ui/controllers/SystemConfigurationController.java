/*
 * Drives the system configuration dialog. Opening builds it from the configuration service. Saving
 * copies the dialog values into the user configuration, applies the chosen language as locale,
 * persists through the core, refreshes the API connection and status bar, then closes the dialog.
 * A connection test runs in a SwingWorker. Both fields are set only by openConfigurationDialog,
 * which the other actions rely on. Errors are traced, handed to the shared handler and shown in
 * localized message boxes.
 */
package com.briviza.homeclient.ui.controllers;

import com.briviza.homeclient.configuration.HomeClientConfigurationService;
import com.briviza.homeclient.exceptions.HomeClientExceptionHandler;
import com.briviza.homeclient.ui.HomeClientUiController;
import com.briviza.homeclient.ui.HomeFrame;
import com.briviza.homeclient.ui.dialogs.SystemConfigurationDialog;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.framework.SystemControl;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class SystemConfigurationController extends Controller {

    private SystemConfigurationDialog configDialog;

    private static final String LANGUAGE_SETTINGS_SELECTED_KEYPATH = "SystemSettings.Language.selectedLanguage";

    /**
     * Cached when the dialog opens and reused by saveAction.
     */
    private HomeClientConfigurationService homeClientConfigurationService;



    /**
     * Open the system configuration dialog.
     */
    public void openConfigurationDialog() {
        try {
            HomeFrame homeFrame = HomeClientUiController.getHomeFrame();
            homeClientConfigurationService = HomeClientUiController.getHomeClientConfigurationService();
            configDialog = new SystemConfigurationDialog(this, homeFrame, homeClientConfigurationService);
            configDialog.setLocationRelativeTo(homeFrame);
        } catch (ConfigurationException e) {
            SystemControl.getTrace().error("System configuration read failed.");
            HomeClientExceptionHandler.getInstance().handle(e);
            displayConfigurationReadFailedDialog();
            return;
        }

        // Kept outside the try so that only construction failures count as read errors.
        configDialog.setVisible(true);
    }

    /**
     * Save the configuration parameters to user configuration file.
     */
    public void saveAction() {
        // Confirmation is asked only while a terminal operation runs; declining closes the dialog
        // without saving anything.
        if (HomeClientUiController.getCore().isTerminalOperationInProgress()) {
            if (!confirmSaveWhenTerminalOperationInProgress()) {
                cancelAction();
                return;
            }
        }

        HashMap<String, String> configurationMap = configDialog.getConfigurationMap();
        Configuration userConfiguration = null;
        try {
            userConfiguration = homeClientConfigurationService.getUserConfiguration();
            // Each dialog entry overwrites the property at its key path; keys absent from the map
            // keep their current values.
            for (Map.Entry<String, String> entry : configurationMap.entrySet()) {
                userConfiguration.setProperty(entry.getKey(), entry.getValue());
            }
            // Runs after the copy, so the language just chosen is the one read back.
            setLocale(userConfiguration);
        } catch (ConfigurationException e) {
            SystemControl.getTrace().error("Failed to set new configuration values");
            HomeClientExceptionHandler.getInstance().handle(e);
            displayConfigurationSaveFailedDialog();
            return;
        }
        // Persisting, the connection refresh and the status bar update run only after the values
        // were copied; after a failure the dialog stays open.
        HomeClientUiController.getCore().saveConfiguration();
        SystemControl.getTrace().info("System configuration saved");
        HomeClientUiController.getCore().updateAPIConnection();

        // Must come before dispose because it reads the operating mode from the dialog.
        updateStatusBar();
        configDialog.dispose();
    }

    /**
     * Cancel button action, close the dialog.
     */
    public void cancelAction() {
        configDialog.dispose();
    }


    /**
     * Set the new locale based on the selected language.
     *
     * @param userConfiguration the currently used user configuration
     * @throws ConfigurationException throws if the selected language property access fails
     */
    private void setLocale(Configuration userConfiguration) throws ConfigurationException {
        String selectedLanguage = userConfiguration
                .getString(LANGUAGE_SETTINGS_SELECTED_KEYPATH, "en");
        // Locale lowercases the language, so "FR" and "fr" give the same locale; "en" is used when
        // no language is stored.
        Locale locale = new Locale(selectedLanguage);

        HomeClientUiController.getCore().setLocale(locale);
    }

    /**
     * Update the status bar with parameters that user configured.
     */
    private void updateStatusBar() {
        HomeClientUiController.getHomeFrame().displayStatusBarInfoText(SystemControl.getLocalization().getLocalizedString
                ("statusBar.systemConfiguration.updated"));

        String operatingMode = configDialog.getOperatingMode();
        HomeClientUiController.getHomeFrame().setStatusBarStatusText(operatingMode);
    }

    /**
     * Test the connection on new parameters without closing the dialog. Create a separate thread to do background work
     */
    public void testConnection() {
        // Read on the event thread before the worker starts, so doInBackground never touches Swing
        // components.
        final String serverIP = configDialog.getServerIP();
        final String serverPort = configDialog.getServerPort();

        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {

            @Override protected Boolean doInBackground() {
                // do the background work
                return HomeClientUiController.getCore().testAPIConnection(serverIP, serverPort);
            }

            // SwingWorker runs done on the event thread, where updating the dialog is allowed.
            @Override protected void done() {
                // called when the background work is finished
                Boolean connectionTestResult = false;
                try {
                    // If the test throws or is interrupted, the dialog receives false.
                    connectionTestResult = get();
                } catch (InterruptedException | ExecutionException e) {
                    HomeClientExceptionHandler.getInstance().handle(e);
                }
                configDialog.setConnectionStatus(connectionTestResult);
            }
        };
        worker.execute();
    }

    /**
     * Shows a modal error box over the home frame and returns only after the user dismisses it.
     */
    public void displayConfigurationReadFailedDialog() {
        String errorMessage = SystemControl.getLocalization().getLocalizedMessage(
                "systemConfiguration.configurationRead.fail");
        String errorTitle = SystemControl.getLocalization().getLocalizedMessage(
                "systemConfiguration.errorDialog.title");

        JOptionPane.showMessageDialog(HomeClientUiController.getHomeFrame(), errorMessage, errorTitle,
                JOptionPane.ERROR_MESSAGE);
    }

    private void displayConfigurationSaveFailedDialog() {
        String errorMessage = SystemControl.getLocalization().getLocalizedMessage(
                "systemConfiguration.configurationSave.fail");
        String errorTitle = SystemControl.getLocalization().getLocalizedMessage(
                "systemConfiguration.errorDialog.title");

        JOptionPane.showMessageDialog(HomeClientUiController.getHomeFrame(), errorMessage, errorTitle,
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Ask the user to confirm saving the settings while a terminal operation is in progress.
     * @return true if the user confirmed the save, false if the user cancelled it
     */
    private boolean confirmSaveWhenTerminalOperationInProgress() {
        String message = SystemControl.getLocalization().getLocalizedMessage(
                "systemConfigurationDialog.terminalOperationInProgress.message");
        String title = SystemControl.getLocalization().getLocalizedMessage(
                "systemConfigurationDialog.terminalOperationInProgress.title");
        int showConfirmDialog = JOptionPane.showConfirmDialog(HomeClientUiController.getHomeFrame(), message, title,
                JOptionPane.OK_CANCEL_OPTION);
        // Only OK counts as consent; Cancel or closing the window returns false.
        return showConfirmDialog == JOptionPane.OK_OPTION;
    }
}
