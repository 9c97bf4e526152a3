/*
 * Builds a modal dialog that shows the user configuration's SystemSettings as bordered groups of
 * labelled inputs and records each edited value as a string in configurationMap, keyed by its
 * dotted key path. The constructor reads the configuration, builds one group per child node in
 * sorted order, then adds OK and Cancel buttons. The nodes Language, Server and Logging get
 * hand-built groups, and every other node gets one text field per key. Listeners on the text
 * fields, check boxes and combo boxes keep configurationMap in step with the inputs, and
 * componentMap finds components by name. The buttons only send command strings to the controller,
 * and setConnectionStatus ends the display of a connection test.
 */
package com.briviza.homeclient.ui.dialogs;

import com.briviza.homeclient.configuration.HomeClientConfigurationService;
import com.briviza.homeclient.ui.UIConstants;
import com.briviza.homeclient.ui.UIResourceHandler;
import com.briviza.homeclient.ui.components.SystemConfigurationComboBoxListCellRenderer;
import com.briviza.homeclient.ui.components.SystemConfigurationComboBoxModel;
import com.briviza.homeclient.ui.controllers.SystemConfigurationController;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.framework.SystemControl;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.JXBusyLabel;

public class SystemConfigurationDialog extends JDialog {

	/**
	 * Name under which the test button is stored in componentMap; enableServerConnectionComponents
	 * looks the button up by this name.
	 */
	private static final String BTN_TEST_CONNECTION_NAME = "btnTestConnection";
	private static final long serialVersionUID = -8894676754834846237L;
	/**
	 * Used twice: as the pixel width of the outer spacer columns in each settings table and as the
	 * layout's gap between cells.
	 */
	private static final int TABLE_HGAP = 5;
	private static final int TABLE_VGAP = 5;
	/**
	 * Columns 0 and 3 are the fixed-width spacers, so labels sit in column 1 and the inputs, such
	 * as text fields, combo boxes, check boxes and the test button, sit in column 2.
	 */
	private static final int FIRST_SETTING_COLUMN_INDEX = 1;
	private static final int SECOND_SETTING_COLUMN_INDEX = 2;
	/**
	 * Preferred width of each value field in character columns, as passed to the JTextField
	 * constructor.
	 */
	private static final int TEXT_FIELD_COLUMN_COUNT = 10;

	/**
	 * Current value of every shown setting as a string, keyed by its full path such as
	 * "SystemSettings.Server.ip". Each input seeds its entry with the stored value when it is
	 * built, and its listener overwrites the entry on every edit, so the map holds what the user
	 * entered, not what is saved.
	 */
	private HashMap<String, String> configurationMap = new HashMap<String, String>();
	/**
	 * Built components keyed by their setName value: text fields and check boxes by key path,
	 * labels by key path plus "Label", combo boxes by "comboBoxFor " plus key path, and buttons by
	 * their button names.
	 */
	private HashMap<String, Component> componentMap = new HashMap<String, Component>();

	private SystemConfigurationController controller;

	private Configuration configuration;
	private JPanel configurationGroupPanel;
	private JPanel buttonsPanel;

	/**
	 * Shown in place of the result icon while a connection test runs; it shares one table cell
	 * with lbConnectionTestResults.
	 */
	private JXBusyLabel lbconnectionTestBusyLabel = new JXBusyLabel(new Dimension(16, 16));
	private JLabel lbConnectionTestResults = new JLabel();

	/**
	 * If reading the user configuration or any setting throws ConfigurationException, the
	 * constructor passes it on and no dialog is returned.
	 */
	public SystemConfigurationDialog(SystemConfigurationController controller, 
			JFrame homeFrame,
			HomeClientConfigurationService homeClientConfigurationService) throws ConfigurationException {
		super(homeFrame);
		setController(controller);
		// Loaded before the groups are built, because every group builder reads its values from
		// it.
		configuration = homeClientConfigurationService.getUserConfiguration();
		setTitle(SystemControl.getLocalization().getLocalizedString("systemConfigurationDialog.title"));
		setModal(true);
		setResizable(false);
		setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		// Created before readConfigAndSetUpConfigurationGroups, which adds each group panel to it.
		configurationGroupPanel = new JPanel();
		configurationGroupPanel.setLayout(new BoxLayout(configurationGroupPanel, BoxLayout.Y_AXIS));
		readConfigAndSetUpConfigurationGroups();

		setupButtons();

		add(configurationGroupPanel);
		add(buttonsPanel);
		// The dialog is not resizable, so the size taken from the packed layout stays fixed.
		pack();

		setSize(getPreferredSize());
	}

