/*
 * Terminal event carrying a TerminalOperationStatusContainer. The constructor creates an empty
 * container, so a producer can either fill the one returned by getTerminalOperationStatus or
 * replace it entirely with setTerminalOperationStatus.
 */
package com.briviza.homeclient.events.terminal;

import com.briviza.homeclient.operations.TerminalOperationStatusContainer;
import com.garvatix.plugins.TerminalBasicInfo;

/**
 * Updates the current status of the terminal in relation with this plugin..
 * The status of the terminal is completed with the information provided by the plugin
 * 
 */
public class TerminalOperationStatusEvent extends AbstractTerminalEvent
{
   /**
    * Non-null after construction; it becomes null only if null is passed to the setter.
    */
   private TerminalOperationStatusContainer  terminalOperationStatus;
   
   /**
    * Creates a new instance of TerminalOperationStatusEvent.
    * 
    */
   public TerminalOperationStatusEvent(TerminalBasicInfo tbi)
   {
      super(tbi);
      // Creating the container up front means callers can add status data through the getter
      // without first calling the setter.
      terminalOperationStatus = new TerminalOperationStatusContainer();
   }

   /**
    * Returns the current terminal operation status
    * @return the terminal operation status
    */
   public TerminalOperationStatusContainer getTerminalOperationStatus()
   {
      // Returns the event's own container, so anything added through the returned object is part
      // of this event.
      return terminalOperationStatus;
   }
   
   /**
    * Sets the current terminal operation status container
    * @param status the terminal operation status
    */
   public void setTerminalOperationStatus(TerminalOperationStatusContainer status)
   {
      // Drops the container created in the constructor in favour of the given one.
      this.terminalOperationStatus = status;
   }
   
}
