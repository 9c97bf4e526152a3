/*
 * Maps each step of an operation to the status and localization key shown for it. Each constant
 * holds a single container created when the enum loads. Because operationPhaseKey has a setter,
 * changing the key on a phase's container changes it for every user of that phase.
 */
package com.briviza.homeclient.operations;

import lombok.Getter;

public enum OperationPhase {
    STARTING_OPERATION(new OperationStatusContainer(OperationStatus.IN_PROGRESS, "operationPhase.startingOperation")),
    CHECKING_TASK(new OperationStatusContainer(OperationStatus.IN_PROGRESS, "operationPhase.checkingTask")),
    SYNCHRONIZING_DEVICE(new OperationStatusContainer(OperationStatus.IN_PROGRESS, "operationPhase.synchronizing")),
    UPDATING_DEVICE(new OperationStatusContainer(OperationStatus.IN_PROGRESS, "operationPhase.updating")),
    FINALIZING_DEVICE_OPERATION(new OperationStatusContainer(OperationStatus.IN_PROGRESS, "operationPhase.finalizing")),
    POST_RESULT(new OperationStatusContainer(OperationStatus.IN_PROGRESS, "operationPhase.postResult")),
    RESPONSE_RECEIVED(new OperationStatusContainer(OperationStatus.IN_PROGRESS, "operationPhase.responseReceived")),
    /**
     * COMPLETED and WAITING_FOR_OPERATION carry empty phase keys; only the status describes them.
     */
    COMPLETED(new OperationStatusContainer(OperationStatus.COMPLETED, "")),
    WAITING_FOR_OPERATION(new OperationStatusContainer(OperationStatus.NOT_STARTED, ""));

    @Getter
    private OperationStatusContainer statusContainer;

    OperationPhase(OperationStatusContainer statusContainer) {
        this.statusContainer = statusContainer;
    }
}
