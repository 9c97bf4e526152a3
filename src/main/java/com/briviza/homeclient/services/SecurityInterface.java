/*
 * Security operations for HomeClient: setup with a session key and base path, decrypting task
 * files, encrypting result and terminal-info files, and getting or replacing the secure
 * configuration. Each operation may throw SecurityOperationException.
 */
package com.briviza.homeclient.services;

import com.briviza.base.TaskOperationFile;
import com.briviza.base.TaskOperationResultFile;
import com.briviza.base.TerminalBasicInfoContainer;
import com.garvatix.pmr.security.SecurityOperationException;
import com.garvatix.systemcontrol.configuration.FileConfiguration;

import java.nio.file.Path;

public interface SecurityInterface {

    /**
     * SecurityService passes the application data store path as the base path.
     */
    void initializeSecurity(byte[] sessionKey, Path securityBasePath) throws SecurityOperationException;

    void decryptTaskFile(TaskOperationFile taskFile) throws SecurityOperationException;

    void encryptTaskOperationResultFile(TaskOperationResultFile taskResultFile) throws SecurityOperationException;

    void encryptTerminalBasicInfoContainer(TerminalBasicInfoContainer tbiContainer) throws SecurityOperationException;

    void setSecureConfiguration(FileConfiguration configuration) throws SecurityOperationException;

    FileConfiguration getSecureConfiguration() throws SecurityOperationException;
}
