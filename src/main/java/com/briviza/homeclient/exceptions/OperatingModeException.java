/*
 * Checked exception signalling that an operation was requested outside the operating mode it
 * needs. Its four constructors pass straight through to Exception, covering no details, a message,
 * a message with a cause, or a cause alone.
 */
package com.briviza.homeclient.exceptions;

/**
 * Exception thrown when an operation is asked while not in the right operating mode.
 * 
 */
public class OperatingModeException extends Exception
{
   /**
    * A fixed serialization id, so compatibility checks use this value instead of one computed from
    * the class structure.
    */
   private static final long serialVersionUID = 1L;
   
   /**
    * Creates a new instance of OperatingModeException.
    */
   public OperatingModeException()
   {
   }
   
   /**
    * Creates a new instance of OperatingModeException.
    */
   public OperatingModeException(String message)
   {
      super(message);
   }
   
   /**
    * Creates a new instance of OperatingModeException.
    * 
    */
   public OperatingModeException(String message, Throwable cause)
   {
      super(message, cause);
   }
   
   /**
    * Creates a new instance of OperatingModeException.
    * 
    */
   public OperatingModeException(Throwable cause)
   {
      // With only a cause, Exception sets the message from the cause's toString when the cause is
      // not null.
      super(cause);
   }
   
}
