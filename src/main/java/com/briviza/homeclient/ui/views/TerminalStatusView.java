/*
 * Shows one of three stacked status panels: no connection points, terminal not connected, or
 * terminal connected. The constructor builds all three once and starts on the no-connection-points
 * card. The display methods only switch which card is visible. Only the connected panel receives
 * terminal data, and forwarded updates reach it even while another card is showing. Localization
 * refreshes all three panels, visible or not.
 */
package com.briviza.homeclient.ui.views;

import com.briviza.homeclient.operations.TerminalOperationStatusContainer;
import com.briviza.homeclient.ui.components.terminalStatus.NoConnectionPointsPanel;
import com.briviza.homeclient.ui.components.terminalStatus.TerminalConnectedPanel;
import com.briviza.homeclient.ui.components.terminalStatus.TerminalNotConnectedPanel;
import com.briviza.homeclient.ui.components.terminalStatus.TransparentPanel;
import com.briviza.homeclient.ui.controllers.Controller;
import com.garvatix.plugins.TerminalBasicInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;

public class TerminalStatusView extends ViewBase {
	private static final long serialVersionUID = 2183424476190534738L;
	/**
	 * Card keys used both when adding panels and when showing them, so each pair must match
	 * exactly.
	 */
	private static final String TERMINAL_CONNECTED_PANEL = "TERMINAL_CONNECTED";
	private static final String TERMINAL_NOT_CONNECTED_PANEL = "TERMINAL_NOT_CONNECTED";
	private static final String NO_CONNECTION_POINTS_PANEL = "NO_CONNECTIONS";
	private JPanel views;
	private TerminalConnectedPanel terminalConnectedPanel;
	private NoConnectionPointsPanel noConnectionPointsPanel;
	private TerminalNotConnectedPanel terminalNotConnectedPanel;

	
	public TerminalStatusView(Controller controller) {
		super(controller);		
		setLayout(new BorderLayout());
		initView(controller);
	}
	
	/**
	 * Sets the views field, which every display method later casts to a CardLayout.
	 */
	private void initView(Controller controller){
		views = new TransparentPanel();
		views.setLayout(new CardLayout());
		noConnectionPointsPanel = new NoConnectionPointsPanel();
		terminalNotConnectedPanel = new TerminalNotConnectedPanel();
		terminalConnectedPanel = new TerminalConnectedPanel(controller);
		views.add(noConnectionPointsPanel,NO_CONNECTION_POINTS_PANEL);
		views.add(terminalNotConnectedPanel,TERMINAL_NOT_CONNECTED_PANEL);
		views.add(terminalConnectedPanel,TERMINAL_CONNECTED_PANEL);
		CardLayout cl = (CardLayout)views.getLayout();
	    // Shows this card explicitly rather than relying on add order to pick the first visible
	    // card.
	    cl.show(views, NO_CONNECTION_POINTS_PANEL);
		add(views, BorderLayout.CENTER);
	}
	
	/**
	 * Forwards to the connected panel without switching cards.
	 */
	public void updateStatus(TerminalBasicInfo terminal,TerminalOperationStatusContainer terminalOperationStatus){
		terminalConnectedPanel.updateStatus(terminal,terminalOperationStatus);
	}
	
	public void updateTerminalInfo(TerminalBasicInfo terminal){
		terminalConnectedPanel.updateTerminalInfo(terminal);
	}
	
	/**
	 * Switches to the connected card, then loads the terminal and status into it.
	 */
	public void displayTerminal(TerminalBasicInfo terminal,TerminalOperationStatusContainer terminalOperationStatus){
		CardLayout cl = (CardLayout)views.getLayout();
	    cl.show(views, TERMINAL_CONNECTED_PANEL);
	    terminalConnectedPanel.displayTerminal(terminal,terminalOperationStatus);
	}
	
	public void displayTerminalNotConnected(){
		CardLayout cl = (CardLayout)views.getLayout();
	    cl.show(views, TERMINAL_NOT_CONNECTED_PANEL);
	}
	
	public void displayNoConnectionPoints()
	{
		CardLayout cl = (CardLayout)views.getLayout();
	    cl.show(views, NO_CONNECTION_POINTS_PANEL);
	}
	
	@Override
	public void updateLocalization(){
		noConnectionPointsPanel.updateLocalization();
		terminalNotConnectedPanel.updateLocalization();
		terminalConnectedPanel.updateLocalization();
	}

}
