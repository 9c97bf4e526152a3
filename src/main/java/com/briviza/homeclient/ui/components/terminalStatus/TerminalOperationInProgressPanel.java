/*
 * Shows a running terminal operation as a progress bar above two centered labels: a bold status
 * line and a smaller phase line. updateOperationStatus stores the status and phase as localization
 * keys and resolves them through the system localization, so updateLocalization can resolve the
 * same keys again after a language change. The bar uses an animated striped UI when the stripe
 * image can be read, and otherwise falls back to a plain colored bar. A progress of zero hides the
 * bar, and an empty resolved text hides its label.
 */
package com.briviza.homeclient.ui.components.terminalStatus;

import com.briviza.homeclient.operations.TerminalOperationStatusContainer;
import com.briviza.homeclient.ui.UIConstants;
import com.briviza.homeclient.ui.UIResourceHandler;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.taqto.common.gui.progressbar.AnimatedProgressBarUI;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class TerminalOperationInProgressPanel extends TransparentPanel {

	private static final int VGAP = 7;
	private static final long serialVersionUID = 1L;

	private static final Color IN_PROGRESS_COLOR = Color.decode("#CC2C23");
	private static final Font BOLD_FONT = UIConstants.INFO_TITLE_FONT;
	private static final Font SMALL_FONT = UIConstants.DEFAULT_FONT;
	private static final int PROGRESS_BAR_HEIGHT = 12;

	private static final int BOLD_ROW_HEIGHT = BOLD_FONT.getSize() + 3;
	private static final int SMALL_ROW_HEIGHT = SMALL_FONT.getSize() + 1;

	/**
	 * All three components sit in the middle column, which takes 60% of the width while the two
	 * FILL columns share the rest, so they appear horizontally centered. Row heights follow the
	 * font sizes; for example, a bold font of size 14 would give a 17-pixel status row.
	 */
	private static final double[][] COLUMN_AND_ROW_SIZES = { { TableLayout.FILL, 0.6, TableLayout.FILL }, // columns
			{ PROGRESS_BAR_HEIGHT, BOLD_ROW_HEIGHT, SMALL_ROW_HEIGHT } // rows
	};
	/**
	 * Stays null when the stripe image cannot be read, which is why updateProgress checks it
	 * before setting frame counts.
	 */
	private AnimatedProgressBarUI progressBarUI;

	private final JProgressBar progressBar = new JProgressBar();
	private final JLabel operationStatusLabel = new JLabel();
	private final JLabel operationPhaseLabel = new JLabel();

	/**
	 * Last keys passed in, kept for re-resolution on a language change; while a key is still null
	 * its label is never touched by the localization methods.
	 */
	private String statusLocalizationKey;
	private String phaseLocalizationKey;

	/**
	 * Constructor
	 */
	public TerminalOperationInProgressPanel() {
		final TableLayout layout = new TableLayout(COLUMN_AND_ROW_SIZES);
		layout.setVGap(VGAP);
		setLayout(layout);
		// Must run before initView, because initView calls updateProgress, which reads
		// progressBarUI.
		createProgressBar();
		initView();
	}

	private void createProgressBar() {
		final URL commonResource = UIResourceHandler.getCommonResource("progress/stripe.png");
		final BufferedImage barImage;
		try {
			// On an IOException the bar keeps its default UI with only a red foreground and no
			// line border, and progressBarUI stays null.
			barImage = ImageIO.read(commonResource);
		} catch (IOException e) {
			progressBar.setForeground(IN_PROGRESS_COLOR);
			return;
		}
		progressBar.setBorder(BorderFactory.createLineBorder(UIConstants.PROGRESS_BAR_BORDER));
		progressBarUI = new AnimatedProgressBarUI(barImage);
		progressBar.setUI(progressBarUI);
	}

	private void initView() {
		// Starts at zero so the bar is hidden until a non-zero progress arrives.
		updateProgress(0);
		add(progressBar, "1, 0");
		operationStatusLabel.setFont(BOLD_FONT);
		operationStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		operationStatusLabel.setName("operationStatus");
		add(operationStatusLabel, "1, 1");
		operationPhaseLabel.setFont(SMALL_FONT);
		operationPhaseLabel.setHorizontalAlignment(SwingConstants.CENTER);
		operationPhaseLabel.setName("operationPhase");
		add(operationPhaseLabel, "1, 2");
	}

	/**
	 * Updates the UI with specified operation status.
	 * 
	 * @param operationStatus operation status to be displayed
	 */
	public void updateOperationStatus(final TerminalOperationStatusContainer operationStatus) {
		updateStatusLabel(operationStatus.getStatus());
		updatePhase(operationStatus.getInfo());
		updateProgress(operationStatus.getProgress());
	}

	private void updateStatusLabel(final String operationStatus) {
		statusLocalizationKey = operationStatus;
		updateStatusLabelText();
	}

	private void updatePhase(final String operationPhase) {
		phaseLocalizationKey = operationPhase;
		updateInfoLabelText();
	}

	/**
	 * Stores the value, then hides the bar at exactly zero and shows it otherwise. With the
	 * animated UI, the frame count is chosen by band. It is 150 below 20 (so any negative value
	 * also gets 150) and 145 for 20 to 39. From there it drops by 5 per ten points, down to 115
	 * for 90 to 99. For example, 45 falls in the below-50 band and gets 140. A value of 100 or
	 * more matches no band and keeps the previous frame count.
	 */
	private void updateProgress(final int progress) {
		progressBar.setValue(progress);
		if (progress == 0) {
			progressBar.setVisible(false);
		} else {
			// the animated UI is missing when the stripe image could not be loaded
			if (progressBarUI != null) {
				if (progress < 20) {
					progressBarUI.setNumFrames(150);
				} else if (progress < 40) {
					progressBarUI.setNumFrames(145);
				} else if (progress < 50) {
					progressBarUI.setNumFrames(140);
				} else if (progress < 60) {
					progressBarUI.setNumFrames(135);
				} else if (progress < 70) {
					progressBarUI.setNumFrames(130);
				} else if (progress < 80) {
					progressBarUI.setNumFrames(125);
				} else if (progress < 90) {
					progressBarUI.setNumFrames(120);
				} else if (progress < 100) {
					progressBarUI.setNumFrames(115);
				}
			}
			progressBar.setVisible(true);
		}
	}

	/**
	 * Set operation status.
	 * 
	 * @param status operation status
	 */
	public void setOperationStatus(final String status) {
		// Sets literal text rather than a key, so a later updateLocalization with a non-null
		// stored status key overwrites it.
		operationStatusLabel.setText(status);
		operationStatusLabel.setVisible(!operationStatusLabel.getText().isEmpty()); // setup visibility depending of empty string or not
	}

	/**
	 * Set operation phase.
	 * 
	 * @param operationPhase operation phase
	 */
	public void setOperationPhase(final String operationPhase) {
		operationPhaseLabel.setText(operationPhase);
		operationPhaseLabel.setVisible(!operationPhaseLabel.getText().isEmpty()); // setup visibility depending of empty string or not
	}

	/**
	 * Resolves the stored keys again in the current language; a label whose key was never set
	 * keeps its current text.
	 */
	public void updateLocalization() {
		updateStatusLabelText();
		updateInfoLabelText();
	}

	private void updateStatusLabelText() {
		if (statusLocalizationKey != null) {
			// The label is hidden whenever the resolved string is empty, so no blank row is shown.
			operationStatusLabel.setText(SystemControl.getLocalization().getLocalizedString(statusLocalizationKey));
			operationStatusLabel.setVisible(!operationStatusLabel.getText().isEmpty()); // setup visibility depending of empty string or not
		}
	}

	private void updateInfoLabelText() {
		if (phaseLocalizationKey != null) {
			operationPhaseLabel.setText(SystemControl.getLocalization().getLocalizedString(phaseLocalizationKey));
			operationPhaseLabel.setVisible(!operationPhaseLabel.getText().isEmpty()); // setup visibility depending of empty string or not
		}
	}
}
