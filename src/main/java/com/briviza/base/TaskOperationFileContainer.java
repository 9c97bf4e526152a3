/*
 * Wraps encoded task file bytes with their file type and a format version number. It offers two
 * factories: createDefault stamps the default version, and create then overwrites it with a given
 * one. The default version comes from TaskFileFormatVersion.getDefault(), which is REL22_ECR1 with
 * number 2.
 */
package com.briviza.base;

import java.io.Serializable;

/**
 * Wraps task content adding formatted task information.
 * 
 */
public class TaskOperationFileContainer implements Serializable {

	private static final long serialVersionUID = 7037568392028714906L;
	
	/**
     * Default file format version to use
     */
    public static final int DEFAULT_FILE_FORMAT_VERSION = TaskFileFormatVersion.getDefault().getVersion();

    /**
     * Task file type
     */
    private TaskFileType taskFileType;
    
    /**
     * Version of the task file content
     */
    private int fileVersion = DEFAULT_FILE_FORMAT_VERSION;
    
    /**
     * Task file data content
     */
    private byte[] fileData;
    
    

    /**
     * Leaves the type and data null and the version at DEFAULT_FILE_FORMAT_VERSION through the
     * field initializer.
     */
    public TaskOperationFileContainer() {
    }

    /**
     * Task file version
     */
    public int getFileVersion() {
        return fileVersion;
    }

    /**
     * Task file version
     */
    public void setFileVersion(int fileVersion) {
        // Accepts any int, though TaskFileFormatVersion.fromVersionNumber returns null for numbers
        // it does not know.
        this.fileVersion = fileVersion;
    }

    /**
     * Task file encoded data
     */
    public byte[] getFileData() {
        return fileData;
    }

    /**
     * Task file encoded data
     */
    public void setFileData(byte[] data) {
        this.fileData = data;
    }

    /**
     * Task file type
     */
    public TaskFileType getFileType() {
        return taskFileType;
    }

    /**
     * Task file type
     */
    public void setFileType(TaskFileType type) {
        this.taskFileType = type;
    }

	/**
	 * Builds through createDefault and then replaces the default version, so create(type, 1, data)
	 * yields version 1 with the type and data set by createDefault.
	 */
	public static TaskOperationFileContainer create(TaskFileType fileType, int fileVersion, byte[] fileData) {
		TaskOperationFileContainer fileContainer = createDefault(fileType, fileData);
		fileContainer.setFileVersion(fileVersion);
		return fileContainer;
	}

	public static TaskOperationFileContainer createDefault(TaskFileType fileType, byte[] fileData) {
		TaskOperationFileContainer fileContainer = new TaskOperationFileContainer();
		fileContainer.setFileType(fileType);
		fileContainer.setFileVersion(DEFAULT_FILE_FORMAT_VERSION);
		fileContainer.setFileData(fileData);
		return fileContainer;
	}

}
