/*
 * Pairs an operation status with a phase localization key; the status is fixed at construction,
 * while the key can be replaced through its setter.
 */
package com.briviza.homeclient.operations;

import lombok.Getter;
import lombok.Setter;

public class OperationStatusContainer {

    @Getter
    private OperationStatus operationStatus;

    @Getter
    @Setter
    private String operationPhaseKey;

    public OperationStatusContainer(OperationStatus operationStatus, String operationPhaseKey) {
        this.operationStatus = operationStatus;
        this.operationPhaseKey = operationPhaseKey;
    }
}
