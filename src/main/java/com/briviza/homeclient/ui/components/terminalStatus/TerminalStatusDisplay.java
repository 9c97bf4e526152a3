/*
 * Shows a title row with an info icon and a localized heading, and below it a large centered
 * terminal picture chosen from the operation state. While an operation runs it shows an
 * in-progress picture; for an unknown terminal it shows localized HTML text instead of a picture;
 * otherwise it shows the normal picture. The terminal label's text also serves as state: only the
 * unknown-terminal case leaves it non-empty, and updateLocalization relies on that to decide
 * whether to reload the text.
 */
package com.briviza.homeclient.ui.components.terminalStatus;

import com.briviza.homeclient.operations.OperationStatus;
import com.briviza.homeclient.operations.TerminalOperationStatusContainer;
import com.briviza.homeclient.ui.UIConstants;
import com.briviza.homeclient.ui.UIResourceHandler;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.systemcontrol.framework.SystemControl;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TerminalStatusDisplay extends TransparentPanel {

	private static final long serialVersionUID = -8324527295714854241L;
	private JLabel lbStatusTitle;
	private JLabel lbTerminal;

	/**
	 * Loaded once when the class is initialized and shared by all instances.
	 */
	private static final ImageIcon INFO_TITLE_ICON = new ImageIcon(UIResourceHandler.getCommonResource("icons/icon_info_title.png"));
	private static final ImageIcon TERMINAL_ICON = new ImageIcon(UIResourceHandler.getCommonResource("images/rc44_large.png"));
	private static final ImageIcon TERMINAL_OPERATION_IN_PROGRESS_ICON = new ImageIcon(UIResourceHandler.getCommonResource("images/rc44_large_operation_in_progress.png"));

	/**
	 * Constructor
	 */
	public TerminalStatusDisplay() {
		setLayout(new BorderLayout());
		initView();
	}

	private void initView() {
		JPanel titlePanel = new TransparentPanel();
		titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
		lbStatusTitle = new JLabel();
		lbStatusTitle.setName("statusTitle");
		lbStatusTitle.setText(SystemControl.getLocalization().getLocalizedString("terminalStatus.statusInformation"));
		lbStatusTitle.setFont(UIConstants.INFO_TITLE_FONT);
		lbStatusTitle.setIcon(INFO_TITLE_ICON);
		lbTerminal = new JLabel();
		lbTerminal.setName("terminalIcon");
		// Starts with the normal terminal image, loaded as a separate ImageIcon rather than
		// reusing TERMINAL_ICON.
		lbTerminal.setIcon(new ImageIcon(UIResourceHandler.getCommonResource("images/rc44_large.png")));
		titlePanel.add(lbStatusTitle);
		add(titlePanel, BorderLayout.NORTH);
		lbTerminal.setHorizontalAlignment(SwingConstants.CENTER);
		lbTerminal.setVerticalAlignment(SwingConstants.CENTER);
		add(lbTerminal, BorderLayout.CENTER);
	}

	public void updateTerminalStatus(TerminalBasicInfo terminal, TerminalOperationStatusContainer terminalOperationStatus) {
		// The in-progress check comes first, so an unknown terminal with a running operation still
		// shows the in-progress picture. A null status is accepted and falls through to the
		// terminal checks.
		if (terminalOperationStatus != null && terminalOperationStatus.getOperationStatus() == OperationStatus.IN_PROGRESS) {
			showTerminalIcon(TERMINAL_OPERATION_IN_PROGRESS_ICON);
		} else if (TerminalBasicInfo.isUnknownTerminal(terminal)) {
			showUnknownTerminal();
		} else {
			showTerminalIcon(TERMINAL_ICON);
		}
	}

	/**
	 * Removes the icon so that only the explanatory text is shown in the center.
	 */
	private void showUnknownTerminal() {
		lbTerminal.setIcon(null);
		lbTerminal.setText(getUnknownTerminalInfoText());
	}

	private String getUnknownTerminalInfoText() {
		final String infoText = SystemControl.getLocalization().getLocalizedString("terminalRestore.unknownTerminalInfo");
		// Wrapping the text in html makes JLabel render it as HTML, which lets a long message
		// break across lines instead of being cut off.
		return String.format("<html><p>%s</p></html>", infoText);
	}

	private void showTerminalIcon(ImageIcon terminalIcon) {
		// Clearing the text also tells updateLocalization that no unknown-terminal message is
		// shown.
		lbTerminal.setText("");
		lbTerminal.setIcon(terminalIcon);
	}

	public void updateLocalization() {
		lbStatusTitle.setText(SystemControl.getLocalization().getLocalizedString("terminalStatus.statusInformation"));
		// Non-empty text only arises from showUnknownTerminal, so only that message is
		// re-translated; the icon cases are left alone.
		if (lbTerminal.getText() != null && !lbTerminal.getText().isEmpty()) {
			lbTerminal.setText(getUnknownTerminalInfoText());
		}
		revalidate();
		repaint();
	}
}
