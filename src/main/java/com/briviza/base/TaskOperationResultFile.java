/*
 * Records, for one terminal identified by tei, the raw event messages it produced, with each event
 * kept as its own byte array in the order added.
 */
package com.briviza.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskOperationResultFile implements Serializable {

    /**
     * Serial version id
     */    
    private static final long serialVersionUID = 2L;

    /**
     * Terminal Equipment Identifier
     */
    private String tei;

    /**
     * List of terminal events
     */
    private List<byte[]> terminalEvents;

    public TaskOperationResultFile(String tei) {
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
     * @return the identifier of the terminal
     */
    public String getTei() {
        return tei;
    }

    /**
     * Set terminal events.
     */
    public void setTerminalEvents(List<byte[]> terminalEvents) {
        // Replaces the whole list, and later addTerminalEvent calls append to the list passed in
        // here.
        this.terminalEvents = terminalEvents;
    }

    /**
     * Add terminal event to event list.
     */
    public void addTerminalEvent(byte[] terminalEvent) {
        // Created on the first add, so getTerminalEvents returns null if neither this method nor
        // setTerminalEvents was called.
        if (terminalEvents == null) {
            terminalEvents = new ArrayList<byte[]>();
        }
        terminalEvents.add(terminalEvent);
    }

    /**
     * Get terminal events.
     */
    public List<byte[]> getTerminalEvents() {
        return this.terminalEvents;
    }

}
