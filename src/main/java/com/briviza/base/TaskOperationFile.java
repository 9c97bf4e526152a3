/*
 * Collects everything a task needs for one terminal, identified by its tei: raw terminal basic,
 * status and configuration bytes, plugin configuration bytes, a configuration check flag, required
 * security files and an ordered sequence of OperationContainer entries. Only the tei is set at
 * construction, and every other field is filled through setters. The operation list is created
 * lazily by addTerminalOperation, while the file list starts as an empty list.
 */
package com.briviza.base;

import com.garvatix.data.infomodel.itsimanagement.SecurityFileInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * TaskOperationFile is a serializable object representing 
 * a sequence of terminal operations with the required files
 * and terminal data.
 */
public class TaskOperationFile implements Serializable {

	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * Version of the firmware package data format
	 */
	private Long fwPackageDataFormatVersion;
	
	/**
	 * Terminal the task operation relates to
	 */
	private String tei;

	/**
	 * Terminal basic info
	 */
	private byte[] terminalBasicInfo;

	/**
	 * Terminal status
	 */
	private byte[] terminalStatusInfo;

	/**
	 * Terminal configuration
	 */
	private byte[] terminalConfiguration;

	/**
	 * Plugin configuration
	 */
	private byte[] pluginConfiguration;

	/**
	 * Terminal configuration check required flag
	 */
	private boolean terminalConfigCheckRequired;
	
	/**
	 * Sequence of terminal operations
	 */
	private List<OperationContainer> terminalOperations;

	/**
	 * List of required files
	 */
	private List<SecurityFileInfo> files = new ArrayList<SecurityFileInfo>();
	

	/**
	 * Initialize the new operation file
	 * 
	 * @param tei
	 *            Terminal Equipment Identifier
	 */
	public TaskOperationFile(String tei) {
		// All other fields keep their defaults: the byte arrays and the format version stay null,
		// the flag is false, the operation list is null and the file list is empty.
		this.tei = tei;
	}

	public byte[] getTerminalBasicInfo() {
		return this.terminalBasicInfo;
	}

	/**
	 * @param terminalBasicInfo
	 * terminalBasicInfo to set
	 */
	public void setTerminalBasicInfo(byte[] terminalBasicInfo) {
		this.terminalBasicInfo = terminalBasicInfo;
	}
	
	public byte[] getTerminalStatusInfo() {
		return this.terminalStatusInfo;
	}

	/**
	 * @param terminalStatusInfo
	 */
	public void setTerminalStatusInfo(byte[] terminalStatusInfo) {
		this.terminalStatusInfo = terminalStatusInfo;
	}

	public byte[] getTerminalConfiguration() {
		return this.terminalConfiguration;
	}


	/**
	 * @param terminalConfiguration
	 */
	public void setTerminalConfiguration(byte[] terminalConfiguration) {
		this.terminalConfiguration = terminalConfiguration;
	}
	
	public byte[] getPluginConfiguration() {
		return this.pluginConfiguration;
	}


	/**
	 * @param pluginConfiguration
	 */
	public void setPluginConfiguration(byte[] pluginConfiguration) {
		this.pluginConfiguration = pluginConfiguration;
	}
	
    /**
     * False unless set, because the field is a primitive boolean.
     */
    public boolean getTerminalConfigCheckRequired() {
        return terminalConfigCheckRequired;
    }

    /**
     * @param terminalConfigCheckRequired 
     */
    public void setTerminalConfigCheckRequired(boolean terminalConfigCheckRequired) {
        this.terminalConfigCheckRequired = terminalConfigCheckRequired;
    }


	/**
	 * Returns the live list, so callers can add files to it directly; it is null only if
	 * setFiles(null) was called.
	 */
	public List<SecurityFileInfo> getFiles() {
		return this.files;
	}

	/**
	 * Sets task operation files.
	 * 
	 * @param files
	 *            task operation required files
	 */
	public void setFiles(List<SecurityFileInfo> files) {
		this.files = files;
	}

	/**
	 * @param tei
     * tei to be set
	 */
	public void setTei(String tei) {
		this.tei = tei;
	}

	/**
	 * @return the tei of the terminal
	 */
	public String getTei() {
		return tei;
	}

	/**
     * Add terminal operation 
     */
    public void addTerminalOperation(OperationContainer terminalOperation) {
        // The list is built on the first add, so a file with no operations returns null from
        // getTerminalOperations rather than an empty list.
        if (terminalOperations == null) {
            terminalOperations = new ArrayList<OperationContainer>();
        }
        // The order of adds is kept, which sets the sequence of operations in the file; null
        // entries are accepted as well.
        terminalOperations.add(terminalOperation);
    }
    
    /**
     * Get terminal operations 
     */
    public List<OperationContainer> getTerminalOperations() {
        // Callers must handle null when addTerminalOperation was never called.
        return this.terminalOperations;
    }
    
    
    /**
     * Return fwPackageDataFormatVersion
     *
     * @return the fwPackageDataFormatVersion
     */
    public Long getFwPackageDataFormatVersion() {
        // Boxed Long, so null means that no version was set.
        return fwPackageDataFormatVersion;
    }
    
    /**
     * Set fwPackageDataFormatVersion to provided object
     *
     * @param fwPackageDataFormatVersion
     *            the fwPackageDataFormatVersion to set
     */
    public void setFwPackageDataFormatVersion(Long fwPackageDataFormatVersion) {
        this.fwPackageDataFormatVersion = fwPackageDataFormatVersion;
    }
     
}
