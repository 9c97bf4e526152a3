/*
 * Status bar with a line-start group of two bold labels, mode text then status text, and a
 * line-end info label. The mode label starts with the constructor's text and is replaced by the
 * localized mode string in updateLocalization. Status text stays until it is replaced, while info
 * text is wiped by a one-shot Swing timer ten seconds after each displayInfoText call.
 */
package com.briviza.homeclient.ui.components;

import com.briviza.homeclient.ui.UIConstants;
import com.garvatix.systemcontrol.framework.SystemControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Displays status bar at the bottom of window
 */
public class StatusBar extends CustomGradientPanel {

	private static final long serialVersionUID = 4828118536518464258L;

	private static final Color FROM_COLOR = UIConstants.BACKGROUND_GRADIENT_COLOR_2;
	private static final Color TO_COLOR = UIConstants.BACKGROUND_GRADIENT_COLOR_1;

	/**
	 * Swing Timer delay in milliseconds: 10000 ms is ten seconds.
	 */
	private static final int INFO_TEXT_CLEAR_DELAY = 10000;

	private String statusInfoText;
	private JLabel statusInfoLabel = new JLabel();
	private JLabel statusLabel = new JLabel();
	private JLabel infoLabel = new JLabel();
	private Timer clearTimer;

	/**
	 * Creates status bar instance with the given status info text
	 */
	public StatusBar(String statusInfoText) {
		super(FROM_COLOR, TO_COLOR);
		setLayout(new BorderLayout());
		// One-pixel line on the top edge only.
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIConstants.LIGHT_PANEL_BORDER));

		this.statusInfoText = statusInfoText;

		JPanel statusPanel = initStatusPanel();
		JPanel infoPanel = initInfoPanel();

		// Line-start and line-end sides, which are left and right in a left-to-right layout.
		add(statusPanel, BorderLayout.BEFORE_LINE_BEGINS);
		add(infoPanel, BorderLayout.AFTER_LINE_ENDS);
	}

	private JPanel initStatusPanel() {
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.LINE_AXIS));
		statusPanel.setOpaque(false);
		statusInfoLabel.setFont(UIConstants.BOLD_FONT);
		statusLabel.setFont(UIConstants.BOLD_FONT);
		statusLabel.setName("statusBar.status");

		statusInfoLabel.setText(statusInfoText);
		statusPanel.add(statusInfoLabel);
		statusPanel.add(statusLabel);
		return statusPanel;
	}

	private JPanel initInfoPanel() {
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.LINE_AXIS));
		infoPanel.setOpaque(false);
		infoLabel.setFont(UIConstants.SMALL_FONT);
		infoLabel.setName("statusBar.info");
		infoLabel.setText("");
		infoPanel.add(infoLabel);
		return infoPanel;
	}

	/**
	 * Sets status panel text
	 * 
	 * @param statusText
	 *            Status text
	 */
	public void setStatusText(String statusText) {
		statusLabel.setText(statusText);
	}

	/**
	 * Sets info panel text
	 * 
	 * @param infoText
	 *            Info text
	 */
	public void displayInfoText(String infoText) {
		infoLabel.setText(infoText);
		// An earlier timer is stopped first: if text is shown at 0 s and new text at 8 s, the new
		// text is cleared at 18 s.
		initInfoTextClearTimer();
	}

	private void initInfoTextClearTimer() {
		ActionListener taskPerformer = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Swing timers call back on the event dispatch thread, so the label is updated
				// there.
				infoLabel.setText("");
			}
		};
		if (clearTimer != null) {
			clearTimer.stop();
		}
		clearTimer = new Timer(INFO_TEXT_CLEAR_DELAY, taskPerformer);
		// Fires once; a repeating timer would keep blanking the label every ten seconds.
		clearTimer.setRepeats(false);
		clearTimer.start();
	}

	public void updateLocalization() {
		statusInfoLabel.setText(SystemControl.getLocalization().getLocalizedString("statusBar.mode"));
	}
}
