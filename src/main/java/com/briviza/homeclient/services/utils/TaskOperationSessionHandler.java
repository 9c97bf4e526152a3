package com.briviza.homeclient.services.utils;

import com.briviza.base.TaskOperationFile;
import com.briviza.base.TaskOperationResultFile;
import com.briviza.homeclient.exceptions.TaskOperationException;
import com.briviza.homeclient.operations.OperationCommand;
import com.briviza.homeclient.operations.OperationError;
import com.briviza.homeclient.operations.OperationIdentifier;
import com.briviza.homeclient.operations.OperationResult;
import com.briviza.homeclient.operations.TaskOperationContainer;
import com.briviza.homeclient.operations.TaskOperationPrerequisites;
import com.briviza.homeclient.operations.TerminalOperationCommand;
import com.briviza.homeclient.operations.TerminalPrimaryOperation;
import com.garvatix.data.infomodel.terminalmanagement.ParameterValueInfo;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.plugins.requests.Request;
import com.garvatix.plugins.requests.TerminalSetConfigurationRequest;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.log.protos.LogTypes2;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SerializationUtils;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;

/**
 * Helper class to maintain session information for all currently executing task operations.
 *
 */
@Named
public class TaskOperationSessionHandler {

	/**
	 * Trace identifier for this handler.
	 */
	protected static final String TRACE_IDENTIFIER = "TaskOperationSessionHandler";

	/** Map of terminal IDs and their respective operation commands */
	private Map<String, TaskOperationContainer> deviceOperationCommandMap = new ConcurrentHashMap<>();

	/**
	 * Starts operation by setting up the list of commands that shall be executed first.
	 *
	 * @param terminalBasicInfo Connected terminal into which the task operation is executed.
	 * 	 This might be the same as the {@link TaskOperationFile#getTerminalBasicInfo()} or not.
	 * @param taskOperationFile Task operation file
	 * @return Terminal op command that can be executed first
	 * @throws TaskOperationException TaskOperationException
	 */
	public synchronized TerminalOperationCommand startOperation(TerminalBasicInfo terminalBasicInfo, TaskOperationFile taskOperationFile) throws TaskOperationException {
		// The key is the connected terminal's id, which may differ from the terminal named inside
		// the task file.
		String tei = terminalBasicInfo.getUniqueId();
		TaskOperationContainer taskContainer = deviceOperationCommandMap.get(tei);
		// Only one operation can run per terminal id. While an entry exists, the call falls
		// through to the exception at the end of the method.
		if(taskContainer == null) {
			// Make no assumptions that the task operation is for the terminal.
			// Check if we need to verify the terminal basic info.
			TerminalBasicInfo terminalBasicInfoInTask = SerializationUtils.deserializeAndDecompressObject(taskOperationFile.getTerminalBasicInfo());
			// Here the deserialized terminal is used only to reject a task that names no terminal.
			if(terminalBasicInfoInTask == null) {
				// Error situation where the task does not specify any terminal.
				throw new TaskOperationException("No terminal defined for task operation, cannot start operation.");
			}

			// For an unknown terminal, the container also receives the connected terminal's info.
			// Otherwise it is built from the task file alone.
			if (TerminalBasicInfo.isUnknownTerminal(terminalBasicInfo)) {
				// Do NOT verify terminal basic info, at least for now.
				taskContainer = new TaskOperationContainer(taskOperationFile, terminalBasicInfo);
			}
			else {
				taskContainer = new TaskOperationContainer(taskOperationFile);
			}
			// The container is stored before validation. If validation throws, the entry stays
			// registered, so later starts for this id are refused until something removes it, for
			// example cancelOperation.
			deviceOperationCommandMap.put(tei, taskContainer);
			performTaskExecutionValidationForTerminal(terminalBasicInfo, taskContainer);
			// The first command comes from the container and is paired with the connected
			// terminal, not the task's terminal.
			return new TerminalOperationCommand(terminalBasicInfo, taskContainer.getNextOperation());
		}
		throw new TaskOperationException("A previous operation is ongoing for the device in the task operation.");
	}

