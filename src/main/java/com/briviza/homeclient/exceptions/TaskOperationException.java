/*
 * Checked exception for task operation failures that can also carry an OperationError. Only the
 * message-plus-error constructor sets that error; with every other constructor it stays null until
 * setOperationError is called.
 */
package com.briviza.homeclient.exceptions;

import com.briviza.homeclient.operations.OperationError;

public class TaskOperationException extends Exception
{

   /**
    * Null unless set through the two-argument message constructor or the setter.
    */
   private OperationError operationError;

   public TaskOperationException()
   {
   }

   public TaskOperationException(String message)
   {
      super(message);
   }

   public TaskOperationException(String message, OperationError operationError)
   {
      super(message);
      // Goes through the public setter, so this constructor and a later setOperationError call
      // store the error the same way.
      setOperationError(operationError);
   }

   public TaskOperationException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public TaskOperationException(Throwable cause)
   {
      super(cause);
   }

   protected TaskOperationException(String message, Throwable cause,
         boolean enableSuppression,
         boolean writableStackTrace)
   {
      // Passing false for enableSuppression makes addSuppressed have no effect; passing false for
      // writableStackTrace skips capturing the stack trace.
      super(message, cause, enableSuppression, writableStackTrace);
   }

   /**
    * Receivers must handle null, because most constructors leave it unset.
    */
   public OperationError getOperationError()
   {
      return operationError;
   }

   public void setOperationError(OperationError operationError)
   {
      this.operationError = operationError;
   }

}
