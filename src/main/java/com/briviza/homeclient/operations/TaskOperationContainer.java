/*
 * Turns one task operation into a stack of steps and records what each terminal step produced. The
 * constructor pushes END, FINALIZE, the decoded terminal operations and SET_PREREQUISITES, so
 * peeking yields prerequisites first, then the terminal operations in list order, then finalize
 * and end. A caller reads the step with getNextOperation, builds its terminal request with
 * getRequestForOperation, and reports the outcome through operationExecuted, which pops the step,
 * stores the serialized event in the result file and dispatches error or warning events. When a
 * terminal to restore is given, firmware updates are sent to that terminal with forced flashing,
 * and reported events are mapped back to the task operation's own terminal.
 */
package com.briviza.homeclient.operations;

import com.briviza.base.ConfigurationContainer;
import com.briviza.base.OperationContainer;
import com.briviza.base.OperationType;
import com.briviza.base.TaskOperationFile;
import com.briviza.base.TaskOperationResultFile;
import com.briviza.homeclient.events.EventDispatcher;
import com.briviza.homeclient.events.terminal.TerminalOperationErrorEvent;
import com.garvatix.data.infomodel.terminalmanagement.ConfigurationValuesInfo;
import com.garvatix.data.infomodel.terminalmanagement.ParameterValueInfo;
import com.garvatix.data.infomodel.terminalmanagement.RequestFlag;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.plugins.events.ParameterResult;
import com.garvatix.plugins.events.ParameterStatus;
import com.garvatix.plugins.events.RequestFailedEvent;
import com.garvatix.plugins.events.TerminalConfigurationEvent;
import com.garvatix.plugins.events.TerminalEvent;
import com.garvatix.plugins.requests.Request;
import com.garvatix.plugins.requests.TerminalGetConfigurationRequest;
import com.garvatix.plugins.requests.TerminalSetConfigurationRequest;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.configuration.FileConfiguration;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SerializationUtils;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * This class holds all the parameters and callback methods needed to execute a task operation.
 */
public class TaskOperationContainer {

    private static final String TRACE_IDENTIFIER = "TaskOperationContainer";

    private TaskOperationFile taskOperation;
    /**
     * Collects the serialized terminal event of every executed step that reported one; created for
     * the task operation's tei, not for any terminal being restored.
     */
    private TaskOperationResultFile taskOperationResult;
    private TaskOperationPrerequisites taskOperationPrerequisites;
    /**
     * Terminal operations in the same order as the task operation's list, leaving out types that
     * map to no command.
     */
    private List<OperationIdentifier> terminalOperations;

    /**
     * Pending steps: the top is the step to run next and END sits at the bottom.
     */
    private Stack<OperationIdentifier> operations = new Stack<OperationIdentifier>();
    /**
     * Compressed serialized request for each terminal operation; getRequestForOperation decodes a
     * fresh object on every call, so changes made to a returned request are not kept here.
     */
    private Map<OperationIdentifier, byte[]> requestMap = new HashMap<OperationIdentifier, byte[]>();
    /**
     * Stays null until a GET_CONFIGURATION_COMPLETE event has been handled.
     */
    private List<ParameterValueInfo> currentConfiguration;

    /**
     * Changed only while commands are built; see updateTerminalPrimaryOperation for which command
     * wins.
     */
    private TerminalPrimaryOperation primaryOperation = TerminalPrimaryOperation.NO_TASKS;
    private TerminalBasicInfo terminalToRestore = null;
    /**
     * Set only when getRequestForOperation added FORCE_FLASHING itself, so handleOperationResult
     * strips the flag from reported events; a flag already present in the stored request stays in
     * events.
     */
    private boolean forceFlashFlagAddedToRequest = false;
    private boolean terminalToRestoreDisconnected = false;

    /**
     * Constructor for taskOperationContainer
     *
     * @param taskOperation TaskOperationFile to execute.
     */
    public TaskOperationContainer(TaskOperationFile taskOperation) {
        this.taskOperation = taskOperation;

        String tei = taskOperation.getTei();
        // The result file is keyed by the tei of the task operation.
        this.taskOperationResult = new TaskOperationResultFile(tei);

        initializeCommands();
        initializePrerequisites();
    }

