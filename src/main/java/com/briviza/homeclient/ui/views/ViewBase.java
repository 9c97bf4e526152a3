/*
 * Base class of the views that MainController registers and hands out by class. A view is a
 * transparent panel that passes the user's actions to its controller and can read all its texts
 * again after a language change.
 */
package com.briviza.homeclient.ui.views;

import com.briviza.homeclient.ui.components.terminalStatus.TransparentPanel;
import com.briviza.homeclient.ui.controllers.Controller;

public abstract class ViewBase extends TransparentPanel {

    private static final long serialVersionUID = 1L;

    private final Controller controller;

    public ViewBase(Controller controller) {
        this.controller = controller;
    }

    public Controller getController() {
        return controller;
    }

    /**
     * Resolves every text of the view again in the current language.
     */
    public abstract void updateLocalization();
}
