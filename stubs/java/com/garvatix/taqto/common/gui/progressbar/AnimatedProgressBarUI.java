/*
 * Stand-in for the maker's GUI library (not available): a progress bar look that fills the done
 * part of the bar with the given stripe image, tiled and moving sideways. One pass of the stripes
 * over one image width takes the set number of frames, so fewer frames move them faster.
 */
package com.garvatix.taqto.common.gui.progressbar;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class AnimatedProgressBarUI extends BasicProgressBarUI {

    /** Milliseconds between two frames. */
    private static final int FRAME_DELAY = 20;

    private final BufferedImage stripeImage;
    private final Timer animationTimer;
    private volatile int numFrames = 100;
    private int frame = 0;

    public AnimatedProgressBarUI(BufferedImage stripeImage) {
        this.stripeImage = stripeImage;
        this.animationTimer = new Timer(FRAME_DELAY, e -> {
            frame = (frame + 1) % Math.max(1, numFrames);
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.repaint();
            }
        });
    }

    public void setNumFrames(int numFrames) {
        this.numFrames = numFrames;
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        animationTimer.start();
    }

    @Override
    public void uninstallUI(JComponent c) {
        animationTimer.stop();
        super.uninstallUI(c);
    }

    @Override
    protected void paintDeterminate(Graphics g, JComponent c) {
        Insets insets = progressBar.getInsets();
        int barWidth = progressBar.getWidth() - insets.left - insets.right;
        int barHeight = progressBar.getHeight() - insets.top - insets.bottom;
        if (barWidth <= 0 || barHeight <= 0) {
            return;
        }
        int amountFull = getAmountFull(insets, barWidth, barHeight);
        if (amountFull <= 0) {
            return;
        }
        // Each tile is the image scaled to the bar's height, keeping its proportions.
        int tileWidth = Math.max(1, stripeImage.getWidth() * barHeight / Math.max(1, stripeImage.getHeight()));
        int offset = frame * tileWidth / Math.max(1, numFrames);

        Graphics2D g2d = (Graphics2D) g.create();
        g2d.clipRect(insets.left, insets.top, amountFull, barHeight);
        for (int x = insets.left - tileWidth + offset; x < insets.left + amountFull; x += tileWidth) {
            g2d.drawImage(stripeImage, x, insets.top, tileWidth, barHeight, null);
        }
        g2d.dispose();
    }
}
