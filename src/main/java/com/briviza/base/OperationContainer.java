/*
 * Carries one terminal operation: its type, the request message bytes and whether a failure to
 * send that request must stop processing. TaskOperationFile keeps a list of these in the order
 * they are added.
 */
package com.briviza.base;

import java.io.Serializable;

/**
 * Container for holding operation type and terminal request
 * message
 * 
 */
public class OperationContainer implements Serializable{

    /**
     * Serial version id
     */    
    private static final long serialVersionUID = 1L;
    
    /**
     * Operation type identifier
     */
    private OperationType operationType;
    
    /**
     * Terminal request message
     */
    private byte[] request;
    
    /**
     * Fail on error.
     * <code>true</code> if plugin has to fail in case request message
     * sending fails.
     * <code>false</code> if plugin may proceed if request message
     * sending fails.
     */
    private boolean failOnError = true;
    
    /**
     * Null until setOperationType is called, since the field has no default.
     */
    public OperationType getOperationType() {
        return operationType;
    }

    /**
     * @param operationType
     * operationType to set
     */
    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    /**
     * Returns the stored array itself, so changes made through it are seen by this container.
     */
    public byte[] getRequest() {
        return request;
    }

    /**
     * @param request
     * request to set
     */
    public void setRequest(byte[] request) {
        this.request = request;
    }

    /**
     * True by default, so a sending failure stops processing unless setFailOnError(false) is
     * called.
     */
    public boolean isFailOnError() {
        return failOnError;
    }

    /**
     * @param failOnError
     * failOnError to set
     */
    public void setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
    }


  
}
