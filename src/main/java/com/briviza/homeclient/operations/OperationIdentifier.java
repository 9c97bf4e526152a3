/*
 * Identifies one operation instance by a random UUID, together with its command and a flag that
 * marks it as a terminal operation. equals and hashCode cover all three fields. Since each
 * instance draws its own UUID, two separately constructed identifiers with the same command and
 * flag are not equal.
 */
package com.briviza.homeclient.operations;

import java.util.Objects;
import java.util.UUID;

import lombok.Getter;

public class OperationIdentifier {

    /**
     * A new UUID is drawn for each construction and never changes afterwards.
     */
    private final UUID identifier = UUID.randomUUID();

    @Getter
    private OperationCommand operationCommand;

    @Getter
    private boolean terminalOperation;

    public OperationIdentifier(OperationCommand operationCommand, boolean isTerminalOperation) {
        this.operationCommand = operationCommand;
        this.terminalOperation = isTerminalOperation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OperationIdentifier that = (OperationIdentifier) o;
        return terminalOperation == that.terminalOperation &&
                Objects.equals(identifier, that.identifier) &&
                operationCommand == that.operationCommand;
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, operationCommand, terminalOperation);
    }
}
