/*
 * Shows a centred picture with a localized hint below it, for the case where there are no
 * connection points to list. The vertical BoxLayout stacks glue, the image, a 30-pixel strut, the
 * text and glue again, so the pair stays vertically centred at any panel height. Only the text
 * depends on the language, and updateLocalization re-reads the same key and lays the panel out
 * again.
 */
package com.briviza.homeclient.ui.components.terminalStatus;

import com.briviza.homeclient.ui.UIConstants;
import com.briviza.homeclient.ui.UIResourceHandler;
import com.garvatix.systemcontrol.framework.SystemControl;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class NoConnectionPointsPanel extends TransparentPanel {

    private static final long serialVersionUID = -923681908964499048L;

    /**
     * Kept as a field, unlike the image label, because updateLocalization must reset its text.
     */
    private JLabel lbInfoText;

    public NoConnectionPointsPanel() {
        initView();
    }

    private void initView() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JLabel lbNoConnectionPointsImage = new JLabel();
        lbNoConnectionPointsImage.setName("noConnectionPointsImage");
        lbNoConnectionPointsImage.setIcon(new ImageIcon(UIResourceHandler.getCommonResource("images/no_connection_points.png")));
        // Both labels use CENTER_ALIGNMENT on the X axis; BoxLayout lines children up by these
        // values, so mixed values would shift one child sideways.
        lbNoConnectionPointsImage.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        lbInfoText = new JLabel();
        lbInfoText.setFont(UIConstants.INFO_FONT);
        lbInfoText.setText(SystemControl.getLocalization().getLocalizedString("connectionPoint.pleaseAddConectionPoint"));
        lbInfoText.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        lbInfoText.setName("noConnectionPointsText");

        add(Box.createVerticalGlue());
        add(lbNoConnectionPointsImage);
        add(Box.createVerticalStrut(30));
        add(lbInfoText);
        add(Box.createVerticalGlue());
    }

    public void updateLocalization() {
        lbInfoText.setText(SystemControl.getLocalization().getLocalizedString("connectionPoint.pleaseAddConectionPoint"));
        // revalidate is needed because a new translation can change the label's preferred width.
        revalidate();
        repaint();
    }

}
