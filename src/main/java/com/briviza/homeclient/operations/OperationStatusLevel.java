/*
 * Grades how serious a status message is, from OK up to ERROR.
 */
package com.briviza.homeclient.operations;

/**
 * Importance level of an operation status message.
 */
public enum OperationStatusLevel {
    OK,
    WARNING,
    ERROR
}
