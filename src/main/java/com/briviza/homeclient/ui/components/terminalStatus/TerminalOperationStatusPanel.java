/*
 * Holds an in-progress view and a completed view as cards in a CardLayout and, on each update,
 * sends the status to one of them and shows that card. It starts on the completed card before any
 * status arrives. updateLocalization forwards to both views, so the hidden card is also up to date
 * when it is next shown.
 */
package com.briviza.homeclient.ui.components.terminalStatus;

import com.briviza.homeclient.operations.OperationStatus;
import com.briviza.homeclient.operations.TerminalOperationStatusContainer;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;

public class TerminalOperationStatusPanel extends TransparentPanel {

	private static final long serialVersionUID = 1L;

	private static final String IN_PROGRESS_PANEL = "OPERATION_IN_PROGRESS";

	private static final String COMPLETED_PANEL = "OPERATION_COMPLETED";

	private JPanel operationStatusPanel;

	private TerminalOperationInProgressPanel terminalOperationInProgressPanel;

	private TerminalOperationCompletedPanel terminalOperationCompletedPanel;

	public TerminalOperationStatusPanel() {
		setLayout(new BorderLayout());
		initView();
	}

	private void initView() {
		operationStatusPanel = new TransparentPanel();
		operationStatusPanel.setLayout(new CardLayout());
		terminalOperationInProgressPanel = new TerminalOperationInProgressPanel();
		terminalOperationCompletedPanel = new TerminalOperationCompletedPanel();
		operationStatusPanel.add(terminalOperationInProgressPanel, IN_PROGRESS_PANEL);
		operationStatusPanel.add(terminalOperationCompletedPanel, COMPLETED_PANEL);
		displayCard(COMPLETED_PANEL);
	}

	/**
	 * Delegates to the child panels to update operation status.
	 * 
	 * @param operationStatus operation status to be displayed
	 */
	public void updateOperationStatus(final TerminalOperationStatusContainer operationStatus) {
		// Every status other than IN_PROGRESS goes to the completed view. Only the view whose card
		// is shown receives the update; the other keeps its last content.
		if (operationStatus.getOperationStatus() == OperationStatus.IN_PROGRESS) {
			terminalOperationInProgressPanel.updateOperationStatus(operationStatus);
			displayCard(IN_PROGRESS_PANEL);
		} else {
			terminalOperationCompletedPanel.updateOperationStatus(operationStatus);
			displayCard(COMPLETED_PANEL);
		}
	}

	public void updateLocalization() {
		terminalOperationInProgressPanel.updateLocalization();
		terminalOperationCompletedPanel.updateLocalization();
	}

	/**
	 * Switches the card, then adds the card container to the center region. The call made from
	 * initView is what first places the container in this panel.
	 */
	private void displayCard(final String card) {
		final CardLayout cl = (CardLayout) (operationStatusPanel.getLayout());
		cl.show(operationStatusPanel, card);
		add(operationStatusPanel, BorderLayout.CENTER);
	}
}
