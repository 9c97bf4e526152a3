/*
 * Modal dialog over the home frame that lists COM ports for multiple selection and reports Add or
 * Cancel to the ConnectionsController as named actions. Construction stores the controller, then
 * builds a header with a refresh button, a scrolling port list and a button row, and packs.
 * Refreshing asks the controller for ports again and swaps in a new list model, which clears the
 * selection. A selection listener enables Add only while something is selected, and
 * getSelectedComPorts hands the selection to the caller.
 */
package com.briviza.homeclient.ui.components;

import com.briviza.homeclient.connectivity.ComPort;
import com.briviza.homeclient.ui.HomeClientUiController;
import com.briviza.homeclient.ui.UIConstants;
import com.briviza.homeclient.ui.UIResourceHandler;
import com.briviza.homeclient.ui.controllers.ConnectionsController;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.taqto.common.gui.ToolButton;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddConnectionPointsDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private static final int EMPTY_BORDER_WIDTH = 20;

	private JPanel contentPanel;
	private JPanel headerPanel;
	private JLabel lbInfoText;
	private JButton btnRefreshComPortList;
	private JScrollPane connectionListPane;
	private JList<ComPort> comPortList;
	private JPanel buttonsPanel;
	private JButton btnAdd;
	private JButton btnCancel;
	private ConnectionsController controller;

	/**
	 * Because the dialog is modal, a caller's setVisible(true) blocks until the dialog is hidden
	 * or disposed.
	 */
	public AddConnectionPointsDialog(List<ComPort> availableComPorts, ConnectionsController controller) {
		super(HomeClientUiController.getHomeFrame());
		setModal(true);
		setController(controller);

		initLayout(availableComPorts);

	}

	private void initLayout(List<ComPort> availableComPorts) {
		// BoxLayout must be given the container it lays out, and JDialog forwards setLayout and
		// add to the content pane, so the target is getContentPane().
		setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		setTitle(SystemControl.getLocalization().getLocalizedString("addConnectionPointsDialog.title"));
		initContentPanel(availableComPorts);
		setupButtons();
		add(contentPanel);
		add(buttonsPanel);
		// Sizes the dialog to the ports known at construction; a later refresh does not repack.
		pack();
	}

	private void initContentPanel(List<ComPort> availableComPorts) {
		contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setBorder(new EmptyBorder(EMPTY_BORDER_WIDTH, EMPTY_BORDER_WIDTH, EMPTY_BORDER_WIDTH, EMPTY_BORDER_WIDTH));
		initHeaderpanel();
		initConnectionPane(availableComPorts);

		contentPanel.add(headerPanel);
		contentPanel.add(Box.createVerticalStrut(10));
		contentPanel.add(connectionListPane);
	}

	private void initHeaderpanel() {
		headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
		lbInfoText = new JLabel();
		lbInfoText.setFont(UIConstants.BOLD_FONT);
		lbInfoText.setText(SystemControl.getLocalization().getLocalizedString("addConnectionPointsDialog.infoText"));
		lbInfoText.setHorizontalAlignment(SwingConstants.CENTER);

		createRefreshComPortListButton();

		headerPanel.add(lbInfoText);
		headerPanel.add(Box.createHorizontalStrut(5));
		// The glue takes the spare width, pushing the refresh button to the right edge.
		headerPanel.add(Box.createHorizontalGlue());
		headerPanel.add(btnRefreshComPortList);
	}

	private void createRefreshComPortListButton() {
		btnRefreshComPortList = new ToolButton();
		btnRefreshComPortList.setFocusable(false);
		btnRefreshComPortList.setName("btnRefeshComPortList");
		Icon refreshIcon = new ImageIcon(UIResourceHandler.getCommonResource("icons/icon_refresh_available_connections.png"));

		// Empty label with an icon, so the button shows only the icon.
		btnRefreshComPortList.setAction(new AbstractAction("", refreshIcon) {

			public void actionPerformed(ActionEvent e) {
				// Queries the controller again on every click instead of reusing the constructor's
				// list.
				List<ComPort> availableComPorts = getController().getAvailableComPorts();
				setComportListModel(availableComPorts);
			}
		});

		// setAction resets the tooltip from the action's short description, which is unset here,
		// so the tooltip must be set after setAction.
		btnRefreshComPortList.setToolTipText(SystemControl.getLocalization().getLocalizedString("addConnectionPointsDialog.btnRefeshComPortList.tooltip"));
	}

	private void initConnectionPane(List<ComPort> availableComPorts) {
		initComPortList(availableComPorts);
		connectionListPane = new JScrollPane(comPortList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	private void initComPortList(List<ComPort> availableComPorts) {
		comPortList = new JList<>();
		// The selection listener added below uses btnAdd, which setupButtons creates later, so
		// nothing may select items before setupButtons runs.
		setComportListModel(availableComPorts);
		comPortList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		comPortList.setFont(UIConstants.DEFAULT_FONT);
		comPortList.getSelectionModel().addListSelectionListener(new ConnectionListSelectionListener());
	}

	/**
	 * Copies the ports in order into a fresh model; an empty list gives an empty JList, and a null
	 * list fails in the loop. JList.setModel clears the selection, which fires the listener and
	 * disables Add.
	 */
	private void setComportListModel(List<ComPort> availableComPorts) {
		DefaultListModel<ComPort> listModel = new DefaultListModel<>();
		for (ComPort comPort : availableComPorts) {
			listModel.addElement(comPort);
		}
		comPortList.setModel(listModel);
	}

	private void setupButtons() {
		buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout());
		// Only a bottom margin, half the outer width: 20 / 2 = 10 pixels.
		buttonsPanel.setBorder(new EmptyBorder(0, 0, EMPTY_BORDER_WIDTH / 2, 0));

		btnAdd = new JButton();
		btnAdd.setName("btnAdd");
		btnAdd.setAction(new AbstractAction(SystemControl.getLocalization().getLocalizedString("addConnectionPointsDialog.btnAdd")) {

			public void actionPerformed(ActionEvent e) {
				// The dialog neither closes nor reads the selection here; the controller handles
				// the named action.
				getController().action("addConnectionPointsAction");
			}
		});
		btnAdd.setToolTipText(SystemControl.getLocalization().getLocalizedString("addConnectionPointsDialog.btnAdd.tooltip"));
		// Starts disabled; ConnectionListSelectionListener is the only code that enables it.
		btnAdd.setEnabled(false);
		buttonsPanel.add(btnAdd);

		btnCancel = new JButton();
		btnCancel.setName("btnCancel");
		btnCancel.setAction(new AbstractAction(SystemControl.getLocalization().getLocalizedString("addConnectionPointsDialog.btnCancel")) {

			public void actionPerformed(ActionEvent e) {
				getController().action("cancelAddConnectionPointsAction");
			}
		});
		btnCancel.setToolTipText(SystemControl.getLocalization().getLocalizedString("addConnectionPointsDialog.btnCancel.tooltip"));
		buttonsPanel.add(btnCancel);
	}

	/**
	 * Returns the selected ports in ascending list index order, or an empty list when nothing is
	 * selected.
	 */
	public List<ComPort> getSelectedComPorts() {
		return comPortList.getSelectedValuesList();
	}

	private ConnectionsController getController() {
		return controller;
	}

	private void setController(ConnectionsController controller) {
		this.controller = controller;
	}

	class ConnectionListSelectionListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			// The listener is registered on the selection model, not on the JList, so the event
			// source is that model.
			ListSelectionModel model = (ListSelectionModel) e.getSource();
			// Runs on every change, including while the user is still dragging, so Add follows the
			// selection as it changes.
			btnAdd.setEnabled(!model.isSelectionEmpty());
		}
	}
}
