/*
 * Lists the coarse states of an operation, each with a localization key read through Lombok's
 * generated getter.
 */
package com.briviza.homeclient.operations;

import lombok.Getter;

public enum OperationStatus {
    NOT_STARTED("operationStatus.notStarted"),
    READY("operationStatus.ready"),
    IN_PROGRESS("operationStatus.inProgress"),
    COMPLETED("operationStatus.completed");

    @Getter
    private String localizationKey;

    OperationStatus(String localizationKey) {
        this.localizationKey = localizationKey;
    }
}
