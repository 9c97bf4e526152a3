/*
 * Stand-in for the maker's GUI library (not available): a border that strokes a rounded rectangle
 * of the given colour, line thickness and corner radius, with insets that keep children inside it.
 */
package com.garvatix.taqto.common.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

public class RoundedBorder extends AbstractBorder {

    private static final long serialVersionUID = 1L;

    private final Color color;
    private final float thickness;
    private final int radius;

    public RoundedBorder(Color color, float thickness, int radius) {
        this.color = color;
        this.thickness = thickness;
        this.radius = radius;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(color);
        g2d.setStroke(new BasicStroke(thickness));
        // The stroke is centred on the path, so the path is inset by half the thickness.
        float half = thickness / 2f;
        g2d.draw(new RoundRectangle2D.Float(x + half, y + half, width - thickness, height - thickness, 2 * radius, 2 * radius));
        g2d.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        int inset = (int) Math.ceil(thickness) + radius / 2;
        insets.set(inset, inset, inset, inset);
        return insets;
    }
}
