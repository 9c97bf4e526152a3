/*
 * Stand-in for the maker's GUI library (not available): a flat tool bar button that shows only its
 * icon and draws its button face while the mouse is over it.
 */
package com.garvatix.taqto.common.gui;

import javax.swing.JButton;

public class ToolButton extends JButton {

    private static final long serialVersionUID = 1L;

    public ToolButton() {
        // An action set later gives the button its icon, not its name as text.
        setHideActionText(true);
        setRolloverEnabled(true);
        setContentAreaFilled(false);
        setBorderPainted(false);
        getModel().addChangeListener(e -> {
            boolean rollover = getModel().isRollover() && isEnabled();
            setContentAreaFilled(rollover);
            setBorderPainted(rollover);
        });
    }
}
