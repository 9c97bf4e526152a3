/*
 * Base for terminal events: it stores the TerminalBasicInfo given to its constructor and exposes
 * it to every subclass and receiver through one getter.
 */
package com.briviza.homeclient.events.terminal;

import com.briviza.homeclient.events.Event;
import com.garvatix.plugins.TerminalBasicInfo;

/**
 * All the terminal related {@link Event} should extends this class to provide the {@link TerminalBasicInfo}
 */
public abstract class AbstractTerminalEvent extends Event
{
   /**
    * Final and unchecked, so the getter returns exactly the constructor argument, possibly null.
    */
   private final TerminalBasicInfo tbi;
   
   /**
    * Creates a new instance of AbstractTerminalEvent.
    * 
    */
   public AbstractTerminalEvent(final TerminalBasicInfo tbi)
   {
      // Subclass constructors reach Event only through this call.
      super();
      this.tbi = tbi;
   }
   
   /**
    * Returns the terminal basic information
    * @return the tbi
    */
   public TerminalBasicInfo getTerminalBasicInfo()
   {
      return tbi;
   }
}
