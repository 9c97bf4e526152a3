/*
 * Renders one connection point as a fixed-width row. The top line holds the connection identifier,
 * an operation-status icon and a status text; the terminal line below it is shown only while a
 * terminal is connected. Callers drive the row through terminalConnected, terminalDisconnected and
 * updateStatus, which refresh icons and texts and switch the row between 75 and 25 pixels high.
 * The current localization keys are kept in fields so that updateLocalization can resolve every
 * text again after a language switch. A mouse press reports the point to the controller as
 * selected.
 */
package com.briviza.homeclient.ui.views;

import com.briviza.homeclient.connectivity.ConnectionPoint;
import com.briviza.homeclient.operations.OperationStatus;
import com.briviza.homeclient.operations.TerminalOperationStatusContainer;
import com.briviza.homeclient.ui.UIConstants;
import com.briviza.homeclient.ui.UIResourceHandler;
import com.briviza.homeclient.ui.components.terminalStatus.TransparentPanel;
import com.briviza.homeclient.ui.controllers.ConnectionsController;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.systemcontrol.framework.SystemControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConnectionPointView extends TransparentPanel {

    private static final long serialVersionUID = -5399832947531517017L;

    /**
     * Width stays fixed while the height switches between the two values: minimum with no
     * terminal, maximum with one. setSizes pins minimum, preferred and maximum to the same
     * dimension, so a BoxLayout parent cannot stretch the row.
     */
    private static final int WIDTH = 250;
    private static final int MAX_HEIGHT = 75;
    private static final int MIN_HEIGHT = 25;
    private static final Dimension MAX_SIZE = new Dimension(WIDTH, MAX_HEIGHT);
    private static final Dimension MIN_SIZE = new Dimension(WIDTH, MIN_HEIGHT);

    private static final String TEI_DISPLAY_TEMPLATE = "(%s)";

    /**
     * Neutral name restored whenever the operation-status icon is cleared; the OK, warning and
     * error branches swap in suffixed names.
     */
    private static final String LABEL_TERMINAL_OPERATION_STATUS_ICON_NAME = "lbTerminalOperationStatusIcon";

    /**
     * Default connection point icon image
     */
    private static final ImageIcon CONNECTION_POINT_ICON = new ImageIcon(UIResourceHandler
                    .getCommonResource("icons/icon_connection_point.png"));

    /**
     * Default terminal icon image
     */
    private static final ImageIcon TERMINAL_ICON = new ImageIcon(UIResourceHandler
                    .getCommonResource("images/rc44_small.png"));

    /**
     * Terminal icon image displayed when there is an operation in progress on the terminal
     */
    private static final ImageIcon TERMINAL_OPERATION_IN_PROGRESS_ICON = new ImageIcon(UIResourceHandler
                    .getCommonResource("images/rc44_small_operation_in_progress.png"));

    private JPanel connectionInfoPanel;
    private JPanel terminalInfoPanel;

    private JLabel lbConnectionName;
    private JLabel lbTerminalOperationStatus;
    private JLabel lbTerminalStatus;
    private JLabel lbTerminal;
    private JLabel lbTei;

    private ConnectionsController controller;

    /**
     * When non-null, updateLocalization shows the error icon with this text as the status label
     * tooltip; clearErrors resets it to null.
     */
    private String errorText;

    /**
     * Key of the status label text, kept so the text can be resolved again; it starts as the
     * no-terminal key to match a fresh, disconnected row.
     */
    private String terminalStatusLocalizationKey = "connectionPoint.noTerminal";

    /**
     * Terminal last passed to terminalConnected or updateStatus; terminalDisconnected leaves it
     * unchanged.
     */
    private TerminalBasicInfo terminal = null;

    /**
     * Key of the operation-status tooltip: empty after a clear, otherwise the level info key taken
     * from the status container.
     */
    private String terminalOperationStatusLocalizationKey;

    public ConnectionPointView(ConnectionsController controller, final ConnectionPoint connectionPoint) {
        // The row starts at minimum height with the terminal line hidden. The listener added in
        // initView reads the controller field only when the mouse is pressed, so assigning the
        // field after initView is enough.
        setSizes(MIN_SIZE);
        initView(connectionPoint);
        this.controller = controller;
    }

    private void setSizes(Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }

    private void initView(final ConnectionPoint connectionPoint) {
        setLayout(new BorderLayout());
        setName("connectionPoint" + connectionPoint.getConnectionIdentifier());
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIConstants.LIGHT_PANEL_BORDER));
        // setHighLight and unsetHighlight switch opacity rather than color, so this background is
        // what a highlighted row shows.
        setBackground(UIConstants.DEFAULT_HILIGHT_COLOR);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The connection point itself is sent with the action so the controller knows
                // which row was pressed.
                controller.action("connectionPointSelected", connectionPoint);
            }
        });

        initConnectionPointInfoPanel(connectionPoint);
        initTerminalInfoPanel();
        add(connectionInfoPanel, BorderLayout.NORTH);
        add(terminalInfoPanel, BorderLayout.CENTER);

        // The terminal line stays hidden until terminalConnected, because a new row describes an
        // empty connection point.
        terminalInfoPanel.setVisible(false);
    }

    /**
     * Builds the top line and stores it in connectionInfoPanel; the horizontal glue pushes the
     * status icon and text to the right edge.
     */
    private JPanel initConnectionPointInfoPanel(ConnectionPoint connectionPoint) {
        connectionInfoPanel = new TransparentPanel();
        connectionInfoPanel.setLayout(new BoxLayout(connectionInfoPanel, BoxLayout.X_AXIS));

        lbConnectionName = new JLabel();
        lbConnectionName.setName("connectionName");
        lbConnectionName.setFont(UIConstants.DEFAULT_FONT.deriveFont(Font.BOLD, 11.0f));
        lbConnectionName.setText(connectionPoint.getConnectionIdentifier());
        lbConnectionName.setIcon(CONNECTION_POINT_ICON);

        lbTerminalOperationStatus = new JLabel();
        lbTerminalOperationStatus.setName(LABEL_TERMINAL_OPERATION_STATUS_ICON_NAME);

        lbTerminalStatus = new JLabel();
        lbTerminalStatus.setName("terminalStatus");
        lbTerminalStatus.setFont(UIConstants.BOLD_FONT);
        lbTerminalStatus.setText(SystemControl.getLocalization().getLocalizedString(terminalStatusLocalizationKey));

        connectionInfoPanel.add(lbConnectionName);
        connectionInfoPanel.add(Box.createHorizontalGlue());
        connectionInfoPanel.add(lbTerminalOperationStatus);
        connectionInfoPanel.add(lbTerminalStatus);
        return connectionInfoPanel;
    }

    private void initTerminalInfoPanel() {
        terminalInfoPanel = new TransparentPanel();
        terminalInfoPanel.setLayout(new BoxLayout(terminalInfoPanel, BoxLayout.X_AXIS));
        lbTerminal = new JLabel();
        lbTerminal.setName("terminal");
        lbTerminal.setIconTextGap(5);
        lbTerminal.setFont(UIConstants.BOLD_FONT);
        lbTerminal.setIcon(TERMINAL_ICON);
        lbTei = new JLabel();
        lbTei.setName("TEI");
        terminalInfoPanel.add(lbTerminal);
        terminalInfoPanel.add(Box.createHorizontalStrut(5));
        terminalInfoPanel.add(lbTei);
    }

    /**
     * Restores the empty-row state: no-terminal text, no error or operation icon, terminal line
     * hidden and minimum height. revalidate lets the parent list lay out the shorter row again.
     */
    public void terminalDisconnected() {
        terminalStatusLocalizationKey = "connectionPoint.noTerminal";
        lbTerminalStatus.setText(SystemControl.getLocalization().getLocalizedString(terminalStatusLocalizationKey));
        clearErrors();
        clearTerminalOperationStatus();
        terminalInfoPanel.setVisible(false);
        setSizes(MIN_SIZE);
        this.revalidate();
    }

    /**
     * Resets the operation-status label to its neutral name with no icon and an empty tooltip; the
     * key becomes empty rather than null.
     */
    private void clearTerminalOperationStatus() {
        lbTerminalOperationStatus.setName(LABEL_TERMINAL_OPERATION_STATUS_ICON_NAME);
        lbTerminalOperationStatus.setIcon(null);
        lbTerminalOperationStatus.setToolTipText("");
        terminalOperationStatusLocalizationKey = "";
    }

    /**
     * Fills in the terminal line and the status before showing that line and growing the row to
     * maximum height.
     */
    public void terminalConnected(TerminalBasicInfo terminal, TerminalOperationStatusContainer terminalOperationStatus) {
        setTerminal(terminal);
        updateTerminalIdentity(terminal);
        updateStatus(terminal, terminalOperationStatus);
        terminalInfoPanel.setVisible(true);
        setSizes(MAX_SIZE);
        this.revalidate();
    }

    public void updateTerminalIdentity(final TerminalBasicInfo terminal) {
        // The terminal and its unique id must be non-null, since both are dereferenced. An empty
        // id is handled like an unknown terminal: the unrecognized text is shown and the TEI label
        // is blanked. Otherwise id 42 shows as "(42)" beside the terminal type.
        String tei = terminal.getUniqueId();
        if (tei.isEmpty() || TerminalBasicInfo.isUnknownTerminal(terminal)) {
            lbTerminal.setText(SystemControl.getLocalization().getLocalizedString(
                            "terminalInformation.unrecognizedTerminal"));
            lbTei.setText("");
        } else {
            lbTerminal.setText(terminal.getTerminalType());
            lbTei.setText(String.format(TEI_DISPLAY_TEMPLATE, tei));
        }
    }

    /**
     * One container drives three things: the icon beside the status text, the status text itself,
     * and the terminal icon, which switches to the in-progress image only for IN_PROGRESS. A null
     * container means no operation, so the icon is cleared and the text reads not started.
     */
    public void updateStatus(final TerminalBasicInfo terminal, TerminalOperationStatusContainer terminalOperationStatus) {
        setTerminal(terminal);
        if (terminalOperationStatus == null) {
            // This key is provisional: updateTerminalStatusLabelText overwrites it for each status
            // it knows, and only its default branch keeps the container's own status string.
            terminalStatusLocalizationKey = "terminalStatus.operationStatus.notStarted";
        } else {
            terminalStatusLocalizationKey = terminalOperationStatus.getStatus();
        }
        updateTerminalOperationStateIcon(terminalOperationStatus);
        updateTerminalStatusLabelText(terminalOperationStatus);
        if (terminalOperationStatus != null
                        && terminalOperationStatus.getOperationStatus() == OperationStatus.IN_PROGRESS) {
            lbTerminal.setIcon(TERMINAL_OPERATION_IN_PROGRESS_ICON);
        } else {
            lbTerminal.setIcon(TERMINAL_ICON);
        }
    }

    private void clearErrors() {
        lbTerminalStatus.setIcon(null);
        lbTerminalStatus.setToolTipText(null);
        errorText = null;
    }

    public void setHighLight() {
        this.setOpaque(true);
        this.setForeground(Color.WHITE);
        this.repaint();
    }

    public void unsetHighlight() {
        this.setOpaque(false);
        this.setForeground(Color.BLACK);
        this.repaint();
    }

    private void updateTerminalOperationStateIcon(TerminalOperationStatusContainer operationStatusContainer) {
        // No icon appears while nothing has run or an operation is still running. Any other status
        // shows an icon for its level; for example, COMPLETED with level WARNING shows the warning
        // icon with the level info as its tooltip.
        if (operationStatusContainer == null
                        || operationStatusContainer.getOperationStatus() == OperationStatus.IN_PROGRESS
                        || operationStatusContainer.getOperationStatus() == OperationStatus.NOT_STARTED) {
            clearTerminalOperationStatus();
        } else {
            // A level other than OK, WARNING or ERROR leaves the label as it was, including any
            // earlier icon.
            switch (operationStatusContainer.getOperationStatusLevel()) {
                case OK:
                    lbTerminalOperationStatus.setName("lbTerminalOperationStatusIconOK");
                    displayTerminalOperationStatusIcon("icons/icon_terminal_status_success.png",
                                    operationStatusContainer.getOperationStatusLevelInfo());
                    break;
                case WARNING:
                    lbTerminalOperationStatus.setName("lbTerminalOperationStatusIconWarning");
                    displayTerminalOperationStatusIcon("icons/icon_terminal_status_warning.png",
                                    operationStatusContainer.getOperationStatusLevelInfo());
                    break;
                case ERROR:
                    lbTerminalOperationStatus.setName("lbTerminalOperationStatusIconError");
                    displayTerminalOperationStatusIcon("icons/icon_terminal_status_error.png",
                                    operationStatusContainer.getOperationStatusLevelInfo());
                    break;
                default:
                    // don't define a UI
                    break;
            }
        }
    }

    /**
     * Maps the operation status to a text key, with NOT_STARTED and READY sharing the not-started
     * text. The label is refreshed from the key every time, even when the default branch keeps the
     * key unchanged.
     */
    private void updateTerminalStatusLabelText(TerminalOperationStatusContainer operationStatusContainer) {
        if (operationStatusContainer == null) {
            terminalStatusLocalizationKey = "terminalStatus.operationStatus.notStarted";
        } else {
            switch (operationStatusContainer.getOperationStatus()) {
                case IN_PROGRESS:
                    terminalStatusLocalizationKey = "operationStatus.inProgress";
                    break;
                case NOT_STARTED:
                case READY:
                    terminalStatusLocalizationKey = "terminalStatus.operationStatus.notStarted";
                    break;
                case COMPLETED:
                    terminalStatusLocalizationKey = "terminalStatus.operationStatus.completed";
                    break;
                default:
                    // don't change text
                    break;
            }
        }
        lbTerminalStatus.setText(SystemControl.getLocalization().getLocalizedString(terminalStatusLocalizationKey));
    }

    /**
     * The icon is loaded again on each call; the tooltip key is stored so that updateLocalization
     * can translate it later.
     */
    private void displayTerminalOperationStatusIcon(String iconPath, String tooltipLocalizationKey) {
        lbTerminalOperationStatus.setIcon(new ImageIcon(UIResourceHandler.getCommonResource(iconPath)));
        lbTerminalOperationStatus.setVisible(true);
        terminalOperationStatusLocalizationKey = tooltipLocalizationKey;

        updateTerminalOperationStatusTooltip();
    }

    private void updateTerminalOperationStatusTooltip() {
        lbTerminalOperationStatus.setToolTipText(SystemControl.getLocalization().getLocalizedString(
                        terminalOperationStatusLocalizationKey));
    }

    /**
     * Resolves every text of the row again from the stored keys after a language change. The error
     * branch puts back the error icon and tooltip; the other branch clears them.
     */
    public void updateLocalization() {
        // The key is null only before the first status update or clear, because the field has no
        // initial value.
        if (terminalOperationStatusLocalizationKey != null) {
            updateTerminalOperationStatusTooltip();
        }
        lbTerminalStatus.setText(SystemControl.getLocalization().getLocalizedString(terminalStatusLocalizationKey));
        if (errorText != null) {
            lbTerminalStatus
                            .setIcon(new ImageIcon(UIResourceHandler
                                            .getCommonResource("icons/icon_terminal_status_error.png")));
            lbTerminalStatus.setToolTipText(errorText);
        } else {
            clearErrors();
        }
        this.revalidate();
        this.repaint();
    }

    public TerminalBasicInfo getTerminal() {
        return terminal;
    }

    public void setTerminal(TerminalBasicInfo terminal) {
        this.terminal = terminal;
    }
}
