/* Stand-in for the platform's data model (not available): a terminal configuration as a list of parameter values. */
package com.garvatix.data.infomodel.terminalmanagement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigurationValuesInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ParameterValueInfo> values;

	public ConfigurationValuesInfo(List<ParameterValueInfo> values) {
		this.values = new ArrayList<>(values);
	}

	public List<ParameterValueInfo> getValues() {
		return values;
	}
}
