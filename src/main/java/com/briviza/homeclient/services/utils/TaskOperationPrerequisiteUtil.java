/*
 * Registers the files that an operation needs as in-memory shared files and records, per terminal
 * unique id, which filenames that terminal's operation uses. setupPrerequisites stores the list
 * through addFiles. cleanupPrerequisites later walks that list, and a file is deleted only when no
 * other terminal's list still names it. The fileIdentifiers map is the state that connects setup
 * with cleanup. If setup fails, cleanup for the same terminal runs at once. Setup and cleanup run
 * one at a time, since terminals share this instance and each other's lists.
 */
package com.briviza.homeclient.services.utils;

import com.briviza.homeclient.exceptions.PrerequisiteSetupException;
import com.briviza.homeclient.operations.TaskOperationPrerequisites;
import com.briviza.systemcontrol.fileshare.IHomeClientFileShare;
import com.garvatix.data.infomodel.itsimanagement.SecurityFileInfo;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.systemcontrol.fileshare.FileShareException;
import com.garvatix.systemcontrol.fileshare.SharedFileStatus;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;

/**
 * Helper to deploy and cleanup file prerequisites for an operation.
 *
 */
@Named
public class TaskOperationPrerequisiteUtil {

	private static final String TRACE_IDENTIFIER = "TaskOperationPrerequisiteUtil";
	/* Reference to the prerequisites files with an operation, each terminal has its own set. */
	private Map<String, List<String>> fileIdentifiers = new ConcurrentHashMap<>();

	/**
	 * Setups the required files needed to execute the operation.
	 *
	 * @param prerequisites TaskOperationPrerequisites
	 * @throws PrerequisiteSetupException PrerequisiteSetupException
	 */
	public synchronized void setupPrerequisites(TaskOperationPrerequisites prerequisites) throws PrerequisiteSetupException {
		TerminalBasicInfo terminalBasicInfo = prerequisites.getTerminalBasicInfo();
		String tei = terminalBasicInfo.getUniqueId();
		try {
			// With a null file list nothing is registered and no entry is stored for the terminal.
			if(prerequisites.getFiles() != null) {
				addFiles(tei, prerequisites.getFiles());
			}
		} catch (Exception e) {
			// Cleanup works from what the map already holds for this id. addFiles stores its list
			// before its loop, so the names of files registered before a failure are cleaned up too.
			cleanupPrerequisites(terminalBasicInfo);
			throw new PrerequisiteSetupException(e);
		}
	}

	/**
	 * Every filename is recorded, even one already shared by another terminal, so shared files
	 * count as used by each terminal. put replaces any earlier list for the same id.
	 */
	private void addFiles(String tei, List<SecurityFileInfo> files) throws FileShareException {
		List<String> filenames = new ArrayList<>();
		fileIdentifiers.put(tei, filenames);
		// A failed cast, like a FileShareException, is caught as an Exception in
		// setupPrerequisites.
		IHomeClientFileShare fileShare = (IHomeClientFileShare) SystemControl.getFileShare();
		for(SecurityFileInfo file : files) {
			String filename = file.getFilename();
			filenames.add(filename);
			// A file is registered only when the share reports it as MISSING, so a file that
			// already exists keeps its current content.
			if(fileShare.getSharedFileStatus(filename) == SharedFileStatus.MISSING) {
				fileShare.registerSharedFileInMemory(filename, file.getFileContent(), false, true, false);
			}
		}
	}

	/**
	 * Cleans up the required files needed to execute the operation.
	 *
	 * @param terminalBasicInfo terminal
	 */
	public synchronized void cleanupPrerequisites(TerminalBasicInfo terminalBasicInfo) {
		String tei = terminalBasicInfo.getUniqueId();
		cleanupFiles(tei);
	}

	private void cleanupFiles(String tei) {
		List<String> filenames = fileIdentifiers.get(tei);
		// A missing or empty list just clears the key.
		if(filenames == null || filenames.isEmpty()) {
			fileIdentifiers.remove(tei);
			return;
		}

		Iterator<String> filenameIterator = filenames.iterator();
		while(filenameIterator.hasNext()) {
			String filename = filenameIterator.next();
			// The name must leave this terminal's own list before the in-use check. Otherwise the
			// check would always find it there and no file would ever be deleted. For example,
			// with a duplicated list [a, a], the first pass skips "a" and the second pass deletes
			// it.
			filenameIterator.remove();

			// Shared files still referenced by another terminal's operation are kept
			if(isFileInUseInOtherOperation(filename)) {
				continue;
			}

			try {
				SystemControl.getFileShare().deleteSharedFile(filename);
			} catch (FileShareException e) {
				SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "Could not remove operation file: %s", filename);
			}
		}
	}

	private boolean isFileInUseInOtherOperation(String filename) {
		// The scan covers every terminal's list, including the current one with the name already
		// removed.
		Collection<List<String>> allFilenames = fileIdentifiers.values();
		for(List<String> operationFilenames : allFilenames) {
			for(String operationFilename : operationFilenames) {
				if(operationFilename.equals(filename)) {
					return true;
				}
			}
		}
		return false;
	}
}
