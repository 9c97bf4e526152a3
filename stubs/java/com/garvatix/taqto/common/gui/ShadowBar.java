/*
 * Stand-in for the maker's GUI library (not available): a thin horizontal strip that paints a
 * shadow fading from dark at its top edge to transparent at its bottom edge.
 */
package com.garvatix.taqto.common.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public class ShadowBar extends JComponent {

    private static final long serialVersionUID = 1L;

    private static final Color SHADOW_COLOR = new Color(0, 0, 0, 110);
    private static final Color FADED_COLOR = new Color(0, 0, 0, 0);

    public ShadowBar() {
        setPreferredSize(new Dimension(1, 4));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setPaint(new GradientPaint(0, 0, SHADOW_COLOR, 0, getHeight(), FADED_COLOR));
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.dispose();
    }
}
