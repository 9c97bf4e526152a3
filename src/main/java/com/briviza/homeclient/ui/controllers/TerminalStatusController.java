/*
 * Forwards terminal status and info updates to the TerminalStatusView, which is looked up from
 * mainController on every call, so setMainController must have run first. Selecting a connection
 * point shows its connected terminal together with the status the core holds for it, or the
 * not-connected state when no terminal is attached.
 */
package com.briviza.homeclient.ui.controllers;

import com.briviza.homeclient.connectivity.ConnectionPoint;
import com.briviza.homeclient.operations.TerminalOperationStatusContainer;
import com.briviza.homeclient.ui.HomeClientUiController;
import com.briviza.homeclient.ui.views.TerminalStatusView;
import com.garvatix.plugins.TerminalBasicInfo;

public class TerminalStatusController extends Controller {

    /**
     * A new terminal status will be set into the TerminalStatusView.
     * 
     * @param terminal The terminal whose status is going to be updated.
     * @param terminalOperationStatus The terminal status, which will be updated.
     */
    public void updateTerminalStatus(TerminalBasicInfo terminal, TerminalOperationStatusContainer terminalOperationStatus) {
        getTerminalStatusView().updateStatus(terminal, terminalOperationStatus);
    }

    /**
     * Call of this method will update given terminal information at terminal status panel.
     * @param terminal the terminal which is shown at status panel.
     */
    public void updateTerminalInfo(TerminalBasicInfo terminal) {
        getTerminalStatusView().updateTerminalInfo(terminal);
    }

    /**
     * Display status of the connected terminal at the selected connection point in terminal status panel.
     * @param connectionPoint The connection point which is actively used now.
     */
    public void displayConnectionPointSelected(ConnectionPoint connectionPoint) {
        TerminalBasicInfo connectedTerminal = connectionPoint.getConnectedTerminal();
        // A connection point without a terminal is a normal case and falls back to the
        // not-connected display.
        if (connectedTerminal != null) {
            // The status comes from the core rather than from the connection point, so the view
            // shows what the core currently tracks for that terminal.
            TerminalOperationStatusContainer terminalOperationStatus = HomeClientUiController.getCore()
                    .getTerminalOperationStatus(connectedTerminal);
            getTerminalStatusView().displayTerminal(connectedTerminal, terminalOperationStatus);
        } else {
            displayTerminalNotConnected();
        }
    }

    /**
     * Display the not connected state in the terminal status panel.
     */
    public void displayTerminalNotConnected() {
        getTerminalStatusView().displayTerminalNotConnected();
    }

    /**
     * Remove all information from the terminal status panel.
     */
    void displayNoConnectionPoints() {
        // Package-private, so only classes in this package can clear the panel this way.
        getTerminalStatusView().displayNoConnectionPoints();
    }

    /**
     * Nothing is cached; each call asks mainController for the view again.
     */
    private TerminalStatusView getTerminalStatusView() {
        return mainController.getView(TerminalStatusView.class);
    }
}
