/*
 * Static helpers that show Swing choosers for picking a request file to read and a directory to
 * write results to, derive result file paths, and ask before overwriting a result file. Each
 * chooser method saves three FileChooser keys from UIManager, puts its own text there, builds a
 * CustomFileChooser and restores the saved values before returning. A missing file, a missing or
 * unwritable directory, or a SecurityException leads to an OK/Cancel question: OK reopens the
 * chooser recursively with the same arguments, while Cancel falls back to the file built from the
 * incoming text. buildWriteToFile derives result paths, and the overwrite check returns OK_OPTION
 * outright when the file does not exist.
 */
package com.briviza.homeclient.ui.dialogs;

import com.briviza.homeclient.ui.components.CustomFileChooser;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileTaskWriteUIUtil {
	/**
	 * Tag passed to every SysCtrlUtils.trace call in this class.
	 */
	protected static final String TRACE_IDENTIFIER = "DoFileTaskDialog";
	
	/**
	 * Put in place of the files-of-type label text by the write chooser, so that
	 * dropFileTypeComponents can find that label by exact match and hide it.
	 */
	private static final String FILES_OF_TYPE_LABEL_REMOVAL_TAG = "FilesOfType";
	/**
	 * Substring searched for in the selected item of each combo box inside the write chooser; a
	 * match hides that combo box.
	 */
	private static final String FILE_FILTER_REMOVAL_TAG = "AcceptAllFileFilter";
	
	/**
	 * Only files with this extension are listed by the read chooser.
	 */
	private static final String TASK_FILENAME_FILTER_EXTENSION = "req";
	/**
	 * Combined with the two constants below into names such as "Result.res" or "jobResult.res".
	 */
	private static final String RESULT_FILENAME_ADDITION = "Result";
	private static final String FILENAME_EXTENSION_SEPARATOR = ".";
	private static final String RESULT_FILENAME_EXTENSION = "res";
	
	/**
	 * Not instantiable; all members are static.
	 */
	private FileTaskWriteUIUtil(){
	}
	
	public static File displayReadFromFileChooserDialog(final Component parent, final String currentReadFromText, final Locale locale){
		// These three values are kept so they can be restored at the end, because UIManager
		// settings are global and would otherwise also reach file choosers created elsewhere.
		Object existingDetailsViewButtonToolTipText = UIManager.get("FileChooser.detailsViewButtonToolTipText");
		Object existingCancelButtonToolTipText = UIManager.get("FileChooser.cancelButtonToolTipText");
		Object existingFilesOfTypeLabelText = UIManager.get("FileChooser.filesOfTypeLabelText");
		UIManager.put("FileChooser.detailsViewButtonToolTipText", SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.subDialogReadFrom.toolTipBtnDetailsView"));
		UIManager.put("FileChooser.cancelButtonToolTipText", SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.subDialogReadFrom.toolTipBtnCancel"));
		UIManager.put("FileChooser.filesOfTypeLabelText", SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.subDialogReadFrom.lblFilesOfType"));
        final CustomFileChooser fileChooser = new CustomFileChooser();
        fileChooser.setLocale(locale);
        fileChooser.setApproveButtonToolTipText(SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.subDialogReadFrom.toolTipBtnReadFrom"));
        // Reinstalls the look-and-feel delegate so the chooser uses the UIManager values just set.
        fileChooser.updateUI();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
        		SystemControl.getLocalization().getLocalizedMessage("doFileTaskDialog.fileNameExtensionFilterDescription", TASK_FILENAME_FILTER_EXTENSION), TASK_FILENAME_FILTER_EXTENSION);
        fileChooser.setFileFilter(filter);
        // The request filter becomes the only choice in the filter list.
        fileChooser.setAcceptAllFileFilterUsed(false);
        File currentReadFromFile = null;
        File returnFile = null;
        // With null or empty text, currentReadFromFile stays null, so Cancel makes the method
        // return null.
        if(currentReadFromText != null && !currentReadFromText.isEmpty()) {
        	currentReadFromFile = new File(currentReadFromText);
        	boolean currentReadFromFileExists = false;
        	// A SecurityException leaves the flag false, so the chooser opens without a
        	// preselected file instead of failing.
        	try {
        		currentReadFromFileExists = currentReadFromFile.exists();
        	} catch (SecurityException e) {
        		
        	}
        	if(currentReadFromFileExists) {
        		fileChooser.setSelectedFile(currentReadFromFile);
        	}
        }
        final int result = fileChooser.showDialog(parent, SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.subDialogReadFrom.btnReadFrom"));
        if(result == JFileChooser.APPROVE_OPTION) {
        	File selectedFile = fileChooser.getSelectedFile();
        	// A name typed into the chooser may not exist, which leads to the question below.
        	if(selectedFile.exists()) {
        		returnFile = selectedFile;
        	} else {
        		int selectedOption = JOptionPane.showConfirmDialog(parent, SystemControl.getLocalization().getLocalizedMessage("confirmationDialogFileDoesNotExist.message", selectedFile.toString()), 
        				SystemControl.getLocalization().getLocalizedString("confirmationDialogFileDoesNotExist.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        		if(selectedOption == JOptionPane.OK_OPTION) {
        			// Reopens the chooser with the original text, not the missing pick, and
        			// returns whatever that nested call returns.
        			returnFile = displayReadFromFileChooserDialog(parent, currentReadFromText, locale);
        		} else {
	        		// Cancel keeps the file built from the incoming text, which may be null.
	        		returnFile = currentReadFromFile;
        		}
        	}
        } else {
        	returnFile = currentReadFromFile;
        }
		// The nested call restored the values that were current when it started, which were this
		// call's overrides; this call now puts back the earlier values.
		UIManager.put("FileChooser.detailsViewButtonToolTipText", existingDetailsViewButtonToolTipText);
		UIManager.put("FileChooser.cancelButtonToolTipText", existingCancelButtonToolTipText);
		UIManager.put("FileChooser.filesOfTypeLabelText", existingFilesOfTypeLabelText);
        return returnFile;
	}
	
	/**
	 * Returns a result file, not a directory. On a valid pick the result is the chosen directory
	 * joined with the name from currentWriteToText, or with "Result.res" without one. On Cancel or
	 * an invalid pick that is not retried, it is the file made from currentWriteToText.
	 */
	public static File displayWriteToFileChooserDialog(final Component parent, final String currentWriteToText, final Locale locale){
		SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG, "displayReadFromFileChooserDialog(): Displaying the Write To dialog.", new Object[0]);
		File returnFile = null;
		Object existingDetailsViewButtonToolTipText = UIManager.get("FileChooser.detailsViewButtonToolTipText");
		Object existingCancelButtonToolTipText = UIManager.get("FileChooser.cancelButtonToolTipText");
		Object existingFilesOfTypeLabelText = UIManager.get("FileChooser.filesOfTypeLabelText");
		UIManager.put("FileChooser.detailsViewButtonToolTipText", SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.subDialogWriteTo.toolTipBtnDetailsView"));
		UIManager.put("FileChooser.cancelButtonToolTipText", SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.subDialogWriteTo.toolTipBtnCancel"));
		// The tag replaces localized text here so that dropFileTypeComponents can recognise the
		// label.
		UIManager.put("FileChooser.filesOfTypeLabelText", FILES_OF_TYPE_LABEL_REMOVAL_TAG);
        final CustomFileChooser fileChooser = new CustomFileChooser();
        // Only directories can be picked, yet a file is preselected below so its name can be
        // shown.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setLocale(locale);
        fileChooser.setApproveButtonToolTipText(SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.subDialogWriteTo.toolTipBtnWriteTo"));
        fileChooser.updateUI();
        // Must follow updateUI, which rebuilds the chooser's components; the walk then finds the
        // rebuilt label that carries the tag.
        dropFileTypeComponents(fileChooser);
        File currentWriteToFile = null;
        if(currentWriteToText != null && !currentWriteToText.isEmpty()) {
        	currentWriteToFile = new File(currentWriteToText);
        	fileChooser.setSelectedFile(currentWriteToFile);
        } else {
    		// Default preselection. With a last used directory of "/home/u/tasks" this gives
    		// "/home/u/tasks/Result.res".
    		File defaultWriteToFile = new File(fileChooser.getLastUsedDirectoryPath() + File.separator + RESULT_FILENAME_ADDITION + FILENAME_EXTENSION_SEPARATOR + RESULT_FILENAME_EXTENSION);
        	fileChooser.setSelectedFile(defaultWriteToFile);
        }
        final int result = fileChooser.showDialog(parent, SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.subDialogWriteTo.btnWriteTo"));
        if(result == JFileChooser.APPROVE_OPTION) {
        	// In DIRECTORIES_ONLY mode the selected file stands for the target directory.
        	File selectedDirectory = fileChooser.getSelectedFile();
        	if(selectedDirectory != null) {
        		try {
	        		// isDirectory is false both for paths that do not exist and for plain files.
	        		// It and canWrite may throw the SecurityException handled below.
	        		if(!selectedDirectory.isDirectory()) {
	        			SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "displayWriteToFileChooserDialog(): The directory: " + selectedDirectory.toString()
	        					+ " does not exist.. Asking the user to reselect the existing directory for the result file.", new Object[0]);
	            		int selectedOption = JOptionPane.showConfirmDialog(parent, SystemControl.getLocalization().getLocalizedMessage("confirmationDialogDirectoryDoesNotExist.message", selectedDirectory.toString()), 
	            				SystemControl.getLocalization().getLocalizedString("confirmationDialogDirectoryDoesNotExist.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
	            		if(selectedOption == JOptionPane.OK_OPTION) {
	            			// Retries with the original text, so the preselection is the same as
	            			// on the first attempt.
	            			returnFile = displayWriteToFileChooserDialog(parent, currentWriteToText, locale);
	            		} else {
	    	        		returnFile = currentWriteToFile;
	            		}
	        		} else {
	        			if(!selectedDirectory.canWrite()) {
		        			SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "displayWriteToFileChooserDialog(): Cannot write to the directory: " + selectedDirectory.toString()
		        					+ ". Asking the user to reselect the directory for the result file.", new Object[0]);
		            		int selectedOption = JOptionPane.showConfirmDialog(parent, SystemControl.getLocalization().getLocalizedMessage("confirmationDialogCannotWriteToDirectory.message", selectedDirectory.toString()), 
		            				SystemControl.getLocalization().getLocalizedString("confirmationDialogCannotWriteToDirectory.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		            		if(selectedOption == JOptionPane.OK_OPTION) {
		            			returnFile = displayWriteToFileChooserDialog(parent, currentWriteToText, locale);
		            		} else {
		    	        		returnFile = currentWriteToFile;
		            		}
	        			} else {
	        				// Keeps the file name and moves it into the chosen directory. For
	        				// example, "/a/taskResult.res" with the directory "/c" gives
	        				// "/c/taskResult.res". Without a write-to text, the preselected default
	        				// name is used: "/c/Result.res".
	        				returnFile = buildWriteToFile(currentWriteToFile != null ? currentWriteToText
	        						: RESULT_FILENAME_ADDITION + FILENAME_EXTENSION_SEPARATOR + RESULT_FILENAME_EXTENSION, selectedDirectory);
	        			}
	        		}
        		} catch(SecurityException e) {
        			// Reached when a security check denies the isDirectory or canWrite query.
        			SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "displayWriteToFileChooserDialog(): Access is denied to the directory: " + selectedDirectory.toString()
        					+ ". Asking the user to reselect directory for the result file.", new Object[0]);
            		int selectedOption = JOptionPane.showConfirmDialog(parent, SystemControl.getLocalization().getLocalizedMessage("confirmationDialogAccessToDirectoryDenied.message", selectedDirectory.toString()), 
            				SystemControl.getLocalization().getLocalizedString("confirmationDialogAccessToDirectoryDenied.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            		if(selectedOption == JOptionPane.OK_OPTION) {
            			returnFile = displayWriteToFileChooserDialog(parent, currentWriteToText, locale);
            		} else {
    	        		returnFile = currentWriteToFile;
            		}
        		}
        	} else {
        		// A null selection is treated like Cancel.
        		returnFile = currentWriteToFile;
        	}
        	
        } else {
        	returnFile = currentWriteToFile;
        }
		UIManager.put("FileChooser.detailsViewButtonToolTipText", existingDetailsViewButtonToolTipText);
		UIManager.put("FileChooser.cancelButtonToolTipText", existingCancelButtonToolTipText);
		UIManager.put("FileChooser.filesOfTypeLabelText", existingFilesOfTypeLabelText);
		SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG, "displayWriteToFileChooserDialog(): Returning the write to file path: " + ((returnFile != null) ? returnFile.toString() : "null"), new Object[0]);
        return returnFile;
	}
	
	//Hides the file type combo box and label of the file chooser, recognised by their removal tags.
	private static void dropFileTypeComponents(final Container container) {
        Component[] components = container.getComponents();
        // The walk is depth-first. JComboBox and JLabel are also Containers, so the last check
        // descends into them as well.
        for (Component component : components) {
            if(component instanceof JComboBox) {
            	Object selectedItem = ((JComboBox) component).getSelectedItem();
            	// A contains test is used because the item's string form carries the tag only as
            	// part of a longer text.
            	if(selectedItem.toString().contains(FILE_FILTER_REMOVAL_TAG)) {
            		component.setVisible(false);
            	}
            }
            if(component instanceof JLabel) {
        		String text = ((JLabel)component).getText();
        		// The match must be exact, so it hits only the label whose text was set to the tag
        		// in displayWriteToFileChooserDialog.
        		if(text.equals(FILES_OF_TYPE_LABEL_REMOVAL_TAG)) {
            		component.setVisible(false);
        		}
            }
            if(component instanceof Container){
                dropFileTypeComponents((Container) component);
            }
        }
    }
	
	/**
	 * Builds the default result path next to a request file. Only the last dot marks the
	 * extension: "/tasks/job.req" gives "/tasks/jobResult.res", "/tasks/a.b.req" gives
	 * "/tasks/a.bResult.res", and a name with no dot, "/tasks/job", gives "/tasks/jobResult.res".
	 */
	public static File buildWriteToFile(String currentReadFromText) {
		SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.TRACE, "buildWriteToFile(): Requested to build the write to file path. " +
				"Input parameter currentReadFromText value: " + currentReadFromText, new Object[0]);
		// Only null is rejected here. Empty text still goes through the path build below.
		if(currentReadFromText == null) {
			SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.TRACE, "buildWriteToFile(): Building not possible. Returning the write to file path: null", new Object[0]);
			return null;
		}
		final File currentReadFrom = new File(currentReadFromText);
		final String currentReadFromFile = currentReadFrom.getName();
		int extensionSeparatorIndex = currentReadFromFile.lastIndexOf(FILENAME_EXTENSION_SEPARATOR);
		String currentReadFromFileNamePart = currentReadFromFile;
		if(extensionSeparatorIndex != -1) {
			currentReadFromFileNamePart = currentReadFromFile.substring(0, extensionSeparatorIndex);
		}
		// The result name is put in the parent directory; a name without a directory part gives a
		// name without one, "job.req" gives "jobResult.res".
		final String writeToFileText = currentReadFromFileNamePart + RESULT_FILENAME_ADDITION 
	    		+ FILENAME_EXTENSION_SEPARATOR + RESULT_FILENAME_EXTENSION;
		File returnWriteToFile = new File(currentReadFrom.getParentFile(), writeToFileText);
		SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.TRACE, "buildWriteToFile(): Returning the write to file path: " + ((returnWriteToFile != null) ? returnWriteToFile.toString() : "null"), new Object[0]);
		return returnWriteToFile;
	}
	
	/**
	 * Private overload used after a valid directory pick. It keeps only the file name of the
	 * current write-to path and drops that path's directory.
	 */
	private static File buildWriteToFile(String currentWriteToText, File newWriteToDirectory) {
		SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.TRACE, "buildWriteToFile(): Requested to build the write to file path. " +
				"Input parameter currentWriteToText value: " + currentWriteToText + "; Input parameter newWriteToDirectory value: " + ((newWriteToDirectory != null) ? newWriteToDirectory.toString() : "null"), new Object[0]);
		// With either input missing there is no name or no target directory to combine, so null is
		// returned.
		if(currentWriteToText == null || newWriteToDirectory == null) {
			SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.TRACE, "buildWriteToFile(): Building not possible. Returning the write to file path: null", new Object[0]);
			return null;
		}
		final File currentWriteTo = new File(currentWriteToText);
		final String currentWriteToFile = currentWriteTo.getName();
		final String writeToFileText = newWriteToDirectory.toString() + File.separator + currentWriteToFile;
		File returnWriteToFile = new File(writeToFileText);
		SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.TRACE, "buildWriteToFile(): Returning the write to file path: " + ((returnWriteToFile != null) ? returnWriteToFile.toString() : "null"), new Object[0]);
		return returnWriteToFile;
	}

	/**
	 * The file must not be null. If it exists, the user's answer is returned: OK_OPTION,
	 * CANCEL_OPTION, or CLOSED_OPTION when the dialog is closed. Otherwise no dialog is shown and
	 * OK_OPTION is returned, so callers test for a single value.
	 */
	public static int checkIfResultFileAlreadyExistsAndIsItOkToOverwrite(File file, final Component parent) {
		if(file.exists()) {
			return JOptionPane.showConfirmDialog(parent, SystemControl.getLocalization().getLocalizedMessage("confirmationDialogFileExist.message", 
    				file.toString()), SystemControl.getLocalization().getLocalizedString("confirmationDialogFileExist.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		}
		return JOptionPane.OK_OPTION;
	}
}
