/*
 * Single process-wide handler that logs uncaught exceptions through SysCtrlUtils tracing at ERROR
 * level. The JVM reaches it through uncaughtException once it is registered as a thread's handler;
 * code catching an exception itself calls handle(Throwable). Both routes end in one private method
 * that writes the thread name and the full stack trace.
 */
package com.briviza.homeclient.exceptions;

import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Exceptions handler for the HomeClient.
 * 
 * This class allow to perform all required actions in case of uncaught exception.
 *
 */
public class HomeClientExceptionHandler implements Thread.UncaughtExceptionHandler
{
   /**
    * Tag attached to every trace line this class writes.
    */
   private static String TRACE_IDENTIFIER = "HomeClientExceptionHandler";
   
   /**
    * Implements the singleton pattern (initialization on demand holder)
    *
    */
   private static class HomeClientExceptionHandlerHolder
   {
      /**
       * Built when the holder class is first initialized, which happens on the first getInstance
       * call; the JVM runs that initialization once, so every caller receives the same instance.
       */
      public static HomeClientExceptionHandler INSTANCE = new HomeClientExceptionHandler();
   }

   /**
    * Creates a new instance of HomeClientExceptionHandler.
    * 
    */
   private HomeClientExceptionHandler()
   {

   }
   
   /**
    * Returns a instance of the HomeClientExceptionHandler by the HomeClientExceptionHandlerHolder
    * @return the instance
    */
   public static HomeClientExceptionHandler getInstance()
   {
      // Touching the holder here is what triggers the one-time creation.
      return HomeClientExceptionHandlerHolder.INSTANCE;
   }

   @Override
   public void uncaughtException(Thread t, Throwable e)
   {
      // Only logs; the exception is not rethrown, and when the JVM called this for a dying thread,
      // that thread still ends after the handler returns.
      handle(t, e);
   }
   
   public void handle(Throwable e)
   {
      // Attributes the exception to the calling thread, which is the right thread when this is
      // called from inside a catch block.
      handle(Thread.currentThread(), e);
   }
   
   private void handle(Thread t, Throwable e)
   {
      // Each %s is filled in order: the thread name, then the full stack trace as text, which
      // follows on a new line.
      SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "Exception in thread %s, stack trace:\n %s",
            new Object[] { t.getName(),
            ExceptionUtils.getStackTrace(e) });
   }

}
