/*
 * Stacks a terminal information panel above a terminal status panel and forwards terminal data and
 * operation status to both. The information panel takes its preferred height and the status panel
 * fills the rest. Callers push updates through displayTerminal, updateTerminalInfo or
 * updateStatus. updateStatus redraws both children only when a status exists and is not in
 * progress, but it always passes the status on to the status panel. updateLocalization forwards to
 * both children.
 */
package com.briviza.homeclient.ui.components.terminalStatus;

import com.briviza.homeclient.operations.OperationStatus;
import com.briviza.homeclient.operations.TerminalOperationStatusContainer;
import com.briviza.homeclient.ui.controllers.Controller;
import com.briviza.homeclient.ui.views.ViewBase;
import com.garvatix.plugins.TerminalBasicInfo;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class TerminalConnectedPanel extends ViewBase {
    private static final long serialVersionUID = -5368241278713578589L;

    /**
     * Used both as the empty border on every side and as the vertical gap between the two rows.
     */
    private static final int VGAP = 7;

    private TerminalInformationPanel terminalInformationPanel;
    private TerminalStatusPanel terminalStatusPanel;

    public TerminalConnectedPanel(Controller controller) {
        super(controller);
        setLayout(new BorderLayout());
        initView();
    }
    
    private void initView() {
        JPanel content = new TransparentPanel();
        content.setBorder(BorderFactory.createEmptyBorder(VGAP, VGAP, VGAP, VGAP));

        // One column fills the width; the first row takes the info panel's preferred height and
        // the second takes all remaining height.
        double[][] columnAndRowSizes =
        {
            // Columns
                {
                        TableLayout.FILL
                },
            // Rows
                {
                        TableLayout.PREFERRED,
                        TableLayout.FILL
                } };

        TableLayout layout = new TableLayout(columnAndRowSizes);
        layout.setVGap(VGAP);
        content.setLayout(layout);
        
        terminalInformationPanel = new TerminalInformationPanel();

        terminalStatusPanel = new TerminalStatusPanel();

        content.add(terminalInformationPanel, "0,0");
        content.add(terminalStatusPanel, "0,1");

        add(content, BorderLayout.CENTER);        
    }
    
    /**
     * Updates current selected terminal 
     * 
     */
    public void displayTerminal(TerminalBasicInfo terminal, TerminalOperationStatusContainer terminalOperationStatus) {
        // updateTerminalInfoAndStatusPanel runs unconditionally here, so the terminal info is
        // shown even while an operation is in progress, when updateStatus alone would skip it.
        updateTerminalInfoAndStatusPanel(terminal, terminalOperationStatus);
        updateStatus(terminal, terminalOperationStatus);
    }

    private void updateTerminalInfoAndStatusPanel(TerminalBasicInfo terminal, TerminalOperationStatusContainer terminalOperationStatus) {
        updateTerminalInfo(terminal);
        terminalStatusPanel.displayTerminal(terminal, terminalOperationStatus);
    }

    public void updateTerminalInfo(TerminalBasicInfo terminal) {
        terminalInformationPanel.displayTerminal(terminal);
    }
    
    public void updateStatus(TerminalBasicInfo terminal, TerminalOperationStatusContainer terminalOperationStatus) {
        // Example: with a null status or an IN_PROGRESS one, only terminalStatusPanel.updateStatus
        // runs; with any other status, both panels are first redrawn with the terminal and status,
        // then updateStatus follows.
        if (terminalOperationStatus != null
                && terminalOperationStatus.getOperationStatus() != OperationStatus.IN_PROGRESS) {
            updateTerminalInfoAndStatusPanel(terminal, terminalOperationStatus);
        }
        terminalStatusPanel.updateStatus(terminal, terminalOperationStatus);
    }

    public void updateLocalization() {
        terminalInformationPanel.updateLocalization();
        terminalStatusPanel.updateLocalization();
    }
}
