/*
 * Transparent panel that fills its bounds with a rounded rectangle shaded top to bottom from one
 * colour to another, and strokes a rounded outline when the border width is positive. The
 * two-colour constructor gives square corners and no outline, filling the whole panel.
 */
package com.briviza.homeclient.ui.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JPanel;

public class CustomGradientPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private Color from;
	private Color to;
	private Dimension arcs;
	private int borderWidth = 0;
	private Color borderColor;

	public CustomGradientPanel(Color from, Color to) {
		this(from, to, new Dimension(0, 0), 0, null);
	}

	public CustomGradientPanel(Color from, Color to, Dimension arcs, int borderWidth, Color borderColor) {
		super();
		this.from = from;
		this.to = to;
		this.arcs = arcs;
		this.borderWidth = borderWidth;
		this.borderColor = borderColor;
		// Non-opaque so the parent shows through the corners cut off by the rounding.
		setOpaque(false);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = getWidth();
		int h = getHeight();

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		GradientPaint gp = new GradientPaint(0, 0, from, 0, h, to);

		g2d.setPaint(gp);
		g2d.fillRoundRect(0, 0, w, h, arcs.width, arcs.height);
		if (borderWidth > 0) {
			Stroke originalStroke = g2d.getStroke();
			g2d.setColor(borderColor);
			g2d.setStroke(new BasicStroke(borderWidth));
			// A stroke is centred on its path, so shrinking by borderWidth keeps the right and
			// bottom edges inside: width 2 on a 100-pixel panel gives a path ending at 98 and a
			// stroke reaching 99.
			g2d.drawRoundRect(0, 0, w - borderWidth, h - borderWidth, arcs.width, arcs.height);
			// The same Graphics goes on to paint the border and children, so the original stroke
			// is restored.
			g2d.setStroke(originalStroke);
		}
	}

}
