/*
 * Wraps the terminal display and the operation-status strip in a rounded frame, with the display
 * filling the center and the strip at the bottom. Status and localization changes are forwarded to
 * both children. updateStatus and displayTerminal pass the same arguments to the same two children
 * and differ only in call order. Both need a non-null status container, because the status strip
 * reads it without a null check.
 */
package com.briviza.homeclient.ui.components.terminalStatus;

import com.briviza.homeclient.operations.TerminalOperationStatusContainer;
import com.briviza.homeclient.ui.UIConstants;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.taqto.common.gui.RoundedBorder;

import java.awt.BorderLayout;

public class TerminalStatusPanel extends TransparentPanel {

	private static final long serialVersionUID = 2094659191757587045L;

	private TerminalStatusDisplay terminalStatusDisplay;

	private TerminalOperationStatusPanel terminalOperationStatusPanel;

	/**
	 * Constructor.
	 */
	public TerminalStatusPanel() {
		initView();
	}

	private void initView() {
		setLayout(new BorderLayout());
		setBorder(new RoundedBorder(UIConstants.DARK_PANEL_BORDER, 1.4f, UIConstants.DEFAULT_BORDER_RADIUS));
		this.terminalStatusDisplay = new TerminalStatusDisplay();
		this.terminalOperationStatusPanel = new TerminalOperationStatusPanel();
		// The center region takes the remaining space, while the south strip gets only its
		// preferred height.
		add(terminalStatusDisplay, BorderLayout.CENTER);
		add(terminalOperationStatusPanel, BorderLayout.SOUTH);
	}

	public void updateStatus(final TerminalBasicInfo terminal, TerminalOperationStatusContainer terminalOperationStatus) {
		terminalOperationStatusPanel.updateOperationStatus(terminalOperationStatus);
		terminalStatusDisplay.updateTerminalStatus(terminal, terminalOperationStatus);
	}

	public void displayTerminal(final TerminalBasicInfo terminal, TerminalOperationStatusContainer terminalOperationStatus) {
		terminalStatusDisplay.updateTerminalStatus(terminal, terminalOperationStatus);
		terminalOperationStatusPanel.updateOperationStatus(terminalOperationStatus);
	}

	public void updateLocalization() {
		terminalStatusDisplay.updateLocalization();
		terminalOperationStatusPanel.updateLocalization();
		// The children's texts and visibility may have changed, so the layout is recomputed and
		// the panel repainted.
		revalidate();
		repaint();
	}
}