    /**
     * Constructor for taskOperationContainer.
     *
     * Used for restore task operations. In this case target terminal is different
     * from the terminal stored in the requests.
     *
     * @param taskOperation TaskOperationFile to execute.
     * @param terminalToRestore TerminalBasicInfo of the terminal that is being restored.
     */
    public TaskOperationContainer(TaskOperationFile taskOperation, TerminalBasicInfo terminalToRestore) {
        // The task operation's terminal is still the one decoded from the file; terminalToRestore
        // only redirects firmware updates and is mapped back in reported events.
        this(taskOperation);
        this.terminalToRestore = terminalToRestore;
    }

    private void initializePrerequisites() {
        TerminalBasicInfo taskOperationTerminal = getTaskOperationTerminal();
        this.taskOperationPrerequisites = new TaskOperationPrerequisites(taskOperationTerminal);

        // Missing plugin configuration data yields an empty configuration rather than null, so
        // requests built later receive a Configuration object.
        Configuration pluginConfiguration = parsePluginConfiguration(taskOperation.getPluginConfiguration());
        this.taskOperationPrerequisites.setPluginConfiguration(pluginConfiguration);
        this.taskOperationPrerequisites.setFiles(taskOperation.getFiles());
    }

    public TerminalBasicInfo getTaskOperationTerminal(){
        byte[] serializedTerminal = taskOperation.getTerminalBasicInfo();
        return SerializationUtils.deserializeAndDecompressObject(serializedTerminal);
    }

    private Configuration parsePluginConfiguration(byte[] pluginConfigurationData) {
        final ConfigurationContainer container = SerializationUtils.
                deserializeAndDecompressObject(pluginConfigurationData);

        final Configuration pluginConfiguration = new FileConfiguration();

        if (container == null) {
            return pluginConfiguration;
        }

        final Map<String, Object> configurationValues = container.getConfigurationValues();

        for (Map.Entry<String, Object> configEntry : configurationValues.entrySet()) {
            // Keys are interned; an entry that setProperty rejects is traced as a warning and
            // skipped, so one bad value does not stop the remaining entries from loading.
            String key = configEntry.getKey().intern();
            Object value = configEntry.getValue();
            try {
                pluginConfiguration.setProperty(key, value);
            } catch (ConfigurationException e) {
                SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.WARNING,
                        "Could not initialize value to plugin configuration: %s=%s", key, value);
            }
        }

