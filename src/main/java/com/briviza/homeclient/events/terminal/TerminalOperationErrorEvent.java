/*
 * Terminal event reporting one OperationError with a status level. The level starts at
 * OperationStatusLevel.ERROR and can be lowered or changed afterwards; the error itself is
 * attached with setError after construction.
 */
package com.briviza.homeclient.events.terminal;

import com.briviza.homeclient.operations.OperationError;
import com.briviza.homeclient.operations.OperationStatusLevel;
import com.garvatix.plugins.TerminalBasicInfo;

/**
 * This event informs HCS that an operation status has an error.
 * The status level defaults to {@link OperationStatusLevel#ERROR}.
 *
 */
public class TerminalOperationErrorEvent extends AbstractTerminalEvent
{

   /**
    * Null until setError is called.
    */
   private OperationError error;
   /**
    * Never null right after construction, because the constructor sets it to ERROR; it becomes
    * null only if null is later passed to the setter.
    */
   private OperationStatusLevel operationStatusLevel;

   /**
    * Creates a new instance of TerminalOperationErrorEvent.
    * 
    */
   public TerminalOperationErrorEvent(TerminalBasicInfo tbi)
   {
      super(tbi);
      // This default is what keeps getOperationStatusLevel from returning null when a producer
      // never sets a level.
      setOperationStatusLevel(OperationStatusLevel.ERROR);
   }

   /**
    * Returns the operation error
    * 
    * @return the operation error
    */
   public OperationError getError()
   {
      return error;
   }

   /**
    * Sets the error which has occurred
    * 
    * @param error the error which has occurred
    */
   public void setError(OperationError error)
   {
      // Overwrites any earlier error; only the last one set is kept.
      this.error = error;
   }

   /**
    * Returns the operation status level
    * 
    * @return the operation status level
    */
   public OperationStatusLevel getOperationStatusLevel()
   {
      return operationStatusLevel;
   }

   /**
    * Replaces the ERROR default; for example, a producer can report a non-error level for the same
    * error object.
    */
   public void setOperationStatusLevel(OperationStatusLevel operationStatusLevel)
   {
      this.operationStatusLevel = operationStatusLevel;
   }
   
}
