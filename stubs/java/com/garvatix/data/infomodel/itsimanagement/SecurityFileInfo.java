/* Stand-in for the platform's data model (not available): a named file carried in a task file. */
package com.garvatix.data.infomodel.itsimanagement;

import java.io.Serializable;

public class SecurityFileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filename;
	private byte[] fileContent;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public byte[] getFileContent() {
		return fileContent;
	}

	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}
}
