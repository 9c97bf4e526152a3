/*
 * Chooses the dotted text keys for the status, info and tooltip of a
 * TerminalOperationStatusContainer and, in some cases, also overrides its status level. The public
 * entry point runs a fixed chain of checks: terminal status (UNSUPPORTED, NEW or REJECTED), then
 * an interrupted parametrisation session, then a not-started operation, then file-task results,
 * then the generic OK, WARNING or ERROR text sets. The first step that matches writes the texts
 * and ends the call. Most helpers pass their three keys through setStatusAndInfoTextToContainer,
 * so status, info and tooltip are written together. The only shared state is the injected
 * HomeClientCore, which is read to tell online mode from offline mode. The container is changed in
 * place and nothing is returned.
 */
package com.briviza.homeclient.services.utils;

import com.briviza.homeclient.core.HomeClientCore;
import com.briviza.homeclient.operations.OperationError;
import com.briviza.homeclient.operations.OperationErrorContainer;
import com.briviza.homeclient.operations.OperationStatus;
import com.briviza.homeclient.operations.OperationStatusLevel;
import com.briviza.homeclient.operations.TerminalOperationStatusContainer;
import com.garvatix.data.infomodel.terminalmanagement.TerminalStatusInfo;
import com.garvatix.plugins.ParametrisationSession;
import com.garvatix.plugins.ParametrisationSessionState;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Util class for setting the status, info and tooltip texts of {@link TerminalOperationStatusContainer} objects
 */
@Named
public class TerminalOperationStatusUtil {

    /**
     * trace identifier
     */
    private static final String TRACE_IDENTIFIER = "TerminalOperationStatusInfoFactory";

    /**
     * object used for back-end services
     */
    @Inject
    private HomeClientCore core;

    /**
     * Set the operation status text based on the received status
     *
     * @param container
     *            the container to set data
     * @param tbi
     *            the {@link TerminalBasicInfo}
     * @param terminalStatus
     *            the terminal status
     */
    public void setTerminalOperationStatusTexts(TerminalOperationStatusContainer container, TerminalBasicInfo tbi,
            TerminalStatusInfo terminalStatus) {
        // Both container and tbi are dereferenced for the trace arguments, so they must be
        // non-null before any text is chosen; only terminalStatus may be null.
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG, "Setting terminal operation %s texts for terminal %s ",
                new Object[] { container.toString(), tbi.getUniqueId() });

        // A false return means terminal status UNSUPPORTED, NEW or REJECTED has already written
        // all three texts and forced a level, so every later step is skipped. A null or any other
        // terminal status returns true and leaves the container untouched.
        if (!checkAndSetTerminalStatusTexts(terminalStatus, container, tbi)) {
            // Status texts were already set based on terminalStatus
            return;
        }

        // Interrupted session is discovered if a parametrisation session has ON or FAILED status. Check is performed
        // only if operation status level is OK
        if (container.getOperationStatusLevel() == OperationStatusLevel.OK
                && canInterrruptedParametrisationSessionBeDisplayed(container, tbi)) {
            // Because this check runs before the NOT_STARTED branch, a NOT_STARTED operation at
            // level OK with an ON or FAILED session in offline mode gets interrupted-session texts
            // rather than attached-terminal texts. Example: level OK, status NOT_STARTED, session
            // FAILED, offline gives the fileTask.interruptedSession keys and level ERROR. Online,
            // the check fails and the not-started branch below handles it.
            setTerminalInterruptedSessionTexts(container, tbi);
            return;
        }

        // This is reached for NOT_STARTED at any level; the attached-terminal texts depend only on
        // whether the terminal is known, not on the level.
        if (container.getOperationStatus() == OperationStatus.NOT_STARTED) {
            setOperationNotStartedTexts(container, tbi);
            return;
        }

        // File tasks are tested before the generic level switch so that OK and ERROR use the
        // fileTask key sets; a file-task WARNING still ends in the generic warning texts.
        if (container.isFileTaskOperation()) {
            setFileTaskCompletedTexts(container, tbi);
            return;
        }

