/*
 * Tracks the file task operations in progress, keyed by terminal unique id, so an id's presence in
 * the map means its operation is running. Starting an operation stores a new entry, stopping
 * removes it, and the accessors look the entry up by id to read or change its result paths. Every
 * map access runs under the instance lock, so these calls never interleave. A terminal identity
 * change event moves an entry from the old id to the new one under the same lock.
 */
package com.briviza.homeclient.operations;

import com.briviza.homeclient.events.EventHandler;
import com.briviza.homeclient.events.terminal.TerminalBasicInfoUpdateEvent;
import com.garvatix.systemcontrol.tracing.Tracer;

import java.io.File;
import java.util.HashMap;

import javax.inject.Named;

/**
 * Helper class to be the bookkeeper of the ongoing file task operations.
 * It is responsible for everything what is related to file task operations in progress, works as a storage.
 */
@SuppressWarnings("CdiManagedBeanInconsistencyInspection")
@Named
public class FileTaskOperationBookkeeper {

    private static final Tracer TRACER = Tracer.create("FileTaskOperationBookkeeper", FileTaskOperationBookkeeper.class);

    /**
     * There is at most one operation per terminal id, because put replaces any earlier entry.
     */
    private HashMap<String, FileTaskOperation> fileTaskOperations = new HashMap<>();

    /**
     * Starts the new file task operation.
     * @param terminalUniqueId                  The terminal's unique id (Tei) that uses for this file task operation. It cannot be null or empty.
     * @param resultFilePath                    The result file's path set by the user.
     * @throws IllegalArgumentException     If the input parameter is null or empty.
     */
    public synchronized void startFileTaskOperation(String terminalUniqueId, File resultFilePath) throws IllegalArgumentException {
        // The constructor validates the id and the path before anything is stored, so an invalid
        // call leaves the map unchanged.
        FileTaskOperation fileTaskOperation = new FileTaskOperation(terminalUniqueId, resultFilePath);
        // An operation already running for this id is silently replaced.
        fileTaskOperations.put(terminalUniqueId, fileTaskOperation);
        TRACER.debug("startFileTaskOperation(): The file task operation started. The file task operation: " + fileTaskOperation);
    }

    /**
     * Stops a file task operation.
     * @param terminalUniqueId  The terminal id that needed to be stopped.
     */
    public synchronized void stopFileTaskOperation(String terminalUniqueId) {
        // Start rejects null and empty ids, so such ids are never keys; stopping with one just
        // takes the warning branch below.
        FileTaskOperation removedItemFileTaskOperation = fileTaskOperations.remove(terminalUniqueId);
        if (removedItemFileTaskOperation != null) {
            TRACER.debug("stopFileTaskOperation(): The file task operation stopped. The terminal's unique id: " + terminalUniqueId);
        } else {
            TRACER.warn("stopFileTaskOperation(): The file task operation tried to stop, but the file task operation does not found with the terminal's unique id: "
                        + terminalUniqueId);
        }
    }

    /**
     * Asks a particular file task operation if it's active (in progress).
     * @param terminalUniqueId              The terminal's unique id (Tei) that uses for this file task operation. It cannot be null or empty.
     * @return                              Returns true, if the file task operation you ask for it's in progress, otherwise returns false.
     * @throws IllegalArgumentException     If the input parameter is null or empty.
     */
    public synchronized boolean isFileTaskOperationInProgress(String terminalUniqueId) throws IllegalArgumentException {
        // Unlike stopFileTaskOperation, this method rejects a null or empty id instead of just
        // reporting it as absent.
        if ((terminalUniqueId == null) || (terminalUniqueId.isEmpty())) {
            TRACER.error("isFileTaskOperationInProgress(): The input parameter cannot be null or empty. Throwing an exception to the upper level.");
            throw new IllegalArgumentException("The input parameter cannot be null or empty.");
        }
        boolean isInProgress = fileTaskOperations.containsKey(terminalUniqueId);
        TRACER.debug("isFileTaskOperationInProgress(): The file task operation " + (isInProgress ? "is in progress." : "is not in progress.") + " The terminal's unique id: " + terminalUniqueId);
        return isInProgress;
    }

