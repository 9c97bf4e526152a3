/*
 * Checked exception for failures while parsing a TsApi response; its four constructors pass
 * straight through to Exception.
 */
package com.briviza.homeclient.exceptions;

public class TsApiResponseParsingException extends Exception
{

   public TsApiResponseParsingException()
   {
   }

   public TsApiResponseParsingException(String message)
   {
      super(message);
   }

   /**
    * Takes the parsing failure as its cause, so the original error and its trace stay attached.
    */
   public TsApiResponseParsingException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public TsApiResponseParsingException(Throwable cause)
   {
      super(cause);
   }

}
