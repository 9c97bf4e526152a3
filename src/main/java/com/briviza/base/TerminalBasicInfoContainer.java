/*
 * Pairs a terminal identifier with that terminal's basic info message in raw bytes so the two
 * travel together, as they do inside TerminalOperationRequest.
 */
package com.briviza.base;

import java.io.Serializable;

/**
 * Container template to wrap terminal information
 * from the client for opera server process.
 * 
 * 
 */
public class TerminalBasicInfoContainer implements Serializable{

    /**
     * Serial version id
     */  
    private static final long serialVersionUID = 1L;
    
    /**
     * Terminal identifier
     */
    private String tei;
    
    /**
     * Terminal basic info message as byte array
     */
    private byte[] terminalBasicInfo;
    
    /**
     * Constructor.
     */
    public TerminalBasicInfoContainer() {
        // Both fields stay null until their setters are called.
        super();               
    }

    /**
     * Constructor that sets tei.
     * 
     * @param tei
     */
    public TerminalBasicInfoContainer(String tei) {
        // Leaves the basic info bytes null, so setTerminalBasicInfo must be called to supply them.
        super();
        this.tei = tei;        
    }
    
    /**
     * @param tei
     * tei to be set
     */
    public void setTei(String tei) {
        this.tei = tei;
    }

    /**
     * @return the tei
     */
    public String getTei() {
        return tei;
    }    

    /**
     * Returns the stored array itself, so changes made to it are seen by this container.
     */
    public byte[] getTerminalBasicInfo() {
        return terminalBasicInfo;
    }

    /**
     * @param terminalBasicInfo 
     */
    public void setTerminalBasicInfo(byte[] terminalBasicInfo) {
        this.terminalBasicInfo = terminalBasicInfo;
    }
}