	/**
	 * Reads the user configuration and sorts all settings into setting groups
	 * 
	 * @throws ConfigurationException
	 */
	private void readConfigAndSetUpConfigurationGroups() throws ConfigurationException {

		// Sorting fixes the order of the groups, e.g. Language, Logging, Server, whatever order
		// the configuration returns the node names in.
		List<String> systemSettingNodes = new ArrayList<String>(configuration.getNodes("SystemSettings"));
		Collections.sort(systemSettingNodes);

		String nodeKeyPath;
		for (String nodeKey : systemSettingNodes) {

			switch (nodeKey) {
			case "Language":
				configurationGroupPanel.add(createLanguageSettingGroup());
				break;
			case "Server":
				configurationGroupPanel.add(createServerSettingGroup());
				break;
			case "Logging":
				configurationGroupPanel.add(createLoggingSettingGroup());
				break;
			default:
				// A node without a dedicated builder, e.g. "Display", becomes the path
				// "SystemSettings.Display" and gets one text field per key.
				nodeKeyPath = String.format("%s.%s", "SystemSettings", nodeKey);
				JPanel settingGroupPanel = createSettingGroup(nodeKeyPath);
				configurationGroupPanel.add(settingGroupPanel);
				break;
			}
		}
	}

	/**
	 * Creates a setting group panel with the given configurationNodeName
	 * 
	 * @param nodeKeyPath
	 *            sub node of the settings file, e.g. "SystemSettings.Server"
	 * @return
	 * @throws ConfigurationException
	 */
	private JPanel createSettingGroup(String nodeKeyPath) throws ConfigurationException {

		// Rows follow this set's iteration order; unlike the node names, the keys are not sorted.
		Set<String> propertyKeys = configuration.getKeys(nodeKeyPath);

		JPanel settingsPanel = createSettingsPanel(nodeKeyPath);

		int rowIndex = 0;
		String keyPath;
		String value;
		for (String key : propertyKeys) {
			keyPath = String.format("%s.%s", nodeKeyPath, key);
			value = configuration.getString(keyPath, "");
			// addSettingLabelAndTextInputField inserts the row.
			addSettingLabelAndTextInputField(settingsPanel, keyPath, rowIndex);
			configurationMap.put(keyPath, value);
			rowIndex++;
		}

		return settingsPanel;

	}

	private JPanel createSettingsPanel(String nodeKeyPath) {
		// Define the column layout for the setting panels. The first column is
		// for defining the width of the outside border, the second for the text labels and the third for the
		// components, e.g. text fields or combo-boxes.
		double[][] size = { { TABLE_HGAP, 0.3, TableLayout.FILL, TABLE_HGAP }, { TableLayout.PREFERRED } };
		JPanel settingsPanel = new JPanel();
		// Starts with a single preferred-height row; the group builders insert further rows at
		// explicit indexes before adding each component. A column size between 0 and 1 is a share
		// of the width, so labels get 30% and FILL gives the value column the rest.
		TableLayout layout = new TableLayout(size);
		layout.setHGap(TABLE_HGAP);
		layout.setVGap(TABLE_VGAP);
		settingsPanel.setLayout(layout);

		// Set some decoration for the setting group
		CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
				BorderFactory.createLineBorder(Color.GRAY));
		
		
		// The group title is looked up with the node path itself as the localization key, e.g.
		// "SystemSettings.Server".
		settingsPanel.setBorder(BorderFactory.createTitledBorder(border,
				SystemControl.getLocalization().getLocalizedString(nodeKeyPath)));

