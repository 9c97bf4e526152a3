/*
 * Extends ServiceRequest with what a client sends when asking for a terminal operation: the
 * terminal's basic info container, the kind of operation wanted, and the task file and data format
 * versions the client supports. The task file version uses the same int numbering as
 * TaskFileFormatVersion and TaskOperationFileContainer. The data format version is a long, like
 * the firmware package data format version in TaskOperationFile.
 */
package com.briviza.base;

import com.briviza.api.common.requests.ServiceRequest;
import com.garvatix.data.infomodel.terminalmanagement.OperationRequestType;

/**
 * Request for a terminal operation, carrying terminal basic info
 * and the versions supported by the client.
 * 
 */
public class TerminalOperationRequest extends ServiceRequest{

	/**
	 * Null until set, and nothing here requires it to be set.
	 */
	private TerminalBasicInfoContainer terminalBasicInfoContainer;

    /**
     * Task file version that is supported by the client providing this data
     */
    private int supportedTaskFileVersion;

    /**
     * Data format version that is supported by the client providing this data
     */
    private long supportedDataFormatVersion;

    /**
     * Type of operation that is requested
     */
    private OperationRequestType operationRequestType;

	/**
	 * Both version fields start at 0, which matches no TaskFileFormatVersion, and the operation
	 * type and container start null.
	 */
	public TerminalOperationRequest() {
	}
    
    /**
     * @return the terminalBasicInfoContainer
     */
    public TerminalBasicInfoContainer getTerminalBasicInfoContainer() {
        return terminalBasicInfoContainer;
    }
    
    /**
     * @param terminalBasicInfoContainer
     * the terminalBasicInfoContainer to set
     */
    public void setTerminalBasicInfoContainer(TerminalBasicInfoContainer terminalBasicInfoContainer) {
        this.terminalBasicInfoContainer = terminalBasicInfoContainer;
    }
    
    /**
     * @return the supportedTaskFileVersion
     */
    public int getSupportedTaskFileVersion() {
        // Returns 0 if never set, and TaskFileFormatVersion.fromVersionNumber(0) gives null.
        return supportedTaskFileVersion;
    }
    
    /**
     * Set supportedTaskFileVersion
     * 
     * @param supportedTaskFileVersion
     * supportedTaskFileVersion   */
    public void setSupportedTaskFileVersion(int supportedTaskFileVersion) {
        this.supportedTaskFileVersion = supportedTaskFileVersion;
    }
    
    /**
     * @return operationRequestType
     */
    public OperationRequestType getOperationRequestType() {        
        return operationRequestType;      
    }
    
    /**
     * @param operationRequestType
     * operationRequestType to be set
     */
    public void setOperationRequestType(OperationRequestType operationRequestType) {
        this.operationRequestType = operationRequestType;
    }

    /**
     * Returns 0 when never set, unlike the boxed version in TaskOperationFile, which uses null for
     * unset.
     */
    public long getSupportedDataFormatVersion() {
        return supportedDataFormatVersion;
    }
    
    /**
     * @param supportedDataFormatVersion 
     */
    public void setSupportedDataFormatVersion(long supportedDataFormatVersion) {
        this.supportedDataFormatVersion = supportedDataFormatVersion;
    }

}
