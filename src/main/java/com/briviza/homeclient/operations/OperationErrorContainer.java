/*
 * Pairs an OperationError with an optional message; the one-argument constructor leaves the
 * message null. Lombok generates the getters for both fields.
 */
package com.briviza.homeclient.operations;

import lombok.Getter;

public class OperationErrorContainer {

    @Getter
    private OperationError operationError;

    @Getter
    private String errorMessage;

    public OperationErrorContainer(OperationError operationError) {
        this(operationError, null);
    }

    public OperationErrorContainer(OperationError operationError, String errorMessage) {
        this.operationError = operationError;
        this.errorMessage = errorMessage;
    }
}
