/*
 * Implements SecurityInterface by forwarding each call unchanged to a HomeClientSec object created
 * together with this instance. Exceptions from that object pass straight through, and return
 * values come back as they are. No other state is kept, so the behaviour is entirely that of
 * HomeClientSec.
 */
package com.briviza.homeclient.services;

import com.briviza.base.TaskOperationFile;
import com.briviza.base.TaskOperationResultFile;
import com.briviza.base.TerminalBasicInfoContainer;
import com.briviza.homeclient.security.HomeClientSec;
import com.briviza.homeclient.security.HomeClientSecIf;
import com.garvatix.pmr.security.SecurityOperationException;
import com.garvatix.systemcontrol.configuration.FileConfiguration;

import java.nio.file.Path;

import javax.inject.Named;

@Named
public class SecurityInterfaceImpl implements SecurityInterface {

    /**
     * Created here rather than injected. Every method forwards to this one object, so all calls on
     * one SecurityInterfaceImpl reach the same HomeClientSec.
     */
    private HomeClientSecIf homeClientSecIf = new HomeClientSec();

    @Override
    public void initializeSecurity(byte[] sessionKey, Path securityBasePath) throws SecurityOperationException {
        homeClientSecIf.initializeSecurity(sessionKey, securityBasePath);
    }

    @Override
    public void decryptTaskFile(TaskOperationFile taskFile) throws SecurityOperationException {
        homeClientSecIf.decryptTaskFile(taskFile);
    }

    @Override
    public void encryptTaskOperationResultFile(TaskOperationResultFile taskResultFile)
            throws SecurityOperationException {

        homeClientSecIf.encryptTaskOperationResultFile(taskResultFile);
    }

    @Override
    public void encryptTerminalBasicInfoContainer(TerminalBasicInfoContainer tbiCont)
            throws SecurityOperationException {
        homeClientSecIf.encryptTerminalBasicInfoContainer(tbiCont);
    }

    @Override
    public void setSecureConfiguration(FileConfiguration configuration) throws SecurityOperationException {
        homeClientSecIf.setSecureConfiguration(configuration);
    }

    @Override
    public FileConfiguration getSecureConfiguration() throws SecurityOperationException {
        return homeClientSecIf.getSecureConfiguration();
    }
}
