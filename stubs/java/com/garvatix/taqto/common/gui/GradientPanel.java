/*
 * Stand-in for the maker's GUI library (not available): a panel that paints a blue gradient from
 * top to bottom behind its children, as used for title bars and tool strips.
 */
package com.garvatix.taqto.common.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class GradientPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final Color TOP_COLOR = new Color(0x6B93B8);
    private static final Color BOTTOM_COLOR = new Color(0x3F6689);

    public GradientPanel() {
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setPaint(new GradientPaint(0, 0, TOP_COLOR, 0, getHeight(), BOTTOM_COLOR));
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.dispose();
        super.paintComponent(g);
    }
}
