/*
 * Lists the commands an operation carries, from setting prerequisites to the end.
 */
package com.briviza.homeclient.operations;

/**
 * Command of an operation, carried by an {@link OperationIdentifier}.
 */
public enum OperationCommand {

    SET_PREREQUISITES,
    READ_DEVICE,
    CLEAR_SESSION,
    UPDATE_DEVICE,
    FINALIZE,
    END
}
