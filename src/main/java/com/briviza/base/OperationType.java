/*
 * Names the three kinds of terminal operation an OperationContainer can carry.
 */
package com.briviza.base;

/** 
 * Operation type values used for
 * identifying with the operation type
 * in the task operation
 */
public enum OperationType {
    
    READ, 
    WRITE, 
    CLEAR_SESSION

}