        return pluginConfiguration;
    }

    private void initializeCommands() {
        // END and FINALIZE go in first so they pop last; SET_PREREQUISITES is pushed at the very
        // end so it pops first.
        operations.push(new OperationIdentifier(OperationCommand.END, false));
        operations.push(new OperationIdentifier(OperationCommand.FINALIZE, false));

        final List<OperationContainer> terminalOperationContainers = taskOperation.getTerminalOperations();
        final List<OperationIdentifier> terminalOperationList = new ArrayList<OperationIdentifier>();

        if (terminalOperationContainers != null) {
            // The list is walked from its end so that pushing leaves the first operation on top;
            // for example operations [READ, WRITE] push UPDATE_DEVICE, then READ_DEVICE, and
            // READ_DEVICE runs first.
            for (int index = terminalOperationContainers.size() - 1; index >= 0; index--) {
                OperationContainer operationContainer = terminalOperationContainers.get(index);
                OperationCommand command = getOperationCommandForType(operationContainer.getOperationType());

                // Operation types without a command are dropped entirely: no stack entry, no
                // stored request and no effect on the primary operation.
                if (command != null) {
                    updateTerminalPrimaryOperation(command);

                    OperationIdentifier terminalOperation =
                            new OperationIdentifier(command, true);
                    requestMap.put(terminalOperation, operationContainer.getRequest());
                    terminalOperationList.add(terminalOperation);
                    operations.push(terminalOperation);
                }
            }

            // Undoes the backward walk so the command list matches the file's order.
            Collections.reverse(terminalOperationList);
        }

        this.terminalOperations = terminalOperationList;

        operations.push(new OperationIdentifier(OperationCommand.SET_PREREQUISITES, false));
    }

    /**
     * Once UPDATE_DEVICE or CLEAR_SESSION is set it is kept, so either outranks READ_DEVICE.
     * Because operations arrive last-first, between those two the one nearest the end of the list
     * wins: [CLEAR_SESSION, WRITE] gives UPDATE_DEVICE, [READ, CLEAR_SESSION] gives CLEAR_SESSION,
     * and [WRITE, READ] still gives UPDATE_DEVICE.
     */
    private void updateTerminalPrimaryOperation(OperationCommand command) {
        if (this.primaryOperation == TerminalPrimaryOperation.UPDATE_DEVICE) {
            return;
        }

        if (this.primaryOperation == TerminalPrimaryOperation.CLEAR_SESSION) {
            return;
        }

        this.primaryOperation = getPrimaryOperationForCommand(command);
    }

    private TerminalPrimaryOperation getPrimaryOperationForCommand(OperationCommand command) {
        switch (command) {
            case READ_DEVICE:
                return TerminalPrimaryOperation.READ_DEVICE;
            case UPDATE_DEVICE:
                return TerminalPrimaryOperation.UPDATE_DEVICE;
            case CLEAR_SESSION:
                return TerminalPrimaryOperation.CLEAR_SESSION;
            default:
                return TerminalPrimaryOperation.NO_TASKS;
        }
    }

    /**
     * Returns null for every other type, which initializeCommands treats as an operation to skip.
     */
    private OperationCommand getOperationCommandForType(OperationType operationType) {
        switch (operationType) {
            case READ:
                return OperationCommand.READ_DEVICE;
            case WRITE:
                return OperationCommand.UPDATE_DEVICE;
            case CLEAR_SESSION:
                return OperationCommand.CLEAR_SESSION;
            default:
                return null;
        }
    }

    /**
     * Only looks; the step stays on the stack until operationExecuted pops it.
     */
    public OperationIdentifier getNextOperation() {
        return operations.peek();
    }

    /**
     * Pops the step that just ran and returns the new top; a result without a terminal event only
     * advances the stack. Once END has been popped the stack is empty and Stack.peek throws
     * EmptyStackException.
     */
    public OperationIdentifier operationExecuted(OperationResult operationResult) {
        OperationIdentifier previousOperation = operations.pop();

        if (operationResult.getTerminalEvent() != null) {
            handleOperationResult(previousOperation, operationResult);
        }

        return operations.peek();
    }

    public TaskOperationResultFile getResult() {
        return taskOperationResult;
    }

    /**
     * Returns a new empty list until a configuration read has been saved, then the same stored
     * list on each call.
     */
    public List<ParameterValueInfo> getCurrentTerminalConfiguration() {
        if(currentConfiguration == null) {
            return new ArrayList<ParameterValueInfo>();
        }
        return currentConfiguration;
    }

    /**
     * Decodes the terminal configuration carried in the task operation on each call; without one
     * it returns an empty list.
     */
    public List<ParameterValueInfo> getConfigInResponse(){
        if (taskOperation.getTerminalConfiguration() != null) {
            final ConfigurationValuesInfo configurationValues =
                    SerializationUtils.deserializeAndDecompressObject(taskOperation.getTerminalConfiguration());

            return configurationValues.getValues();
        }

        return new ArrayList<ParameterValueInfo>();

    }

    /**
     * Order matters: the original request is stripped and the terminal rewritten before the event
     * is serialized into the result file, while notifications use operationTerminal captured
     * first, so error events name the terminal actually worked on.
     */
    private void handleOperationResult(OperationIdentifier operation, OperationResult operationResult) {
        final TerminalEvent terminalOperationEvent = operationResult.getTerminalEvent();
        final TerminalBasicInfo operationTerminal = terminalOperationEvent.getTerminalBasicInfo();

        //remove configuration from the original request of a request failed event
        trimRequestFailedEvent(terminalOperationEvent);

        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.INFO, "handleOperationResult() : %s",
                operationResult.getTerminalEvent().getEventType());

        // Only a flag this container added is removed, so the reported flags match what the stored
        // request asked for.
        if (terminalToRestore != null && forceFlashFlagAddedToRequest) {
            //remove flag force flash from request flags.
            List<RequestFlag> requestFlags = terminalOperationEvent.getRequestFlags();
            if (requestFlags != null) {
                requestFlags.remove(RequestFlag.FORCE_FLASHING);
            }
        }

        // Events about the restore target are reported as if they came from the task operation's
        // terminal.
        if (terminalToRestore != null && terminalToRestore.equals(operationTerminal)) {
            terminalOperationEvent.setTerminalBasicInfo(getTaskOperationTerminal());
        }

        taskOperationResult.addTerminalEvent(SerializationUtils.serializeAndCompressObject(terminalOperationEvent));
        notifyTerminalOperationResult(operationTerminal, operation, terminalOperationEvent);
    }

    private void notifyTerminalOperationResult(TerminalBasicInfo operationTerminal, OperationIdentifier operation,
                                               TerminalEvent terminalOperationEvent){
        // At most one event is dispatched per result: a failed read still saves the returned
        // configuration, while a failed write breaks out before the SDS restore warning is
        // checked.
        switch (terminalOperationEvent.getEventType()) {
            case GET_CONFIGURATION_COMPLETE:
                TerminalConfigurationEvent configurationEvent = (TerminalConfigurationEvent) terminalOperationEvent;

                if (terminalOperationFailed(configurationEvent)) {
                    sendTerminalReadFailEvent(operationTerminal);
                }

                saveCurrentConfiguration(configurationEvent);
                break;
            case SET_CONFIGURATION_COMPLETE:
                configurationEvent = (TerminalConfigurationEvent) terminalOperationEvent;

                if (terminalOperationFailed(configurationEvent)) {
                    sendTerminalUpdateFailEvent(operationTerminal);
                    break;
                }

                if (configurationEvent.isSdsRestoreFailed()) {
                    sendTerminalUpdateWarningEvent(operationTerminal,
                            OperationError.TERMINAL_SDS_RESTORE_ERROR);
                }
                break;
            case REQUEST_FAILED:
                // The popped step decides which kind of failure is reported; any other command
                // dispatches nothing.
                OperationCommand operationCommand = operation.getOperationCommand();
                if (operationCommand == OperationCommand.READ_DEVICE) {
                    sendTerminalReadFailEvent(operationTerminal);
                } else if (operationCommand == OperationCommand.UPDATE_DEVICE
                        || operationCommand == OperationCommand.CLEAR_SESSION) {
                    sendTerminalUpdateFailEvent(operationTerminal);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops the configuration from a failed event's original request before the event is stored,
     * and for set requests maps a restore target back to the task operation's terminal; get
     * requests keep their terminal.
     */
    private void trimRequestFailedEvent(TerminalEvent event) {
        if (!(event instanceof RequestFailedEvent)) {
            return;
        }

        RequestFailedEvent rfEvent = (RequestFailedEvent) event;
        Request request = rfEvent.getOriginalRequest();
        if (request == null) {
            return;
        }

        switch (request.getCommand()) {
            case CMD_SET_CONFIGURATION:
                TerminalSetConfigurationRequest setConfigRequest = (TerminalSetConfigurationRequest)request;
                setConfigRequest.setConfiguration(null);

                if (terminalToRestore != null && terminalToRestore.equals(request.getTerminalBasicInfo())) {
                    request.setTerminalBasicInfo(getTaskOperationTerminal());
                }
                break;
            case CMD_GET_CONFIGURATION:
                TerminalGetConfigurationRequest getConfigRequest = (TerminalGetConfigurationRequest)request;
                getConfigRequest.setConfiguration(null);
                break;
            default:
                break;
        }
    }

    /**
     * Any parameter whose result is neither SUCCEEDED nor UNSET counts as failure, and an empty
     * map means success; for example statuses SUCCEEDED, UNSET and one other value give true.
     */
    private boolean terminalOperationFailed(TerminalConfigurationEvent configurationEvent) {
        Map<ParameterValueInfo, ParameterStatus> parameterStatusMap = configurationEvent.getParameters();
        Collection<ParameterStatus> statusValues = parameterStatusMap.values();

        for (ParameterStatus statusValue : statusValues) {
            if (statusValue.getResult() != ParameterResult.SUCCEEDED && statusValue.getResult() != ParameterResult.UNSET) {
                return true;
            }
        }

        return false;
    }

    /**
     * Read failures are reported as TERMINAL_SYNCHRONIZATION_ERROR, while update and clear-session
     * failures use TERMINAL_UPDATE_ERROR.
     */
    private void sendTerminalReadFailEvent(TerminalBasicInfo terminalBasicInfo) {
        TerminalOperationErrorEvent errorEvent = new TerminalOperationErrorEvent(terminalBasicInfo);
        errorEvent.setError(OperationError.TERMINAL_SYNCHRONIZATION_ERROR);
        EventDispatcher.dispatchEvent(errorEvent);
    }

    private void sendTerminalUpdateFailEvent(TerminalBasicInfo terminalBasicInfo) {
        TerminalOperationErrorEvent errorEvent = new TerminalOperationErrorEvent(terminalBasicInfo);
        errorEvent.setError(OperationError.TERMINAL_UPDATE_ERROR);
        EventDispatcher.dispatchEvent(errorEvent);
    }

    /**
     * Same event type as the failure events, but marked at WARNING level so it does not read as a
     * failure.
     */
    private void sendTerminalUpdateWarningEvent(TerminalBasicInfo terminalBasicInfo, OperationError operationError) {
        TerminalOperationErrorEvent errorEvent = new TerminalOperationErrorEvent(terminalBasicInfo);
        errorEvent.setError(operationError);
        errorEvent.setOperationStatusLevel(OperationStatusLevel.WARNING);

        EventDispatcher.dispatchEvent(errorEvent);
    }

    /**
     * Keeps only the parameters, which are the map keys, and discards their statuses; a null map
     * stores an empty list.
     */
    private void saveCurrentConfiguration(TerminalConfigurationEvent configurationEvent) {
        Map<ParameterValueInfo, ParameterStatus> parameters = configurationEvent.getParameters();
        if (parameters == null) {
            currentConfiguration = new ArrayList<ParameterValueInfo>();
            return;
        }

        currentConfiguration = new ArrayList<ParameterValueInfo>(parameters.keySet());
    }

    /**
     * Decodes the stored request and attaches the parsed plugin configuration to read and update
     * requests; clear-session requests are returned as decoded.
     */
    public Request getRequestForOperation(OperationIdentifier operation) {
        byte[] serializedRequest = requestMap.get(operation);
        Request request = SerializationUtils.deserializeAndDecompressObject(serializedRequest);

        switch (operation.getOperationCommand()) {
            case READ_DEVICE:
                TerminalGetConfigurationRequest getRequest = (TerminalGetConfigurationRequest) request;
                getRequest.setConfiguration(taskOperationPrerequisites.getPluginConfiguration());
                break;
            case UPDATE_DEVICE:
                TerminalSetConfigurationRequest setRequest = (TerminalSetConfigurationRequest) request;
                setRequest.setConfiguration(taskOperationPrerequisites.getPluginConfiguration());

                // During a restore, only an update carrying firmware is redirected to
                // terminalToRestore and forced to flash; the flag is recorded only when this call
                // added it.
                if (terminalToRestore != null && !setRequest.getFirmwares().isEmpty()) {
                    setRequest.setTerminalBasicInfo(terminalToRestore);

                    List<RequestFlag> requestFlags = setRequest.getRequestFlags();
                    if (!requestFlags.contains(RequestFlag.FORCE_FLASHING)) {
                        requestFlags.add(RequestFlag.FORCE_FLASHING);
                        forceFlashFlagAddedToRequest = true;
                    }
                }
                break;

            default:
                break;
        }

        return request;
    }

    public List<OperationIdentifier> getTerminalCommandsList() {
        // Read-only view in the task operation's order, without the SET_PREREQUISITES, FINALIZE
        // and END steps.
        return Collections.unmodifiableList(terminalOperations);
    }

    public TaskOperationPrerequisites getPrerequisites() {
        return taskOperationPrerequisites;
    }

    public TerminalPrimaryOperation getTerminalPrimaryOperation() {
        return this.primaryOperation;
    }

    /**
     * The setting is stored on the task operation file itself rather than in this container.
     */
    public boolean isConfigurationCheckRequired() {
        return this.taskOperation.getTerminalConfigCheckRequired();
    }

    public void setConfigurationCheckRequired(boolean required) {
        this.taskOperation.setTerminalConfigCheckRequired(required);
    }

    /**
     * Only a disconnect of the restore target sets the flag, and nothing here clears it again.
     */
    public void terminalDisconnectedDuringRestoration(TerminalBasicInfo terminalBasicInfo) {
        if (terminalBasicInfo.equals(terminalToRestore)) {
            terminalToRestoreDisconnected = true;
        }
    }

    /**
     * Compares the terminal's unique id with the task operation's tei, not with terminalToRestore.
     */
    public boolean isRestoredTerminal(TerminalBasicInfo terminalBasicInfo) {
        return terminalBasicInfo.getUniqueId().equals(taskOperation.getTei());
    }

    public TerminalBasicInfo getTerminalToRestore() {
        return terminalToRestore;
    }

    public boolean isTerminalDisconnectedDuringRestoration() {
        return terminalToRestoreDisconnected;
    }
}
