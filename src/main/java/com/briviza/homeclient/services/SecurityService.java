/*
 * Gives the rest of HomeClient one injected entry point for security. Initialization combines the
 * session key with the application data store path, and the remaining methods forward to the
 * injected SecurityInterface. The data store path must already be initialized when initialize
 * runs, because getAppDataStorePath returns null until then.
 */
package com.briviza.homeclient.services;

import com.briviza.base.TaskOperationFile;
import com.briviza.base.TaskOperationResultFile;
import com.briviza.base.TerminalBasicInfoContainer;
import com.briviza.homeclient.exceptions.ServiceInitializationException;
import com.garvatix.pmr.security.SecurityOperationException;
import com.garvatix.systemcontrol.configuration.FileConfiguration;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.nio.file.Path;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class SecurityService {

    private static final String TRACE_IDENTIFIER = "SecurityService";

    @Inject
    private ApplicationDataStoreServiceIf dataStoreService;

    @Inject
    private SecurityInterface securityInterface;

    public void initialize(byte[] sessionKey) throws ServiceInitializationException {
        try {
            Path appDataStorePath = dataStoreService.getAppDataStorePath();
            // The base path is the folder that ApplicationDataStoreService validated earlier, so
            // its initDataStorePath call has to come first.
            securityInterface.initializeSecurity(sessionKey, appDataStorePath);
        } catch (SecurityOperationException e) {
            SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR,
                    "Failed to initialize HomeClient security services.");
            // Only initialization wraps SecurityOperationException into
            // ServiceInitializationException after tracing it. The other methods let
            // SecurityOperationException reach the caller unchanged.
            throw new ServiceInitializationException(e);
        }
    }

    public void encryptTerminalBasicInfoContainer(TerminalBasicInfoContainer tbiContainer)
            throws SecurityOperationException {
        securityInterface.encryptTerminalBasicInfoContainer(tbiContainer);
    }

    public void encryptTaskOperationResultFile(TaskOperationResultFile resultFile) throws SecurityOperationException {
        securityInterface.encryptTaskOperationResultFile(resultFile);

    }

    public void decryptTaskFile(TaskOperationFile taskFile) throws SecurityOperationException {
        securityInterface.decryptTaskFile(taskFile);
    }

    public FileConfiguration getSecureConfiguration() throws SecurityOperationException {
        return securityInterface.getSecureConfiguration();
    }

    public void setSecureConfiguration(FileConfiguration fileConfiguration) throws SecurityOperationException {
        securityInterface.setSecureConfiguration(fileConfiguration);
    }


}
