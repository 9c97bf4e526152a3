/*
 * Terminal event announcing that an operation ended with errors. The OperationErrorContainer
 * describing them is not a constructor argument; it is attached with setErrorContainer after the
 * event is built.
 */
package com.briviza.homeclient.events.terminal;

import com.briviza.homeclient.operations.OperationErrorContainer;
import com.garvatix.plugins.TerminalBasicInfo;

/**
 * This event informs HCS that an operation is completed with errors.
 *
 */
public class TerminalOperationCompletedWithErrorEvent extends AbstractTerminalEvent
{

   /**
    * Null from construction until setErrorContainer is called, so a receiver may see null.
    */
   private OperationErrorContainer errorContainer;

   /**
    * Creates a new instance of TerminalOperationCompletedWithErrorEvent.
    * 
    */
   public TerminalOperationCompletedWithErrorEvent(TerminalBasicInfo tbi)
   {
      // Only the terminal info is passed up to AbstractTerminalEvent; the error container stays
      // unset.
      super(tbi);
   }

   /**
    * Returns the operation error container
    * @return the operation error container
    */
   public OperationErrorContainer getErrorContainer()
   {
      // Returns the stored reference, so changes made through it affect what this event carries.
      return errorContainer;
   }

   /**
    * Sets the operation error container
    * @param errorContainer the error container
    */
   public void setErrorContainer(OperationErrorContainer errorContainer)
   {
      // Replaces any container set earlier; null is accepted.
      this.errorContainer = errorContainer;
   }

}
