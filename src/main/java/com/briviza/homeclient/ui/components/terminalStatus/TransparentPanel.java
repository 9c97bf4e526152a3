/*
 * Panel that paints no background of its own, so whatever lies beneath it, such as a gradient,
 * shows through around its children.
 */
package com.briviza.homeclient.ui.components.terminalStatus;

import javax.swing.JPanel;

public class TransparentPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public TransparentPanel() {
        setOpaque(false);
    }
}
