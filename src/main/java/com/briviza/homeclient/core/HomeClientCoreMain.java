/*
 * Coordinates one desktop client that takes task operations for connected terminals either from a
 * terminal service over its API or from task files on disk, and returns each result the same way
 * it came. Connection events and the check entry points select a sub server under a lock, fetch
 * and check the task, decrypt it and pass it to the task operation service. Its completion event
 * comes back here, where the result is encrypted, wrapped and posted to the server or written to a
 * file, depending on what the file bookkeeper recorded when the task started. Progress and
 * failures leave as dispatched events rather than return values, and a per-terminal flag allows
 * one delayed resend after a connection failure.
 */
package com.briviza.homeclient.core;

import com.briviza.api.common.requests.ServiceResponse;
import com.briviza.base.ApiResponseCodes;
import com.briviza.base.TaskFileType;
import com.briviza.base.TaskOperationFile;
import com.briviza.base.TaskOperationFileContainer;
import com.briviza.base.TaskOperationResponse;
import com.briviza.base.TaskOperationResultFile;
import com.briviza.homeclient.CoreConstants;
import com.briviza.homeclient.HomeClientUi;
import com.briviza.homeclient.connectivity.ComPort;
import com.briviza.homeclient.connectivity.ConnectionPoint;
import com.briviza.homeclient.events.EventDispatcher;
import com.briviza.homeclient.events.EventHandler;
import com.briviza.homeclient.events.EventHandlerRegistry;
import com.briviza.homeclient.events.configuration.ConfigurationChangeEvent;
import com.briviza.homeclient.events.connection.ConnectionPointChangeEvent;
import com.briviza.homeclient.events.terminal.TerminalConnectionChange;
import com.briviza.homeclient.events.terminal.TerminalConnectionEvent;
import com.briviza.homeclient.events.terminal.TerminalOperationCompletedWithErrorEvent;
import com.briviza.homeclient.events.terminal.TerminalOperationProgressEvent;
import com.briviza.homeclient.events.terminal.TerminalTaskOperationCompleteEvent;
import com.briviza.homeclient.exceptions.HomeClientExceptionHandler;
import com.briviza.homeclient.exceptions.OperatingModeException;
import com.briviza.homeclient.exceptions.TaskOperationException;
import com.briviza.homeclient.exceptions.TsApiResponseParsingException;
import com.briviza.homeclient.operations.FileTaskOperationBookkeeper;
import com.briviza.homeclient.operations.FileWriteResult;
import com.briviza.homeclient.operations.OperationError;
import com.briviza.homeclient.operations.OperationErrorContainer;
import com.briviza.homeclient.operations.OperationPhase;
import com.briviza.homeclient.operations.TerminalOperationProgressHandler;
import com.briviza.homeclient.operations.TerminalOperationStatusContainer;
import com.briviza.homeclient.services.ConnectionPointService;
import com.briviza.homeclient.services.HomeClientUUIDService;
import com.briviza.homeclient.services.TaskOperationService;
import com.briviza.homeclient.services.TsApiClientService;
import com.garvatix.data.infomodel.terminalmanagement.OperationRequestType;
import com.garvatix.data.infomodel.terminalmanagement.TerminalStatusInfo;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.pmr.security.SecurityOperationException;
import com.garvatix.pmr.security.SecurityProblem;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.configuration.InvalidConfigurationException;
import com.garvatix.systemcontrol.framework.ApplicationStartupException;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.log.protos.LogTypes2.LogType2;
import com.garvatix.systemcontrol.utils.SerializationUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.ServerErrorException;

import org.apache.commons.io.FileUtils;

/**
 * This is Homeclient core class where all main functions take place. All services are initialized from here.
 * All additional configuration settings, modifications and other external stuff are also done from this class
 */
@Named("homeClientCore")
public class HomeClientCoreMain extends HomeClientBase implements HomeClientCore {
    /**
     * User interface. It gets a back-reference to this core before services start, and it shows or
     * hides the progress overlay around long steps.
     */
    @Inject
    private HomeClientUi ui;

    /**
     * Keeps per-terminal progress and status. It answers whether other terminals are busy, which
     * decides whether a new sub server is selected, and whether shutdown must be refused.
     */
    @Inject
    private TerminalOperationProgressHandler operationProgressHandler;

    /**
     * Client for the terminal service API. Task requests, result posting, sub server resets and
     * connection tests go through it, and its exceptions are turned into error events here.
     */
    @Inject
    private TsApiClientService tsApiClientService;

    @Inject
    private TaskOperationService taskOperationService;

    @Inject
    private ConnectionPointService connectionPointService;

    /**
     * Records which terminals run a task from a file and where each result goes. The completion
     * handler asks it to choose between writing to a file and posting to the server.
     */
    @Inject
    private FileTaskOperationBookkeeper fileTaskOperationBookkeeper;

    @Inject
    private HomeClientUUIDService homeClientUUIDService;

    /**
     * Per-terminal flag, keyed by unique id, saying whether the single delayed resend has already
     * been used. The entry must be set before it is read, because reading unboxes the stored
     * Boolean; both check entry points set it to false first.
     */
    private Map<String, Boolean> terminalOperationResend = new ConcurrentHashMap<>();

    /**
     * Counts sub server reset retries for the current selection attempt. It is shared by all
     * terminals, and it is reset and used only inside the block guarded by subServerSelectionLock.
     */
    private int masterConnectionRetryCount = 0;

    /**
     * Configuration key for the resend delay in milliseconds; reSend falls back to 10000 when the
     * key is absent.
     */
    private static final String RESEND_SLEEP = "ReSendSleep";

    /**
     * affect on how tasks are fetched from server is true - normal operating mode online is normal false - offline
     * usage
     */
    private boolean operatingModeOnline;

    /**
     * Serializes sub server selection, so that two terminals starting a check at the same time do
     * not both reset the shared sub server connection or the shared retry counter.
     */
    private final Object subServerSelectionLock = new Object();

    @Override
    protected final void beforeServicesInitialization() throws ApplicationStartupException {
        // The base class setup runs first, then handlers are registered before any service is
        // initialized, so events raised during initialization already reach this core and its
        // services.
        super.beforeServicesInitialization();

        registerEventHandlers();

        // Gives the UI its back-reference, so that UI actions such as shutdown, saving or file
        // tasks call back into this instance.
        ui.setCore(this);
    }

    private void registerEventHandlers() {
        // Each handler is registered together with its runtime class, presumably so the registry
        // can find its @EventHandler methods. unregisterEventHandlers later removes every
        // registered handler, not only these five.
        EventHandlerRegistry.register(this, getClass());

        EventHandlerRegistry.register(operationProgressHandler, operationProgressHandler.getClass());
        EventHandlerRegistry.register(connectionPointService, connectionPointService.getClass());
        EventHandlerRegistry.register(fileTaskOperationBookkeeper, fileTaskOperationBookkeeper.getClass());
        EventHandlerRegistry.register(tsApiClientService, tsApiClientService.getClass());
    }

