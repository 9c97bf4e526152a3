/*
 * Pairs a terminal with the operation step to run on it, as a mutable holder whose two fields can
 * each be replaced after construction.
 */
package com.briviza.homeclient.operations;

import com.garvatix.plugins.TerminalBasicInfo;

/**
 * Class which defines an operation to execute on a terminal.
 */
public class TerminalOperationCommand {

    private TerminalBasicInfo terminalBasicInfo;
    /**
     * The step to execute on terminalBasicInfo; neither the constructor nor the setters check
     * either value for null.
     */
    private OperationIdentifier operation;

    public TerminalOperationCommand(TerminalBasicInfo terminalBasicInfo,
                                    OperationIdentifier operation) {
        this.terminalBasicInfo = terminalBasicInfo;
        this.operation = operation;
    }

    public TerminalBasicInfo getTerminalBasicInfo() {
        return terminalBasicInfo;
    }

    public void setTerminalBasicInfo(TerminalBasicInfo terminalBasicInfo) {
        this.terminalBasicInfo = terminalBasicInfo;
    }

    public OperationIdentifier getOperation() {
        return operation;
    }

    public void setOperation(OperationIdentifier operation) {
        this.operation = operation;
    }
}
