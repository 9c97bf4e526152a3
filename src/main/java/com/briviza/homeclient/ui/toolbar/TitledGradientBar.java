/*
 * Draws a fixed-height gradient title bar that shows one line of bold white text, laid out left to
 * right; the text can be set at construction or changed later.
 */
package com.briviza.homeclient.ui.toolbar;

import com.briviza.homeclient.ui.UIConstants;
import com.garvatix.taqto.common.gui.GradientPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class TitledGradientBar extends GradientPanel {
	private final static Font TITLE_FONT = UIConstants.BOLD_FONT;
	private final static int TITLE_BAR_HEIGHT = 20;
	private final static Dimension MIN_DIMENSION = new Dimension(1, TITLE_BAR_HEIGHT);
	/**
	 * Minimum 1 wide and maximum Integer.MAX_VALUE wide, both 20 high, so a BoxLayout parent can
	 * stretch the bar horizontally but never changes its height.
	 */
	private final static Dimension MAX_DIMENSION = new Dimension(Integer.MAX_VALUE, TITLE_BAR_HEIGHT);

	private final JLabel title = new JLabel();

	public TitledGradientBar() {
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		super.setMinimumSize(MIN_DIMENSION);

		// The preferred size also uses the minimum width of 1, so the bar claims no width of its
		// own beyond what its container gives it.
		super.setPreferredSize(MIN_DIMENSION);
		super.setMaximumSize(MAX_DIMENSION);

		title.setFont(TITLE_FONT);
		title.setForeground(Color.WHITE);
		add(title);
	}

	public TitledGradientBar(String text) {
		this();
		setTitleText(text);
	}

	public void setTitleText(String text) {
		title.setText(text);
	}

}
