/*
 * Shows a centred connect-terminal picture with a localized instruction beneath it, for when no
 * terminal is attached. Glue above and below, with a 30-pixel strut between image and text, keeps
 * both vertically centred, and an alignmentX of 0.5 centres each one horizontally in the
 * BoxLayout. updateLocalization re-reads the same key and lays the panel out again.
 */
package com.briviza.homeclient.ui.components.terminalStatus;

import com.briviza.homeclient.ui.UIConstants;
import com.briviza.homeclient.ui.UIResourceHandler;
import com.garvatix.systemcontrol.framework.SystemControl;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class TerminalNotConnectedPanel extends TransparentPanel {


    private static final long serialVersionUID = 4823574495680433576L;

    /**
     * Only the text label is a field, because it alone changes when the language changes.
     */
    private JLabel lbInfoText;

    public TerminalNotConnectedPanel() {
        initView();
    }

    private void initView() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JLabel lbTerminalNotConnected = new JLabel();
        lbTerminalNotConnected.setName("terminalNotConnectedImage");
        lbTerminalNotConnected.setIcon(new ImageIcon(UIResourceHandler.getCommonResource("images/rc44_please_connect.png")));
        // setHorizontalAlignment centres the icon within the label's own bounds, while
        // setAlignmentX 0.5 centres the label within the column.
        lbTerminalNotConnected.setHorizontalAlignment(SwingConstants.CENTER);
        lbTerminalNotConnected.setAlignmentX(0.5f);
        lbInfoText = new JLabel();
        lbInfoText.setFont(UIConstants.INFO_FONT);
        lbInfoText.setText(SystemControl.getLocalization().getLocalizedString("terminalStatus.connectTerminal"));
        lbInfoText.setAlignmentX(0.5f);
        lbInfoText.setName("terminalNotConnectedText");

        add(Box.createVerticalGlue());
        add(lbTerminalNotConnected);
        add(Box.createVerticalStrut(30));
        add(lbInfoText);
        add(Box.createVerticalGlue());
    }

    public void updateLocalization() {
        lbInfoText.setText(SystemControl.getLocalization().getLocalizedString("terminalStatus.connectTerminal"));
        revalidate();
        repaint();
    }

}
