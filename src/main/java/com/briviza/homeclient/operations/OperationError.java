/*
 * Enumerates the failures an operation can report, each tied to a localization key that looks up
 * the message shown to the user. Lombok's @Getter generates getLocalizationKey(), and there is no
 * setter, so each key is fixed when the constant is created.
 */
package com.briviza.homeclient.operations;

import lombok.Getter;

public enum OperationError {
    CONFIG_DIFF_ERROR("operationError.configDiffError"),
    TERMINAL_SYNCHRONIZATION_ERROR("operationError.terminalSynchronizationError"),
    TERMINAL_UPDATE_ERROR("operationError.terminalUpdateError"),
    TERMINAL_SDS_RESTORE_ERROR("operationError.sdsRestoreError"),
    RESPONSE_ERROR("operationError.responseError"),
    GET_CONNECTION_EXCEPTION("operationError.getConnectException"),
    POST_CONNECTION_EXCEPTION("operationError.postConnectionException"),
    POST_RESPONSE_EXCEPTION("operationError.postResponseException"),
    READ_TASK_FILE_ERROR("operationError.readTaskFileError"),
    ENCRYPT_TASK_REQUEST_EXCEPTION("operationError.encryptTaskRequestError"),
    DECRYPT_TASK_FILE_EXCEPTION("operationError.decryptTaskFileError"),
    MAKE_RESULT_FILE_ERROR("operationError.makeResultFileError"),
    WRITE_RESULT_FILE_ERROR("operationError.writeResultFileError"),
    WRITE_RESULT_USER_CANCELLED_OPERATION("operationError.writeResultFileUserCancelledOperation"),
    SERVER_SIDE_ERROR("operationError.serverSideError"),
    OPERATING_MODE_OFFLINE_EXCEPTION("operationError.operatingModeOffline"),
    TASK_OPERATION_EXCEPTION("operationError.taskOperationException"),
    OFFLINE_WRONG_FILE_FOR_TERMINAL("operationError.wronFileForTerminalException"),
    UNKNOWN_EXCEPTION("operationError.unknownException"),
    /**
     * This constant uses the same key as SERVER_SIDE_ERROR, so both show the same message while
     * staying distinct constants.
     */
    TERMINAL_SERVICE_ERROR("operationError.serverSideError"),
    UNSUPPORTED_FIRMWARE_DATA_FORMAT("operationError.unsupportedFirmwareDataFormat"),
    UNSUPPORTED_TASK_FILE_FORMAT_VERSION("operationError.unsupportedTaskFileFormatVersion");

    @Getter
    private String localizationKey;

    OperationError(String localizationKey) {
        this.localizationKey = localizationKey;
    }
}
