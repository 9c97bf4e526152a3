/*
 * Combo box model backed directly by the caller's list of settings, preselecting the first entry.
 */
package com.briviza.homeclient.ui.components;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class SystemConfigurationComboBoxModel extends AbstractListModel<String> implements ComboBoxModel<String> {

	private static final long serialVersionUID = -5266077593738252622L;
	private List<String> availableSettings;
	private String selectedSetting;

	public SystemConfigurationComboBoxModel(List<String> settings) {
		this.availableSettings = settings;
		// An empty list leaves the selection null; a null list throws here.
		if (!settings.isEmpty()) {
			this.selectedSetting = settings.get(0);
		}
	}

	@Override
	public String getElementAt(int index) {
		return availableSettings.get(index);
	}

	@Override
	public int getSize() {
		return availableSettings.size();
	}

	@Override
	public Object getSelectedItem() {
		return selectedSetting;
	}

	@Override
	public void setSelectedItem(Object item) {
		// Anything other than a String, null included, leaves the selection unchanged.
		if (item instanceof String) {
			selectedSetting = (String) item;
		}
	}

}
