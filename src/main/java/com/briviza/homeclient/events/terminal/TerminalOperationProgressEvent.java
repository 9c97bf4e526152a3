/*
 * Terminal event describing the progress of an operation on a terminal. Only the terminal info is
 * set at construction; the primary operation, the phase reached and an optional result file path
 * are each filled in through separate setters before the event is sent, in any order.
 */
package com.briviza.homeclient.events.terminal;

import com.briviza.homeclient.operations.OperationPhase;
import com.briviza.homeclient.operations.TerminalPrimaryOperation;
import com.garvatix.plugins.TerminalBasicInfo;

/**
 * This event informs HCS that a terminal performs an operation.
 * It carries the primary operation, the new operation phase and the result file path.
 *
 */
public class TerminalOperationProgressEvent extends AbstractTerminalEvent
{
   /**
    * Null until setTerminalPrimaryOperation is called.
    */
   private TerminalPrimaryOperation terminalPrimaryOperation;
   /**
    * Null until setOperationPhase is called; receivers reading it should expect null if the
    * producer skipped the setter.
    */
   private OperationPhase operationPhase;
   /**
    * Optional; stays null for progress steps that produce no result file.
    */
   private String resultFilePath;

   /**
    * Creates a new instance of TerminalOperationProgressEvent.
    * 
    * @param tbi the terminal basic information
    */
   public TerminalOperationProgressEvent(TerminalBasicInfo tbi)
   {
      // Leaves all three progress fields null.
      super(tbi);
   }

   /**
    * Sets the operation phase
    * @param operationPhase the operation phase to set
    */
   public void setOperationPhase(OperationPhase operationPhase)
   {
      // Each call replaces the previous phase; the event holds only the latest one.
      this.operationPhase = operationPhase;
   }

   /**
    * Returns the operation phase
    * 
    * @return the operation phase
    */
   public OperationPhase getOperationPhase()
   {
      return operationPhase;
   }

   /**
    * Returns the terminal primary operation
    * 
    * @return the terminal primary operation
    */
   public TerminalPrimaryOperation getTerminalPrimaryOperation()
   {
      return terminalPrimaryOperation;
   }
   
   /**
    * Sets the current terminal primary operation
    * @param terminalPrimaryOperation
    */
   public void setTerminalPrimaryOperation(TerminalPrimaryOperation terminalPrimaryOperation)
   {
      // Last value set wins; null is stored as given.
      this.terminalPrimaryOperation = terminalPrimaryOperation;
   }

   /**
    * @return the resultFilePath
    */
   public String getResultFilePath()
   {
      return resultFilePath;
   }

   /**
    * @param resultFilePath the resultFilePath to set
    */
   public void setResultFilePath(String resultFilePath)
   {
      // Stored without any check on the path.
      this.resultFilePath = resultFilePath;
   }
 
}
