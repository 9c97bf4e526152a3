/*
 * Builds an About dialog from the client version and UUID held by the core, centres it on the home
 * frame, and keeps it in a field so closeDialog can dispose it later.
 */
package com.briviza.homeclient.ui.controllers;

import com.briviza.homeclient.ui.HomeClientUiController;
import com.briviza.homeclient.ui.HomeFrame;
import com.briviza.homeclient.ui.dialogs.AboutDialog;

public class AboutController extends Controller {

    private AboutDialog aboutDialog;

    /**
     * Show the About dialog.
     */
    public void openAboutDialog() {
        HomeFrame homeFrame = HomeClientUiController.getHomeFrame();
        String homeClientUUID = HomeClientUiController.getCore().getHomeClientUUID();
        String homeClientVersion = HomeClientUiController.getCore().getHomeClientVersion();
        // The dialog receives this controller; closeDialog works only after this assignment,
        // because the field starts out null.
        aboutDialog = new AboutDialog(this, homeFrame, homeClientVersion, homeClientUUID);
        aboutDialog.setLocationRelativeTo(homeFrame);
        aboutDialog.setVisible(true);
    }

    /**
     * Close the About dialog.
     */
    public void closeDialog() {
        aboutDialog.dispose();
    }
}
