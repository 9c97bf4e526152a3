/*
 * Maps task file format versions to integer numbers, looks a version up by its number and names
 * the default that TaskOperationFileContainer uses.
 */
package com.briviza.base;

/**
 * Enumeration class for Task file format versions
 */
public enum TaskFileFormatVersion {
    
    /**
     * Release 2.2 task file
     */
    REL22(1),
    
    /**
     * Release 2.2 ECR1 task file
     */
    REL22_ECR1(2);
    
	/**
	 * Init versionnr from enumerated variable
	 * 
	 * @param version
	 *            version number
	 */
	private TaskFileFormatVersion(int version) {
		this.version = version;
	}
	
	
	/**
	 * Version number
	 */
	private final int version;
	
	
	/**
	 * Return defined enum for supported value
	 * 
	 * @param version
	 *            enums version value
     * @return TaskFileFormatVersion for version, or null if none matches
	 */
	public static TaskFileFormatVersion fromVersionNumber(int version) {
		// Linear search over the constants; a number such as 3 matches neither 1 nor 2 and falls
		// through to return null, so callers must check for null.
		for (TaskFileFormatVersion taskFileFormatVersion : TaskFileFormatVersion.values()) {
			if (taskFileFormatVersion.getVersion() == version) {
				return taskFileFormatVersion;
			}
		}
		
		return null;
	}
	
	public static TaskFileFormatVersion getDefault() {
	    return REL22_ECR1;
	}

    public int getVersion() {
        return version;
    }
}
