/*
 * Starts each chooser in the directory where any instance was last approved or cancelled, kept in
 * one static field; until then the field is null, which opens JFileChooser's default directory.
 */
package com.briviza.homeclient.ui.components;

import java.io.File;

import javax.swing.JFileChooser;

public class CustomFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	private static String lastUsedDirectoryPath;

	public CustomFileChooser() {
		super(lastUsedDirectoryPath);
	}

	@Override
	public void cancelSelection() {
		super.cancelSelection();
		setLastUsedDirectoryPath(getCurrentDirectory());
	}

	@Override
	public void approveSelection() {
		super.approveSelection();
		setLastUsedDirectoryPath(getCurrentDirectory());
	}

	private void setLastUsedDirectoryPath(File pathFile) {
		// getCurrentDirectory can return null; the previously remembered path is then kept.
		if (pathFile == null) {
			return;
		}
		lastUsedDirectoryPath = pathFile.getAbsolutePath();
	}

	public String getLastUsedDirectoryPath() {
		return lastUsedDirectoryPath;
	}
}
