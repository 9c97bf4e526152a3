/*
 * Builds the connections pane: a title bar, a vertical list of connection point rows, and a
 * toolbar with add, remove and check-tasks buttons. Each button only passes a named action string
 * to the base class's controller, which also decides through the enable methods when the buttons
 * are usable. setConnectionPointViews replaces the whole list, showing a centered placeholder
 * label when the list is empty. updateLocalization reads every text again, including those of each
 * row.
 */
package com.briviza.homeclient.ui.views;

import com.briviza.homeclient.ui.UIConstants;
import com.briviza.homeclient.ui.UIResourceHandler;
import com.briviza.homeclient.ui.components.terminalStatus.TransparentPanel;
import com.briviza.homeclient.ui.controllers.Controller;
import com.briviza.homeclient.ui.toolbar.TitledGradientBar;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.localization.LocalizationStorage;
import com.garvatix.taqto.common.gui.GradientPanel;
import com.garvatix.taqto.common.gui.ToolButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConnectionsView extends ViewBase {

    private static final long serialVersionUID = -2525555126069983491L;

    private JPanel connectionsPanel;

    private TitledGradientBar titleBar;

    private ToolButton btnAddConnection;
    private ToolButton btnRemoveConnection;
    private ToolButton btnCheckTasks;

    private JLabel lbNoConnectionPoints;

    public ConnectionsView(Controller controller) {
        super(controller);
        initView();
    }

    private void initView() {
        // A one-pixel line on the right edge alone separates the pane from its neighbor.
        setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIConstants.LIGHT_PANEL_BORDER));
        setLayout(new BorderLayout());

        titleBar = new TitledGradientBar(SystemControl.getLocalization().getLocalizedString("connectionPoint.connections"));

        connectionsPanel = new TransparentPanel();
        // Y_AXIS stacks rows from top to bottom; each row pins its own maximum size, so it keeps
        // its fixed height instead of stretching.
        connectionsPanel.setLayout(new BoxLayout(connectionsPanel, BoxLayout.Y_AXIS));

        initNoConnectionPointsLabel();
        // The pane starts in the empty state until setConnectionPointViews supplies rows.
        displayNoConnectionPoints();

        GradientPanel toolbar = initToolbar();

        add(titleBar, BorderLayout.NORTH);
        add(connectionsPanel, BorderLayout.CENTER);
        add(toolbar, BorderLayout.SOUTH);
    }

    private ToolButton createToolButton(String name) {
        ToolButton button = new ToolButton();
        // The buttons are not focusable, so clicking one leaves keyboard focus where it was.
        button.setFocusable(false);
        button.setText(null);
        button.setName(name);
        return button;
    }

    private GradientPanel initToolbar() {
        GradientPanel toolbar = new GradientPanel();
        toolbar.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));

        LocalizationStorage localization = SystemControl.getLocalization();

        btnAddConnection = createToolButton("toolButton.addConnection");
        Icon addIcon = new ImageIcon(UIResourceHandler.getCommonResource("icons/toolbar_add_connection.png"));
        btnAddConnection.setAction(new AbstractAction("addConnectionAction", addIcon) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button only names the action; opening the dialog is left to the controller.
                getController().action("displayAddConnectionPointsDialog");
            }
        });
        btnAddConnection.setToolTipText(localization.getLocalizedString("toolButton.addConnection"));
        toolbar.add(btnAddConnection);

        toolbar.add(Box.createHorizontalStrut(3));

        btnRemoveConnection = createToolButton("toolButton.removeConnection");
        Icon removeIcon = new ImageIcon(UIResourceHandler.getCommonResource("icons/toolbar_remove_connection.png"));
        btnRemoveConnection.setAction(new AbstractAction("removeConnectionAction", removeIcon) {
            @Override
            public void actionPerformed(ActionEvent e) {
                getController().action("removeConnectionPoint");
            }
        });
        btnRemoveConnection.setToolTipText(localization.getLocalizedString("toolButton.removeConnection"));
        // Remove and check tasks start disabled until the controller calls enableRemoveButton or
        // enableCheckTasksButton; add starts enabled.
        btnRemoveConnection.setEnabled(false);
        toolbar.add(btnRemoveConnection);

        // The glue pushes check tasks to the far right, away from add and remove.
        toolbar.add(Box.createHorizontalGlue());

        btnCheckTasks = createToolButton("toolButton.checkTasks");
        Icon checkTasksIcon = new ImageIcon(UIResourceHandler.getCommonResource("icons/toolbar_check_tasks.png"));
        btnCheckTasks.setAction(new AbstractAction("checkTasksAction", checkTasksIcon) {
            @Override
            public void actionPerformed(ActionEvent e) {
                getController().action("checkTasks");
            }
        });
        btnCheckTasks.setToolTipText(localization.getLocalizedString("toolButton.checkTasks"));
        btnCheckTasks.setEnabled(false);
        toolbar.add(btnCheckTasks);

        return toolbar;
    }

    /**
     * Removes everything, placeholder included, then adds the rows in list order; an empty list
     * brings back the glue-centered placeholder. revalidate and repaint are needed because the
     * children change after layout. A null list throws when size() is called.
     */
    public void setConnectionPointViews(List<ConnectionPointView> connectionPointViews) {
        connectionsPanel.removeAll();
        if (connectionPointViews.size() > 0) {
            for (ConnectionPointView connectionPointView : connectionPointViews) {
                this.addConnectionPointView(connectionPointView);
            }
        } else {
            displayNoConnectionPoints();
        }
        this.revalidate();
        this.repaint();
    }

    private void addConnectionPointView(ConnectionPointView view) {
        connectionsPanel.add(view);
    }

    /**
     * Each enable method only toggles its button; the controller holds the rules for when a button
     * applies.
     */
    public void enableRemoveButton(boolean enabled) {
        btnRemoveConnection.setEnabled(enabled);
    }

    public void enableAddButton(boolean enabled) {
        btnAddConnection.setEnabled(enabled);
    }

    public void enableCheckTasksButton(boolean enabled) {
        btnCheckTasks.setEnabled(enabled);
    }

    private void initNoConnectionPointsLabel() {
        lbNoConnectionPoints = new JLabel();
        lbNoConnectionPoints.setName("noConnectionPoints");
        lbNoConnectionPoints.setText(SystemControl.getLocalization().getLocalizedString(
                        "connectionPoint.noConnectionPoints"));
        lbNoConnectionPoints.setFont(UIConstants.BOLD_FONT);
        lbNoConnectionPoints.setAlignmentX(Component.CENTER_ALIGNMENT);
    }

    private void displayNoConnectionPoints() {
        // Glue above and below the label centers it vertically in the list area.
        connectionsPanel.add(Box.createVerticalGlue());
        connectionsPanel.add(lbNoConnectionPoints);
        connectionsPanel.add(Box.createVerticalGlue());
    }

    public void updateLocalization() {
        titleBar.setTitleText(SystemControl.getLocalization().getLocalizedString("connectionPoint.connections"));
        lbNoConnectionPoints.setText(SystemControl.getLocalization().getLocalizedString(
                        "connectionPoint.noConnectionPoints"));
        // Only ConnectionPointView children are asked to update; the placeholder label was already
        // set just above, and the glue has no text.
        for (Component component : connectionsPanel.getComponents()) {
            if (component instanceof ConnectionPointView) {
                ((ConnectionPointView) component).updateLocalization();
            }
        }
        // The tooltips are read again too, since initToolbar resolved them only once.
        btnAddConnection.setToolTipText(SystemControl.getLocalization().getLocalizedString("toolButton.addConnection"));
        btnRemoveConnection.setToolTipText(SystemControl.getLocalization().getLocalizedString(
                        "toolButton.removeConnection"));
        btnCheckTasks.setToolTipText(SystemControl.getLocalization().getLocalizedString("toolButton.checkTasks"));
        this.revalidate();
        this.repaint();
    }

}