        // Only operations that are neither file tasks nor NOT_STARTED get here, and the level
        // picks the helper that fills the texts.
        switch (container.getOperationStatusLevel()) {
            case OK:
                setOperationOkTexts(container, tbi);
                break;
            case WARNING:
                setOperationWarningTexts(container, tbi);
                break;
            case ERROR:
                setOperationErrorTexts(container, tbi);
                break;
            // For any other level the container keeps the status, info and tooltip it already had.
            default:
                // do nothing for other levels
                break;
        }

    }

    /**
     * Set operation statuses to OK texts for the container received
     *
     * @param container
     *            the container to set data
     * @param tbi
     *            the {@link TerminalBasicInfo}
     */
    private void setOperationOkTexts(TerminalOperationStatusContainer container, TerminalBasicInfo tbi) {
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG, "Setting operation ok texts for terminal %s ",
                new Object[] { tbi.getUniqueId() });
        // At level OK the keys depend only on the primary operation; the operation status itself
        // is not consulted.
        switch (container.getTerminalPrimaryOperation()) {
            case NO_TASKS: {
                String statusText = "terminalStatus.completed.noTasks.status";
                String infoText = "terminalStatus.completed.noTasks.info";
                String statusLevelInfoText = "terminalStatus.completed.noTasks.tooltip";
                setStatusAndInfoTextToContainer(container, statusText, infoText, statusLevelInfoText);
                break;
            }
            case READ_DEVICE: {
                String statusText = "terminalStatus.completed.readTerminal.status";
                String infoText = "terminalStatus.completed.readTerminal.info";
                String statusLevelInfoText = "terminalStatus.completed.readTerminal.tooltip";
                setStatusAndInfoTextToContainer(container, statusText, infoText, statusLevelInfoText);
                break;
            }
            // Both CLEAR_SESSION and UPDATE_DEVICE show the same message
            case CLEAR_SESSION:
            case UPDATE_DEVICE: {
                String statusText = "terminalStatus.completed.updateTerminal.status";
                String infoText = "terminalStatus.completed.updateTerminal.info";
                String statusLevelInfoText = "terminalStatus.completed.updateTerminal.tooltip";
                setStatusAndInfoTextToContainer(container, statusText, infoText, statusLevelInfoText);
                break;
            }
            // Any other primary operation leaves the three texts unchanged. The warning and error
            // paths differ here: they still write their empty defaults when no key matches.
            default:
                // do nothing: no texts for other operations
                break;
        }
    }

    /**
     * Set operation statuses to WARNING texts for the container received
     *
     * @param container
     *            the container to set data
     * @param tbi
     *            the {@link TerminalBasicInfo}
     */
    private void setOperationWarningTexts(TerminalOperationStatusContainer container, TerminalBasicInfo tbi) {
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG, "Setting operation warning texts for terminal %s ",
                new Object[] { tbi.getUniqueId() });

        // Because of these empty defaults, a status other than COMPLETED still reaches the final
        // setter and clears all three texts to empty strings.
        String statusText = "";
        String infoText = "";
        String statusLevelInfoText = "";

        // Only COMPLETED has warning keys, and they are always the updateTerminal warning set,
        // whatever the primary operation is and even when a file task reached this method.
        switch (container.getOperationStatus()) {
            case COMPLETED:
                statusText = "terminalStatus.completed.updateTerminal.warning.status";
                infoText = "terminalStatus.completed.updateTerminal.warning.info";
                statusLevelInfoText = "terminalStatus.completed.updateTerminal.warning.tooltip";
                break;

            // Other statuses are only traced; after that, the empty defaults are written.
            default:
                SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG,
                        "setOperationWarningTexts called with OperationStatus %s for terminal %s. This should not be reached in any case",
                        new Object[] { container.getOperationStatus().toString(), tbi.getUniqueId() });
                break;
        }

        setStatusAndInfoTextToContainer(container, statusText, infoText, statusLevelInfoText);
    }

    /**
     * Set operation statuses to ERROR texts for the container received
     *
     * @param container
     *            the container to set data
     * @param tbi
     *            the {@link TerminalBasicInfo}
     */
    private void setOperationErrorTexts(TerminalOperationStatusContainer container, TerminalBasicInfo tbi) {
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG, "Setting operation error texts for terminal %s ",
                new Object[] { tbi.getUniqueId() });

        String statusText = "";
        String infoText = "";
        String statusLevelInfoText = "";

        // The list is read once up front, and only the IN_PROGRESS branch uses it.
        List<OperationErrorContainer> operationErrors = container.getOperationErrors();
        // Status, info and tooltip texts depending on operation status and operation error
        switch (container.getOperationStatus()) {
            // A container with several errors shows only the first match in this chain. Example:
            // GET_CONNECTION_EXCEPTION together with TERMINAL_SERVICE_ERROR yields the
            // getConnectionError keys, and the service error message is never shown.
            case COMPLETED:
                // Operation errors are checked in order of priority
                if (container.containsOperationError(OperationError.GET_CONNECTION_EXCEPTION)) {
                    statusText = "terminalStatus.operationError.getConnectionError.status";
                    infoText = "terminalStatus.operationError.getConnectionError.info";
                    statusLevelInfoText = "terminalStatus.operationError.getConnectionError.tooltip";
                } else if (container.containsOperationError(OperationError.POST_CONNECTION_EXCEPTION)) {
                    // After a POST_CONNECTION_EXCEPTION the wording depends on whether the
                    // terminal update failed; hasTerminalProgrammingFailed excludes the case where
                    // a CONFIG_DIFF_ERROR is also present.
                    if (hasTerminalProgrammingFailed(container)) {
                        statusText = "terminalStatus.operationError.postConnectionError.terminalUpdateFail.status";
                        infoText = "terminalStatus.operationError.postConnectionError.terminalUpdateFail.info";
                        statusLevelInfoText = "terminalStatus.operationError.postConnectionError.terminalUpdateFail.tooltip";
                    } else {
                        statusText = "terminalStatus.operationError.postConnectionError.terminalIsOperational.status";
                        infoText = "terminalStatus.operationError.postConnectionError.terminalIsOperational.info";
                        statusLevelInfoText = "terminalStatus.operationError.postConnectionError.terminalIsOperational.tooltip";
                    }
                } else if (container.containsOperationError(OperationError.UNSUPPORTED_FIRMWARE_DATA_FORMAT)) {
                    // This reuses the fileTask key set, so an unsupported firmware data format
                    // reads the same as it does in the file-task error path.
                    statusText = "terminalStatus.fileTask.unsupportedFwDataFormat.status";
                    infoText = "terminalStatus.fileTask.unsupportedFwDataFormat.info";
                    statusLevelInfoText = "terminalStatus.fileTask.unsupportedFwDataFormat.tooltip";
                } else if (container.containsOperationError(OperationError.TERMINAL_SERVICE_ERROR)) {
                    // Status and tooltip use the generic operation error keys, so only the info
                    // differs from the fallback branch.
                    statusText = "terminalStatus.operationError.status";
                    // the info is taken from the message of the first terminal service error
                    List<OperationErrorContainer> errorContainers = container
                            .getMatchingErrors(OperationError.TERMINAL_SERVICE_ERROR);
                    // getMatchingErrors is called only after containsOperationError has reported
                    // the error as present, and the first match supplies the info.
                    OperationErrorContainer terminalServiceError = errorContainers.get(0);
                    // Here infoText holds the error's own message rather than a fixed dotted key.
                    infoText = terminalServiceError.getErrorMessage();
                    statusLevelInfoText = "terminalStatus.operationError.tooltip";
                } else {
                    // This is the fallback for COMPLETED with any error not listed above.
                    statusText = "terminalStatus.operationError.status";
                    infoText = "terminalStatus.operationError.info";
                    statusLevelInfoText = "terminalStatus.operationError.tooltip";
                }
                break;
            // This branch reads the first element of the error list, so it expects at least one
            // recorded error. Only the tooltip is set; the progress status and info stay.
            case IN_PROGRESS:
                container.setOperationStatusLevelInfo(operationErrors.get(0).getOperationError().getLocalizationKey());
                return;
            default:
                // do nothing for other statuses
                break;
        }

        setStatusAndInfoTextToContainer(container, statusText, infoText, statusLevelInfoText);
    }

    /**
     * @param container
     *            the container to check
     * @return true if the terminal update failed and no config diff error occurred
     */
    private boolean hasTerminalProgrammingFailed(TerminalOperationStatusContainer container) {
        // Returns true only for a non-null container that records TERMINAL_UPDATE_ERROR without
        // CONFIG_DIFF_ERROR. Example: with both errors it returns false and the caller shows the
        // terminalIsOperational keys; with TERMINAL_UPDATE_ERROR alone it returns true and the
        // terminalUpdateFail keys are shown.
        return container != null && !container.containsOperationError(OperationError.CONFIG_DIFF_ERROR)
                && container.containsOperationError(OperationError.TERMINAL_UPDATE_ERROR);
    }

    /**
     * Set operation statuses to FILE_TASK completed texts for the container received based on the operation status
     * level that container contains
     *
     * @param container
     *            the container to set data
     * @param tbi
     *            the {@link TerminalBasicInfo}
     */
    private void setFileTaskCompletedTexts(TerminalOperationStatusContainer container, TerminalBasicInfo tbi) {
        // Only file tasks that are past NOT_STARTED and not overridden by terminal-status or
        // interrupted-session texts get here; the level then picks success keys, the shared
        // warning texts, or file-task error keys.
        switch (container.getOperationStatusLevel()) {
            case OK:
                SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG,
                        "Setting file task completed successfuly texts for terminal %s ",
                        new Object[] { tbi.getUniqueId() });
                String statusText = "terminalStatus.fileTask.success.status";
                String infoText = "terminalStatus.fileTask.success.info";
                String statusLevelInfoText = "terminalStatus.fileTask.success.tooltip";
                setStatusAndInfoTextToContainer(container, statusText, infoText, statusLevelInfoText);
                break;
            // There is no file-task warning key set, so warnings share the generic COMPLETED
            // warning texts.
            case WARNING:
                setOperationWarningTexts(container, tbi);
                break;
            case ERROR:
                setFileTaskErrorTexts(container, tbi);
                break;
            // Any other level leaves the container's texts as they were.
            default:
                // do nothing for other levels
                break;
        }
    }

    /**
     * Set texts for cases in which FILE TASK operation errors were occurred
     *
     * @param container
     *            the container with data to be set
     * @param tbi
     *            the {@link TerminalBasicInfo}
     */
    private void setFileTaskErrorTexts(TerminalOperationStatusContainer container, TerminalBasicInfo tbi) {
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG,
                "Setting file task completed with errors texts for terminal %s ",
                new Object[] { tbi.getUniqueId() });

        // These are declared without initial values because every branch of the if-chain below
        // assigns all three, which the compiler's definite-assignment check enforces.
        String statusText;
        String infoText;
        String statusLevelInfoText;

        // fileTask.unsupportedFwDataFormat
        if (container.containsOperationError(OperationError.UNSUPPORTED_FIRMWARE_DATA_FORMAT)) {
            // The checks run in priority order, so a container with several file-task errors shows
            // only the first match. READ_TASK_FILE_ERROR and OFFLINE_WRONG_FILE_FOR_TERMINAL share
            // the single fileError key set.
            statusText = "terminalStatus.fileTask.unsupportedFwDataFormat.status";
            infoText = "terminalStatus.fileTask.unsupportedFwDataFormat.info";
            statusLevelInfoText = "terminalStatus.fileTask.unsupportedFwDataFormat.tooltip";

            // fileTask.unsupportedTaskFileFormatVersion.status
        } else if (container.containsOperationError(OperationError.UNSUPPORTED_TASK_FILE_FORMAT_VERSION)) {
            statusText = "terminalStatus.fileTask.unsupportedTaskFileFormatVersion.status";
            infoText = "terminalStatus.fileTask.unsupportedTaskFileFormatVersion.info";
            statusLevelInfoText = "terminalStatus.fileTask.unsupportedTaskFileFormatVersion.tooltip";

            // fileTask.userCancelledFileResultSaving
        } else if (container.containsOperationError(OperationError.WRITE_RESULT_USER_CANCELLED_OPERATION)) {
            statusText = "terminalStatus.fileTask.userCancelledFileResultSaving.status";
            infoText = "terminalStatus.fileTask.userCancelledFileResultSaving.info";
            statusLevelInfoText = "terminalStatus.fileTask.userCancelledFileResultSaving.tooltip";

            // fileTask.fileError
        } else if (container.containsOperationError(OperationError.READ_TASK_FILE_ERROR)
                || container.containsOperationError(OperationError.OFFLINE_WRONG_FILE_FOR_TERMINAL)) {
            statusText = "terminalStatus.fileTask.fileError.status";
            infoText = "terminalStatus.fileTask.fileError.info";
            statusLevelInfoText = "terminalStatus.fileTask.fileError.tooltip";

            // fileTask.error
        } else {
            // This is the fallback for a file task at level ERROR that has none of the errors
            // tested above.
            statusText = "terminalStatus.fileTask.error.status";
            infoText = "terminalStatus.fileTask.error.info";
            statusLevelInfoText = "terminalStatus.fileTask.error.tooltip";
        }

        setStatusAndInfoTextToContainer(container, statusText, infoText, statusLevelInfoText);
    }

    /**
     * Set the three texts for the given container
     *
     * @param container
     *            the container to set the texts
     * @param statusText
     *            the status text to be set
     * @param infoText
     *            the info text to be set
     * @param statusLevelInfoText
     *            the status level info text to be set
     */
    private void setStatusAndInfoTextToContainer(TerminalOperationStatusContainer container, String statusText,
            String infoText, String statusLevelInfoText) {
        // Writing all three here means each selection replaces status, info and tooltip together,
        // including when the given values are empty strings.
        container.setStatus(statusText);
        container.setInfo(infoText);
        container.setOperationStatusLevelInfo(statusLevelInfoText);
    }

    /**
     * Set texts for operation which was not started
     *
     * @param container
     *            the container with data to be set
     * @param tbi
     *            the {@link TerminalBasicInfo}
     */
    private void setOperationNotStartedTexts(TerminalOperationStatusContainer container, TerminalBasicInfo tbi) {
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG, "Setting operation not started texts for terminal %s ",
                new Object[] { tbi.getUniqueId() });

        // Neither branch touches the level. Whether TerminalBasicInfo.isUnknownTerminal accepts
        // tbi is the only thing that chooses between the unknownTerminalAttached and
        // terminalAttached keys.
        if (TerminalBasicInfo.isUnknownTerminal(tbi)) {
            container.setStatus("terminalStatus.unknownTerminalAttached.status");
            container.setInfo("terminalStatus.unknownTerminalAttached.info");
        } else {
            container.setStatus("terminalStatus.terminalAttached.status");
            container.setInfo("terminalStatus.terminalAttached.info");
        }

        // A not-started operation has no tooltip key, so the level info is set to an empty string
        // instead of keeping its previous value.
        container.setOperationStatusLevelInfo("");
    }

    /**
     * @param terminalStatus
     *            terminal status that may prevent to show operations
     * @param container
     *            the container with data to be set
     * @param tbi
     *            the {@link TerminalBasicInfo}
     * @return the method checks whether container must be filled with texts regarding the terminalStatus. If this is the
     *         case texts related to terminalStatus are set and method returns false. Otherwise container is not changed
     *         and method returns true.
     */
    private boolean checkAndSetTerminalStatusTexts(TerminalStatusInfo terminalStatus,
            TerminalOperationStatusContainer container, TerminalBasicInfo tbi) {
        // A null terminal status means no terminal-status texts apply, and the caller goes on with
        // its other checks.
        if (terminalStatus == null) {
            return true;
        }

        // It is necessary to set terminal status related texts and operation status in case terminal status prevents
        // the execution of selected task
        switch (terminalStatus) {
            // Only this case is traced; NEW and REJECTED write their texts without a trace line.
            case UNSUPPORTED: {
                traceSetTerminalStatusTexts(tbi, terminalStatus);
                String statusText = "terminalStatus.unsupported.status";
                String infoText = "terminalStatus.unsupported.info";
                String statusLevelInfoText = "terminalStatus.unsupported.tooltip";
                setStatusAndInfoTextToContainer(container, statusText, infoText, statusLevelInfoText);
                // The level is forced here because the caller returns right after this method.
                // UNSUPPORTED and REJECTED set ERROR and NEW sets WARNING, whatever level the
                // operation had.
                container.setOperationStatusLevel(OperationStatusLevel.ERROR);
                return false;
            }
            case NEW: {
                String statusText = "terminalStatus.new.status";
                String infoText = "terminalStatus.new.info";
                String statusLevelInfoText = "terminalStatus.new.tooltip";
                setStatusAndInfoTextToContainer(container, statusText, infoText, statusLevelInfoText);
                // NEW is the only terminal status handled here that yields WARNING rather than
                // ERROR.
                container.setOperationStatusLevel(OperationStatusLevel.WARNING);
                return false;
            }
            case REJECTED: {
                String statusText = "terminalStatus.rejected.status";
                String infoText = "terminalStatus.rejected.info";
                String statusLevelInfoText = "terminalStatus.rejected.tooltip";
                setStatusAndInfoTextToContainer(container, statusText, infoText, statusLevelInfoText);
                container.setOperationStatusLevel(OperationStatusLevel.ERROR);
                return false;
            }
            // Any other terminal status leaves the container unchanged and lets the caller
            // continue.
            default:
                return true;
        }
    }

    /**
     * Trace that terminal status will set texts for the container
     *
     * @param tbi
     *            the {@link TerminalBasicInfo}
     * @param terminalStatus
     *            the terminal status
     */
    private void traceSetTerminalStatusTexts(TerminalBasicInfo tbi, TerminalStatusInfo terminalStatus) {
        // This calls toString on terminalStatus, so it is only reached after the caller's null
        // check.
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG,
                "Setting operation status for terminal terminal %s which status is %s ",
                new Object[] { tbi.getUniqueId(), terminalStatus.toString() });
    }

    /**
     * Set texts for cases terminal has interrupted parametrisation session
     *
     * @param container
     *            the container with data to be set
     * @param tbi
     *            the {@link TerminalBasicInfo}
     */
    private void setTerminalInterruptedSessionTexts(TerminalOperationStatusContainer container,
            TerminalBasicInfo tbi) {
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG,
                "Setting interrupted parametrisation session texts for terminal %s ", new Object[] { tbi
                        .getUniqueId() });

        // always set the level error
        container.setOperationStatusLevel(OperationStatusLevel.ERROR);

        // The level is set to ERROR before the keys are chosen and stays ERROR in both modes. The
        // calling check only passes at level OK, so an OK result is turned into an error display.
        String statusText;
        String infoText;
        String statusLevelInfoText;

        // Online mode selects the interruptedSession keys and offline mode the
        // fileTask.interruptedSession keys. This reads the injected core, so the field must
        // already be set.
        if (core.isOperatingModeOnline()) {
            // interruptedSession
            statusText = "terminalStatus.interruptedSession.status";
            infoText = "terminalStatus.interruptedSession.info";
            statusLevelInfoText = "terminalStatus.interruptedSession.tooltip";
        } else {
            // fileTask.interruptedSession
            statusText = "terminalStatus.fileTask.interruptedSession.status";
            infoText = "terminalStatus.fileTask.interruptedSession.info";
            statusLevelInfoText = "terminalStatus.fileTask.interruptedSession.tooltip";
        }

        setStatusAndInfoTextToContainer(container, statusText, infoText, statusLevelInfoText);
    }

    /**
     * Check whether interrupted parametrisation session for selected terminal can be displayed
     *
     * @param container
     *            the container with data to be set
     * @param tbi
     *            the {@link TerminalBasicInfo}
     */
    private boolean canInterrruptedParametrisationSessionBeDisplayed(TerminalOperationStatusContainer container,
            TerminalBasicInfo tbi) {

        // tbi must be non-null here; a null session simply means there is nothing to display.
        ParametrisationSession parametrisationSession = tbi.getParametrisationSession();

        // Only the ON and FAILED session states count. With any other state, or with no session,
        // the method falls through to false.
        if (parametrisationSession != null
                && (parametrisationSession.getSessionState() == ParametrisationSessionState.ON || parametrisationSession
                        .getSessionState() == ParametrisationSessionState.FAILED)) {
            OperationStatus operationStatus = container.getOperationStatus();
            switch (operationStatus) {
                // A completed or ready operation always shows the interrupted session.
                case COMPLETED:
                case READY:
                    return true;
                // A running operation never shows it, so its own progress or error texts are used
                // instead.
                case IN_PROGRESS:
                    return false;
                // For a not-started operation the answer depends on mode: offline returns true and
                // shows the interrupted session, while online returns false and the caller uses
                // the attached-terminal texts.
                case NOT_STARTED:
                    return !core.isOperatingModeOnline();
                default:
                    // do nothing for other statuses
                    break;
            }
        }
        // Reached when there is no session, when the session is in another state, or when the
        // operation status is not one of those listed above.
        return false;
    }

}
