/*
 * Tracks the progress of an operation on each terminal and publishes it as
 * TerminalOperationStatusEvent. Its state lives in three concurrent maps keyed by the terminal's
 * unique id: the status container, a java.util.Timer and a TerminalStatusInfo. A connect starts a
 * fresh container. Progress events move the container through phases and raise progress to a floor
 * for each phase. While a phase initialized as in progress runs, a timer adds one percent every
 * seven seconds, up to 95. Completion, completion with error and disconnect cancel the timer, and
 * an identity change moves all three entries to the new id.
 */
package com.briviza.homeclient.operations;

import com.briviza.homeclient.core.HomeClientCore;
import com.briviza.homeclient.events.EventDispatcher;
import com.briviza.homeclient.events.EventHandler;
import com.briviza.homeclient.events.terminal.TerminalBasicInfoUpdateEvent;
import com.briviza.homeclient.events.terminal.TerminalConnectionChange;
import com.briviza.homeclient.events.terminal.TerminalConnectionEvent;
import com.briviza.homeclient.events.terminal.TerminalDisconnectWhenOperationInProgressEvent;
import com.briviza.homeclient.events.terminal.TerminalOperationCompletedWithErrorEvent;
import com.briviza.homeclient.events.terminal.TerminalOperationErrorEvent;
import com.briviza.homeclient.events.terminal.TerminalOperationProgressEvent;
import com.briviza.homeclient.events.terminal.TerminalOperationStatusEvent;
import com.briviza.homeclient.services.utils.TerminalOperationStatusUtil;
import com.garvatix.data.infomodel.terminalmanagement.TerminalStatusInfo;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.systemcontrol.tracing.Tracer;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class TerminalOperationProgressHandler {

	/**
	 * Ceiling for progress written through setTerminalOperationProgress, by both timer ticks and
	 * phase floors. Only the completed-with-error handler stores 100, and it does so by setting
	 * the value directly.
	 */
	private static final int TERMINAL_OPERATION_MAX_PROGRESS = 95;

	private static final int TERMINAL_OPERATION_PROGRESS_INCREMENT = 1;

	private static final Tracer TRACER = Tracer.create(TerminalOperationProgressHandler.class.getSimpleName(),
			TerminalOperationProgressHandler.class);

	/**
	 * Timer period in milliseconds. At one percent per tick, going from the SYNCHRONIZING_DEVICE
	 * floor of 15 to the UPDATING_DEVICE floor of 50 by ticks alone takes 35 ticks, about 245
	 * seconds.
	 */
	private static final int TERMINAL_OPERATION_UPDATE_INTERVALL = 7_000;

	/**
	 * Consulted only for the online operating mode when choosing the starting phase.
	 */
	@Inject
	HomeClientCore core;

	@Inject
	private TerminalOperationStatusUtil terminalOperationStatusUtil;

	@Inject
	private FileTaskOperationBookkeeper fileTaskOperationBookkeeper;

	/**
	 * Status container per unique id. It exists from initialization until a disconnect clears it,
	 * or until the next initialization replaces it.
	 */
	private Map<String, TerminalOperationStatusContainer> terminalsOperationProgress = new ConcurrentHashMap<>();
	/**
	 * Progress timer per unique id. Starting a new timer cancels any timer already stored under
	 * that id.
	 */
	private Map<String, Timer> terminalsOperationProgressUpdateTimer = new ConcurrentHashMap<>();
	/**
	 * Status info stored through setTerminalStatus and passed to the status text utility. It is
	 * cleared together with the container.
	 */
	private Map<String, TerminalStatusInfo> terminalsStatusInfo = new ConcurrentHashMap<>();

	@EventHandler
	public void handleTerminalConnected(TerminalConnectionEvent connectionEvent) {

		TerminalConnectionChange connectionChange = connectionEvent.getConnectionChange();
		TerminalBasicInfo terminalBasicInfo = connectionEvent.getTerminalBasicInfo();
		final String uniqueId = terminalBasicInfo.getUniqueId();

		// CONNECTED starts a fresh container that is not a file task. Connection changes other
		// than CONNECTED and DISCONNECTED are ignored.
		if (connectionChange == TerminalConnectionChange.CONNECTED) {

			initializeOperationProgress(terminalBasicInfo, false);
		} else if (connectionChange == TerminalConnectionChange.DISCONNECTED) {

			// The disconnect event is sent before clearOperationProgress because it reads the
			// container to decide on the file task result path; after the clear the container
			// would be gone.
			boolean terminalOperationInProgress = isTerminalOperationInProgress(uniqueId);

			if (terminalOperationInProgress) {
				sendTerminalDisconnectWhenOperationInProgressEvent(terminalBasicInfo);
				// terminal was in the middle of an operation when it was disconnected
				cancelAndRemoveOperationTimer(terminalBasicInfo.getUniqueId());
			}

			// Runs on every disconnect, whether or not an operation is running, so a finished
			// operation's container and status info are dropped too.
			clearOperationProgress(uniqueId);
		}
	}

	public void initializeOperationProgress(TerminalBasicInfo terminalBasicInfo, boolean isFileTaskOperation) {

		TRACER.info("Initializing operation progress for terminal %s", terminalBasicInfo.getUniqueId());

		// Drops the previous container and status info so the operation restarts from progress 0.
		// An old timer is cancelled only on the in-progress branch below, when a new timer
		// replaces it.
		clearOperationProgress(terminalBasicInfo.getUniqueId());

		// Read after the clear above, so this is null unless another thread stored a status in
		// between. In that case the texts below are set without status info.
		TerminalStatusInfo terminalStatus = terminalsStatusInfo.get(terminalBasicInfo.getUniqueId());

		TerminalOperationStatusContainer container = new TerminalOperationStatusContainer();
		container.setFileTaskOperation(isFileTaskOperation);

		// Phase, progress and level are set before the container goes into the map, since
		// isTerminalOperationInProgress switches on the phase of any container it finds there.
		setInitialOperationStatus(terminalBasicInfo, container);
		terminalsOperationProgress.put(terminalBasicInfo.getUniqueId(), container);

		// The phase's status container decides whether the chosen phase counts as IN_PROGRESS. If
		// it does, the phase key becomes the info text and the timer starts; otherwise the utility
		// sets the status texts.
		if (container.getOperationStatus() == OperationStatus.IN_PROGRESS) {
			handleTerminalOperationInProgress(container);
			initializeTerminalOperationProgressTimer(container, terminalBasicInfo);
		} else {
			terminalOperationStatusUtil.setTerminalOperationStatusTexts(container, terminalBasicInfo, terminalStatus);
		}
	}

	private void setInitialOperationStatus(TerminalBasicInfo terminalBasicInfo,
			TerminalOperationStatusContainer container) {
		// Java precedence groups this as (offline and not a file task) or unknown terminal. So an
		// offline file task still starts, while an unknown terminal waits whatever the mode or
		// task type.
		if (!core.isOperatingModeOnline() && !container.isFileTaskOperation()
				|| TerminalBasicInfo.isUnknownTerminal(terminalBasicInfo)) {

			container.setOperationPhase(OperationPhase.WAITING_FOR_OPERATION);
		} else {
			container.setOperationPhase(OperationPhase.STARTING_OPERATION);
		}

		container.setProgress(0);
		container.setOperationStatusLevel(OperationStatusLevel.OK);
	}

	private void clearOperationProgress(String uniqueId) {
		terminalsOperationProgress.remove(uniqueId);
		terminalsStatusInfo.remove(uniqueId);
	}

	/**
	 * Records an error for a known terminal without changing its phase, progress or timer, then
	 * publishes the status. Events for a terminal that has no container are dropped.
	 */
	@EventHandler
	public void handleTerminalOperationError(TerminalOperationErrorEvent errorEvent) {

		TerminalBasicInfo terminalBasicInfo = errorEvent.getTerminalBasicInfo();
		TerminalOperationStatusContainer container = terminalsOperationProgress.get(terminalBasicInfo.getUniqueId());

		if (container != null) {
			OperationErrorContainer errorContainer = new OperationErrorContainer(errorEvent.getError(), null);
			setErrorToOperationContainer(container, errorContainer, errorEvent.getOperationStatusLevel(),
					terminalBasicInfo);
			sendTerminalStatusUpdate(terminalBasicInfo);
		}
	}

	/**
	 * The level is overwritten by the latest error while the errors accumulate, so after two
	 * errors both are in the list but only the last level remains. The texts are rebuilt after the
	 * error is added.
	 */
	private void setErrorToOperationContainer(TerminalOperationStatusContainer container,
			OperationErrorContainer errorContainer, OperationStatusLevel operationStatusLevel,
			TerminalBasicInfo terminalBasicInfo) {
		TerminalStatusInfo terminalStatus = terminalsStatusInfo.get(terminalBasicInfo.getUniqueId());

		container.setOperationStatusLevel(operationStatusLevel);
		container.addOperationError(errorContainer);

		terminalOperationStatusUtil.setTerminalOperationStatusTexts(container, terminalBasicInfo, terminalStatus);
	}

	@EventHandler
	public void handleTerminalOperationCompletedWithErrorEvent(TerminalOperationCompletedWithErrorEvent event) {
		TerminalBasicInfo terminalBasicInfo = event.getTerminalBasicInfo();
		String uniqueId = terminalBasicInfo.getUniqueId();
		TerminalOperationStatusContainer container = terminalsOperationProgress.get(uniqueId);

		if (container != null) {
			// Written directly because setTerminalOperationProgress rejects any value above 95.
			container.setProgress(100);
			container.setOperationPhase(OperationPhase.COMPLETED);

			setErrorToOperationContainer(container, event.getErrorContainer(), OperationStatusLevel.ERROR,
					terminalBasicInfo);
			sendTerminalStatusUpdate(terminalBasicInfo);

			// Puts the same object back under this id.
			terminalsOperationProgress.put(uniqueId, container);
		}

		// Runs even when there is no container, so any timer left under this id is stopped.
		cancelAndRemoveOperationTimer(uniqueId);

	}

	/**
	 * Looks the container up again by id. If the entry has been removed, the event carries a null
	 * status, for example when a timer still holds terminal info with an id that was changed
	 * since.
	 */
	private void sendTerminalStatusUpdate(TerminalBasicInfo terminalBasicInfo) {
		TerminalOperationStatusContainer terminalOperationStatus = getTerminalOperationStatus(terminalBasicInfo);

		TerminalOperationStatusEvent statusEvent = new TerminalOperationStatusEvent(terminalBasicInfo);
		statusEvent.setTerminalOperationStatus(terminalOperationStatus);

		EventDispatcher.dispatchEvent(statusEvent);
	}

	private void sendTerminalDisconnectWhenOperationInProgressEvent(TerminalBasicInfo terminalBasicInfo) {

		TerminalOperationStatusContainer terminalOperationStatusContainer = terminalsOperationProgress
				.get(terminalBasicInfo.getUniqueId());

		// Operations that are not file tasks send an empty path. For file tasks, the bookkeeper's
		// result path for this id is converted with toString.
		String filePath = "";

		// Expects a container. The only caller runs this after isTerminalOperationInProgress
		// returned true, which requires one.
		if (terminalOperationStatusContainer.isFileTaskOperation()) {
			filePath = fileTaskOperationBookkeeper.getFileTaskResultFilePath(terminalBasicInfo.getUniqueId())
					.toString();
		}

		TerminalDisconnectWhenOperationInProgressEvent event = new TerminalDisconnectWhenOperationInProgressEvent(
				terminalBasicInfo, terminalOperationStatusContainer.isFileTaskOperation(), filePath);

		EventDispatcher.dispatchEvent(event);
	}

	public TerminalOperationStatusContainer getTerminalOperationStatus(TerminalBasicInfo terminalBasicInfo) {
		return this.terminalsOperationProgress.get(terminalBasicInfo.getUniqueId());
	}

	@EventHandler
	public void handleTerminalOperationProgressEvent(TerminalOperationProgressEvent progressEvent) {
		TerminalBasicInfo terminalBasicInfo = progressEvent.getTerminalBasicInfo();

		String uniqueId = terminalBasicInfo.getUniqueId();
		TerminalOperationStatusContainer container = terminalsOperationProgress.get(uniqueId);
		OperationPhase eventOperationPhase = progressEvent.getOperationPhase();

		if (container == null) {
			TRACER.error("Received operation progress event for terminal %s which operation progress container is null",
					terminalBasicInfo.getUniqueId());
			return;
		}

		// The primary operation is taken even from events that are dropped below. A null value
		// keeps the current one.
		setTerminalPrimaryOperationToContainer(container, progressEvent.getTerminalPrimaryOperation());

		// Once COMPLETED, only a new start (WAITING_FOR_OPERATION or STARTING_OPERATION) is
		// accepted. A late UPDATING_DEVICE event, for example, is logged and dropped, so the
		// finished state stays.
		if (container.getOperationPhase() == OperationPhase.COMPLETED
				&& eventOperationPhase != OperationPhase.WAITING_FOR_OPERATION
				&& eventOperationPhase != OperationPhase.STARTING_OPERATION) {
			TRACER.debug("Ignore progress event, because it is not expected.");
			// Debug print to investigate improper received events
			TRACER.debug(eventOperationPhase.toString());
			TRACER.debug(eventOperationPhase.getStatusContainer().toString());
			return;
		}

		// The phase is replaced first and progress is then raised to the phase floor. The floor
		// never lowers progress: at 60, a RESPONSE_RECEIVED event with floor 10 leaves progress at
		// 60.
		container.setOperationPhase(eventOperationPhase);
		setOperationProgressForNewPhase(container, eventOperationPhase);

		// COMPLETED and WAITING_FOR_OPERATION end the operation, and every other phase only
		// updates the texts. This path starts no timer; only initializeOperationProgress does.
		switch (container.getOperationPhase()) {
		case COMPLETED:
		case WAITING_FOR_OPERATION:
			handleTerminalOperationCompleted(progressEvent, container);
			break;

		default:
			handleTerminalOperationInProgress(container);
			break;
		}

		// Puts the same object back under the id before the status event goes out.
		terminalsOperationProgress.put(uniqueId, container);
		sendTerminalStatusUpdate(terminalBasicInfo);
	}

	private void handleTerminalOperationInProgress(TerminalOperationStatusContainer container) {
		// Info becomes the key of the phase's status container and status becomes a fixed
		// in-progress key. This runs for in-progress initialization and for every progress event
		// phase other than COMPLETED and WAITING_FOR_OPERATION.
		container.setInfo(container.getOperationPhase().getStatusContainer().getOperationPhaseKey());
		container.setStatus("operationStatus.inProgress");
	}

	private void handleTerminalOperationCompleted(TerminalOperationProgressEvent progressEvent,
			TerminalOperationStatusContainer container) {
		TerminalBasicInfo terminalBasicInfo = progressEvent.getTerminalBasicInfo();
		String uniqueId = terminalBasicInfo.getUniqueId();
		TRACER.info("Received terminal operation completed event for terminal %s", uniqueId);

		// Copied from the event for both COMPLETED and WAITING_FOR_OPERATION, replacing any
		// earlier path.
		container.setResultFilePath(progressEvent.getResultFilePath());
		terminalOperationStatusUtil.setTerminalOperationStatusTexts(container, terminalBasicInfo,
				terminalsStatusInfo.get(uniqueId));
		// Stops the timer so ticks no longer publish status for a finished operation.
		cancelAndRemoveOperationTimer(uniqueId);
	}

	private void setTerminalPrimaryOperationToContainer(TerminalOperationStatusContainer container,
			TerminalPrimaryOperation terminalPrimaryOperation) {
		if (terminalPrimaryOperation != null) {
			container.setTerminalPrimaryOperation(terminalPrimaryOperation);
		}
	}

	/**
	 * Synchronized so that concurrent starts run one at a time; the cancel at the top keeps a
	 * single stored timer per id.
	 */
	private synchronized void initializeTerminalOperationProgressTimer(
			TerminalOperationStatusContainer operationStatusContainer, TerminalBasicInfo terminalBasicInfo) {
		cancelAndRemoveOperationTimer(terminalBasicInfo.getUniqueId());

		// periodically advances the progress until the maximum is reached
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The task holds this container and this terminal info, not a map lookup, so it
				// keeps advancing the same object even after the map entry is replaced.
				int currentProgress = operationStatusContainer.getProgress();
				int newProgress = currentProgress + TERMINAL_OPERATION_PROGRESS_INCREMENT;

				// With an increment of 1 this holds for any progress below Integer.MAX_VALUE. At
				// 95 the cap leaves progress unchanged, but a status event is still sent each tick
				// until the timer is cancelled.
				if (newProgress > currentProgress) {
					setTerminalOperationProgress(operationStatusContainer, newProgress);
					sendTerminalStatusUpdate(terminalBasicInfo);
				}
			}
		};

		// Each Timer runs its tasks on its own background thread. The first run has no delay, so
		// progress goes from 0 to 1 right after initialization.
		Timer timer = new Timer();
		timer.scheduleAtFixedRate(timerTask, 0, TERMINAL_OPERATION_UPDATE_INTERVALL);
		terminalsOperationProgressUpdateTimer.put(terminalBasicInfo.getUniqueId(), timer);
	}

	/**
	 * Cancelling stops future runs but does not interrupt a tick that is already running, so one
	 * more status event may follow.
	 */
	private void cancelAndRemoveOperationTimer(String uniqueId) {
		Timer timer = terminalsOperationProgressUpdateTimer.get(uniqueId);

		if (timer != null) {
			timer.cancel();
			terminalsOperationProgressUpdateTimer.remove(uniqueId);
		}
	}

	/**
	 * Progress only moves up and never past 95. With the current value at 40, a value of 30 or 96
	 * is ignored and 41 is stored. Synchronized so that a timer tick and a phase floor check and
	 * write one after the other.
	 */
	private synchronized void setTerminalOperationProgress(TerminalOperationStatusContainer operationStatusContainer,
			int newProgress) {
		int currentProgress = operationStatusContainer.getProgress();

		if (newProgress > currentProgress && newProgress <= TERMINAL_OPERATION_MAX_PROGRESS) {
			operationStatusContainer.setProgress(newProgress);
		}
	}

	private void setOperationProgressForNewPhase(TerminalOperationStatusContainer container,
			OperationPhase eventOperationPhase) {
		int progress = getInitialProgressForOperationPhase(eventOperationPhase);
		setTerminalOperationProgress(container, progress);
	}

	/**
	 * Floors for each phase. COMPLETED's 100 is above the cap, and WAITING_FOR_OPERATION's 0 is
	 * never above the current value, so neither changes progress through
	 * setOperationProgressForNewPhase.
	 */
	private int getInitialProgressForOperationPhase(OperationPhase currentPhase) {
		switch (currentPhase) {
		case COMPLETED:
			return 100;

		case WAITING_FOR_OPERATION:
			return 0;

		case STARTING_OPERATION:
		case CHECKING_TASK:
			return 1;

		case RESPONSE_RECEIVED:
			return 10;

		case SYNCHRONIZING_DEVICE:
			return 15;

		case UPDATING_DEVICE:
			return 50;

		case FINALIZING_DEVICE_OPERATION:
			return 85;

		case POST_RESULT:
			return 95;
		}

		// Reached for phases not listed above.
		return 0;
	}

	/**
	 * Every phase other than COMPLETED and WAITING_FOR_OPERATION counts as in progress. An id with
	 * no container counts as not in progress.
	 */
	public boolean isTerminalOperationInProgress(String uniqueId) {
		TerminalOperationStatusContainer container = terminalsOperationProgress.get(uniqueId);
		boolean operationInProgress;

		if (container == null) {
			operationInProgress = false;
		} else {
			OperationPhase operationPhase = container.getOperationPhase();

			switch (operationPhase) {
			case COMPLETED:
			case WAITING_FOR_OPERATION:
				operationInProgress = false;
				break;

			default:
				operationInProgress = true;
				break;
			}
		}

		return operationInProgress;
	}

	public boolean isTerminalOperationInProgress() {
		// Iterates the concurrent key set, which may or may not reflect entries added or removed
		// during the loop. Returns true at the first running operation.
		Set<String> terminaluniqueIds = terminalsOperationProgress.keySet();

		for (String uniqueId : terminaluniqueIds) {
			if (isTerminalOperationInProgress(uniqueId)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same check with the given id skipped, so a running operation on that terminal alone yields
	 * false.
	 */
	public boolean areOtherTerminalOperationsInProgress(String currentTerminalUniqueId) {
		Set<String> terminaluniqueIds = terminalsOperationProgress.keySet();

		for (String uniqueId : terminaluniqueIds) {

			if (uniqueId.equals(currentTerminalUniqueId)) {
				continue;
			}

			if (isTerminalOperationInProgress(uniqueId)) {
				return true;
			}
		}

		return false;
	}

	public TerminalStatusInfo getTerminalStatus(TerminalBasicInfo terminal) {
		return terminalsStatusInfo.get(terminal.getUniqueId());
	}

	/**
	 * initializeOperationProgress and disconnect both remove this entry, so it must be set after
	 * initialization to reach the status texts.
	 */
	public void setTerminalStatus(TerminalBasicInfo terminal, TerminalStatusInfo terminalStatus) {
		terminalsStatusInfo.put(terminal.getUniqueId(), terminalStatus);
	}

	@EventHandler
	public void handleTerminalBasicInfoUpdateEvent(TerminalBasicInfoUpdateEvent event) {
		// Only identity changes matter here; other basic info updates leave all maps unchanged.
		if (!event.isTerminalIdentityChanged()) {
			return;
		}

		String oldTei = event.getTerminalBasicInfo().getUniqueId();
		String newTei = event.getNewTerminalIdentity().getUniqueId();

		TRACER.info("Received terminal identity change event, old TEI: %s, new TEI: %s", oldTei, newTei);

		// Handle operation container
		TerminalOperationStatusContainer operationStatusContainer = terminalsOperationProgress.remove(oldTei);

		// Each entry moves to the new id, replacing any entry already stored there. The container
		// moves unchanged, and a running timer keeps the terminal info it captured, which carries
		// the old id.
		if (operationStatusContainer != null) {
			terminalsOperationProgress.put(newTei, operationStatusContainer);
		}

		// Handle timer
		Timer operationTimer = terminalsOperationProgressUpdateTimer.remove(oldTei);

		if (operationTimer != null) {
			terminalsOperationProgressUpdateTimer.put(newTei, operationTimer);
		}

		// Handle terminal status info
		TerminalStatusInfo terminalStatusInfo = terminalsStatusInfo.remove(oldTei);

		if (terminalStatusInfo != null) {
			terminalsStatusInfo.put(newTei, terminalStatusInfo);
		}
	}
}