	private void performTaskExecutionValidationForTerminal(TerminalBasicInfo terminalBasicInfo, TaskOperationContainer taskOperationContainer)
			throws TaskOperationException {
		if(!isOKToExecuteTaskForTerminal(terminalBasicInfo, taskOperationContainer)) {
			throw new TaskOperationException("Connected terminal software does not match task terminal software!",
											 OperationError.TERMINAL_UPDATE_ERROR);
		}
	}

	private boolean isOKToExecuteTaskForTerminal(TerminalBasicInfo terminalBasicInfo, TaskOperationContainer operationContainer) {
		List<OperationIdentifier> terminalCommands = operationContainer.getTerminalCommandsList();
		// A task with no terminal commands is always allowed.
		if(terminalCommands.isEmpty()) {
			return true;
		}

		// Only the first command decides the outcome. Later commands are not inspected.
		OperationIdentifier operation = terminalCommands.get(0);
		Request request = operationContainer.getRequestForOperation(operation);
		SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.INFO, "Check if task with first operation %s is OK to executed to terminal %s",
						   operation.getOperationCommand(), terminalBasicInfo.getUniqueId());

		// READ_DEVICE always compares versions. UPDATE_DEVICE compares them only when no firmware
		// is included. Every other command is allowed.
		switch(operation.getOperationCommand()) {
			case READ_DEVICE:
				return checkIfTerminalSoftwareMatches(terminalBasicInfo, request.getTerminalBasicInfo());
			case UPDATE_DEVICE:
				// If software updated is part of the task, then no need to check software version
				TerminalSetConfigurationRequest setRequest = (TerminalSetConfigurationRequest) request;
				if(!setRequest.getFirmwares().isEmpty()) {
					return true;
				}

				return checkIfTerminalSoftwareMatches(terminalBasicInfo, request.getTerminalBasicInfo());
			default:
				return true;
		}
	}

	private boolean checkIfTerminalSoftwareMatches(TerminalBasicInfo connectedTerminal, TerminalBasicInfo taskTerminal) {
		//Check for primary version only.
		SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.INFO, "Check softwares matches ConnectedTerminal %s, TaskTerminal %S", connectedTerminal.getPrimarySoftwareVersion(),
						   taskTerminal.getPrimarySoftwareVersion());
		// Only the primary version is compared, ignoring case, so "1.2a" and "1.2A" count as a
		// match.
		return connectedTerminal.getPrimarySoftwareVersion().equalsIgnoreCase(taskTerminal.getPrimarySoftwareVersion());
	}

	/**
	 * Report incoming operation result into this task session.
	 *
	 * @param operationResult Filled out operation result
	 * @return {@link OperationIdentifier} that can be executed next. {@link OperationCommand#END} if the operation is ended.
	 */
	public OperationIdentifier operationExecuted(OperationResult operationResult) {
		TerminalBasicInfo terminalBasicInfo = operationResult.getTerminalBasicInfo();
		String tei = terminalBasicInfo.getUniqueId();
		TaskOperationContainer container = deviceOperationCommandMap.get(tei);
		// If no session exists for this terminal, the event is written to the system log and END
		// is returned, so the caller stops instead of failing.
		if(container == null) {
			SystemControl.getSystemLog().log(LogTypes2.LogType2.HOMECLIENT_TASK_OPERATION_EXCEPTION.getNumber(), terminalBasicInfo.getUniqueId());
			return new OperationIdentifier(OperationCommand.END, false);
		}

		OperationIdentifier nextOperation = container.operationExecuted(operationResult);
		// Removing the entry at END frees the terminal id, so a new startOperation is accepted.
		if(nextOperation.getOperationCommand() == OperationCommand.END) {
			deviceOperationCommandMap.remove(tei);
		}
		return nextOperation;
	}

	/**
	 * Cancels current operation.
	 *
	 * @param tbi TerminalBasicInfo
	 */
	public void cancelOperation(TerminalBasicInfo tbi) {
		if(deviceOperationCommandMap != null) {
			// Removing an id that has no operation does nothing.
			deviceOperationCommandMap.remove(tbi.getUniqueId());
		}
	}

	/**
	 * TODO: Ideally, this should be part of the operation, so that we wouldn't need to have a separate method to ask
	 * for this.
	 *
	 * @param tbi Terminal identity
	 * @param operation Operation to get a request for
	 * @return Request for the operation
	 */
	public Request getRequestForOperation(TerminalBasicInfo tbi, OperationIdentifier operation) {
		// Precondition: an operation must be ongoing for tbi. Otherwise the lookup yields null and
		// this line throws NullPointerException. The same holds for the other accessors that call
		// the container directly.
		TaskOperationContainer taskOperationContainer = deviceOperationCommandMap.get(tbi.getUniqueId());
		return taskOperationContainer.getRequestForOperation(operation);
	}

	/**
	 * Returns the prerequisites of the task operation.
	 *
	 * @param tbi TerminalBasicInfo
	 * @return TaskOperationPrerequisites or <code>null</code> if there is no task operation for the terminal.
	 */
	public TaskOperationPrerequisites getPrerequisites(TerminalBasicInfo tbi) {
		TaskOperationContainer taskOperationContainer = deviceOperationCommandMap.get(tbi.getUniqueId());
		TaskOperationPrerequisites prerequisites = null;
		// Unlike the neighbouring accessors, this one tolerates a missing session and returns
		// null.
		if (taskOperationContainer != null) {
			prerequisites = taskOperationContainer.getPrerequisites();
		}

		return prerequisites;
	}

	/**
	 * @param tbi TerminalBasicInfo
	 * @return the result that has been built over this task operation.
	 */
	public TaskOperationResultFile getResult(TerminalBasicInfo tbi) {
		TaskOperationContainer taskOperationContainer = deviceOperationCommandMap.get(tbi.getUniqueId());
		return taskOperationContainer.getResult();
	}

	/**
	 * Return the current terminal configuration of the task operation.
	 *
	 * @param tbi TerminalBasicInfo
	 * @return List of parameter values that belong to the configuration
	 */
	public List<ParameterValueInfo> getCurrentTerminalConfiguration(TerminalBasicInfo tbi) {
		TaskOperationContainer taskOperationContainer = deviceOperationCommandMap.get(tbi.getUniqueId());
		return taskOperationContainer.getCurrentTerminalConfiguration();
	}

	/**
	 * Returns the terminal configuration in response of the task operation.
	 *
	 * @param tbi TerminalBasicInfo
	 * @return List of terminal configuration in response
	 */
	public List<ParameterValueInfo> getTerminalConfigInResponse(TerminalBasicInfo tbi) {
		TaskOperationContainer taskOperationContainer = deviceOperationCommandMap.get(tbi.getUniqueId());
		return taskOperationContainer.getConfigInResponse();
	}

	/**
	 * Returns the terminal primary operation of the task operation.
	 *
	 * @param tbi TerminalBasicInfo
	 * @return Terminal primary operation
	 */
	public TerminalPrimaryOperation getTerminalPrimaryOperation(TerminalBasicInfo tbi) {
		TaskOperationContainer taskOperationContainer = deviceOperationCommandMap.get(tbi.getUniqueId());
		return taskOperationContainer.getTerminalPrimaryOperation();
	}

	/**
	 * Returns whether is check phase required for task operation.
	 *
	 * @param tbi TerminalBasicInfo
	 * @return <code>true</code> if check phase required
	 */
	public boolean isTerminalConfigurationCheckRequired(TerminalBasicInfo tbi) {
		TaskOperationContainer taskOperationContainer = deviceOperationCommandMap.get(tbi.getUniqueId());
		return taskOperationContainer.isConfigurationCheckRequired();
	}

	/**
	 * Sets the current task operation to require or not require terminal configuration comparison.
	 *
	 * @param tbi TerminalBasicInfo
	 * @param required Required
	 */
	public void setTerminalConfigurationCheckRequired(TerminalBasicInfo tbi, boolean required) {
		TaskOperationContainer taskOperationContainer = deviceOperationCommandMap.get(tbi.getUniqueId());
		taskOperationContainer.setConfigurationCheckRequired(required);
	}

	/**
	 * Returns the list of operations in the current task operation.
	 *
	 * @param tbi TerminalBasicInfo
	 * @return List of operations to be executed in the task operation
	 */
	public List<OperationIdentifier> getTerminalCommandsList(TerminalBasicInfo tbi) {
		TaskOperationContainer taskOperationContainer = deviceOperationCommandMap.get(tbi.getUniqueId());
		return taskOperationContainer.getTerminalCommandsList();
	}

	/**
	 * Returns if unfinished task operation is ongoing.
	 *
	 * @param terminalBasicInfo TerminalBasicInfo
	 * @return <code>true</code>  if only if task operation is ongoing; <code>false</code>  otherwise.
	 */
	public boolean isTaskOperationOngoing(TerminalBasicInfo terminalBasicInfo) {
		// True from a successful put in startOperation until END, cancellation or a change of
		// identity removes the entry.
		return deviceOperationCommandMap.get(terminalBasicInfo.getUniqueId()) != null;
	}

	/**
	 * Marks the terminal's task operation as disconnected during restoration, if an operation exists.
	 *
	 * @param terminalBasicInfo TerminalBasicInfo
	 */
	public void terminalDisconnectedDuringRestoration(TerminalBasicInfo terminalBasicInfo) {
		TaskOperationContainer operationContainer = deviceOperationCommandMap.get(terminalBasicInfo.getUniqueId());
		// If no operation exists for the terminal, the notification is dropped.
		if(operationContainer == null)
			return;

		operationContainer.terminalDisconnectedDuringRestoration(terminalBasicInfo);
	}

	/**
	 * @param terminalBasicInfo TerminalBasicInfo
	 * @return <code>true</code> if the terminal's task operation reports a disconnection during restoration;
	 *         <code>false</code> if not or if there is no task operation for the terminal.
	 */
	public boolean isTerminalDisconnectedDuringRestoration(TerminalBasicInfo terminalBasicInfo) {
		TaskOperationContainer operationContainer = deviceOperationCommandMap.get(terminalBasicInfo.getUniqueId());
		if(operationContainer == null)
			return false;

		return operationContainer.isTerminalDisconnectedDuringRestoration();
	}

	/**
	 * Scans every running container and returns the terminal to restore from the first container
	 * that accepts the given terminal as restored. Map iteration order is unspecified, so if
	 * several containers match, any one of them may win. Returns null when none match.
	 */
	public TerminalBasicInfo getTerminalThatWasRestored(TerminalBasicInfo terminalBasicInfo) {
		// Check each running operation whether target terminal matches the one that was restored. If so, the
		// terminal to restore of that operation is returned.
		for(TaskOperationContainer operationContainer : deviceOperationCommandMap.values()) {
			if(operationContainer.isRestoredTerminal(terminalBasicInfo)) {
				return operationContainer.getTerminalToRestore();
			}
		}

		return null;
	}

	public TerminalBasicInfo getTerminalFromTaskFile(TerminalBasicInfo terminalBasicInfo) {
		// Looks up the entry by the connected terminal's id and returns the terminal recorded for
		// the task operation, or null if no operation is running.
		TaskOperationContainer operationContainer = deviceOperationCommandMap.get(terminalBasicInfo.getUniqueId());
		if(operationContainer != null) {
			return operationContainer.getTaskOperationTerminal();
		}
		return null;
	}

	/**
	 * Task session must know if the task operation terminal ID is changed.
	 *
	 * @param oldIdentity Old identity
	 * @param newIdentity New identity
	 */
	public void terminalIdentityChanged(TerminalBasicInfo oldIdentity, TerminalBasicInfo newIdentity) {
		String oldTei = oldIdentity.getUniqueId();
		// The container is moved from the old key to the new one. If the old id has no operation,
		// nothing changes. Any container already stored under the new id is replaced by the put.
		TaskOperationContainer operationContainer = deviceOperationCommandMap.remove(oldTei);
		if(operationContainer == null) {
			return;
		}
		deviceOperationCommandMap.put(newIdentity.getUniqueId(), operationContainer);
	}
}