    /**
     * Returns the result file's path for a particular file task operation.
     * @param terminalUniqueId  The terminal's unique id (Tei) that uses for this file task operation. It cannot be null or empty.
     * @return                  The current result file path for the bookkept file task operation.
     */
    public synchronized File getFileTaskResultFilePath(String terminalUniqueId) {
        FileTaskOperation fileTaskOperation = getFileTaskOperationForTerminal(terminalUniqueId);
        // The result is the current path, which differs from the default once
        // setNewWritePathToResultFile has replaced it.
        return fileTaskOperation.getResultFilePath();
    }


    /**
     * Sets the new result file's path for a particular file task operation.
     * @param terminalUniqueId  The terminal's unique id (Tei) that uses for this file task operation. It cannot be null or empty.
     * @param newWritePath      The new result file path.
     */
    public synchronized void setNewWritePathToResultFile(String terminalUniqueId, File newWritePath) {
        FileTaskOperation fileTaskOperationForTerminal = getFileTaskOperationForTerminal(terminalUniqueId);
        // Only the current path changes; the default still derives from the file name given when
        // the operation started.
        fileTaskOperationForTerminal.setResultFilePath(newWritePath);
    }

    /**
     * Returns the default result file's path for a particular file task operation.
     * @param terminalUniqueId      The terminal's unique id (Tei) that uses for this file task operation. It cannot be null or empty.
     * @return                      The default result file path for the particular file task operation.
     */
    public synchronized File getFileTaskDefaultResultFilePath(String terminalUniqueId) {
        FileTaskOperation fileTaskOperation = getFileTaskOperationForTerminal(terminalUniqueId);
        return fileTaskOperation.getDefaultResultFilePath();
    }

    /**
     * This lookup is not synchronized itself; its callers are synchronized, so it always runs
     * under their lock. It throws IllegalStateException when no operation is stored for the id.
     */
    private FileTaskOperation getFileTaskOperationForTerminal(String terminalUniqueId) {
        if ((terminalUniqueId == null) || (terminalUniqueId.isEmpty())) {
            throw new IllegalArgumentException("The input parameter cannot be null or empty.");
        }
        FileTaskOperation fileTaskOperation = fileTaskOperations.get(terminalUniqueId);
        if (fileTaskOperation == null) {
            throw new IllegalStateException("No file task operation is in progress for the terminal: " + terminalUniqueId);
        }
        return fileTaskOperation;
    }

    /**
     * Listener for the {@link TerminalBasicInfoUpdateEvent}.
     *
     * @param event event raised
     */
    @EventHandler
    public void handleTerminalBasicInfoUpdateEvent(TerminalBasicInfoUpdateEvent event) {
        // Events without an identity change are ignored, so only a change of unique id touches the
        // map.
        if (!event.isTerminalIdentityChanged()) {
            return;
        }
        // The old id comes from the event's existing basic info, and the new id from its new
        // identity.
        String oldTei = event.getTerminalBasicInfo().getUniqueId();
        String newTei = event.getNewTerminalIdentity().getUniqueId();
        TRACER.info("Received terminal identity change event, old TEI: %s, new TEI: %s", oldTei, newTei);
        // This handler is not synchronized; the lock is taken inside
        // updateTerminalReferenceForTask.
        updateTerminalReferenceForTask(oldTei, newTei);
    }

    private synchronized void updateTerminalReferenceForTask(String oldTei, String newTei) {
        FileTaskOperation fileTaskOperation = fileTaskOperations.remove(oldTei);
        // If no operation was stored under the old id, there is nothing to move.
        if (fileTaskOperation == null) {
            return;
        }
        // A new object is built so that its stored id matches the new key. It keeps the current
        // result path, and its default is re-derived from that path's name, so /data/x/out.bin
        // gives a default of out.bin in the home directory. If newTei is null or empty, the
        // constructor throws and the entry removed above is not put back.
        fileTaskOperations.put(newTei, new FileTaskOperation(newTei, fileTaskOperation.getResultFilePath()));
    }
}