    @Override
    protected final void afterServicesInitialization() throws ApplicationStartupException {
        super.afterServicesInitialization();

        try {
            // The operating mode is read from user configuration before anything else, so
            // connection events that arrive during startup already see the configured online or
            // offline flag.
            updateOperatingMode();
            ui.display();

            // The overlay shows the restart info text while the services start. The finally block
            // hides it again, whether startup succeeds or fails.
            ui.setOperationInProgress(SystemControl.getLocalization().getLocalizedString("plugin.restart.infoText"));

            String identifier = homeClientUUIDService.getHomeClientUUID();
            String version = homeClientUUIDService.getHomeClientVersion();
            // The client identifier and version are written to the system log and then handed to
            // the API client, which needs them before any request is sent.
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_STARTED.getNumber(), identifier, version);

            tsApiClientService.initialize(identifier, version);
            connectionPointService.initialize();
            taskOperationService.initialize();

        } catch (Exception e) {
            // Any startup failure, checked or not, is rethrown unchecked, so startup does not go
            // on with half-initialized services.
            throw new RuntimeException(e);
        } finally {
            ui.hideOperationInProgress();
        }
    }

    @EventHandler
    public void handleTerminalConnectionEvent(TerminalConnectionEvent event) {

        TerminalConnectionChange connectionChange = event.getConnectionChange();
        TerminalBasicInfo tbi = event.getTerminalBasicInfo();

        // On connect, known terminals in online mode start a task check at once. Offline mode or
        // an unknown terminal only moves the progress to waiting, and the user then starts a file
        // task or a manual check.
        if (connectionChange == TerminalConnectionChange.CONNECTED) {
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_TERMINAL_CONNECTED.getNumber(), tbi.getUniqueId());

            if (!operatingModeOnline || TerminalBasicInfo.isUnknownTerminal(tbi)) {
                TerminalOperationProgressEvent progressEvent = new TerminalOperationProgressEvent(tbi);
                progressEvent.setOperationPhase(OperationPhase.WAITING_FOR_OPERATION);
                EventDispatcher.dispatchEvent(progressEvent);
            } else {
                // Clears the terminal's resend flag so that a new connection gets a fresh resend
                // chance. checkTerminalTasks clears it again as well.
                setReSendDoneForTerminal(tbi.getUniqueId(), false);
                checkTerminalTasks(tbi);
            }
        } else {
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_TERMINAL_DISCONNECTED.getNumber(), tbi.getUniqueId());
        }
    }

    /**
     * Resets the sub server connection and retries only on ProcessingException, through
     * retryResetSubServerConnection. With the counter reset to 0, the first and second failures
     * raise it to 1 and then 2, which still allows another attempt. The third call sees 2 > 1,
     * dispatches GET_CONNECTION_EXCEPTION and returns false, so there are at most three reset
     * attempts in all.
     */
    private boolean chooseNewSubServer(TerminalBasicInfo tbi) {
        boolean success = true;
        if (masterConnectionRetryCount > 1) {
            sendOperationCompletedWithErrorEvent(tbi, OperationError.GET_CONNECTION_EXCEPTION);
            return false;
        }
        try {

            // reset sub server connection
            tsApiClientService.resetSubServerConnection();
        } catch (ProcessingException e) {
            // log
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_GET_CONNECTION_FAILED.getNumber(),
                    tbi.getUniqueId());

            // retry until the retry count is exceeded
            return retryResetSubServerConnection(tbi);
        } catch (ServerErrorException e) {
            // A server error or any other exception ends selection at once with no retry. It
            // dispatches an error event and hands the exception to the shared exception handler.
            sendOperationCompletedWithErrorEvent(tbi, OperationError.SERVER_SIDE_ERROR);
            HomeClientExceptionHandler.getInstance().handle(e);
            success = false;
        } catch (Exception e) {
            // log
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_GET_UNKNOWN_EXCEPTION.getNumber(),
                    tbi.getUniqueId());
            // ui
            sendOperationCompletedWithErrorEvent(tbi, OperationError.UNKNOWN_EXCEPTION);
            HomeClientExceptionHandler.getInstance().handle(e);
            success = false;
        }
        return success;
    }

    /**
     * Counts the failed attempt and then recurses. The recursion ends because the counter check at
     * the top of chooseNewSubServer stops it once more than one retry has been made.
     */
    private boolean retryResetSubServerConnection(TerminalBasicInfo tbi) {
        masterConnectionRetryCount++;
        return chooseNewSubServer(tbi);
    }

    @EventHandler
    public void handleTaskOperationCompleteEvent(TerminalTaskOperationCompleteEvent completeEvent) {

        TRACER.info("Task operation for terminal %s was completed", completeEvent.getTerminalBasicInfo()
                .getUniqueId());

        // POST_RESULT is announced before the result is encrypted or delivered, so the UI shows
        // the delivery phase on both the file path and the server path.
        TerminalOperationProgressEvent progressEvent = new TerminalOperationProgressEvent(
                completeEvent.getTerminalBasicInfo());
        progressEvent.setTerminalPrimaryOperation(completeEvent.getTerminalPrimaryOperation());
        progressEvent.setOperationPhase(OperationPhase.POST_RESULT);
        EventDispatcher.dispatchEvent(progressEvent);

        boolean isFileTaskOperationInProgress = false;

        try {
            // The bookkeeper decides where the result goes. If it rejects the id with
            // IllegalArgumentException, the flag stays false and the result is posted to the
            // server.
            isFileTaskOperationInProgress = fileTaskOperationBookkeeper.isFileTaskOperationInProgress(completeEvent
                    .getTerminalBasicInfo().getUniqueId());
        } catch (IllegalArgumentException iae) {
            TRACER.warn("handleTaskOperationCompleteEvent(): Possible problem encountered. "
                    + "For some reason the terminal's unique id was not received from the event. "
                    + "Cannot find out that is this task operation started from the file or "
                    + "through the online connection. " + "Intepreting that this is started through "
                    + "the online connection.");
        }

        TerminalBasicInfo terminalBasicInfo = completeEvent.getTerminalBasicInfo();
        TaskOperationResultFile resultFile = completeEvent.getResult();

        TaskOperationFileContainer resultFileContainer =
                wrapTaskOperationResult(terminalBasicInfo, resultFile);

        // A null container means result encryption failed. The terminal gets
        // MAKE_RESULT_FILE_ERROR and nothing is written or posted.
        if (resultFileContainer == null) {
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_MAKE_RESULT_FILE_ERROR.getNumber(),
                    terminalBasicInfo.getUniqueId());
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.MAKE_RESULT_FILE_ERROR);
            return;
        }

        if (isFileTaskOperationInProgress) {
            writeTaskOperationResultToFile(resultFileContainer, terminalBasicInfo);
        } else {
            sendTaskOperationResultToServer(resultFileContainer, terminalBasicInfo);
        }
    }

    /**
     * Encrypts the result file through the security service and then serializes it into a
     * container marked as a result file. It returns null whenever the encryption outcome is
     * anything other than SEC_OK.
     */
    private TaskOperationFileContainer wrapTaskOperationResult(TerminalBasicInfo terminalBasicInfo,
                                                               TaskOperationResultFile resultFile) {
        SecurityProblem result = encryptResultFile(resultFile);

        if (result != SecurityProblem.SEC_OK) {
            return null;
        }

        return TaskOperationFileContainer.createDefault(TaskFileType.TASK_OPERATION_RESULT_FILE,
                SerializationUtils.serializeObject(resultFile));
    }

    @Override
    public void addConnectionPoints(List<ComPort> comPorts) throws ConfigurationException {
        connectionPointService.addConnectionPoints(comPorts);
    }

    /**
     * Configuration errors during removal are only traced and never rethrown to the UI caller.
     */
    @Override
    public void removeConnectionPoint(final int portNumber) {
        try {
            connectionPointService.removeConnectionPoint(portNumber);
        } catch (ConfigurationException e) {
            TRACER.error("Configuration error during removal of connection point: %s", e.getMessage());
        }
    }

    @EventHandler
    public void handleConnectionPointEvent(ConnectionPointChangeEvent event) {
        try {
            // Only additions and removals are saved to secure configuration. Any other change kind
            // is ignored, and a security failure while saving is only traced.
            switch (event.getChange()) {
                case ADDED:
                case REMOVED:
                    configurationService.saveSecureConfiguration();
                    break;
                default:
                    break;
            }
        } catch (SecurityOperationException e) {
            TRACER.error("Security error during handling of connection point event: %s", e.getMessage());
        }
    }

    /**
     * This is local logging settings modification handler. It reinitializes the system log after a
     * configuration change.
     */
    @EventHandler
    public void handleConfigurationChangeEvent(ConfigurationChangeEvent event) {
        // Runs when saveConfiguration dispatches the change event, so log settings edited by the
        // user take effect without a restart.
        try {
            initializeSystemLog();
        } catch (ConfigurationException | InvalidConfigurationException e) {
            TRACER.error("Incorrect logging configuration, unable to initialize.");
        }
    }

    @Override
    public ConnectionPoint getTerminalConnectionPoint(TerminalBasicInfo terminalBasicInfo) {
        return connectionPointService.getTerminalConnectionPoint(terminalBasicInfo);
    }

    @Override
    public List<ComPort> getAvailableComPorts() {
        return connectionPointService.getAvailableComPorts();
    }

    @Override
    public int getAmountOfConfiguredConnectionPoints() {
        return connectionPointService.getAmountOfConfiguredConnectionPoints();
    }

    @Override
    public boolean checkTerminalTasks(final TerminalBasicInfo tbi) {
        // Public entry for a plain task check. Progress is initialized as an online operation
        // (false) and the resend flag is cleared before the shared fetch-and-start path runs.
        SystemControl.getSystemLog().log(LogType2.HOMECLIENT_GET_TERMINAL_TASKS.getNumber(), tbi.getUniqueId());
        TRACER.info("Check available task for terminal %s", tbi);

        operationProgressHandler.initializeOperationProgress(tbi, false);
        setReSendDoneForTerminal(tbi.getUniqueId(), false);
        // Returns true only if a task was fetched, decrypted and handed to the task operation
        // service. Every failure along the way has already been reported by an error event or log
        // entry.
        return startCheckTerminalTasksOperation(tbi, OperationRequestType.CHECK_TASK);
    }

    @Override
    public void checkTerminalTasksAndSynchronize(TerminalBasicInfo tbi) {
        // Same path as checkTerminalTasks, but it asks the server for CHECK_TASK_AND_SYNCHRONIZE,
        // and the boolean outcome is discarded.
        SystemControl.getSystemLog()
                .log(LogType2.HOMECLIENT_GET_TERMINAL_TASKS_AND_SYNC.getNumber(), tbi.getUniqueId());
        TRACER.info("Check available task and synchronize configuration for terminal %s", tbi);

        operationProgressHandler.initializeOperationProgress(tbi, false);
        setReSendDoneForTerminal(tbi.getUniqueId(), false);
        startCheckTerminalTasksOperation(tbi,
                OperationRequestType.CHECK_TASK_AND_SYNCHRONIZE);
    }

    private void resetMasterConnectionRetryCount() {
        masterConnectionRetryCount = 0;
    }

    /**
     * Announces CHECKING_TASK and selects a sub server if needed. It then fetches the task and
     * starts it, and a false return means one of those steps failed and already reported why.
     */
    private boolean startCheckTerminalTasksOperation(final TerminalBasicInfo tbi,
                                                     final OperationRequestType operationRequestType) {
        TerminalOperationProgressEvent progressEvent = new TerminalOperationProgressEvent(tbi);
        progressEvent.setOperationPhase(OperationPhase.CHECKING_TASK);
        EventDispatcher.dispatchEvent(progressEvent);

        synchronized (subServerSelectionLock) {

            // A new sub server is chosen when no other terminal is busy or when none is selected
            // yet. While other terminals run operations on the selected sub server, it is kept, so
            // their connection is not reset under them.
            if (!operationProgressHandler.areOtherTerminalOperationsInProgress(tbi.getUniqueId()) || !isSubServerSelected()) {
                // select a new sub server unless other operations already use a selected one
                resetMasterConnectionRetryCount();
                if (!chooseNewSubServer(tbi)) {
                    return false;
                }
            }
        }

        // The fetch runs outside the lock, so a slow request or a resend delay for one terminal
        // does not block sub server selection for the others.
        TaskOperationFile taskOperation = fetchTaskOperationFromServer(tbi, operationRequestType);
        return taskOperation != null && startTaskOperation(tbi, taskOperation);
    }

    private boolean isSubServerSelected() {
        return tsApiClientService.isSubServerConnectionInitialized();
    }

    private TaskOperationFile fetchTaskOperationFromServer(TerminalBasicInfo tbi,
                                                           OperationRequestType operationRequestType) {
        TerminalOperationProgressEvent progressEvent = new TerminalOperationProgressEvent(tbi);

        try {
            // Any non-success status or a response of another type yields null. checkResponse has
            // already dispatched the error event for a failed status.
            ServiceResponse response = tsApiClientService.getTerminalServiceTask(tbi, operationRequestType);

            if (!checkResponse(tbi, response) || !TaskOperationResponse.class.isInstance(response)) {
                return null;
            }

            TaskOperationResponse taskOperationResponse = (TaskOperationResponse) response;

            // Also stores the terminal status reported in the task file. An inactive terminal ends
            // the operation as COMPLETED rather than as an error.
            if (!checkTaskOperationResponse(tbi, taskOperationResponse)) {
                return null;
            }

            TaskOperationFileContainer taskFileContainer =
                    taskOperationResponse.getTaskOperationFileContainer();

            if (taskFileContainer == null) {
                return null;
            }

            byte[] fileData = taskFileContainer.getFileData();
            // The container bytes are deserialized into the task operation. Decryption comes
            // later, in startTaskOperation.
            return (TaskOperationFile) SerializationUtils.deserializeObject(fileData);
        } catch (OperatingModeException e) {
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_GET_TASK_IN_OFFLINE_MODE.getNumber(),
                    tbi.getUniqueId());
            sendOperationCompletedWithErrorEvent(tbi, OperationError.OPERATING_MODE_OFFLINE_EXCEPTION);
        } catch (ProcessingException e) {
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_GET_CONNECTION_FAILED.getNumber(),
                    tbi.getUniqueId());
            // A connection failure starts at most one delayed retry of the whole check through
            // reSend. That retry runs the fetch and start itself, and this call still returns null
            // afterwards.
            reSend(tbi, operationRequestType);
        } catch (ServerErrorException e) {
            sendOperationCompletedWithErrorEvent(tbi, OperationError.SERVER_SIDE_ERROR);
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_SERVER_SIDE_EXCEPTION.getNumber(),
                    progressEvent.getTerminalBasicInfo().getUniqueId(), ApiResponseCodes.INTERNAL_SERVER_ERROR);
        } catch (SecurityOperationException e) {
            sendOperationCompletedWithErrorEvent(tbi, OperationError.ENCRYPT_TASK_REQUEST_EXCEPTION);
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_ENCRYPT_TASK_REQUEST_EXCEPTION.getNumber(),
                    tbi.getUniqueId());
        } catch (TsApiResponseParsingException e) {
            sendOperationCompletedWithErrorEvent(tbi, OperationError.RESPONSE_ERROR);
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_GET_RESPONSE_ERROR.getNumber(),
                    tbi.getUniqueId());
        }

        return null;
    }

    /**
     * Decrypts the task in place through the security service, then hands it to the task operation
     * service, whose completion event comes back to handleTaskOperationCompleteEvent. A
     * TaskOperationException is only logged here and dispatches no error event from this method.
     */
    private boolean startTaskOperation(TerminalBasicInfo tbi, TaskOperationFile taskOperation) {
        try {
            securityService.decryptTaskFile(taskOperation);
            taskOperationService.executeTaskOperation(tbi, taskOperation);
            return true;
        } catch (SecurityOperationException e) {
            sendOperationCompletedWithErrorEvent(tbi, OperationError.DECRYPT_TASK_FILE_EXCEPTION);
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_DECRYPT_TASK_FILE_EXCEPTION.getNumber(),
                    tbi.getUniqueId());
        } catch (TaskOperationException e) {
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_TASK_OPERATION_EXCEPTION.getNumber(),
                    tbi.getUniqueId());
        }
        return false;
    }

    /**
     * Uses the terminal's resend flag as a one-shot guard. The first connection failure sets the
     * flag, sleeps and repeats the check, while a second failure while the flag is true reports
     * GET_CONNECTION_EXCEPTION. For example, with no ReSendSleep key the calling thread waits
     * 10000 ms before retrying.
     */
    private void reSend(TerminalBasicInfo terminalBasicInfo, OperationRequestType operationRequestType) {
        // Try resend after time interval

        String terminalUniqueId = terminalBasicInfo.getUniqueId();

        boolean reSendDone = isReSendDoneForTerminal(terminalUniqueId);

        if (!reSendDone) {
            // The flag is set before sleeping and retrying, so a failure inside the nested retry
            // takes the else branch instead of recursing again.
            setReSendDoneForTerminal(terminalUniqueId, true);

            TRACER.error("Propably connection exception - Resend one more time!");

            try {
                // get sleep time from configuration file
                int sleep = SystemControl.getConfiguration().getInteger(RESEND_SLEEP, 10000);

                // sleep
                Thread.sleep(sleep);
            } catch (InterruptedException | ConfigurationException e) {
                // An interrupted sleep or unreadable delay setting is handled, and the retry still
                // runs right away.
                HomeClientExceptionHandler.getInstance().handle(e);
            }

            // This repeats the full path, including CHECKING_TASK progress and the sub server
            // check, not only the fetch.
            startCheckTerminalTasksOperation(terminalBasicInfo, operationRequestType);
        } else {
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.GET_CONNECTION_EXCEPTION);
        }
    }

    /**
     * Check service's response for success flag
     *
     * @return True if request was handled on the server side without errors
     */
    private boolean checkResponse(final TerminalBasicInfo terminalBasicInfo, ServiceResponse response) {
        String uniqueId = terminalBasicInfo.getUniqueId();
        int responseStatusCode = response.getResponseStatusCode();

        if (responseStatusCode == ApiResponseCodes.SUCCESS) {
            return true;
        } else {
            // Every non-success status is logged with its numeric code before it is mapped to an
            // error event.
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_SERVER_SIDE_EXCEPTION.getNumber(),
                    uniqueId, responseStatusCode);
        }

        switch (responseStatusCode) {
            // A terminal service error passes the server's status text on as the custom message,
            // so the user sees the server's own wording. Any other failing code becomes the
            // generic SERVER_SIDE_ERROR.
            case ApiResponseCodes.TERMINAL_SERVICE_ERROR:
                String errorMessage = response.getResponseStatusText();
                SystemControl.getSystemLog().log(LogType2.HOMECLIENT_GET_UNKNOWN_EXCEPTION.getNumber(),
                        errorMessage);
                sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.TERMINAL_SERVICE_ERROR,
                        errorMessage);
                break;
            default:
                sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.SERVER_SIDE_ERROR);
                break;
        }
        return false;
    }

    private boolean checkTaskOperationResponse(final TerminalBasicInfo terminalBasicInfo,
                                               final TaskOperationResponse taskOperation) {
        // The status comes from the task file carried by the response. Null when the response
        // holds no container or file, and in that case the stored status is left unchanged.
        TerminalStatusInfo terminalStatus = getTerminalStatusInfo(taskOperation);
        if (terminalStatus != null) {
            operationProgressHandler.setTerminalStatus(terminalBasicInfo, terminalStatus);
        }

        TerminalOperationProgressEvent progressEvent = new TerminalOperationProgressEvent(terminalBasicInfo);

        String uniqueId = terminalBasicInfo.getUniqueId();

        // Any status other than ACTIVE, null included, ends the operation. Both a response error
        // and the inactive status are logged, and the phase goes straight to COMPLETED with no
        // error event.
        if (terminalStatus != TerminalStatusInfo.ACTIVE) {
            SystemControl.getSystemLog()
                    .log(LogType2.HOMECLIENT_GET_RESPONSE_ERROR.getNumber(), uniqueId);
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_TERMINAL_NOT_ACTIVE.getNumber(), uniqueId,
                    terminalStatus);
            progressEvent.setOperationPhase(OperationPhase.COMPLETED);
            EventDispatcher.dispatchEvent(progressEvent);
            return false;
        }

        // Only an active terminal reaches RESPONSE_RECEIVED, and the caller goes on to unpack the
        // task.
        progressEvent.setOperationPhase(OperationPhase.RESPONSE_RECEIVED);
        EventDispatcher.dispatchEvent(progressEvent);
        return true;
    }

    /**
     * Deserializes the container bytes into a task operation file and then decompresses and
     * deserializes its embedded status. The same container is deserialized again in
     * fetchTaskOperationFromServer.
     */
    private TerminalStatusInfo getTerminalStatusInfo(TaskOperationResponse taskOperation) {
        TaskOperationFileContainer taskFileContainer =
                taskOperation.getTaskOperationFileContainer();

        if (taskFileContainer == null) {
            return null;
        }

        byte[] fileData = taskFileContainer.getFileData();
        TaskOperationFile taskOperationFile = (TaskOperationFile) SerializationUtils
                .deserializeObject(fileData);

        if (taskOperationFile == null) {
            return null;
        }

        // get terminal status information from task operation file
        return SerializationUtils.deserializeAndDecompressObject(
                taskOperationFile.getTerminalStatusInfo());
    }

    /**
     * Runs an offline task from a file. It reads and validates the file, decrypts it, records the
     * result path with the bookkeeper and then executes it; on each early failure the overlay is
     * hidden before the error event is sent.
     */
    @Override
    public void startFileTask(TerminalBasicInfo terminalBasicInfo, File sourceTaskFilePath, File resultFilePath) {
        String terminalTei = terminalBasicInfo.getUniqueId();

        TRACER.info("startFileTask(): Starting the file task for the terminal: " + terminalTei
                + "; source task file path: " + sourceTaskFilePath.toString() + "; result file path: "
                + resultFilePath.toString());

        String operationProgressText =
                SystemControl.getLocalization().getLocalizedString("readingTaskFile.infoText");

        // Progress is initialized as a file operation (true), and the overlay shows the reading
        // text while the file is read and decrypted.
        initializeTaskOperationProgress(terminalBasicInfo, operationProgressText);

        TaskOperationFile taskOperation;

        try {
            taskOperation = readSourceFile(sourceTaskFilePath);
        } catch (TaskOperationException e) {
            ui.hideOperationInProgress();
            // TaskOperationException from readSourceFile means the container's format version is
            // newer than supported.
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.UNSUPPORTED_TASK_FILE_FORMAT_VERSION);
            TRACER.error("Failed to execute file task for terminal %s because task file format version was unsupported",
                    terminalBasicInfo.getUniqueId());
            return;
        } catch (IllegalArgumentException | IOException e) {
            ui.hideOperationInProgress();
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.READ_TASK_FILE_ERROR);
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_READ_TASK_FILE_ERROR.getNumber(), terminalTei);
            TRACER.error("Reading the task source file failed while tried to start the file task for the terminal. "
                    + "The task execution cannot be performed. The terminal id: " + terminalBasicInfo.getUniqueId());
            return;
        }

        // Checks that a task was read, that its TEI matches this terminal and that its firmware
        // data format is supported. It reports the failure itself, so the method just returns.
        if (!performValidationForTaskOperationFile(taskOperation, terminalBasicInfo)) {
            return;
        }

        try {
            securityService.decryptTaskFile(taskOperation);
        } catch (SecurityOperationException soe) {
            ui.hideOperationInProgress();
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.DECRYPT_TASK_FILE_EXCEPTION);
            TRACER.error("Security operation exception occured when trying to decrypt task file. "
                    + "The task execution cannot be performed. The terminal id: " + terminalTei
                    + "; The task file path: " + sourceTaskFilePath.toString()
                    + "; The error message from the exception: " + soe.getMessage() + "; The stack trace: " +
                    Arrays.toString(soe.getStackTrace()));
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_DECRYPT_TASK_FILE_EXCEPTION
                    .getNumber(), terminalTei);
            return;
        }

        // The overlay is hidden once decryption succeeds, before the task runs, because execution
        // progress is shown through progress events instead.
        ui.hideOperationInProgress();

        try {
            String terminalUniqueId = terminalBasicInfo.getUniqueId();
            // The bookkeeper entry must exist before execution starts. The completion handler
            // looks it up to send the result to resultFilePath instead of the server.
            fileTaskOperationBookkeeper.startFileTaskOperation(terminalUniqueId, resultFilePath);

            taskOperationService.executeTaskOperation(terminalBasicInfo, taskOperation);

            TRACER.info("startFileTask(): The file task execution request was delivered to TaskOperationService.");

        } catch (TaskOperationException toe) {
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_TASK_OPERATION_EXCEPTION.getNumber(),
                    terminalBasicInfo.getUniqueId());
        } catch (Exception e) {
            // On an unexpected failure the bookkeeper entry is removed again, so the terminal's
            // next completed operation is not taken for a file task.
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.UNKNOWN_EXCEPTION);
            fileTaskOperationBookkeeper.stopFileTaskOperation(terminalBasicInfo.getUniqueId());
            TRACER.error("Unknown exception encountered while starting the file task for the terminal. "
                    + "The error message from the exception: " + e.getMessage() + "; The stack trace: "
                    + Arrays.toString(e.getStackTrace()));
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_GET_UNKNOWN_EXCEPTION.getNumber(), terminalTei);
        }
    }

    /**
     * Restores a terminal from a task file along the same steps as startFileTask. It checks for a
     * missing task and the firmware data format, but does not compare the file's TEI with the
     * terminal.
     */
    @Override
    public void restoreTerminal(TerminalBasicInfo terminalBasicInfo, Path sourceFilePath, Path resultFilePath) {
        String terminalTei = terminalBasicInfo.getUniqueId();
        TRACER.info("Starting terminal restore operation for %s; source task file path: %s; result file path: %s",
                terminalTei, sourceFilePath.toString(), resultFilePath.toString());

        String operationProgressText =
                SystemControl.getLocalization().getLocalizedString("readingTaskFile.infoText");

        initializeTaskOperationProgress(terminalBasicInfo, operationProgressText);

        TaskOperationFile taskOperation;

        try {
            taskOperation = readSourceFile(sourceFilePath.toFile());
        } catch (TaskOperationException e) {
            ui.hideOperationInProgress();
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.UNSUPPORTED_TASK_FILE_FORMAT_VERSION);
            TRACER.error("Failed to restore terminal %s with task file because task file format version was unsupported",
                    terminalBasicInfo.getUniqueId());
            return;
        } catch (IllegalArgumentException | IOException e) {
            ui.hideOperationInProgress();
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.READ_TASK_FILE_ERROR);
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_READ_TASK_FILE_ERROR.getNumber(), terminalTei);
            TRACER.error("Reading the task source file failed when starting a terminal restore operation.The restore operation cannot be executed."
                    + "The terminal id: " + terminalBasicInfo.getUniqueId());
            return;
        }

        // readSourceFile returns null when the container is not a task operation file, which is
        // reported as a read error.
        if (taskOperation == null) {
            ui.hideOperationInProgress();
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.READ_TASK_FILE_ERROR);
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_READ_TASK_FILE_ERROR.getNumber(), terminalTei);
            TRACER.error("The task source file holds no task operation. The restore operation cannot be executed."
                    + "The terminal id: " + terminalTei);
            return;
        }

        if (!performOperationFwDataFormatValidation(terminalBasicInfo, taskOperation)) {
            return;
        }

        try {
            securityService.decryptTaskFile(taskOperation);
        } catch (SecurityOperationException soe) {
            ui.hideOperationInProgress();
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.DECRYPT_TASK_FILE_EXCEPTION);
            TRACER.error("Security operation exception occured when trying to decrypt task file. "
                    + "The task execution cannot be performed. The terminal id: " + terminalTei
                    + "; The task file path: " + sourceFilePath.toString()
                    + "; The error message from the exception: " + soe.getMessage() + "; The stack trace: " +
                    Arrays.toString(soe.getStackTrace()));
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_DECRYPT_TASK_FILE_EXCEPTION
                    .getNumber(), terminalTei);
            return;
        }

        ui.hideOperationInProgress();

        try {
            String terminalUniqueId = terminalBasicInfo.getUniqueId();
            // As in startFileTask, the result path is registered before execution so the
            // completion handler writes the result to a file.
            fileTaskOperationBookkeeper.startFileTaskOperation(terminalUniqueId, resultFilePath.toFile());

            taskOperationService.executeTaskOperation(terminalBasicInfo, taskOperation);

            TRACER.info("startFileTask(): The file task execution request was delivered to TaskOperationService.");

        } catch (TaskOperationException toe) {
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_TASK_OPERATION_EXCEPTION.getNumber(),
                    terminalBasicInfo.getUniqueId());
        } catch (Exception e) {
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.UNKNOWN_EXCEPTION);
            fileTaskOperationBookkeeper.stopFileTaskOperation(terminalBasicInfo.getUniqueId());
            TRACER.error("Unknown exception encountered while starting terminal restore operation for the terminal."
                    + " The error message from the exception: " + e.getMessage() + "; The stack trace: "
                    + Arrays.toString(e.getStackTrace()));
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_GET_UNKNOWN_EXCEPTION.getNumber(), terminalTei);
        }
    }

    /**
     * Shows the overlay text, initializes progress as a file operation (true) and announces
     * CHECKING_TASK. Both file entry points call it before reading the source file.
     */
    private void initializeTaskOperationProgress(TerminalBasicInfo terminalBasicInfo,
                                                 String operationProgressText) {
        ui.setOperationInProgress(operationProgressText);
        operationProgressHandler.initializeOperationProgress(terminalBasicInfo, true);

        TerminalOperationProgressEvent progressEvent = new TerminalOperationProgressEvent(terminalBasicInfo);
        progressEvent.setOperationPhase(OperationPhase.CHECKING_TASK);
        EventDispatcher.dispatchEvent(progressEvent);
    }

    private boolean performValidationForTaskOperationFile(TaskOperationFile taskOperation,
                                                          TerminalBasicInfo terminalBasicInfo) {
        String terminalTei = terminalBasicInfo.getUniqueId();

        if (taskOperation == null) {
            ui.hideOperationInProgress();
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.READ_TASK_FILE_ERROR);
            TRACER.error("Reading the task source file failed while tried to start the file task for the terminal. "
                    + "The task execution cannot be performed. The terminal id: " + terminalBasicInfo.getUniqueId());
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_READ_TASK_FILE_ERROR.getNumber(), terminalTei);
            return false;
        }

        String taskOperationTei = taskOperation.getTei();

        // A task file made for another terminal is refused with OFFLINE_WRONG_FILE_FOR_TERMINAL,
        // and both identifiers are logged.
        if (!taskOperationTei.equals(terminalTei)) {

            ui.hideOperationInProgress();
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_TASK_FILE_FOR_DIFFERENT_TERMINAL.getNumber(),
                    terminalTei, taskOperationTei);

            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.OFFLINE_WRONG_FILE_FOR_TERMINAL);
            return false;
        }

        return performOperationFwDataFormatValidation(terminalBasicInfo, taskOperation);
    }

    /**
     * Rejects tasks whose firmware package data format version is greater than the supported
     * constant. Equal or lower versions pass, so if the constant were 3, version 3 would pass and
     * 4 would fail.
     */
    private boolean performOperationFwDataFormatValidation(TerminalBasicInfo terminalBasicInfo,
                                                           TaskOperationFile taskOperationFile) {
        Long operationFwDataFormatVersion = taskOperationFile.getFwPackageDataFormatVersion();

        if (operationFwDataFormatVersion > CoreConstants.SUPPORTED_DATA_FORMAT_VERSION) {
            ui.hideOperationInProgress();
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_UNSUPPORTED_FIRMWARE_DATA_FORMAT.getNumber(),
                    terminalBasicInfo.getUniqueId(), operationFwDataFormatVersion);
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.UNSUPPORTED_FIRMWARE_DATA_FORMAT);
            return false;
        }

        return true;
    }

    /**
     * Only ProcessingException is turned into false. Other exceptions from the client service
     * propagate to the caller.
     */
    @Override
    public boolean testAPIConnection(final String serverIP, final String serverPort) {
        TRACER.info("Testing API connection to ip %s and port %s", serverIP, serverPort);
        try {
            return tsApiClientService.testAPIConnection(serverIP, serverPort);
        } catch (ProcessingException e) {
            TRACER.error("Connection test failed: %s", e.getMessage());
            return false;
        }
    }

    /**
     * Posts the wrapped result. Only the success status leads to COMPLETED, and any other status
     * or exception becomes an error event for the terminal.
     */
    private void sendTaskOperationResultToServer(TaskOperationFileContainer taskOperationResultFileContainer,
                                                 TerminalBasicInfo terminalBasicInfo) {
        TRACER.info("Sending the task operation result for the terminal %s.", terminalBasicInfo.getUniqueId());
        SystemControl.getSystemLog().log(LogType2.HOMECLIENT_POST_RESULT.getNumber(),
                terminalBasicInfo.getUniqueId());

        TerminalOperationProgressEvent progressEvent = new TerminalOperationProgressEvent(terminalBasicInfo);

        try {
            ServiceResponse response =
                    tsApiClientService.postTaskOperationResult(taskOperationResultFileContainer);

            if (response.getResponseStatusCode() != ApiResponseCodes.SUCCESS) {
                SystemControl.getSystemLog().log(LogType2.HOMECLIENT_POST_RESPONSE_ERROR.getNumber(),
                        terminalBasicInfo.getUniqueId());
                sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.POST_RESPONSE_EXCEPTION);
            } else {
                SystemControl.getSystemLog().log(LogType2.HOMECLIENT_COMPLETED.getNumber(),
                        terminalBasicInfo.getUniqueId());
                progressEvent.setOperationPhase(OperationPhase.COMPLETED);
                EventDispatcher.dispatchEvent(progressEvent);
            }
        } catch (OperatingModeException e) {
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_POST_IN_OFFLINE_MODE.getNumber(),
                    terminalBasicInfo.getUniqueId());
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.OPERATING_MODE_OFFLINE_EXCEPTION);
            HomeClientExceptionHandler.getInstance().handle(e);
        } catch (ProcessingException e) {
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_POST_CONNECTION_FAILED.getNumber(),
                    terminalBasicInfo.getUniqueId());
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.POST_CONNECTION_EXCEPTION);
            HomeClientExceptionHandler.getInstance().handle(e);
        } catch (Exception e) {
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_POST_UNKNOWN_EXCEPTION.getNumber(),
                    terminalBasicInfo.getUniqueId());
            sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.UNKNOWN_EXCEPTION);
            HomeClientExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Encrypts the result through the security service. It returns SEC_OK on success or the
     * problem type carried by the exception, which is traced and logged with the result's TEI.
     */
    private SecurityProblem encryptResultFile(TaskOperationResultFile taskOperationResult) {
        try {
            securityService.encryptTaskOperationResultFile(taskOperationResult);
            return SecurityProblem.SEC_OK;
        } catch (SecurityOperationException e) {
            SecurityProblem error = e.getType();
            TRACER.error("HomeClient result file encrypting failed for terminal: %s.",
                    taskOperationResult.getTei());
            TRACER.error("Result file encryption error code: %s", error.toInteger());
            SystemControl.getSystemLog().log(LogType2.HOMECLIENT_ENCRYPT_RESULT_FILE_EXCEPTION.getNumber(),
                    taskOperationResult.getTei());

            return error;
        }
    }

    /**
     * Shutdown is refused while any terminal operation runs. Otherwise it needs the user's
     * confirmation, and then handlers are removed before the base class shuts the common part
     * down.
     */
    @Override
    public void shutdown() {

        if (isTerminalOperationInProgress()) {
            ui.informShutdownNotPossibleBecauseTerminalOperationInProgress();
        } else {
            if (confirmShutdown()) {
                unregisterEventHandlers();
                // shutdown common part
                super.shutdown();
            }
        }
    }

    private boolean confirmShutdown() {
        return ui.confirmShutdown();
    }

    private void unregisterEventHandlers() {
        Map<Object, Class<?>> handlers = EventHandlerRegistry.getHandlers();
        // Iterates over a copy of the registry's keys, so unregistering handlers while looping
        // does not touch the map being iterated.
        List<Object> handlerList = new ArrayList<>(handlers.keySet());

        for (Object handler : handlerList) {
            EventHandlerRegistry.unregister(handler);
        }
    }

    /**
     * Requires an entry for the terminal. A missing id would unbox a null, and both check entry
     * points and connection events set the entry first.
     */
    private boolean isReSendDoneForTerminal(String terminalUniqueId) {
        return terminalOperationResend.get(terminalUniqueId);
    }

    private void setReSendDoneForTerminal(String terminalUniqueId, boolean reSendDone) {
        terminalOperationResend.put(terminalUniqueId, reSendDone);
    }

    /**
     * Saves user configuration and dispatches the change event that reinitializes the system log.
     * The operating mode is re-read afterwards even if saving failed.
     */
    @Override
    public void saveConfiguration() {
        try {
            configurationService.saveUserConfiguration();
            informConfigurationChangeEvent();
        } catch (ConfigurationException e) {
            TRACER.error("Failed to save user configuration.");
            HomeClientExceptionHandler.getInstance().handle(e);
        }
        updateOperatingMode();
    }

    private void informConfigurationChangeEvent() {
        EventDispatcher.dispatchEvent(new ConfigurationChangeEvent());
    }

    /**
     * Reads the online flag from user configuration, defaulting to online when the key is absent.
     * If reading fails, the previous value is kept.
     */
    private void updateOperatingMode() {
        try {
            Configuration userConfiguration = configurationService.getUserConfiguration();
            operatingModeOnline =
                    userConfiguration.getBoolean("SystemSettings.Server.onlineModeActive", true);
        } catch (ConfigurationException e) {
            TRACER.error("Failed to read system operating mode from configuration.");
            HomeClientExceptionHandler.getInstance().handle(e);
        }
    }

    @Override
    public boolean isOperatingModeOnline() {
        return operatingModeOnline;
    }

    @Override
    public void setLocale(Locale locale) {
        // The locale is switched in the localization service before the UI refreshes, so the
        // refreshed texts use the new locale.
        localizationService.setLocale(locale);
        ui.updateLocalization();
    }

    /**
     * Resets the API client connection, for example after server settings change. Configuration
     * errors go to the shared exception handler.
     */
    @Override
    public void updateAPIConnection() {
        SystemControl.getTrace().info("Updating API connection");
        try {
            tsApiClientService.resetConnection();
        } catch (ConfigurationException e) {
            HomeClientExceptionHandler.getInstance().handle(e);
        }
    }

    @Override
    public Locale getLocale() {
        return localizationService.getLocale();
    }

    @Override
    public TerminalOperationStatusContainer getTerminalOperationStatus(
            final TerminalBasicInfo terminalBasicInfo) {
        return operationProgressHandler.getTerminalOperationStatus(terminalBasicInfo);
    }

    @Override
    public TerminalStatusInfo getTerminalStatusInfo(final TerminalBasicInfo terminalBasicInfo) {
        return operationProgressHandler.getTerminalStatus(terminalBasicInfo);
    }

    @Override
    public boolean isTerminalOperationInProgress() {
        return operationProgressHandler.isTerminalOperationInProgress();
    }

    @Override
    public boolean isTerminalOperationInProgress(TerminalBasicInfo terminalBasicInfo) {
        return operationProgressHandler.isTerminalOperationInProgress(terminalBasicInfo
                .getUniqueId());
    }

    @Override
    public String getHomeClientUUID() {
        return homeClientUUIDService.getHomeClientUUID();
    }

    @Override
    public String getHomeClientVersion() {
        return homeClientUUIDService.getHomeClientVersion();
    }

    /**
     * Reads the whole file and deserializes a container, returning null if its type is not
     * TASK_OPERATION_FILE. It then deserializes the task and checks the container's format
     * version. I/O and deserialization failures are handled and rethrown, and a version newer than
     * supported throws TaskOperationException.
     */
    private TaskOperationFile readSourceFile(File sourceTaskFilePath) throws IllegalArgumentException, IOException,
            TaskOperationException {

        TRACER.trace("readSourceFile(): Reading the source task file from the path: %s",
                sourceTaskFilePath.toString());

        byte[] taskOperationData;

        try {
            taskOperationData = FileUtils.readFileToByteArray(sourceTaskFilePath);
        } catch (IOException ioe) {
            TRACER.error("Reading the source file failed. The error message from the exception: " + ioe.getMessage()
                    + ". Throwing the exception to the upper level.");

            HomeClientExceptionHandler.getInstance().handle(ioe);
            throw ioe;
        }

        TaskOperationFile taskOperation;

        try {
            TaskOperationFileContainer taskOperationFileContainer =
                    (TaskOperationFileContainer) SerializationUtils.deserializeObject(taskOperationData);

            if (taskOperationFileContainer.getFileType() != TaskFileType.TASK_OPERATION_FILE) {
                TRACER.error("Reading the source file failed due to file content error. Detected that the content "
                        + "container is not used for the source file delivering purposes. Giving no reading result back.");
                return null;
            }

            byte[] fileData = taskOperationFileContainer.getFileData();
            taskOperation = (TaskOperationFile) SerializationUtils.deserializeObject(fileData);

            int taskFileFormatVersion = taskOperationFileContainer.getFileVersion();

            // The format version is checked after the inner task is deserialized, so an
            // unsupported version is refused even when the bytes could be read.
            if (taskFileFormatVersion > CoreConstants.SUPPORTED_TASK_FILE_FORMAT_VERSION) {
                SystemControl.getSystemLog().log(LogType2.HOMECLIENT_UNSUPPORTED_TASK_FILE_FORMAT.getNumber(),
                        taskFileFormatVersion);
                throw new TaskOperationException("Task operation failed because of unsupported task file format",
                        OperationError.UNSUPPORTED_TASK_FILE_FORMAT_VERSION);
            }
        } catch (IllegalArgumentException e) {
            TRACER.error("Reading the source file failed due to deserializing error occured."
                    + "The error message from the exception: " + e.getMessage()
                    + ". Throwing the exception to the upper level.");

            HomeClientExceptionHandler.getInstance().handle(e);
            throw e;
        }

        TRACER.trace("readSourceFile(): The source task file was read successfully.");

        return taskOperation;
    }

    /**
     * Writes the result file, then always removes the terminal's bookkeeper entry, whether the
     * write succeeded or was cancelled. The terminal's next operation then goes back to the online
     * path.
     */
    private void writeTaskOperationResultToFile(TaskOperationFileContainer taskOperationResultContainer,
                                                TerminalBasicInfo terminalBasicInfo) {
        TRACER.info("Writing the task operation result file for the terminal %s.", terminalBasicInfo.getUniqueId());
        SystemControl.getSystemLog().log(LogType2.HOMECLIENT_POST_RESULT.getNumber(),
                terminalBasicInfo.getUniqueId());

        TerminalOperationProgressEvent progressEvent = new TerminalOperationProgressEvent(terminalBasicInfo);

        FileWriteResult writeResult = writeResultFile(terminalBasicInfo, taskOperationResultContainer);

        fileTaskOperationBookkeeper.stopFileTaskOperation(terminalBasicInfo.getUniqueId());

        Path destinationPath = writeResult.getDestinationPath();

        // On success the COMPLETED event carries the path actually written, which may differ from
        // the path first chosen if the user picked another.
        if (writeResult.isSuccess()) {
            progressEvent.setOperationPhase(OperationPhase.COMPLETED);
            progressEvent.setResultFilePath(destinationPath.toString());
            EventDispatcher.dispatchEvent(progressEvent);

            TRACER.info("The file task operation for the terminal %s is handled.", terminalBasicInfo.getUniqueId());
        } else {
            OperationError possibleProblem = writeResult.getPossibleProblem();
            // Each known write problem is logged and reported as an error event. Any other problem
            // value leaves the operation without a completion event.
            switch (possibleProblem) {
                case WRITE_RESULT_FILE_ERROR:
                    SystemControl.getSystemLog().log(LogType2.HOMECLIENT_WRITE_RESULT_FILE_ERROR.getNumber(),
                            terminalBasicInfo.getUniqueId());
                    sendOperationCompletedWithErrorEvent(terminalBasicInfo, OperationError.WRITE_RESULT_FILE_ERROR);
                    break;
                case WRITE_RESULT_USER_CANCELLED_OPERATION:
                    SystemControl.getSystemLog().log(LogType2.HOMECLIENT_WRITE_RESULT_USER_CANCELLED_OPERATION.getNumber(),
                            terminalBasicInfo.getUniqueId());
                    sendOperationCompletedWithErrorEvent(terminalBasicInfo,
                            OperationError.WRITE_RESULT_USER_CANCELLED_OPERATION);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps writing until a write succeeds or the user cancels. After each failed attempt the user
     * is asked for a new path, which is stored with the bookkeeper and used by the recursive call.
     */
    private FileWriteResult writeResultFile(TerminalBasicInfo terminalBasicInfo,
                                            TaskOperationFileContainer resultFileContainer) {

        // The result container is serialized again as a whole, so the file holds the container
        // with its type marker, not just the result bytes.
        byte[] resultFileData = SerializationUtils.serializeObject(resultFileContainer);

        File filePath = fileTaskOperationBookkeeper.getFileTaskResultFilePath(terminalBasicInfo.getUniqueId());
        FileWriteResult writeResult = writeResultFileData(filePath, resultFileData);

        // If success, operation goes to completed state
        if (writeResult.isSuccess()) {
            return writeResult;
        }

        // If fail, ask for valid path
        TRACER.info("Failed to write file task result to path %s. Asking new path from user", filePath.getPath());

        File newFilePath = ui.getNewTaskResultWritePath(filePath);

        // If user decides not to write the file anywhere, the operation is cancelled
        if (newFilePath == null) {
            writeResult.setPossibleProblem(OperationError.WRITE_RESULT_USER_CANCELLED_OPERATION);
        } else {
            fileTaskOperationBookkeeper.setNewWritePathToResultFile(terminalBasicInfo.getUniqueId(), newFilePath);

            writeResult = writeResultFile(terminalBasicInfo, resultFileContainer);
        }

        return writeResult;
    }

    /**
     * Writes the bytes with Commons IO, which creates missing parent directories, and reports
     * success or failure with the path attempted. The IOException is only traced.
     */
    private FileWriteResult writeResultFileData(File file, byte[] data) {
        TRACER.trace("Writing the task operation result file to the path: %s",
                file);

        try {
            FileUtils.writeByteArrayToFile(file, data);
            TRACER.trace("The result file was written successfully.");
        } catch (IOException e) {
            TRACER.error("Writing the result file to failed: %s", e.getMessage());
            return new FileWriteResult(file.toPath(), false);
        }

        return new FileWriteResult(file.toPath(), true);
    }

    private void sendOperationCompletedWithErrorEvent(TerminalBasicInfo tbi, OperationError error) {
        sendOperationCompletedWithErrorEvent(tbi, error, null);
    }

    /**
     * Wraps the error code and optional custom message in a container and dispatches it as a
     * completion-with-error event. Every failure path in this class reports to the UI and progress
     * handler this way.
     */
    private void sendOperationCompletedWithErrorEvent(TerminalBasicInfo tbi,
                                                      OperationError error, String customErrorMessage) {
        TerminalOperationCompletedWithErrorEvent operationCompletedWithErrorEvent =
                new TerminalOperationCompletedWithErrorEvent(tbi);
        OperationErrorContainer errorContainer = new OperationErrorContainer(error, customErrorMessage);
        operationCompletedWithErrorEvent.setErrorContainer(errorContainer);
        EventDispatcher.dispatchEvent(operationCompletedWithErrorEvent);
    }

    @Override
    public void bringUIToFront() {
        ui.bringToFront();
    }
}
