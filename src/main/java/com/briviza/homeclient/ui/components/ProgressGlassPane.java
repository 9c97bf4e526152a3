/*
 * Glass pane shown over the main window while an operation runs: it dims the window, shows an info
 * text above a running progress bar and swallows mouse input until it is hidden again.
 */
package com.briviza.homeclient.ui.components;

import com.briviza.homeclient.ui.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressGlassPane extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Half-transparent white laid over the window.
	 */
	private static final Color VEIL_COLOR = new Color(255, 255, 255, 160);

	private final JLabel infoLabel = new JLabel();
	private final JProgressBar progressBar = new JProgressBar();

	public ProgressGlassPane(String infoText) {
		setOpaque(false);
		setLayout(new GridBagLayout());

		infoLabel.setName("progressGlassPane.infoText");
		infoLabel.setFont(UIConstants.INFO_TITLE_FONT);
		infoLabel.setText(infoText);
		progressBar.setIndeterminate(true);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = new Insets(0, 0, 7, 0);
		add(infoLabel, constraints);
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(progressBar, constraints);

		// Listeners that do nothing still make the pane the target of all mouse events, so
		// nothing beneath it can be clicked while it is shown.
		MouseAdapter blocker = new MouseAdapter() {
		};
		addMouseListener(blocker);
		addMouseMotionListener(blocker);
		addMouseWheelListener(blocker);
	}

	public void setInfoText(String infoText) {
		infoLabel.setText(infoText);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(VEIL_COLOR);
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paintComponent(g);
	}
}
