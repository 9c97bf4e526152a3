/*
 * Stand-in for the platform's data model (not available): one configuration parameter, by numeric
 * id and natural id, with its value; a null value means the parameter is unset.
 */
package com.garvatix.data.infomodel.terminalmanagement;

import java.io.Serializable;

public class ParameterValueInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer parameterId;
	private final String naturalId;
	private final Object value;

	public ParameterValueInfo(Integer parameterId, String naturalId, Object value) {
		this.parameterId = parameterId;
		this.naturalId = naturalId;
		this.value = value;
	}

	public Integer getParameterId() {
		return parameterId;
	}

	public String getNaturalId() {
		return naturalId;
	}

	public Object getValue() {
		return value;
	}

	public boolean isUnSet() {
		return value == null;
	}
}
