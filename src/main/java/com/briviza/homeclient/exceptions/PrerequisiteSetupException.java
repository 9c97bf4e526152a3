/*
 * Checked exception for failures while setting up prerequisites; its four constructors mirror
 * Exception's: none, message, message and cause, or cause.
 */
package com.briviza.homeclient.exceptions;

/**
 * Indicates that a failure has occurred while setting up the prerequisites.
 * 
 */
public class PrerequisiteSetupException extends Exception
{

   public PrerequisiteSetupException()
   {
   }

   public PrerequisiteSetupException(String message)
   {
      super(message);
   }

   /**
    * Keeps the underlying failure as the cause, so its stack trace is included when this exception
    * is printed.
    */
   public PrerequisiteSetupException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public PrerequisiteSetupException(Throwable cause)
   {
      super(cause);
   }

}
