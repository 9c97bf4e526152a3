/*
 * Terminal event announcing that a task finished. It carries the TaskOperationResultFile passed to
 * the constructor, and optionally the primary operation, which is attached afterwards with
 * setTerminalPrimaryOperation.
 */
package com.briviza.homeclient.events.terminal;

import com.briviza.base.TaskOperationResultFile;
import com.briviza.homeclient.operations.TerminalPrimaryOperation;
import com.garvatix.plugins.TerminalBasicInfo;

/**
 * This event informs HCS that the task is completed.
 * Along with the event, the task operation result file is sent.
 * 
 * 
 */
public class TerminalTaskOperationCompleteEvent extends AbstractTerminalEvent
{

   /**
    * Set only by the constructor; no setter exists, and no null check is made.
    */
   private TaskOperationResultFile result;
   /**
    * Null unless setTerminalPrimaryOperation is called after construction.
    */
   private TerminalPrimaryOperation terminalPrimaryOperation;

   /**
    * Creates a new instance of TerminalTaskOperationCompleteEvent.
    * 
    * @param tbi the terminal basic information
    * @param result the task operation result
    */
   public TerminalTaskOperationCompleteEvent(TerminalBasicInfo tbi, TaskOperationResultFile result)
   {
      super(tbi);
      // The result file is stored as given; the terminal info goes to AbstractTerminalEvent.
      this.result = result;
   }

   /**
    * Returns the task operation result file
    * 
    * @return the task operation result file
    */
   public TaskOperationResultFile getResult()
   {
      // Returns the same object passed to the constructor.
      return result;
   }
   
   /**
    * Returns the terminal primary operation
    * @return the terminal primary operation
    */
   public TerminalPrimaryOperation getTerminalPrimaryOperation()
   {
      return terminalPrimaryOperation;
   }

   /**
    * Sets the current terminal primary operation
    * @param terminalPrimaryOperation the current terminal primary operation to set
    */
   public void setTerminalPrimaryOperation(TerminalPrimaryOperation terminalPrimaryOperation)
   {
      // Overwrites any earlier value; null is accepted.
      this.terminalPrimaryOperation = terminalPrimaryOperation;
   }

}
