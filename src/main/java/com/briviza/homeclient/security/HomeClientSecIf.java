package com.briviza.homeclient.security;

import com.briviza.base.TaskOperationFile;
import com.briviza.base.TaskOperationResultFile;
import com.briviza.base.TerminalBasicInfoContainer;
import com.garvatix.pmr.security.SecurityOperationException;
import com.garvatix.systemcontrol.configuration.FileConfiguration;

import java.nio.file.Path;

/**
 * Interface for the security components.<p>
 * This interface is used to encrypt and decrypt the filesystem-API data structures.
 *
 */
public interface HomeClientSecIf {
	
	 /**
     * Perform initialization which delivers necessary information for security component to run.
 	 * @param sessionKey a secure key to encrypt security related database 
 	 * @param dbPath the base path under which the database files are kept
 	 * @throws SecurityOperationException
     */
    public void initializeSecurity(byte[] sessionKey, Path dbPath) throws SecurityOperationException;
    
    
    /**
     * Encrypts a TaskOperationFile object
     * @param taskFile the file object, which members need to be encrypted.
     * @throws SecurityOperationException
     */
    public void encryptTaskFile(TaskOperationFile taskFile) throws SecurityOperationException;
    
    
    /**
     * Decrypts a TaskOperationFile object
     * @param taskFile The file object, which members need to be decrypted.
     * @throws SecurityOperationException
     */
    public void decryptTaskFile(TaskOperationFile taskFile) throws SecurityOperationException;
    
    
    /**
     * Encrypts a TaskOperationResultFile object
     * @param taskResultFile The file object, which members need to be encrypted.
     * @throws SecurityOperationException
     */
    public void encryptTaskOperationResultFile(TaskOperationResultFile taskResultFile) throws SecurityOperationException;
    
    
    /**
     * Decrypts a TaskOperationResultFile object
     * @param taskResultFile The file object, which members need to be decrypted.
     * @throws SecurityOperationException
     */
    public void decryptTaskOperationResultFile(TaskOperationResultFile taskResultFile) throws SecurityOperationException;

     
    /**
     * Encrypts a TerminalBasicInfoContainer object
     * @param tbiCont The container object, which members need to be encrypted.
     * @throws SecurityOperationException
     */ 
    public void encryptTerminalBasicInfoContainer(TerminalBasicInfoContainer tbiCont) throws SecurityOperationException;
    
    
    /**
     * Decrypts a TerminalBasicInfoContainer object
     * @param tbiCont The container object, which members need to be decrypted.
     * @throws SecurityOperationException
     */ 
    public void decryptTerminalBasicInfoContainer(TerminalBasicInfoContainer tbiCont) throws SecurityOperationException;
    
     /**
     * Stores a configuration item in the secure area. 
     * @param key Name of the configuration item
     * @param value Value of the configuration item
     * @throws SecurityOperationException
     */
    public void setSecureConfigurationItem(String key, Object value) throws SecurityOperationException;
    
    
    /**
     * Retrieves a configuration items value from the secure area. 
     * @param key Name of the configuration item we want to retrieve
     * @throws SecurityOperationException
     */
    public Object getSecureConfigurationItem(String key) throws SecurityOperationException;
    
    
    /**
     * Sets the current configuration for the security component. 
     * @param configuration File configuration, which contain items needed for security component.
     * @throws SecurityOperationException
     */
    public void setSecureConfiguration(FileConfiguration configuration) throws SecurityOperationException;
    
    
    /**
     * Gets the current secure configuration and returns it to the calling interface. 
     * @return configuration
     * @throws SecurityOperationException
     */
    public FileConfiguration getSecureConfiguration() throws SecurityOperationException;
}
