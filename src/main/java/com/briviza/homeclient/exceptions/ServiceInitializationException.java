/*
 * Checked exception for a service that cannot be initialized; HomeClientBase turns it into an
 * ApplicationStartupException during start-up.
 */
package com.briviza.homeclient.exceptions;

/**
 * Indicates that a service could not be initialized.
 */
public class ServiceInitializationException extends Exception
{

   public ServiceInitializationException(String message)
   {
      super(message);
   }

   public ServiceInitializationException(Throwable cause)
   {
      super(cause);
   }

}
