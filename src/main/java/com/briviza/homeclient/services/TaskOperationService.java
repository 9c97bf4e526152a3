/*
 * Runs task operations on terminals as a chain of commands supplied by the session handler.
 * executeTaskOperation gets the first command and runs it on a pooled thread. Each command either
 * completes locally or routes a request through terminal connectivity. Result events from the
 * listener then feed the handler, and the next command it returns is run. The connection name
 * recorded per terminal lets a different terminal connecting on that connection cancel the
 * operation. Progress, error, connection, identity and completion events go out through
 * EventDispatcher. Both finalizeOperation and cancelOperationWithFail drop the terminal's entry
 * and send a complete event.
 */
package com.briviza.homeclient.services;

import com.briviza.base.TaskOperationFile;
import com.briviza.base.TaskOperationResultFile;
import com.briviza.homeclient.connectivity.Connection;
import com.briviza.homeclient.connectivity.TerminalConnectivity;
import com.briviza.homeclient.events.EventDispatcher;
import com.briviza.homeclient.events.terminal.TerminalBasicInfoUpdateEvent;
import com.briviza.homeclient.events.terminal.TerminalConnectionChange;
import com.briviza.homeclient.events.terminal.TerminalConnectionEvent;
import com.briviza.homeclient.events.terminal.TerminalOperationErrorEvent;
import com.briviza.homeclient.events.terminal.TerminalOperationProgressEvent;
import com.briviza.homeclient.events.terminal.TerminalTaskOperationCompleteEvent;
import com.briviza.homeclient.exceptions.PrerequisiteSetupException;
import com.briviza.homeclient.exceptions.ServiceInitializationException;
import com.briviza.homeclient.exceptions.TaskOperationException;
import com.briviza.homeclient.operations.OperationCommand;
import com.briviza.homeclient.operations.OperationError;
import com.briviza.homeclient.operations.OperationIdentifier;
import com.briviza.homeclient.operations.OperationPhase;
import com.briviza.homeclient.operations.OperationResult;
import com.briviza.homeclient.operations.TaskOperationPrerequisites;
import com.briviza.homeclient.operations.TerminalOperationCommand;
import com.briviza.homeclient.operations.TerminalPrimaryOperation;
import com.briviza.homeclient.services.utils.ConfigurationComparator;
import com.briviza.homeclient.services.utils.TaskOperationPrerequisiteUtil;
import com.briviza.homeclient.services.utils.TaskOperationSessionHandler;
import com.garvatix.data.infomodel.terminalmanagement.ParameterValueInfo;
import com.garvatix.plugins.PluginInstantiationException;
import com.garvatix.plugins.PluginStartupException;
import com.garvatix.plugins.RequestQueueFullException;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.plugins.TerminalNotFoundException;
import com.garvatix.plugins.events.ErrorType;
import com.garvatix.plugins.events.RequestFailedEvent;
import com.garvatix.plugins.events.TerminalEvent;
import com.garvatix.plugins.requests.Request;
import com.garvatix.systemcontrol.configuration.InvalidConfigurationException;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.log.protos.LogTypes2;
import com.garvatix.systemcontrol.tracing.Tracer;
import com.garvatix.systemcontrol.utils.SerializationUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class TaskOperationService {

    private static final Tracer TRACER = Tracer.create("TaskOperationService", TaskOperationService.class);

    /**
     * Cached pool: a thread is created as needed and idle ones are reused. Only the first command
     * of each operation runs here. Later commands run on whichever thread delivers the terminal
     * event to the listener, or on the thread that advanced the chain.
     */
    private ExecutorService taskOperationExecutor;

    /**
     * Decides which command comes next from each OperationResult, and supplies the requests,
     * prerequisites, results and primary operation that every step below reads.
     */
    @Inject
    private TaskOperationSessionHandler operationSessionHandler;

    @Inject
    private TaskOperationPrerequisiteUtil prerequisiteUtil;

    @Inject
    private TerminalConnectivity terminalConnectivity;

    // Connection name each terminal had when its operation started. When another
    // terminal connects on that same connection, the ongoing operation is cancelled.
    private final Map<TerminalBasicInfo, String> connectionNamesForOngoingTerminalOperations;

    public TaskOperationService() {
        taskOperationExecutor = Executors.newCachedThreadPool();
        // Hashtable is synchronized, which matters because the caller thread, pool threads and
        // listener threads all touch this map. It rejects null keys and values, so a null
        // connection name in executeTaskOperation throws NullPointerException there.
        connectionNamesForOngoingTerminalOperations = new Hashtable<>();
    }

    /**
     * Must run before results can flow, because terminal result events reach this service only
     * through the listener registered here. A startup failure is wrapped in
     * ServiceInitializationException, and then no listener is added.
     */
    public void initialize() throws ServiceInitializationException {
        try {
            terminalConnectivity.start(true);
        } catch (PluginStartupException | InvalidConfigurationException | PluginInstantiationException e) {
            throw new ServiceInitializationException(e);
        }

        // Events that are not TerminalEvents are ignored. Removal and connection events go to
        // connection handling. The four result types each advance an operation's chain by one
        // step.
        terminalConnectivity.addEventListener(event -> {
            if (event instanceof TerminalEvent) {
                TerminalEvent terminalEvent = (TerminalEvent) event;
                switch (event.getEventType()) {
                case TERMINAL_REMOVED:
                case TERMINAL_CONNECTED:
                    handleTerminalConnectionEvent(terminalEvent);
                    break;
                case REQUEST_FAILED:
                case GET_CONFIGURATION_COMPLETE:
                case SET_CONFIGURATION_COMPLETE:
                case INTERRUPTED_SESSION_ENDED:
                    handleTerminalOperationResultEvent(terminalEvent);
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * The connection name is stored before the worker is submitted, so a connect event arriving
     * meanwhile can already cancel this operation. If startOperation fails, nothing is submitted.
     * Listeners first get an error event carrying the exception's error, or
     * TASK_OPERATION_EXCEPTION when that is null. Then they get a complete event from the
     * cancellation, and the exception is rethrown to the caller.
     */
    public void executeTaskOperation(TerminalBasicInfo terminalBasicInfo, TaskOperationFile taskOperation) throws TaskOperationException {
        try {
            TerminalOperationCommand firstCommand = operationSessionHandler.startOperation(terminalBasicInfo, taskOperation);

            String connectionName = terminalConnectivity.getConnectionNameForTerminal(terminalBasicInfo.getUniqueId());
            connectionNamesForOngoingTerminalOperations.put(terminalBasicInfo, connectionName);
            // Runs with the terminal taken from the command returned by the handler, not the
            // argument.
            Runnable taskOperationWorker = () -> executeOperation(firstCommand.getTerminalBasicInfo(), firstCommand.getOperation());
            taskOperationExecutor.execute(taskOperationWorker);
        } catch (TaskOperationException e) {
            OperationError operationError = e.getOperationError();
            TerminalOperationErrorEvent errorEvent = new TerminalOperationErrorEvent(terminalBasicInfo);
            errorEvent.setError(Objects.requireNonNullElse(operationError, OperationError.TASK_OPERATION_EXCEPTION));
            EventDispatcher.dispatchEvent(errorEvent);

            cancelOperationWithFail(terminalBasicInfo, ErrorType.TERMINAL_PROGRAMMING_FAILED);
            throw e;
        }
    }

    /**
     * Translates raw connection events into TerminalConnectionEvents, identity changes or
     * cancellations, depending on whether the terminal is unknown and an operation is ongoing.
     */
    private void handleTerminalConnectionEvent(TerminalEvent terminalConnectionEvent) {
        TerminalBasicInfo terminalBasicInfo = terminalConnectionEvent.getTerminalBasicInfo();

        switch (terminalConnectionEvent.getEventType()) {
        case TERMINAL_REMOVED:
            // The removal of an unknown terminal during its operation is only recorded, not
            // announced. The DISCONNECTED notice is sent later by
            // handleTerminalOperationResultEvent, when that terminal's failure result arrives.
            if (TerminalBasicInfo.isUnknownTerminal(terminalBasicInfo) && operationSessionHandler.isTaskOperationOngoing(terminalBasicInfo)) {
                TRACER.error("Terminal '%s' disconnected while a restore operation was ongoing.", terminalBasicInfo.getUniqueId());
                operationSessionHandler.terminalDisconnectedDuringRestoration(terminalBasicInfo);
            } else {
                notifyTerminalConnectionEvent(terminalConnectionEvent.getConnectionName(), terminalBasicInfo, TerminalConnectionChange.DISCONNECTED);
            }
            break;
        case TERMINAL_CONNECTED:
            TerminalBasicInfo oldTerminalBasicInfo = operationSessionHandler.getTerminalThatWasRestored(terminalBasicInfo);
            // A known terminal appearing where the handler had restored an unknown one is treated
            // as the same device under a new identity. The session and map entry move to the new
            // identity with the event's connection name. Listeners get an identity update instead
            // of a CONNECTED event.
            if (!TerminalBasicInfo.isUnknownTerminal(terminalBasicInfo) && TerminalBasicInfo.isUnknownTerminal(oldTerminalBasicInfo)) {
                TRACER.info("Terminal '%s' identity changed to '%s", oldTerminalBasicInfo.getUniqueId(), terminalBasicInfo.getUniqueId());
                operationSessionHandler.terminalIdentityChanged(oldTerminalBasicInfo, terminalBasicInfo);
                connectionNamesForOngoingTerminalOperations.remove(oldTerminalBasicInfo);
                connectionNamesForOngoingTerminalOperations.put(terminalBasicInfo, terminalConnectionEvent.getConnectionName());

                sendEventToInformTerminalIdentityChanged(oldTerminalBasicInfo, terminalBasicInfo);
            } else {
                // Iterate over a copy, cancelling an operation removes its entry from the map
                for (Map.Entry<TerminalBasicInfo, String> terminalConnectionNameEntry : new ArrayList<>(connectionNamesForOngoingTerminalOperations.entrySet())) {
                    TerminalBasicInfo operationTerminal = terminalConnectionNameEntry.getKey();
                    String operationConnectionName = terminalConnectionNameEntry.getValue();

                    // Example: terminal A's operation was recorded on connection "c1". When
                    // terminal B connects with connection name "c1", A's operation is cancelled
                    // with TERMINAL_PROGRAMMING_FAILED. When A itself connects on "c1", the unique
                    // ids match and nothing is cancelled.
                    if (Objects.equals(terminalConnectionEvent.getConnectionName(), operationConnectionName) &&
                        !Objects.equals(terminalConnectionNameEntry.getKey().getUniqueId(), terminalBasicInfo.getUniqueId())) {
                        cancelOperationWithFail(operationTerminal, ErrorType.TERMINAL_PROGRAMMING_FAILED);
                    }
                }
                // Sent after the loop, so listeners see the complete events of cancelled
                // operations before this CONNECTED notice.
                notifyTerminalConnectionEvent(terminalConnectionEvent.getConnectionName(), terminalBasicInfo, TerminalConnectionChange.CONNECTED);
            }
            break;
        default:
            TRACER.debug("Uninteresting terminal event passed to handleTerminalConnectionEvent");
            break;
        }
    }

    private void notifyTerminalConnectionEvent(String connectionName, TerminalBasicInfo terminalBasicInfo,
                                               TerminalConnectionChange connectionChange) {
        Connection connection = new Connection(connectionName);

        TerminalConnectionEvent connectionEvent = new TerminalConnectionEvent(terminalBasicInfo, connection);
        connectionEvent.setConnectionChange(connectionChange);
        EventDispatcher.dispatchEvent(connectionEvent);
    }

    /**
     * Runs on the listener's thread and advances the chain synchronously: one result event leads
     * to exactly one next command being executed here. The deferred DISCONNECTED notice for an
     * unknown terminal lost during restoration is sent first. After it come a basic info update
     * and then the result.
     */
    private void handleTerminalOperationResultEvent(TerminalEvent terminalEvent) {
        TerminalBasicInfo operationTerminal = terminalEvent.getTerminalBasicInfo();

        if (TerminalBasicInfo.isUnknownTerminal(operationTerminal) &&
            operationSessionHandler.isTerminalDisconnectedDuringRestoration(operationTerminal)) {
            TRACER.info("Got a request failed event for an unknown terminal '%s' which was disconnected during programming, sending removal event.",
                        operationTerminal.getUniqueId());
            notifyTerminalConnectionEvent(terminalEvent.getConnectionName(), operationTerminal, TerminalConnectionChange.DISCONNECTED);
        }

        sendEventToInformTerminalBasicInfoUpdated(operationTerminal);

        OperationResult operationResult = new OperationResult();
        operationResult.setTerminalEvent(terminalEvent);
        operationResult.setTerminalBasicInfo(operationTerminal);
        TRACER.info("Terminal event %s performed", terminalEvent.getEventType());
        // Passes both the event and the terminal to the handler, which picks the next command. A
        // command not listed in executeOperation's switch ends the chain without further action.
        OperationIdentifier operation = operationSessionHandler.operationExecuted(operationResult);
        executeOperation(operationTerminal, operation);
    }

    /**
     * The update event is keyed by the old identity and carries the new one, so listeners can
     * re-key anything held under the old id.
     */
    private void sendEventToInformTerminalIdentityChanged(TerminalBasicInfo oldIdentity, TerminalBasicInfo newIdentity) {
        TRACER.info("Terminal identity changed, old TEI: %s, new TEI: %s",
                oldIdentity.getUniqueId(),
                newIdentity.getUniqueId());
        TerminalBasicInfoUpdateEvent terminalIdentityUpdateEvent = new TerminalBasicInfoUpdateEvent(oldIdentity);
        terminalIdentityUpdateEvent.setNewTerminalIdentity(newIdentity);
        TRACER.info("Sending event to inform terminal identity change");
        EventDispatcher.dispatchEvent(terminalIdentityUpdateEvent);
    }

    /**
     * Carries no new identity; it is sent for every result event so listeners refresh the
     * terminal's basic info.
     */
    private void sendEventToInformTerminalBasicInfoUpdated(TerminalBasicInfo terminalBasicInfo) {
        TerminalBasicInfoUpdateEvent terminalBasicInfoUpdateEvent = new TerminalBasicInfoUpdateEvent(terminalBasicInfo);
        EventDispatcher.dispatchEvent(terminalBasicInfoUpdateEvent);
    }

    /**
     * SET_PREREQUISITES and FINALIZE complete locally. READ_DEVICE, CLEAR_SESSION and
     * UPDATE_DEVICE send a request whose outcome returns later as a result event. Local
     * completions and routing failures call back into this method, so several commands can run on
     * one thread.
     */
    private void executeOperation(TerminalBasicInfo terminalBasicInfo, OperationIdentifier operation) {
        OperationCommand operationCommand = operation.getOperationCommand();
        TRACER.info("Execute operation command %s", operationCommand);
        switch (operationCommand) {
        case SET_PREREQUISITES:
            SystemControl.getSystemLog().log(LogTypes2.LogType2.HOMECLIENT_SET_PREREQUISITES.getNumber(), terminalBasicInfo.getUniqueId());
            dispatchProgressEvent(terminalBasicInfo, OperationPhase.SYNCHRONIZING_DEVICE);
            try {
                // On success, setupPrerequisites itself advances the chain to the next command.
                setupPrerequisites(terminalBasicInfo);
            } catch (PrerequisiteSetupException e) {
                TerminalOperationErrorEvent errorEvent = new TerminalOperationErrorEvent(terminalBasicInfo);
                errorEvent.setError(OperationError.UNKNOWN_EXCEPTION);
                EventDispatcher.dispatchEvent(errorEvent);

                // The error event reports UNKNOWN_EXCEPTION, while the failed results stored for
                // each command carry CONNECTION_TO_TERMINAL_LOST.
                cancelOperationWithFail(terminalBasicInfo, ErrorType.CONNECTION_TO_TERMINAL_LOST);
            }
            break;
        case READ_DEVICE:
            SystemControl.getSystemLog().log(LogTypes2.LogType2.HOMECLIENT_READ_DEVICE.getNumber(), terminalBasicInfo.getUniqueId());
            dispatchProgressEvent(terminalBasicInfo, OperationPhase.SYNCHRONIZING_DEVICE);
            terminalRequest(terminalBasicInfo, operation);
            break;
        case CLEAR_SESSION:
            SystemControl.getSystemLog().log(LogTypes2.LogType2.HOMECLIENT_CLEAR_SESSION.getNumber(), terminalBasicInfo.getUniqueId());
            dispatchProgressEvent(terminalBasicInfo, OperationPhase.SYNCHRONIZING_DEVICE);
            terminalRequest(terminalBasicInfo, operation);
            break;
        case UPDATE_DEVICE:
            SystemControl.getSystemLog().log(LogTypes2.LogType2.HOMECLIENT_UPDATE_DEVICE.getNumber(), terminalBasicInfo.getUniqueId());
            // When the stored and read configurations differ, no update request is sent. Instead
            // foundDifferenceWithConfigs fails the remaining terminal commands. When they match,
            // the check flag is cleared, so further comparisons for this terminal return true
            // until the flag is set again.
            if (!terminalKnownAndReadConfigurationsMatch(terminalBasicInfo)) {
                SystemControl.getSystemLog().log(LogTypes2.LogType2.HOMECLIENT_CONFIG_DIFF_ERROR.getNumber(), terminalBasicInfo.getUniqueId());

                TerminalOperationErrorEvent errorEvent = new TerminalOperationErrorEvent(terminalBasicInfo);
                errorEvent.setError(OperationError.CONFIG_DIFF_ERROR);
                EventDispatcher.dispatchEvent(errorEvent);

                foundDifferenceWithConfigs(terminalBasicInfo, operation);
            } else {
                operationSessionHandler.setTerminalConfigurationCheckRequired(terminalBasicInfo, false);
                dispatchProgressEvent(terminalBasicInfo, OperationPhase.UPDATING_DEVICE);
                terminalRequest(terminalBasicInfo, operation);
            }
            break;
        case FINALIZE:
            SystemControl.getSystemLog().log(LogTypes2.LogType2.HOMECLIENT_FINALIZE.getNumber(), terminalBasicInfo.getUniqueId());
            dispatchProgressEvent(terminalBasicInfo, OperationPhase.FINALIZING_DEVICE_OPERATION);
            finalizeOperation(terminalBasicInfo);
            break;
        default:
            break;
        }
    }

    /**
     * For an unknown terminal, results are reported under the terminal named in its task file when
     * the handler knows one, otherwise under the given terminal. The existing result file is
     * reused if present; else a new one is keyed by the reporting terminal's unique id. The
     * primary operation is fetched before cancelOperation runs, and the complete event carries it.
     */
    private void cancelOperationWithFail(TerminalBasicInfo operationTerminal, ErrorType error) {
        TerminalBasicInfo terminalForResult;
        if (TerminalBasicInfo.isUnknownTerminal(operationTerminal)) {
            terminalForResult = operationSessionHandler.getTerminalFromTaskFile(operationTerminal);
            if (terminalForResult == null) {
                terminalForResult = operationTerminal;
            }
        } else {
            terminalForResult = operationTerminal;
        }

        TaskOperationResultFile taskOperationResult = operationSessionHandler.getResult(operationTerminal);
        if (taskOperationResult == null) {
            taskOperationResult = new TaskOperationResultFile(terminalForResult.getUniqueId());
        }
        // One event instance serves every command. fillResult serializes it after setting each
        // command's operation id, so the stored copies differ. Example: commands with request ids
        // 7 and 9 add two compressed events, carrying ids 7 and 9.
        TerminalEvent terminalEvent = new RequestFailedEvent("HomeClient", error, terminalForResult);

        List<OperationIdentifier> terminalOperations = operationSessionHandler.getTerminalCommandsList(operationTerminal);
        for (OperationIdentifier operation : terminalOperations) {
            fillResult(taskOperationResult, terminalEvent, operationTerminal, terminalForResult, operation);
        }

        TerminalPrimaryOperation terminalPrimaryOperation = operationSessionHandler.getTerminalPrimaryOperation(operationTerminal);
        operationSessionHandler.cancelOperation(operationTerminal);

        connectionNamesForOngoingTerminalOperations.remove(operationTerminal);

        sendCompleteEvent(operationTerminal, taskOperationResult, terminalPrimaryOperation);
    }

    private void fillResult(TaskOperationResultFile taskOperationResult, TerminalEvent terminalEvent,
                            TerminalBasicInfo operationTerminal, TerminalBasicInfo terminalForResult, OperationIdentifier operation) {
        // A command without a request adds no event to the result file.
        Request request = operationSessionHandler.getRequestForOperation(operationTerminal, operation);
        if (request == null) {
            return;
        }

        terminalEvent.setOperationId(request.getOperationId());
        terminalEvent.setTerminalBasicInfo(terminalForResult);
        taskOperationResult.addTerminalEvent(SerializationUtils.serializeAndCompressObject(terminalEvent));
    }

    /**
     * Returns true without comparing when no configuration check is required for this terminal.
     */
    private boolean terminalKnownAndReadConfigurationsMatch(TerminalBasicInfo terminalBasicInfo) {
        if (operationSessionHandler.isTerminalConfigurationCheckRequired(terminalBasicInfo)) {
            List<ParameterValueInfo> terminalConfigurationInResponse =
                operationSessionHandler.getTerminalConfigInResponse(terminalBasicInfo);
            List<ParameterValueInfo> currentTerminalConfiguration =
                operationSessionHandler.getCurrentTerminalConfiguration(terminalBasicInfo);
            return ConfigurationComparator.configurationsMatch(currentTerminalConfiguration, terminalConfigurationInResponse);
        }
        return true;
    }

    /**
     * Feeds CONFIG_DIFF_ERROR failure results to the handler for as long as it keeps returning
     * terminal commands. The first non-terminal command it returns is then executed as usual.
     */
    private void foundDifferenceWithConfigs(TerminalBasicInfo terminalBasicInfo, OperationIdentifier operation) {
        TerminalEvent terminalEvent = new RequestFailedEvent("HomeClient", ErrorType.CONFIG_DIFF_ERROR, terminalBasicInfo);

        OperationIdentifier nextOperation = operation;
        while (nextOperation.isTerminalOperation()) {
            Request request = operationSessionHandler.getRequestForOperation(terminalBasicInfo, nextOperation);
            terminalEvent.setOperationId(request.getOperationId());
            OperationResult updateFailedResult = new OperationResult();
            updateFailedResult.setTerminalBasicInfo(terminalBasicInfo);
            updateFailedResult.setTerminalEvent(terminalEvent);
            nextOperation = operationSessionHandler.operationExecuted(updateFailedResult);
        }

        executeOperation(terminalBasicInfo, nextOperation);
    }

    private void dispatchProgressEvent(TerminalBasicInfo terminalBasicInfo, OperationPhase operationPhase) {
        TerminalOperationProgressEvent event = new TerminalOperationProgressEvent(terminalBasicInfo);
        event.setOperationPhase(operationPhase);
        EventDispatcher.dispatchEvent(event);
    }

    /**
     * Only queues the request; its outcome arrives later through the listener. If the queue is
     * full or the terminal is not found, a CONNECTION_TO_TERMINAL_LOST failure is built for the
     * request's operation id. The chain then advances at once on the current thread.
     */
    private void terminalRequest(TerminalBasicInfo terminalBasicInfo, OperationIdentifier operation) {
        Request request = operationSessionHandler.getRequestForOperation(terminalBasicInfo, operation);
        try {
            terminalConnectivity.routeRequest(request);
        } catch (RequestQueueFullException | TerminalNotFoundException e) {
            TerminalEvent terminalEvent = new RequestFailedEvent("HomeClient", ErrorType.CONNECTION_TO_TERMINAL_LOST, terminalBasicInfo);
            terminalEvent.setOperationId(request.getOperationId());
            OperationResult commandFailResult = new OperationResult();
            commandFailResult.setTerminalBasicInfo(terminalBasicInfo);
            commandFailResult.setTerminalEvent(terminalEvent);
            OperationIdentifier nextOperation = operationSessionHandler.operationExecuted(commandFailResult);
            executeOperation(terminalBasicInfo, nextOperation);
        }
    }

    /**
     * The result holds only the terminal and no event, which marks the local step as done. If
     * prerequiteUtil throws, the handler is not advanced and the exception reaches
     * executeOperation.
     */
    private void setupPrerequisites(TerminalBasicInfo terminalBasicInfo) throws PrerequisiteSetupException {
        OperationResult operationResult = new OperationResult();
        operationResult.setTerminalBasicInfo(terminalBasicInfo);

        TaskOperationPrerequisites prerequisites = operationSessionHandler.getPrerequisites(terminalBasicInfo);
        prerequisiteUtil.setupPrerequisites(prerequisites);

        OperationIdentifier nextOperation = operationSessionHandler.operationExecuted(operationResult);
        executeOperation(terminalBasicInfo, nextOperation);
    }

    /**
     * Cleanup targets the restored terminal when the handler reports one, otherwise this terminal.
     * The result file and primary operation are read before operationExecuted. The command
     * returned by that call is not run, so the chain ends here, followed by removal of the map
     * entry and the complete event.
     */
    private void finalizeOperation(TerminalBasicInfo terminalBasicInfo) {
        TerminalBasicInfo terminalThatWasRestored = operationSessionHandler.getTerminalThatWasRestored(terminalBasicInfo);
        if (terminalThatWasRestored != null) {
            prerequisiteUtil.cleanupPrerequisites(terminalThatWasRestored);
        } else {
            prerequisiteUtil.cleanupPrerequisites(terminalBasicInfo);
        }

        TaskOperationResultFile operationResult = operationSessionHandler.getResult(terminalBasicInfo);
        TerminalPrimaryOperation terminalPrimaryOperation = operationSessionHandler.getTerminalPrimaryOperation(terminalBasicInfo);

        OperationResult operationCommandResult = new OperationResult();
        operationCommandResult.setTerminalBasicInfo(terminalBasicInfo);
        operationSessionHandler.operationExecuted(operationCommandResult);

        connectionNamesForOngoingTerminalOperations.remove(terminalBasicInfo);

        sendCompleteEvent(terminalBasicInfo, operationResult, terminalPrimaryOperation);
    }

    private void sendCompleteEvent(TerminalBasicInfo terminalBasicInfo, TaskOperationResultFile operationResult,
                                   TerminalPrimaryOperation terminalPrimaryOperation) {
        // The complete event carries the result file handed in, and the primary operation is
        // attached to it.
        TerminalTaskOperationCompleteEvent completeEvent = new TerminalTaskOperationCompleteEvent(terminalBasicInfo, operationResult);
        completeEvent.setTerminalPrimaryOperation(terminalPrimaryOperation);
        EventDispatcher.dispatchEvent(completeEvent);
    }

}