		return settingsPanel;
	}

	private void addSettingLabelAndTextInputField(JPanel settingsPanel, String settingKeyPath, int rowIndex)
			throws ConfigurationException {
		// A missing setting yields an empty string, so the field shows blank and the map holds ""
		// rather than null.
		String value = configuration.getString(settingKeyPath, "");
		TableLayout layout = (TableLayout) settingsPanel.getLayout();

		layout.insertRow(rowIndex, TableLayout.PREFERRED);

		addSettingLabelToTable(settingsPanel, rowIndex, settingKeyPath);
		addSettingValueToTable(settingsPanel, rowIndex, settingKeyPath, value);

		configurationMap.put(settingKeyPath, value);
	}

	private void addSettingLabelToTable(JPanel settingsPanel, int rowIndex, String keyPath) {
		// Label for settings name
		JLabel lbName = new JLabel();

		// The "Label" suffix keeps the label's componentMap entry apart from the value component,
		// which is registered under the bare key path.
		lbName.setName(keyPath + "Label");
		lbName.setFont(UIConstants.DEFAULT_FONT);
		lbName.setText(SystemControl.getLocalization().getLocalizedString(keyPath));
		// The TableLayout constraint is "column, row"; e.g. "1, 2" puts the label in the label
		// column of the third row.
		settingsPanel.add(lbName, String.format("%s, %s", FIRST_SETTING_COLUMN_INDEX, rowIndex));
		componentMap.put(lbName.getName(), lbName);
	}

	/**
	 * Adds the given value to the table in the column {@link #SECOND_SETTING_COLUMN_INDEX}.
	 * 
	 * @param settingsPanel
	 * @param rowIndex
	 * @param keyPath
	 * @param value
	 */
	private void addSettingValueToTable(JPanel settingsPanel, int rowIndex, String keyPath, String value) {
		JTextField valueTextField = createValueTextField(keyPath, value);
		settingsPanel.add(valueTextField, String.format("%s, %s", SECOND_SETTING_COLUMN_INDEX, rowIndex));
	}

	/**
	 * Creates a enabled {@link JTextField} with the given name and text.
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	private JTextField createValueTextField(String name, String value) {
		// value edit text field
		JTextField textField = new JTextField(TEXT_FIELD_COLUMN_COUNT);
		// e.g. the field "SystemSettings.Server.ip" looks up "SystemSettings.Server.ip.tooltip".
		String tooltipKeyPath = String.format("%s.%s", name, "tooltip");

		String tooltipText = SystemControl.getLocalization().getLocalizedString(tooltipKeyPath);

		// A lookup that returns the key text unchanged counts as having no translation, and a null
		// tooltip leaves the field without one.
		if (tooltipKeyPath.equals(tooltipText)) {
			tooltipText = null;
		}

		textField.setToolTipText(tooltipText);
		textField.setFont(UIConstants.DEFAULT_FONT);
		// The name is the setting's key path. The document listener uses it as the
		// configurationMap key, and enableServerConnectionComponents finds the ip and port fields
		// by it.
		textField.setName(name);
		textField.setText(value);
		// Stores the field on its own document so the listener can get from the event's document
		// back to the field, and from there to its name and text.
		textField.getDocument().putProperty("owner", textField);
		textField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				// Insertions and removals are routed here, so each keystroke, paste or deletion
				// rewrites the map entry with the field's whole current text.
				changedUpdate(e);
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				Object property = e.getDocument().getProperty("owner");
				if (property instanceof JTextField) {
					configurationMap.put(((JTextField) property).getName(), ((JTextField) property).getText());
				}
			}

		});
		componentMap.put(textField.getName(), textField);
		return textField;
	}

	/**
	 * Must run before the constructor adds buttonsPanel, because this method creates that panel.
	 */
	private void setupButtons() {
		buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout());

		JButton btnOk = new JButton();
		btnOk.setName("btnOk");
		btnOk.setAction(new AbstractAction(SystemControl.getLocalization()
				.getLocalizedString("systemConfigurationDialog.btnOk")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog saves nothing itself; it only hands the command string "saveAction"
				// to the controller.
				getController().action("saveAction");
			}
		});

		buttonsPanel.add(btnOk);

		JButton btnCancel = new JButton();

		btnCancel.setName("btnCancel");
		btnCancel.setAction(new AbstractAction(SystemControl.getLocalization()
				.getLocalizedString("systemConfigurationDialog.btnCancel")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Like OK, this only forwards a command string; this handler neither closes the
				// dialog nor clears configurationMap.
				getController().action("cancelAction");

			}
		});

		buttonsPanel.add(btnCancel);

		// Registered so the buttons can be found by name through componentMap.
		componentMap.put(btnOk.getName(), btnOk);
		componentMap.put(btnCancel.getName(), btnCancel);
	}

	/**
	 * Creates the panel for the language settings.
	 * 
	 * @return
	 * @throws ConfigurationException
	 */
	private JPanel createLanguageSettingGroup() throws ConfigurationException {
		JPanel settingsPanel = createSettingsPanel(String.format("%s.%s", "SystemSettings", "Language"));

		int rowIndex = 0;
		// The language group has a single row 0: a combo box filled from availableSystemLanguages
		// with selectedLanguage preselected.
		addSettingComboBoxToSettingsPanel(settingsPanel, "SystemSettings.Language.availableSystemLanguages",
				"SystemSettings.Language.selectedLanguage", rowIndex);

		return settingsPanel;
	}

	/**
	 * Creates the panel for the logging settings.
	 * 
	 * @return
	 * @throws ConfigurationException
	 */
	private JPanel createLoggingSettingGroup() throws ConfigurationException {
		String logginNodeKey = String.format("%s.%s", "SystemSettings", "Logging");
		JPanel settingsPanel = createSettingsPanel(logginNodeKey);

		int rowIndex = 0;
		// Rows 0 to 2, in order: the size value, the size-unit combo box and the file count.
		addSettingLabelAndTextInputField(settingsPanel, "SystemSettings.Logging.MaxFileSize", rowIndex);
		rowIndex++;
		addSettingComboBoxToSettingsPanel(settingsPanel,"SystemSettings.Logging.availableFileSizeUnits",
				"SystemSettings.Logging.FileSizeUnit",rowIndex);
		rowIndex++;
		addSettingLabelAndTextInputField(settingsPanel, "SystemSettings.Logging.MaxFiles", rowIndex);

		return settingsPanel;
	}

	/**
	 * Adds a label to a combo box on the settings panel
	 * @param settingsPanel
	 * @param settingAvailableKeyPath
	 * @param settingSelectedKeyPath
	 * @param rowIndex
	 * @throws ConfigurationException
	 */
	private void addSettingComboBoxToSettingsPanel(JPanel settingsPanel, String settingAvailableKeyPath, String settingSelectedKeyPath, int rowIndex) throws ConfigurationException {
		TableLayout layout = (TableLayout) settingsPanel.getLayout();
		layout.insertRow(rowIndex, TableLayout.PREFERRED);

		addSettingLabelToTable(settingsPanel, rowIndex, settingSelectedKeyPath);

		JComboBox<String> comboBox = createSettingComboBox(settingSelectedKeyPath, settingAvailableKeyPath);
		settingsPanel.add(comboBox, String.format("%s, %s", SECOND_SETTING_COLUMN_INDEX, rowIndex));
		// Records the preselected item at once, so the map holds a value even if the user never
		// touches the combo box.
		configurationMap.put(settingSelectedKeyPath, (String) comboBox.getSelectedItem());
	}
	
	/**
	 * Add the label for a check box to the settings panel and the check box itself
	 * 
	 * @param settingsPanel
	 * @param settingKeyPath
	 * @param rowIndex
	 * @return the added check box
	 * @throws ConfigurationException
	 */
	private JCheckBox addSettingCheckBoxToSettingsPanel(JPanel settingsPanel, 
			final String settingKeyPath, 
			int rowIndex ) throws ConfigurationException {
		TableLayout layout = (TableLayout) settingsPanel.getLayout();
		
		// Add a label for the check box
		layout.insertRow(rowIndex, TableLayout.PREFERRED);
		addSettingLabelToTable(settingsPanel, rowIndex, settingKeyPath);

		// Create the check box initialized with the stored value
		final JCheckBox checkBox = createSettingCheckBox(settingKeyPath);
		// Named by its key path, so its componentMap key and its configurationMap key are the
		// same.
		checkBox.setName(settingKeyPath);
		
		checkBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Reacts only to events from this check box and writes its state into the map.
				if (e.getSource() == checkBox) {
					putCheckBoxValueToConfigurationMap(settingKeyPath, checkBox.isSelected());
				}
			}
		});
		
		settingsPanel.add(checkBox, String.format("%s, %s", SECOND_SETTING_COLUMN_INDEX, rowIndex));
		// Seeds the map with the initial state, because the item listener fires only on later
		// changes.
		putCheckBoxValueToConfigurationMap(settingKeyPath, checkBox.isSelected());
		
		componentMap.put(checkBox.getName(), checkBox);
		
		return checkBox;
	}

	/**
	 * Puts the given value into the configuration map. 
	 * 
	 * @param settingKeyPath
	 * @param selected is true if the check box is selected
	 */
	private void putCheckBoxValueToConfigurationMap(String settingKeyPath, boolean selected) {
		// Stored as the strings "true" and "false"; getOperatingMode compares against "true"
		// exactly.
		if (selected){
			configurationMap.put(settingKeyPath, "true");
		} else {
			configurationMap.put(settingKeyPath, "false");
		}
	}

	/**
	 * Creates and initializes a check box with the boolean value stored at the
	 * given key (true if none is stored).
	 * 
	 * @param settingKeyPath key of the stored value
	 * @return the checkbox initialized with the stored value
	 * @throws ConfigurationException
	 */
	private JCheckBox createSettingCheckBox(String settingKeyPath) throws ConfigurationException {
		JCheckBox checkBox = new JCheckBox();

		// A missing key counts as true, so e.g. online mode starts switched on when nothing is
		// stored.
		boolean checkBoxValue = configuration.getBoolean(settingKeyPath, true);

		checkBox.setSelected(checkBoxValue);
		return checkBox;
	}

	/**
	 * Creates a @JComboBox with all available values and initially sets the default
	 * value. The default value is stored in the key located at <code>selectedSettingKeyPath</code>, 
	 * all available values are stored as a list at <code>availableSettingsKeyPath</code>. 
	 *  
	 * @param selectedSettingKeyPath Key where the currently selected value is stored
	 * @param availableSettingsKeyPath Key of the list of available values for the combo box.
	 * @return
	 * @throws ConfigurationException
	 */
	private JComboBox<String> createSettingComboBox(String selectedSettingKeyPath, String availableSettingsKeyPath)
			throws ConfigurationException {
		// A missing list gives an empty combo box instead of failing.
		List<String> availableModes = configuration.getList(String.class, availableSettingsKeyPath, new ArrayList<>());
		// A missing selection becomes "", and the model is then asked to select that.
		String selectedMode = configuration.getString(selectedSettingKeyPath, "");
		final JComboBox<String> comboBox = new JComboBox<String>();
		// The space in "comboBoxFor " is part of the componentMap key.
		comboBox.setName("comboBoxFor " + selectedSettingKeyPath);

		// Each selection writes the chosen item under the selected-value key, not under the key of
		// the list of choices.
		comboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String mode = (String) comboBox.getSelectedItem();
				configurationMap.put(selectedSettingKeyPath, mode);
			}
		});

		comboBox.setRenderer(new SystemConfigurationComboBoxListCellRenderer(availableSettingsKeyPath));

		SystemConfigurationComboBoxModel comboBoxModel = new SystemConfigurationComboBoxModel(availableModes);
		comboBoxModel.setSelectedItem(selectedMode);

		comboBox.setModel(comboBoxModel);

		componentMap.put(comboBox.getName(), comboBox);
		return comboBox;
	}

	/**
	 * Adds a panel with all server settings and a button for testing the
	 * server connection.
	 * 
	 * @return
	 * @throws ConfigurationException
	 */
	private JPanel createServerSettingGroup() throws ConfigurationException {
		JPanel settingsPanel = createSettingsPanel(String.format("%s.%s", "SystemSettings", "Server"));

		TableLayout layout = (TableLayout) settingsPanel.getLayout();
		// Rows: 0 check box, 1 ip, 2 port, 3 test button. The post-increment in the check-box call
		// leaves rowIndex at 1 for the ip field.
		int rowIndex = 0;
		
		// Add the check box for the on/off switch of the online mode
		final JCheckBox onlineModeCheckBox = addSettingCheckBoxToSettingsPanel(settingsPanel, 
				"SystemSettings.Server.onlineModeActive", 
				rowIndex++);
		  
		// A second item listener on the same check box; the first, added in
		// addSettingCheckBoxToSettingsPanel, already writes the state into configurationMap.
		onlineModeCheckBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent event) {
				if( event.getSource() == onlineModeCheckBox ) {
					// Enables/disables the start server connection components depending on 
					// the state of onlineModeCheckBox
					boolean enabled = onlineModeCheckBox.isSelected();
					enableServerConnectionComponents(enabled);
				}
			}
		});
		
		addSettingLabelAndTextInputField(settingsPanel, "SystemSettings.Server.ip", rowIndex);
		rowIndex++;

		addSettingLabelAndTextInputField(settingsPanel, "SystemSettings.Server.port", rowIndex);
		rowIndex++;

		addTestConnectionButton(settingsPanel, layout, rowIndex);
		
		// Enable/Disable ipField, portField and testConnectionButton depending on online/offline mode
		enableServerConnectionComponents(onlineModeCheckBox.isSelected());

		return settingsPanel;
	}

	/**
	 * Enables/disables the components for the start server connection
	 * @param enabled
	 */
	private void enableServerConnectionComponents(boolean enabled) {
		// Looks the components up by name; createValueTextField registered the ip and port fields
		// under their key paths.
		Component ipTextField = componentMap.get("SystemSettings.Server.ip");
		Component portTextField = componentMap.get("SystemSettings.Server.port");
		Component testConnectionButton = componentMap.get(BTN_TEST_CONNECTION_NAME);
		
		portTextField.setEnabled(enabled);
		ipTextField.setEnabled(enabled);
		testConnectionButton.setEnabled(enabled);
	}

	/**
	 * Creates the components for testing the connection to the server and
	 * adds it to the specified row
	 * @param settingsPanel
	 * @param layout
	 * @param rowIndex
	 */
	private void addTestConnectionButton(JPanel settingsPanel, TableLayout layout, int rowIndex) {
		JButton btnTestConnection = new JButton();

		btnTestConnection.setName(BTN_TEST_CONNECTION_NAME);
		btnTestConnection.setAction(new AbstractAction(
				SystemControl.getLocalization().getLocalizedString("systemConfigurationDialog.btnTestConnection")) {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The spinner stays visible until setConnectionStatus is called; an earlier result
				// is hidden meanwhile, since both share one cell.
				lbConnectionTestResults.setVisible(false);
				lbconnectionTestBusyLabel.setVisible(true);
				getController().action("testConnection");
			}
		});

		layout.insertRow(rowIndex, TableLayout.PREFERRED);
		lbConnectionTestResults.setName("connectionTestResult");
		lbConnectionTestResults.setVisible(false);
		lbconnectionTestBusyLabel.setVisible(false);
		// The busy animation is started once here, so visibility alone decides when it is seen.
		lbconnectionTestBusyLabel.setBusy(true);
		// The spinner and the result label go into the same cell in the label column of this row,
		// and the button goes into the value column.
		settingsPanel.add(lbconnectionTestBusyLabel, String.format("%s, %s", FIRST_SETTING_COLUMN_INDEX, rowIndex));
		settingsPanel.add(lbConnectionTestResults, String.format("%s, %s", FIRST_SETTING_COLUMN_INDEX, rowIndex));
		settingsPanel.add(btnTestConnection, String.format("%s, %s", SECOND_SETTING_COLUMN_INDEX, rowIndex));

		componentMap.put(btnTestConnection.getName(), btnTestConnection);
	}

	private SystemConfigurationController getController() {
		return controller;
	}

	private void setController(SystemConfigurationController controller) {
		this.controller = controller;
	}

	/**
	 * Returns the dialog's own map, so the caller sees later edits and any change the caller makes
	 * alters this dialog's map.
	 */
	public HashMap<String, String> getConfigurationMap() {
		return configurationMap;
	}

	/**
	 * Returns "" instead of null when no ip entry exists, e.g. when the configuration has no
	 * Server node.
	 */
	public String getServerIP() {
		String ip = configurationMap.get("SystemSettings.Server.ip");
		if (ip == null) {
			return "";
		}
		return ip;
	}

	public String getServerPort() {
		String port = configurationMap.get("SystemSettings.Server.port");
		if (port == null) {
			return "";
		}
		return port;
	}

	public String getOperatingMode() {
		String mode = configurationMap.get("SystemSettings.Server.onlineModeActive");
		// Only the exact string "true" means online; a missing entry or "false" gives the offline
		// text.
		if ("true".equals(mode)) {
			return SystemControl.getLocalization().getLocalizedString("operatingMode.online");
		} else {
			return SystemControl.getLocalization().getLocalizedString("operatingMode.offline");
		}
	}

	/**
	 * Ends the test display: sets the result icon, renames the label to "connectionTestSuccessful"
	 * or "connectionTestFailed" by outcome, hides the spinner and shows the result in the shared
	 * cell.
	 */
	public void setConnectionStatus(boolean successful) {
		if (successful) {
			lbConnectionTestResults.setName("connectionTestSuccessful");
			lbConnectionTestResults.setIcon(new ImageIcon(UIResourceHandler.getCommonResource("icons/icon_connection_test_success.png")));
		} else {
			lbConnectionTestResults.setName("connectionTestFailed");
			lbConnectionTestResults.setIcon(new ImageIcon(UIResourceHandler.getCommonResource("icons/icon_connection_test_failure.png")));
		}
		lbconnectionTestBusyLabel.setVisible(false);
		lbConnectionTestResults.setVisible(true);
	}

}
