/*
 * Combo box renderer that localizes each String option by the key nodeKeyPath + "." + value,
 * reusing this one label for every cell.
 */
package com.briviza.homeclient.ui.components;

import com.briviza.homeclient.ui.UIConstants;
import com.garvatix.systemcontrol.framework.SystemControl;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SystemConfigurationComboBoxListCellRenderer extends JLabel implements ListCellRenderer<String> {

	private static final long serialVersionUID = -446122035295579338L;
	private String nodeKeyPath;

	public SystemConfigurationComboBoxListCellRenderer(String nodeKeyPath) {
		this.nodeKeyPath = nodeKeyPath;
	}

	public Component getListCellRendererComponent(JList<? extends String> list, String value, int index, boolean isSelected, boolean cellHasFocus) {
		if (isSelected) {
			setBackground(UIConstants.COMBOBOX_HIGHLIGHT_COLOR);
			// Opaque only when selected, so the highlight colour is painted; unselected cells stay
			// transparent.
			setOpaque(true);
		} else {
			setOpaque(false);
		}

		// For example, nodeKeyPath "language" and value "en" give the key "language.en"; a null
		// value gives "language.null".
		String localizedLanguage = SystemControl.getLocalization().getLocalizedString(String.format("%s.%s", nodeKeyPath, value));
		setText(localizedLanguage);
		return this;
	}
}
