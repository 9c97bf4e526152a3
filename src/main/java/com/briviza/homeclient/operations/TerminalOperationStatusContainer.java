/*
 * Mutable record of one terminal's operation: phase, progress, level, status texts, result path
 * and a list of errors. The operation status is derived from the phase on each call rather than
 * stored. Nothing here is synchronized, and in the handler both event handlers and timer threads
 * write the same instance.
 */
package com.briviza.homeclient.operations;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TerminalOperationStatusContainer {

	private TerminalPrimaryOperation terminalPrimaryOperation;
	private OperationPhase operationPhase;
	/**
	 * Starts empty. This class appends errors but never removes any.
	 */
	private List<OperationErrorContainer> operationErrors = new ArrayList<>();
	private OperationStatusLevel operationStatusLevel;
	private String operationStatusLevelInfo;
	private boolean fileTaskOperation;
	private String resultFilePath;
	private int progress;
	private String status;
	private String info;

	public TerminalPrimaryOperation getTerminalPrimaryOperation() {
		return terminalPrimaryOperation;
	}

	public void setTerminalPrimaryOperation(TerminalPrimaryOperation terminalPrimaryOperation) {
		this.terminalPrimaryOperation = terminalPrimaryOperation;
	}

	/**
	 * Returns null until a phase is set; after that, the phase's status container decides the
	 * status.
	 */
	public OperationStatus getOperationStatus() {
		if (operationPhase == null) {
			return null;
		}

		return operationPhase.getStatusContainer().getOperationStatus();
	}

	public OperationPhase getOperationPhase() {
		return operationPhase;
	}

	public void setOperationPhase(OperationPhase operationPhase) {
		this.operationPhase = operationPhase;
	}

	public OperationStatusLevel getOperationStatusLevel() {
		return operationStatusLevel;
	}

	public void setOperationStatusLevel(OperationStatusLevel operationStatusLevel) {
		this.operationStatusLevel = operationStatusLevel;
	}

	public String getOperationStatusLevelInfo() {
		return operationStatusLevelInfo;
	}

	public void setOperationStatusLevelInfo(String operationStatusLevelInfo) {
		this.operationStatusLevelInfo = operationStatusLevelInfo;
	}

	public boolean isFileTaskOperation() {
		return fileTaskOperation;
	}

	public void setFileTaskOperation(boolean isFileTaskOperation) {
		this.fileTaskOperation = isFileTaskOperation;
	}

	public String getResultFilePath() {
		return resultFilePath;
	}

	public void setResultFilePath(String resultFilePath) {
		this.resultFilePath = resultFilePath;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "TerminalOperationStatusContainer [terminalPrimaryOperation=" + terminalPrimaryOperation
				+ ", operationStatus=" + getOperationStatus() + ", operationPhase=" + operationPhase
				+ ", operationErrors=" + operationErrors + ", operationStatusLevel=" + operationStatusLevel
				+ ", operationStatusLevelInfo=" + operationStatusLevelInfo + ", fileTaskOperation=" + fileTaskOperation
				+ ", resultFilePath=" + resultFilePath + ", progress=" + progress + ", status=" + status + ", info="
				+ info + "]";
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public List<OperationErrorContainer> getOperationErrors() {
		// Returns the list itself, so changes a caller makes show up in this container.
		return operationErrors;
	}

	/**
	 * Accepts null. addOperationError then puts a new list in its place, while the two lookup
	 * methods below expect a non-null list.
	 */
	public void setOperationErrors(List<OperationErrorContainer> operationErrors) {
		this.operationErrors = operationErrors;
	}

	public void addOperationError(OperationErrorContainer operationError) {
		if (operationErrors == null) {
			setOperationErrors(new ArrayList<OperationErrorContainer>());
		}

		operationErrors.add(operationError);
	}

	/**
	 * Objects.equals lets a null argument match entries whose error is null. The scan stops at the
	 * first match.
	 */
	public boolean containsOperationError(OperationError operationError) {
		for (OperationErrorContainer error : operationErrors) {
			if (Objects.equals(operationError, error.getOperationError())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a new list in insertion order, duplicates included. It is empty when nothing
	 * matches.
	 */
	public List<OperationErrorContainer> getMatchingErrors(OperationError operationError) {
		List<OperationErrorContainer> errors = new ArrayList<>();

		for (OperationErrorContainer error : operationErrors) {
			if (Objects.equals(operationError, error.getOperationError())) {
				errors.add(error);
			}
		}
		return errors;
	}
}
